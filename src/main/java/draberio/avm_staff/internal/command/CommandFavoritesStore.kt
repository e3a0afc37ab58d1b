package draberio.avm_staff.internal.command

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonParser

import dev.architectury.platform.Platform

import java.nio.file.Files
import java.nio.file.Path

import kotlin.io.path.readText
import kotlin.io.path.writeText

/** Persists favorite keys for command buttons (custom commands use `custom:Name`). */
object CommandFavoritesStore {
    /**
     * Insertion order is kept (LinkedHashSet), so all() and the saved file list keys in the order
     * they were first added.
     */
    private val keys = mutableSetOf<String>()
    private val configPath: Path
        get() = Platform.getConfigFolder().resolve("avm_staff_commandblock_favorites.json")
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    fun customKey(name: String) = "custom:$name"
    fun isFavorite(key: String) = key in keys
    fun toggle(key: String) {
        // remove returns false when the key was absent, so one call flips the state either way.
        if (!keys.remove(key)) keys.add(key)
        save()
    }
    fun all(): List<String> = keys.toList()

    fun load() {
        try {
            val path = configPath
            // A missing file leaves the in-memory set untouched rather than clearing it.
            if (!Files.exists(path)) return
            // A file that is not a JSON array throws before the set is cleared; an entry that is
            // not a string is skipped.
            val arr = JsonParser.parseString(path.readText()).asJsonArray
            keys.clear()
            arr.forEach { runCatching { keys.add(it.asString) } }
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun save() {
        try {
            val arr = JsonArray()
            keys.forEach { arr.add(it) }
            val path = configPath
            path.parent?.let { Files.createDirectories(it) }
            path.writeText(gson.toJson(arr))
        } catch (e: Exception) {}
    }
}
