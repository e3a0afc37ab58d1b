/*
 * Keeps up to ten StoredCommand entries, newest first, in one shared list, and saves or restores
 * the whole list through each entry's toNbt and fromNbt.
 */
package draberio.avm_staff.internal.command

import net.minecraft.class_2487
import net.minecraft.class_2499

object RecentCommandsManager {
    private val recentCommands = mutableListOf<StoredCommand>()
    private const val MAX_RECENT = 10

    fun addCommand(command: StoredCommand) {
        // Repeats move to the front instead of duplicating; targetUuid is not compared, so an
        // entry that differs only in target is replaced too.
        recentCommands.removeIf { it.commandType == command.commandType && it.parameters == command.parameters }
        recentCommands.add(0, command)
        // Each add grows the list by one at most, so trimming one entry keeps the cap.
        if (recentCommands.size > MAX_RECENT) {
            recentCommands.removeAt(recentCommands.size - 1)
        }
    }

    fun getRecentCommands(): List<StoredCommand> = recentCommands.toList()

    fun clear() = recentCommands.clear()

    fun toNbt(): class_2499 {
        val list = class_2499()
        for (cmd in recentCommands) {
            list.add(cmd.toNbt())
        }
        return list
    }

    fun fromNbt(nbtList: class_2499) {
        recentCommands.clear()
        for (element in nbtList) {
            recentCommands.add(StoredCommand.fromNbt(element as class_2487))
        }
    }
}
