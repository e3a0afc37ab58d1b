/*
 * Keeps named projectile entity ids in an in-memory list and mirrors them to a pretty-printed JSON
 * array in the platform config folder. Each add, update and remove rewrites the whole file, and
 * load replaces the list only after the file parses. Calling load before any edit keeps a save
 * from overwriting the file with a partial list. Only add makes names unique; update and load keep
 * names as given, so duplicates can still appear.
 */
package draberio.avm_staff.internal.command

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import dev.architectury.platform.Platform

import java.nio.file.Files
import java.nio.file.Path

import kotlin.io.path.readText
import kotlin.io.path.writeText

/** Persists [CustomProjectile] entries to JSON in the config directory. */
object CustomProjectileStore {
    private val mutableProjectiles = mutableListOf<CustomProjectile>()
    /**
     * Exposes the live backing list typed read-only; it is not a copy.
     */
    val projectiles: List<CustomProjectile> get() = mutableProjectiles

    private val configPath: Path
        get() = Platform.getConfigFolder().resolve("avm_staff_commandblock_customprojectiles.json")
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    fun add(name: String, entityId: String): CustomProjectile {
        // A blank name falls back to "Projectile" before the uniqueness check. The entity id is
        // only trimmed, never validated.
        val cp = CustomProjectile(uniqueName(name.trim().ifEmpty { "Projectile" }), entityId.trim())
        mutableProjectiles += cp; save()
        return cp
    }

    /** Returns [base], suffixed with " (n)" if needed, so the name is unique in the store. */
    private fun uniqueName(base: String): String {
        // Collects the current names into a set so each probe below is a single lookup.
        val existing = mutableProjectiles.map { it.name }.toHashSet()
        if (base !in existing) return base
        // Counts up from 1 to the first free suffix. With "Arrow" and "Arrow (1)" taken, base
        // "Arrow" yields "Arrow (2)".
        var n = 1
        while ("$base ($n)" in existing) n++
        return "$base ($n)"
    }

    fun update(cp: CustomProjectile, name: String, entityId: String) {
        // Unlike add, the new name is not made unique.
        cp.name = name.trim().ifEmpty { "Projectile" }
        cp.entityId = entityId.trim()
        save()
    }

    /**
     * Removes the first entry equal in both name and entityId.
     */
    fun remove(cp: CustomProjectile) { mutableProjectiles -= cp; save() }

    fun load() {
        try {
            val path = configPath
            if (!Files.exists(path)) return
            // Cleared only once the file parses as an array; an entry that is not an object or
            // has a wrong-typed field is skipped.
            val arr = JsonParser.parseString(path.readText()).asJsonArray
            mutableProjectiles.clear()
            arr.forEach { elem -> runCatching {
                val obj = elem.asJsonObject
                if (obj.has("name")) {
                    val name = obj.get("name").asString
                    // An entry needs both name and entityId; if either is missing, it is dropped.
                    if (obj.has("entityId"))
                        mutableProjectiles += CustomProjectile(name, obj.get("entityId").asString)
                }
            } }
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun save() {
        try {
            val arr = JsonArray()
            mutableProjectiles.forEach { cp ->
                arr.add(JsonObject().apply {
                    addProperty("name", cp.name)
                    addProperty("entityId", cp.entityId)
                })
            }
            val path = configPath
            // Creates the config folder if it is missing, so the first save can succeed.
            path.parent?.let { Files.createDirectories(it) }
            path.writeText(gson.toJson(arr))
        } catch (e: Exception) {}
    }
}
