/*
 * Client-side list HUD that runs the player's favorited commands. open turns each saved favorite
 * key into an Entry holding a label and a run action, drops keys that match neither a custom
 * command nor a known command, and stores the target UUID. scroll wraps the highlight through the
 * entries. confirm runs the highlighted entry, shows a "Ran" message only when run returns true,
 * and closes. render draws the boxed list while isOpen holds. The entries, index and target are
 * shared object state that open replaces.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import draberio.avm_staff.internal.command.CommandFavoritesStore
import draberio.avm_staff.internal.command.CustomCommandStore
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import draberio.avm_staff.internal.screen.Commands
import java.util.UUID

/**
 * Hold-to-open quick-fire for the player's favorited commands (from
 * CommandFavoritesStore). Scroll over the favorites and confirm to run the
 * highlighted one on [targetUuid].
 *
 * Custom commands run directly; a configured command (give_item, structure_load)
 * opens its config screen via CommandArming.
 */
@Environment(EnvType.CLIENT)
object QuickCommandHud {

    /**
     * Passed to each Entry's run on confirm; only plain commands pass it to the packet, while
     * custom and configured commands ignore it.
     */
    private var targetUuid: UUID? = null

    /** [run] answers whether a command was sent. */
    private data class Entry(val display: String, val run: (UUID?) -> Boolean)

    var isOpen = false
        private set

    private var entries: List<Entry> = emptyList()
    private var selectedIndex = 0

    fun open(uuid: UUID?) {
        // Rebuilt on every open, so favorites or custom commands changed since the last open are
        // picked up; keys that resolve to null are dropped by mapNotNull.
        entries = CommandFavoritesStore.all().mapNotNull { resolve(it) }
        if (entries.isEmpty()) {
            class_310.method_1551().field_1724?.method_7353(
                class_2561.method_43470("§7[§6Commands§7] §cNo favorites yet — favorite commands in the menu (V), right-click a tile."), true
            )
            return
        }
        // The target and index are set only once at least one entry exists; with no entries the
        // HUD stays closed.
        targetUuid = uuid
        selectedIndex = 0
        isOpen = true
        playClick(1.2f)
    }

    private fun resolve(key: String): Entry? {
        // A key of the form custom:<name> looks up a custom command by exact name, and the first
        // match wins if names repeat.
        if (key.startsWith("custom:")) {
            val name = key.removePrefix("custom:")
            val cc = CustomCommandStore.commands.firstOrNull { it.name == name } ?: return null
            return Entry("§d${cc.name}") {
                // A blank custom command still closes the HUD, but no packet is sent and "Ran" is
                // not shown.
                val send = cc.command.isNotBlank()
                if (send) {
                    ExecuteCommandC2SPacket("custom_command", 0, 0, true, 1, null, cc.command).sendToServer()
                }
                send
            }
        }
        val cmd = Commands.ALL_COMMANDS.firstOrNull { it.id == key } ?: return null
        // Entries for these two ids get a label ending in an ellipsis, and their run returns
        // false, so confirm shows no "Ran" message for them.
        return if (cmd.id == "give_item" || cmd.id == "structure_load") {
            // Needs a config screen first, so open its config.
            Entry("§b${cmd.name}…") { CommandArming.openConfig(cmd); false }
        } else {
            Entry(cmd.name) { uuid ->
                ExecuteCommandC2SPacket(cmd, cmd.defaultConfig, uuid).sendToServer()
                true
            }
        }
    }

    /**
     * Entries and selectedIndex are left in place; the next open replaces them.
     */
    fun close() { isOpen = false; targetUuid = null }

    fun scroll(direction: Int) {
        if (!isOpen || entries.isEmpty()) return
        val count = entries.size
        // Same wrap-around as the other HUDs: with 3 entries at index 2, direction +1 gives (3 % 3
        // + 3) % 3 = 0.
        selectedIndex = ((selectedIndex + direction) % count + count) % count
        playClick(1.0f)
    }

    fun confirm() {
        val entry = entries.getOrNull(selectedIndex)
        if (entry == null) {
            close()
            return
        }
        // run is called first and its Boolean only decides the chat message; the click and close
        // below happen whatever it returns.
        if (entry.run(targetUuid)) class_310.method_1551().field_1724?.method_7353(
            class_2561.method_43470("§7[§6Commands§7] §aRan §f${entry.display}"), true
        )
        playClick(1.5f)
        close()
    }

    private fun playClick(pitch: Float) {
        class_310.method_1551().method_1483()?.method_4873(
            class_1109.method_47978(class_3417.field_15015, pitch)
        )
    }

    fun render(context: class_332) {
        if (!isOpen) return
        val mc = class_310.method_1551()
        val tr = mc.field_1772

        val rowHeight = 12
        val boxWidth = 170
        // The height grows with the entry count: 3 favorites give 12*3 + 34 = 70 px, which leaves
        // room for the title and footer.
        val boxHeight = rowHeight * entries.size + 34
        val centerX = mc.method_22683().method_4486() / 2
        val startY = (mc.method_22683().method_4502() / 2) - (boxHeight / 2)

        context.method_25294(centerX - boxWidth / 2, startY, centerX + boxWidth / 2, startY + boxHeight, 0xC0101010.toInt())
        context.method_49601(centerX - boxWidth / 2, startY, boxWidth, boxHeight, 0xFF6A6A6A.toInt())
        context.method_27534(tr, class_2561.method_43470("§6Quick Command"), centerX, startY + 5, 0xFFFFFF)

        entries.forEachIndexed { i, e ->
            val y = startY + 20 + i * rowHeight
            // Only the highlighted row gets the bold arrow and white text; the others are drawn in
            // gray.
            val prefix = if (i == selectedIndex) "§l▶ " else ""
            val color = if (i == selectedIndex) 0xFFFFFF else 0x808080
            context.method_27534(tr, class_2561.method_43470("$prefix${e.display}"), centerX, y, color)
        }

        context.method_27534(
            tr, class_2561.method_43470("§7scroll • §fleft-click§7 to run"), centerX, startY + boxHeight - 10, 0xAAAAAA
        )
    }
}
