/*
 * Keeps the custom commands in an in-memory list and mirrors that list to a pretty-printed JSON
 * array in the platform config folder. Each add, update and remove rewrites the whole file at
 * once. load replaces the list from disk, so it must run before any edit; otherwise a save
 * overwrites the file with only what is in memory. A failed save is silently dropped, while a
 * failed load prints its stack trace and leaves the list as it was.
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

/** Persists [CustomCommand] entries to JSON in the config directory. */
object CustomCommandStore {
    private val mutableCommands = mutableListOf<CustomCommand>()
    /**
     * Returns the backing list itself, typed read-only, so callers see later additions and
     * removals without any copy.
     */
    val commands: List<CustomCommand> get() = mutableCommands

    private val configPath: Path
        get() = Platform.getConfigFolder().resolve("avm_staff_commandblock_customcommands.json")
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * A name that is blank after trimming becomes "Command", and a blank icon becomes the command
     * block. The command text may stay empty. For example, add("  ", " say hi ") stores name
     * "Command" and command "say hi".
     */
    fun add(name: String, command: String, icon: String = "minecraft:command_block"): CustomCommand {
        val cc = CustomCommand(
            name.trim().ifEmpty { "Command" },
            command.trim(),
            icon.trim().ifEmpty { "minecraft:command_block" },
        )
        mutableCommands += cc; save()
        return cc
    }

    /**
     * Edits the given instance in place, so every holder of that reference sees the new values.
     * The icon defaults to the current one.
     */
    fun update(cc: CustomCommand, name: String, command: String, icon: String = cc.icon) {
        cc.name = name.trim().ifEmpty { "Command" }
        cc.command = command.trim()
        cc.icon = icon.trim().ifEmpty { "minecraft:command_block" }
        save()
    }

    /**
     * Removal uses data-class equality, so the first entry equal in all three fields is removed.
     */
    fun remove(cc: CustomCommand) { mutableCommands -= cc; save() }

    fun load() {
        try {
            val path = configPath
            if (!Files.exists(path)) return
            // Cleared only after the file parses as an array; an entry that is not an object or
            // has a wrong-typed field is skipped.
            val arr = JsonParser.parseString(path.readText()).asJsonArray
            mutableCommands.clear()
            arr.forEach { elem -> runCatching {
                val obj = elem.asJsonObject
                // Entries without a name are dropped. A missing command becomes empty and a
                // missing icon defaults, but loaded values are not trimmed as they are in add.
                if (obj.has("name"))
                    mutableCommands += CustomCommand(
                        obj.get("name").asString,
                        if (obj.has("command")) obj.get("command").asString else "",
                        if (obj.has("icon")) obj.get("icon").asString else "minecraft:command_block",
                    )
            } }
        } catch (e: Exception) { e.printStackTrace() }
    }

    fun save() {
        try {
            val arr = JsonArray()
            mutableCommands.forEach { cc ->
                arr.add(JsonObject().apply {
                    addProperty("name", cc.name)
                    addProperty("command", cc.command)
                    addProperty("icon", cc.icon)
                })
            }
            val path = configPath
            path.parent?.let { Files.createDirectories(it) }
            path.writeText(gson.toJson(arr))
        } catch (e: Exception) {}
    }
}
