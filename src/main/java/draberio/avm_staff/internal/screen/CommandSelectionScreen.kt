package draberio.avm_staff.internal.screen

import kotlin.math.max

import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_4185

import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.internal.command.CommandFavoritesStore
import draberio.avm_staff.internal.command.CustomCommand
import draberio.avm_staff.internal.command.CustomCommandStore
import draberio.avm_staff.internal.command.RecentCommandsManager
import draberio.avm_staff.internal.command.iconStack
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectTargetPlayerC2SPacket

/**
 * The command menu (V on the Commands ability): one tab per [CommandCategory] plus an optional
 * Recent tab, each a grid of command tiles. Left-click chooses a command ([onSelect]) or casts a
 * custom one; right-click toggles the tile as a Quick Command favourite.
 */
class CommandSelectionScreen(
    private val onSelect: (CommandData) -> Unit,
) : ScaledScreen(class_2561.method_43470("Commands")) {

    /** A tile is either a catalogue command or a custom command; [favKey] is its favourite key. */
    private class Tile(val name: String, val icon: class_1799, val favKey: String,
                       val command: CommandData?, val custom: CustomCommand?)

    /** The selected tab; null is the Recent tab. */
    private var tab: CommandCategory? = CommandCategory.EFFECTS
    /**
     * Page index within the current tab's tiles. It resets to 0 on a tab change and is clamped in
     * init, because the tile count can shrink between visits.
     */
    private var page = 0

    /**
     * Config values are clamped into the config's own bounds, so the layout and paging maths never
     * see an out-of-range column count or page size.
     */
    private val columns get() = CommandBlockConfig.commandSelectionColumns.toInt()
        .coerceIn(CommandBlockConfig.MIN_COMMAND_COLS.toInt(), CommandBlockConfig.MAX_COMMAND_COLS.toInt())
    private val perPage get() = CommandBlockConfig.maxCommandBoxes.toInt()
        .coerceIn(CommandBlockConfig.MIN_COMMAND_BOXES.toInt(), CommandBlockConfig.MAX_COMMAND_BOXES.toInt())

    private val tileH = 40
    private val gap = 4
    private val gridY = 50
    /**
     * Each tile is the screen width split among the columns, minus the gap, capped at 110. With vw
     * 600 and 5 columns: 580 / 5 - 4 = 112, which is capped to 110.
     */
    private val tileW get() = ((vw - 20) / columns - gap).coerceAtMost(110)
    /**
     * Centres the grid. The total width is columns * (tileW + gap) less the trailing gap. With vw
     * 600, 5 columns and tileW 110: (600 - 570 + 4) / 2 = 17.
     */
    private val gridX get() = (vw - columns * (tileW + gap) + gap) / 2

    override val minW = 600
    // Tall enough for a full page; larger pages are scaled down to fit.
    override val minH: Int get() = max(300, gridY + (perPage + columns - 1) / columns * (tileH + gap) + 50)

    /**
     * A command shows only if it isn't hidden and its category/id key isn't disabled in the staff
     * tree.
     */
    private fun visible(cmd: CommandData) =
        !cmd.hidden && !StaffTree.isDisabled(StaffTree.commandKey(cmd.category.name, cmd.id))

    /** Categories with something to show; Custom always, so a first custom command can be added. */
    private fun categories() = CommandCategory.entries.filter { cat ->
        cat == CommandCategory.CUSTOM || Commands.ALL_COMMANDS.any { it.category == cat && visible(it) }
    }

    private fun commandTile(cmd: CommandData) = Tile(cmd.name, cmd.icon, cmd.id, cmd, null)

    private fun tiles(): List<Tile> = when (val t = tab) {
        // Each recent entry is matched back to its catalogue command by category and id.
        null -> RecentCommandsManager.getRecentCommands().mapNotNull { stored ->
            Commands.ALL_COMMANDS.firstOrNull {
                // Recent entries store the category name in lowercase, and this comparison depends
                // on that.
                it.category.name.lowercase() == stored.commandType &&
                    stored.parameters[CommandConfigScreen.idKey(it.category)] == it.id
            }
        }.distinct().filter { visible(it) }.map { commandTile(it) }
        // Custom tiles key both the disabled check and the favourite by the command's name, not an
        // id.
        CommandCategory.CUSTOM -> CustomCommandStore.commands
            .filter { !StaffTree.isDisabled(StaffTree.commandKey(CommandCategory.CUSTOM.name, it.name)) }
            .map { Tile(it.name, it.iconStack(), CommandFavoritesStore.customKey(it.name), null, it) }
        else -> Commands.ALL_COMMANDS.filter { it.category == t && visible(it) }.map { commandTile(it) }
    }

    /**
     * Ceiling division with at least one page, so an empty tab still reads "1 / 1". For example,
     * 13 tiles at 6 per page gives 3 pages.
     */
    private fun pageCount(count: Int) = max(1, (count + perPage - 1) / perPage)

    override fun method_25426() {
        super.method_25426()
        // When the Recent tab is enabled, it is appended last as the null entry.
        val tabs: List<CommandCategory?> = categories() + if (CommandBlockConfig.showRecentTab) listOf(null) else emptyList()
        // Falls back to the first tab when the current one has nothing left (disabled, or Recent off).
        if (tab !in tabs) tab = tabs.first()
        // The tabs share the width with a 4-pixel gap, each capped at 80. The row is centred the
        // same way as gridX.
        val tw = ((vw - 20) / tabs.size - 4).coerceAtMost(80)
        val tx0 = (vw - tabs.size * (tw + 4) + 4) / 2
        tabs.forEachIndexed { i, t ->
            val label = t?.name?.lowercase()?.replaceFirstChar { it.uppercase() } ?: "⏳ Recent"
            val button = method_37063(class_4185.method_46430(class_2561.method_43470(label)) {
                // Page goes back to 0 so a shorter tab never opens past its end.
                tab = t; page = 0; playClickSound(); method_41843()
            }.method_46434(tx0 + i * (tw + 4), 22, tw, 20).method_46431())
            // The selected tab's button is inactive, which also marks it as the current one.
            button.field_22763 = t != tab
        }

        val pages = pageCount(tiles().size)
        // Clamps a page left past the end when tiles were disabled or deleted since the last init.
        page = page.coerceIn(0, pages - 1)
        val prev = method_37063(class_4185.method_46430(class_2561.method_43470("◀")) {
            page--; playClickSound(); method_41843()
        }.method_46434(vw / 2 - 60, vh - 28, 20, 20).method_46431())
        // Prev and next are inactive at the ends, so these buttons keep page within 0..pages-1.
        prev.field_22763 = page > 0
        val next = method_37063(class_4185.method_46430(class_2561.method_43470("▶")) {
            page++; playClickSound(); method_41843()
        }.method_46434(vw / 2 + 40, vh - 28, 20, 20).method_46431())
        next.field_22763 = page < pages - 1

        if (tab == CommandCategory.CUSTOM) {
            method_37063(class_4185.method_46430(class_2561.method_43470("§a➕ Add")) {
                playClickSound()
                field_22787?.method_1507(CustomCommandEditScreen(this, null))
            }.method_46434(10, vh - 28, 80, 20).method_46431())
        }
    }

    override fun renderScaled(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        renderWidgets(context, mouseX, mouseY, delta)
        context.method_27534(field_22793, class_2561.method_43470("§6§lCommands"), vw / 2, 8, 0xFFFFFF)

        val all = tiles()
        val start = page * perPage
        // Both bounds are capped at the list size, so a page past the end gives an empty slice
        // rather than throwing.
        val shown = all.subList(minOf(start, all.size), minOf(start + perPage, all.size))
        shown.forEachIndexed { i, tile ->
            val x = gridX + (i % columns) * (tileW + gap)
            val y = gridY + (i / columns) * (tileH + gap)
            val fav = CommandFavoritesStore.isFavorite(tile.favKey)
            // toInt() is needed because these ARGB literals exceed Int.MAX_VALUE and are Long in
            // Kotlin. Favourites get the amber-tinted background.
            context.method_25294(x, y, x + tileW, y + tileH, if (fav) 0x88553300.toInt() else 0x88000000.toInt())
            if (mouseX in x until x + tileW && mouseY in y until y + tileH)
                context.method_25294(x, y, x + tileW, y + tileH, 0x40FFFFFF)
            context.method_51427(tile.icon, x + tileW / 2 - 8, y + 4)
            // The name is trimmed to the tile width less 4 pixels so it stays inside the tile.
            context.method_27534(field_22793, class_2561.method_43470(field_22793.method_27523(tile.name, tileW - 4)),
                x + tileW / 2, y + 26, 0xFFFFFF)
            if (fav) context.method_51433(field_22793, "★", x + 3, y + 3, 0xFFFF55, true)
            if (tile.custom != null) context.method_51433(field_22793, "✎", x + tileW - 10, y + 3, 0xAAAAAA, true)
        }

        if (all.isEmpty()) {
            // Only Recent or Custom can be empty here, because the other categories are listed
            // only when they have a visible command.
            val empty = if (tab == null) "§8No recent commands yet" else "§8No custom commands yet — ➕ Add one"
            context.method_27534(field_22793, class_2561.method_43470(empty), vw / 2, gridY + 16, 0x888888)
        }
        context.method_27534(field_22793, class_2561.method_43470("§7${page + 1} / ${pageCount(all.size)}"),
            vw / 2, vh - 22, 0xAAAAAA)
        val hint = "§7Click to choose • Right-click to favorite (Quick Command)" +
            if (tab == CommandCategory.CUSTOM) " • ✎ to edit" else ""
        context.method_27534(field_22793, class_2561.method_43470(hint), vw / 2, vh - 42, 0xAAAAAA)
    }

    /** Tile hit-testing uses the same page slice and cell maths as [renderScaled]. */
    override fun mouseClickedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Widgets get the click first, so tab and paging buttons take priority over tiles.
        if (mouseClickedWidgets(mouseX, mouseY, button)) return true
        val all = tiles()
        val start = page * perPage
        // i indexes the full list. i - start is the slot on the page, and it gives the same cell
        // as in rendering.
        for (i in start until minOf(start + perPage, all.size)) {
            val x = gridX + ((i - start) % columns) * (tileW + gap)
            val y = gridY + ((i - start) / columns) * (tileH + gap)
            if (mouseX < x || mouseX >= x + tileW || mouseY < y || mouseY >= y + tileH) continue
            val tile = all[i]
            val custom = tile.custom
            when {
                // Right-click toggles the favourite on any tile, including custom ones, before the
                // edit corner is checked.
                button == 1 -> CommandFavoritesStore.toggle(tile.favKey)
                // Other buttons are left to the game and play no click sound.
                button != 0 -> return false
                // The ✎ corner of a custom tile edits it; the rest of the tile casts it.
                custom != null && mouseX >= x + tileW - 12 && mouseY < y + 13 ->
                    field_22787?.method_1507(CustomCommandEditScreen(this, custom))
                // Non-custom tiles always carry a command, because commandTile sets it.
                custom != null -> castCustom(custom)
                else -> onSelect(tile.command!!)
            }
            // The sound plays after every handled left or right click.
            playClickSound()
            return true
        }
        return false
    }

    /** Runs at once, like Quick Command, on the target chosen with Sneak + right-click. */
    private fun castCustom(cc: CustomCommand) {
        // A blank custom command sends nothing and leaves the screen open.
        if (cc.command.isBlank()) return
        val player = field_22787?.field_1724
        // Target is null without a player or a selected target. The packet is sent either way.
        val target = player?.let { SelectTargetPlayerC2SPacket.getSelectedTarget(it.method_5667()) }
        ExecuteCommandC2SPacket("custom_command", 0, 0, true, 1, target, cc.command).sendToServer()
        player?.method_7353(class_2561.method_43470("§7[§6Commands§7] §aRan §f${cc.name}"), true)
        // The screen closes after a cast, as it does after choosing a command.
        method_25419()
    }

    private fun playClickSound() {
        field_22787?.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }
}
