/*
 * Presents a tabbed grid of block items for picking, favoriting and grouping into packs of at most
 * five. Rendering and every input handler branch on the pair currentTab and packView. Each of them
 * rebuilds the same grid geometry from scrollOffset, ITEMS_PER_ROW and ROWS_VISIBLE: 20-pixel
 * cells with an 18-pixel hit box. A layout change in one render method therefore has to be
 * repeated in its click handler, in the scrollbar helpers and in the scroll handler. Pack,
 * favorite and recent state lives in BlockSelectionData. Picking or favoriting a block updates
 * that state locally and then sends a packet carrying the block's field_41178 raw id.
 */
package draberio.avm_staff.internal.screen

import kotlin.math.min
import kotlin.math.roundToInt

import net.minecraft.class_1109
import net.minecraft.class_1747
import net.minecraft.class_1799
import net.minecraft.class_2246
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_7923

import org.lwjgl.glfw.GLFW

import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.networking.c2s.play.SelectBlockC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleFavoriteBlockC2SPacket

/**
 * Takes a fixed title text. All widgets are built in method_25426 rather than in the constructor,
 * because their layout uses field_22789 / 2 as the horizontal centre and field_22790 for the
 * bottom row.
 */
class BlockSelectionScreen : class_437(class_2561.method_43470("Block Selection")) {

    /**
     * PACKS has two sub-views chosen by packView, and packView is only read when currentTab is
     * PACKS. Every tab button resets packView to PACK_LIST, so reopening Packs always lands on the
     * pack list.
     */
    private enum class Tab { ALL_BLOCKS, FAVORITES, RECENTS, PACKS }
    private enum class PackView { PACK_LIST, CHOOSE_BLOCKS }

    // Grid geometry, driven by config.
    private val ITEMS_PER_ROW: Int get() = CommandBlockConfig.blockSelectionColumns.toInt().coerceIn(6, 18)
    /**
     * Both values are getters that re-read CommandBlockConfig on each access, so a column change
     * shows on the next frame. They are clamped here to 6..18 columns and 2..12 rows whatever the
     * config holds; for example, a stored row count of 20 gives 12 visible rows.
     */
    private val ROWS_VISIBLE:  Int get() = CommandBlockConfig.blockSelectionRows.toInt().coerceIn(2, 12)

    private var currentTab = Tab.ALL_BLOCKS
    private var packView   = PackView.PACK_LIST
    /**
     * Counts rows, not blocks: the first block drawn is at index scrollOffset * ITEMS_PER_ROW. It
     * is reset to 0 on every tab switch, on every search change and on entering or leaving the
     * choose-blocks view.
     */
    private var scrollOffset = 0
    /**
     * The cap is enforced only in handleChooseBlocksClick; elsewhere it appears only in labels.
     */
    private val MAX_BLOCKS_PER_PACK = 5

    private lateinit var searchBox: class_342
    /**
     * Kept outside the search box so that each call to method_25426 can seed the new box with the
     * previous query.
     */
    private var searchText = ""

    private var selectedPack:  BlockPack? = null
    /**
     * renamingPack and renameTextField make up the rename modal. The Rename button sets
     * renamingPack, the next frame creates the field, and both are cleared together on Enter, on
     * Escape or on a click the field does not consume.
     */
    private var renamingPack:  BlockPack? = null
    private var renameTextField: class_342? = null

    private lateinit var allBlocksButton:   class_4185
    private lateinit var favoritesButton:   class_4185
    private lateinit var recentsButton:     class_4185
    private lateinit var packsButton:       class_4185
    private lateinit var newPackButton:     class_4185
    private lateinit var deletePackButton:  class_4185
    private lateinit var renamePackButton:  class_4185
    private lateinit var setActivePackButton: class_4185
    private lateinit var backButton:        class_4185

    /**
     * Each call creates a new search box and new buttons. Everything is positioned from the centre
     * cx, and the pack-management buttons are placed from field_22790.
     */
    override fun method_25426() {
        super.method_25426()

        val tabY     = 20
        val tabW     = 90
        val tabH     = 20
        val cx       = field_22789 / 2
        val searchW  = 220

        searchBox = class_342(field_22793, cx - searchW / 2, tabY + tabH + 4,
            searchW, 16, class_2561.method_43470("Search blocks...")).apply {
            // The listener keeps searchText in step with the box and rewinds scrolling, because a
            // shorter filtered list could otherwise start past its last row.
            method_1880(50); method_1852(searchText); method_1863 { t -> searchText = t; scrollOffset = 0 }
        }
        // Added with method_25429 rather than method_37063 like the buttons. method_25394 draws it
        // explicitly, and only in the two grid views; key and char routing are gated the same way.
        method_25429(searchBox)

        // ── Column count +/- buttons (right of the search box) ────────────────
        val colBtnY = tabY + tabH + 4
        // Changes the stored column count within MIN_BLOCK_COLS..MAX_BLOCK_COLS and saves it. The
        // grid reads it through ITEMS_PER_ROW, which clamps it again to 6..18.
        method_37063(class_4185.method_46430(class_2561.method_43470("C−")) {
            CommandBlockConfig.apply {
                blockSelectionColumns = (blockSelectionColumns - 1).coerceIn(MIN_BLOCK_COLS, MAX_BLOCK_COLS)
                save()
            }
            playClickSound()
        }.method_46434(cx + searchW / 2 + 6, colBtnY, 20, 16).method_46431())
        method_37063(class_4185.method_46430(class_2561.method_43470("C+")) {
            CommandBlockConfig.apply {
                blockSelectionColumns = (blockSelectionColumns + 1).coerceIn(MIN_BLOCK_COLS, MAX_BLOCK_COLS)
                save()
            }
            playClickSound()
        }.method_46434(cx + searchW / 2 + 28, colBtnY, 20, 16).method_46431())

        // Tabs are 90 wide and laid out from cx: All at cx-190, Favorites at cx-95, Recents at
        // cx+5 and Packs at cx+100. This leaves gaps of 5, 10 and 5 pixels.
        allBlocksButton = method_37063(class_4185.method_46430(class_2561.method_43470("All Blocks")) {
            currentTab = Tab.ALL_BLOCKS; packView = PackView.PACK_LIST; scrollOffset = 0; playClickSound()
        }.method_46434(cx - tabW * 2 - 10, tabY, tabW, tabH).method_46431())

        favoritesButton = method_37063(class_4185.method_46430(class_2561.method_43470("⭐ Favorites")) {
            currentTab = Tab.FAVORITES; packView = PackView.PACK_LIST; scrollOffset = 0; playClickSound()
        }.method_46434(cx - tabW - 5, tabY, tabW, tabH).method_46431())

        recentsButton = method_37063(class_4185.method_46430(class_2561.method_43470("⏳ Recents")) {
            currentTab = Tab.RECENTS; packView = PackView.PACK_LIST; scrollOffset = 0; playClickSound()
        }.method_46434(cx + 5, tabY, tabW, tabH).method_46431())

        // Preselects the first pack. With no packs, selectedPack becomes null and the right-hand
        // panel of the pack list is not drawn.
        packsButton = method_37063(class_4185.method_46430(class_2561.method_43470("🎒 Packs")) {
            currentTab = Tab.PACKS; packView = PackView.PACK_LIST; scrollOffset = 0
            selectedPack = BlockSelectionData.packs.firstOrNull(); playClickSound()
        }.method_46434(cx + tabW + 10, tabY, tabW, tabH).method_46431())

        val bbY = field_22790 - 30
        // The name is built from the pack count, not from the existing names. With two packs, the
        // new one is called "Pack 3".
        newPackButton = method_37063(class_4185.method_46430(class_2561.method_43470("New Pack")) {
            val n = BlockSelectionData.packs.size + 1
            selectedPack = BlockSelectionData.createPack("Pack $n"); playClickSound()
        }.method_46434(10, bbY, 80, 20).method_46431())

        deletePackButton = method_37063(class_4185.method_46430(class_2561.method_43470("Delete")) {
            // After deleting, the first remaining pack is selected, or null when none are left.
            selectedPack?.let { BlockSelectionData.deletePack(it); selectedPack = BlockSelectionData.packs.firstOrNull(); playClickSound() }
        }.method_46434(95, bbY, 70, 20).method_46431())

        renamePackButton = method_37063(class_4185.method_46430(class_2561.method_43470("Rename")) {
            // Only marks the pack. The text field is built during the next render, and nothing
            // happens if selectedPack is null, because createRenameTextField returns early.
            renamingPack = selectedPack; playClickSound()
        }.method_46434(170, bbY, 70, 20).method_46431())

        setActivePackButton = method_37063(class_4185.method_46430(class_2561.method_43470("Set Active")) {
            selectedPack?.let { BlockSelectionData.setActivePack(it); playClickSound() }
        }.method_46434(245, bbY, 90, 20).method_46431())

        backButton = method_37063(class_4185.method_46430(class_2561.method_43470("← Back")) {
            // Sits at (10, 50), the same spot as the first pack row. It is only flagged in the
            // choose-blocks view, where no pack rows are drawn.
            packView = PackView.PACK_LIST; scrollOffset = 0; playClickSound()
        }.method_46434(10, 50, 60, 20).method_46431())

        // Set once here so the flags are right before the first frame; method_25394 recomputes
        // them on every frame after that.
        updateButtonVisibility()
    }

    /**
     * The four pack-list buttons get true in field_22764 only in the pack list view, and Back only
     * in the choose-blocks view. In the other three tabs all five get false.
     */
    private fun updateButtonVisibility() {
        val packsList   = currentTab == Tab.PACKS && packView == PackView.PACK_LIST
        val chooseBlocks = currentTab == Tab.PACKS && packView == PackView.CHOOSE_BLOCKS
        newPackButton.field_22764    = packsList
        deletePackButton.field_22764 = packsList
        renamePackButton.field_22764 = packsList
        setActivePackButton.field_22764 = packsList
        backButton.field_22764       = chooseBlocks
    }

    /**
     * Order matters. The background and super's widgets are drawn first, then the title. The tab
     * flags and button flags are refreshed next, so the widgets read them on the following frame's
     * super call. The view content comes after that, then the rename field on top, then the hint
     * line.
     */
    override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        method_25420(context, mouseX, mouseY, delta)
        super.method_25394(context, mouseX, mouseY, delta)

        context.method_25300(field_22793, "§6§lBlock Selection", field_22789 / 2, 5, 0xFFFFFF)
        updateTabHighlights()
        updateButtonVisibility()

        when {
            currentTab == Tab.PACKS && packView == PackView.PACK_LIST -> renderPacksTab(context, mouseX, mouseY)
            currentTab == Tab.PACKS && packView == PackView.CHOOSE_BLOCKS -> {
                searchBox.method_25394(context, mouseX, mouseY, delta)
                renderChooseBlocksView(context, mouseX, mouseY)
            }
            else -> {
                searchBox.method_25394(context, mouseX, mouseY, delta)
                renderBlockGrid(context, mouseX, mouseY)
            }
        }

        // Rename modal
        if (renamingPack != null && renameTextField == null) createRenameTextField()
        // The field is created lazily on the first frame after renamingPack is set. It is drawn
        // after the view so it overlays the grid at the centre of the screen.
        renameTextField?.method_25394(context, mouseX, mouseY, delta)

        // The hint text follows the same three-way split as the view dispatch above, so a new view
        // needs a branch in both places.
        val hint = when {
            currentTab == Tab.PACKS && packView == PackView.PACK_LIST ->
                "§7Left-click pack to select • Right-click to set active • Click blocks to manage"
            currentTab == Tab.PACKS && packView == PackView.CHOOSE_BLOCKS ->
                "§7Click blocks to add/remove (Max $MAX_BLOCKS_PER_PACK)"
            else -> "§7Click to select • Right-click to favorite • Scroll to navigate"
        }
        context.method_25300(field_22793, hint, field_22789 / 2, field_22790 - 15, 0xAAAAAA)
    }

    /**
     * The listener renames on every keystroke rather than on Enter, and skips blank text. Erasing
     * "Pack 1" one character at a time renames the pack through "Pack ", "Pack" and so on down to
     * "P". The final empty string is ignored, so the name stays "P".
     */
    private fun createRenameTextField() {
        val pack = renamingPack ?: return
        renameTextField = class_342(field_22793, field_22789/2 - 100, field_22790/2, 200, 20, class_2561.method_43470("Pack Name")).apply {
            method_1880(32); method_1852(pack.name); method_25365(true)
            method_1863 { n -> if (n.isNotBlank()) BlockSelectionData.renamePack(pack, n) }
        }
    }

    /**
     * Sets field_22763 to false only on the current tab's button and true on the other three.
     */
    private fun updateTabHighlights() {
        allBlocksButton.field_22763  = currentTab != Tab.ALL_BLOCKS
        favoritesButton.field_22763  = currentTab != Tab.FAVORITES
        recentsButton.field_22763    = currentTab != Tab.RECENTS
        packsButton.field_22763      = currentTab != Tab.PACKS
    }

    // ── Packs Tab ─────────────────────────────────────────────────────────────

    private fun renderPacksTab(context: class_332, mouseX: Int, mouseY: Int) {
        // Rows start at y=50, 25 pixels apart, each 150 by 20; handlePacksTabClick tests the same
        // numbers. The fill colour gives the active pack green first, then the selected pack blue,
        // then grey for the rest.
        val packs = BlockSelectionData.packs
        val active = BlockSelectionData.activePack
        val pxStart = 10; val pyStart = 50; val pw = 150

        context.method_25303(field_22793, "§6Packs:", pxStart, pyStart - 15, 0xFFFFFF)
        packs.forEachIndexed { i, pack ->
            val py = pyStart + i * 25
            val sel = pack == selectedPack; val act = pack == active
            context.method_25294(pxStart, py, pxStart + pw, py + 20,
                if (act) 0xFF00AA00.toInt() else if (sel) 0xFF0066FF.toInt() else 0x88444444.toInt())
            context.method_25303(field_22793, (if (act) "✓ " else "") + pack.name + " (${pack.size()}/$MAX_BLOCKS_PER_PACK)",
                pxStart + 5, py + 6, if (sel || act) 0xFFFFFF else 0xAAAAAA)
        }

        selectedPack?.let { pack ->
            context.method_25303(field_22793, "§6${pack.name} §7- Click blocks to remove:", 180, 35, 0xFFFFFF)
            // The selected pack's blocks use a fixed 5-column grid at (180, 55), independent of
            // ITEMS_PER_ROW. With a cap of 5 that is a single row.
            val bx = 180; val by = 55
            pack.blocks.forEachIndexed { i, b ->
                val x = bx + (i % 5) * 20; val y = by + (i / 5) * 20
                context.method_25294(x, y, x + 18, y + 18, 0x88000000.toInt())
                if (mouseX in x until x + 18 && mouseY in y until y + 18) context.method_25294(x, y, x + 18, y + 18, 0x88FF0000.toInt())
                context.method_51427(class_1799(b), x + 1, y + 1)
            }
            // "Choose Blocks" is a drawn rectangle at y=105, not a widget. Clicks on it are caught
            // by handlePacksTabClick, which uses the same 100 by 20 box.
            val bby = by + 50
            context.method_25294(bx, bby, bx + 100, bby + 20, 0x88444444.toInt())
            if (mouseX in bx until bx + 100 && mouseY in bby until bby + 20) context.method_25294(bx, bby, bx + 100, bby + 20, 0x88FFFFFF.toInt())
            context.method_25300(field_22793, "Choose Blocks", bx + 50, bby + 6, 0xFFFFFF)
        }
    }

    private fun renderChooseBlocksView(context: class_332, mouseX: Int, mouseY: Int) {
        // Without a selected pack nothing is drawn, and handleChooseBlocksClick likewise ignores
        // clicks.
        val pack = selectedPack ?: return
        context.method_25300(field_22793, "§6${pack.name} §7(${pack.size()}/$MAX_BLOCKS_PER_PACK blocks)", field_22789/2, 30, 0xFFFFFF)
        val filtered = getFilteredAllBlocks()
        // Centres the grid. With 9 columns and field_22789 of 400, bx = 200 - 90 = 110. This view
        // starts at y=75, while renderBlockGrid starts at y=72; gridStartXY must keep both values.
        val bx = field_22789/2 - (ITEMS_PER_ROW * 20)/2; val by = 75
        val start = scrollOffset * ITEMS_PER_ROW
        // Clamped so the last page may be partial. For example, 25 blocks with 9 columns, 2
        // visible rows and scrollOffset 1 draw indices 9 to 24.
        val end   = min(start + ROWS_VISIBLE * ITEMS_PER_ROW, filtered.size)

        for (i in start until end) {
            val block = filtered[i]
            val ri = i - start
            val x = bx + (ri % ITEMS_PER_ROW) * 20; val y = by + (ri / ITEMS_PER_ROW) * 20
            // Cells already in the pack get a green fill and a check mark, matching the add or
            // remove toggle in handleChooseBlocksClick.
            val inPack = pack.containsBlock(block)
            context.method_25294(x, y, x + 18, y + 18, if (inPack) 0x8800FF00.toInt() else 0x88000000.toInt())
            if (mouseX in x until x + 18 && mouseY in y until y + 18) context.method_25294(x, y, x + 18, y + 18, 0x88FFFFFF.toInt())
            if (inPack) context.method_51433(field_22793, "✓", x + 10, y - 2, 0x00FF00, true)
            context.method_51427(class_1799(block), x + 1, y + 1)
        }

        renderScrollbar(context, filtered.size, bx, by)
        renderBlockHover(context, mouseX, mouseY, filtered, start, bx, by)
        renderSearchHint(context)
    }

    // ── All / Favorites / Recents grid ────────────────────────────────────────

    private fun renderBlockGrid(context: class_332, mouseX: Int, mouseY: Int) {
        // For the All, Favorites and Recents tabs, already filtered by the search text.
        val blocks = getBlocksForCurrentTab()
        val bx = field_22789/2 - (ITEMS_PER_ROW * 20)/2; val by = 72
        val start = scrollOffset * ITEMS_PER_ROW
        val end   = min(start + ROWS_VISIBLE * ITEMS_PER_ROW, blocks.size)

        for (i in start until end) {
            val block = blocks[i]
            val ri = i - start
            val x = bx + (ri % ITEMS_PER_ROW) * 20; val y = by + (ri / ITEMS_PER_ROW) * 20
            context.method_25294(x, y, x + 18, y + 18, 0x88000000.toInt())
            if (mouseX in x until x + 18 && mouseY in y until y + 18) context.method_25294(x, y, x + 18, y + 18, 0x88FFFFFF.toInt())
            // The star is checked per cell against BlockSelectionData, so it also shows on the All
            // and Recents tabs.
            if (BlockSelectionData.isFavorite(block)) context.method_51433(field_22793, "⭐", x + 10, y - 2, 0xFFFF00, true)
            context.method_51427(class_1799(block), x + 1, y + 1)
        }

        renderScrollbar(context, blocks.size, bx, by)
        renderBlockHover(context, mouseX, mouseY, blocks, start, bx, by)
        renderSearchHint(context)
    }

    // ── Shared helpers ────────────────────────────────────────────────────────

    /** Right-side scrollbar: light grey thumb on a dark track. */
    private fun renderScrollbar(ctx: class_332, totalBlocks: Int, bx: Int, by: Int) {
        // Ceiling division for the row count. For example, 25 blocks at 9 per row give 3 rows, and
        // with 2 visible rows maxScroll is 1. When everything fits, nothing is drawn.
        val totalRows = (totalBlocks + ITEMS_PER_ROW - 1) / ITEMS_PER_ROW
        val maxScroll = (totalRows - ROWS_VISIBLE).coerceAtLeast(0)
        if (maxScroll <= 0) return

        val sbX  = bx + ITEMS_PER_ROW * 20 + 3
        val sbH  = ROWS_VISIBLE * 20 - 2
        ctx.method_25294(sbX, by, sbX + 4, by + sbH, 0x66000000.toInt())

        // The thumb is proportional to the visible share and kept between 8 and the track height.
        // With 6 visible rows, sbH is 118; with 30 total rows the thumb is 118*6/30 = 23. With
        // maxScroll 24 and offset 12, thumbY = by + 95*12/24 = by + 47.
        val thumbH = ((sbH.toFloat() * ROWS_VISIBLE / totalRows).toInt()).coerceIn(8, sbH)
        val thumbY = by + ((sbH - thumbH).toFloat() * scrollOffset / maxScroll).toInt()
        ctx.method_25294(sbX, thumbY, sbX + 4, thumbY + thumbH, 0xFFBBBBBB.toInt())
    }

    /** Show block name + ID right-aligned to the left of the grid. */
    private fun renderBlockHover(
        ctx: class_332,
        mouseX: Int, mouseY: Int,
        blocks: List<class_1747>,
        start: Int,
        bx: Int, by: Int
    ) {
        // Repeats the grid geometry to find the one cell under the mouse, then draws three lines
        // for it and stops. The lines are the display name, the field_41178 id, and the
        // field_41175 number for the block returned by method_7711.
        val end = min(start + ROWS_VISIBLE * ITEMS_PER_ROW, blocks.size)
        for (i in start until end) {
            val ri = i - start
            val x  = bx + (ri % ITEMS_PER_ROW) * 20
            val y  = by + (ri / ITEMS_PER_ROW) * 20
            if (mouseX !in x until x + 18 || mouseY !in y until y + 18) continue

            val block    = blocks[i]
            val regId    = class_7923.field_41178.method_10221(block)
            val rawId    = class_7923.field_41175.method_10206(block.method_7711())

            val lines = listOf(
                "§e§l${block.method_7848().string}" to 0xFFFFFF,
                "§7${regId}"               to 0xAAAAAA,
                "§8ID: $rawId"             to 0x888888
            )

            // Starts at a fixed y=80 with a 12-pixel line spacing.
            var ly = 80
            val rightEdge = bx - 8

            for ((text, color) in lines) {
                // Each line is right-aligned to 8 pixels left of the grid, but never starts left
                // of x=2.
                val lx = (rightEdge - field_22793.method_27525(class_2561.method_43470(text))).coerceAtLeast(2)
                ctx.method_27535(field_22793, class_2561.method_43470(text), lx, ly, color)
                ly += 12
            }
            break
        }
    }

    /**
     * While searching, show the best matching block name below the search field
     * as a dim "→ Name" hint.
     */
    private fun renderSearchHint(ctx: class_332) {
        // The suggestion is the first block, in getAllBlocks order, whose lowercased display name
        // or id path (method_12832) starts with the query. If there is none, it is the first block
        // whose name contains the query. No hint is shown when that block's name already equals
        // the query, ignoring case.
        val q = searchText.trim()
        if (q.isEmpty()) return
        val sl  = q.lowercase()
        val all = getAllBlocks()
        val hit = all.firstOrNull {
            it.method_7848().string.lowercase().startsWith(sl) ||
            class_7923.field_41178.method_10221(it).method_12832().startsWith(sl)
        } ?: all.firstOrNull { it.method_7848().string.lowercase().contains(sl) }
        if (hit != null && !hit.method_7848().string.equals(q, ignoreCase = true)) {
            ctx.method_27535(field_22793, class_2561.method_43470("§8→ §7${hit.method_7848().string}"), field_22789/2 - 108, 62, 0xAAAAAA)
        }
    }

    // ── Data helpers ──────────────────────────────────────────────────────────

    private fun getBlocksForCurrentTab(): List<class_1747> {
        // PACKS yields an empty list because the pack views use getFilteredAllBlocks or the pack's
        // own blocks. As a result, scrolling in the pack list never moves past row 0.
        val base = when (currentTab) {
            Tab.ALL_BLOCKS -> getAllBlocks()
            Tab.FAVORITES  -> BlockSelectionData.favorites
            Tab.RECENTS    -> BlockSelectionData.recents
            Tab.PACKS      -> emptyList()
        }
        // A case-insensitive substring match on either the display name or the id path;
        // surrounding spaces in the query are ignored.
        val sl = searchText.trim().lowercase()
        return if (sl.isEmpty()) base else base.filter {
            it.method_7848().string.lowercase().contains(sl) || class_7923.field_41178.method_10221(it).method_12832().contains(sl)
        }
    }

    /**
     * Rebuilt on every call with no caching. It keeps the entries of field_41178 that are
     * class_1747 and whose method_7711 is not class_2246.field_10124, then sorts them by
     * field_41175 raw index so the order is stable.
     */
    private fun getAllBlocks(): List<class_1747> =
        class_7923.field_41178.filterIsInstance<class_1747>()
            .filter { it.method_7711() != class_2246.field_10124 }
            .sortedBy { class_7923.field_41175.method_10206(it.method_7711()) }

    /**
     * Uses the same filter as getBlocksForCurrentTab, but always against every block whatever the
     * tab.
     */
    private fun getFilteredAllBlocks(): List<class_1747> {
        val sl = searchText.trim().lowercase(); val all = getAllBlocks()
        return if (sl.isEmpty()) all else all.filter {
            it.method_7848().string.lowercase().contains(sl) || class_7923.field_41178.method_10221(it).method_12832().contains(sl)
        }
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // super gets the click first, so widgets such as the tabs and the search box take priority
        // over grid cells.
        if (super.method_25402(mouseX, mouseY, button)) return true

        // Any click the rename field does not consume closes the modal. Nothing is lost, because
        // renames were already applied on each keystroke.
        renameTextField?.let { tf ->
            if (tf.method_25402(mouseX, mouseY, button)) return true
            renameTextField = null; renamingPack = null
        }

        // The block grids have a scrollbar dragged with the left button; the pack list does not.
        if (button == 0 && !(currentTab == Tab.PACKS && packView == PackView.PACK_LIST) && isOnScrollbar(mouseX, mouseY)) {
            // Left-pressing the track starts a drag and jumps straight to the pressed position.
            // method_25403 continues the drag and method_25406 ends it on left release.
            scrollbarDragging = true
            scrollToMouse(mouseY)
            return true
        }

        // In CHOOSE_BLOCKS, handleChooseBlocksClick is reached by the second branch; the order of
        // branches matters.
        return when {
            currentTab == Tab.PACKS && packView == PackView.PACK_LIST -> handlePacksTabClick(mouseX, mouseY, button)
            currentTab == Tab.PACKS -> handleChooseBlocksClick(mouseX, mouseY, button)
            else -> handleBlockGridClick(mouseX, mouseY, button)
        }
    }

    override fun method_25403(mouseX: Double, mouseY: Double, button: Int, dragX: Double, dragY: Double): Boolean {
        // While dragging, every drag event maps the mouse y onto the track, whatever the x
        // position.
        if (scrollbarDragging) { scrollToMouse(mouseY); return true }
        return super.method_25403(mouseX, mouseY, button, dragX, dragY)
    }

    override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (scrollbarDragging && button == 0) scrollbarDragging = false
        return super.method_25406(mouseX, mouseY, button)
    }

    /**
     * The rename field sees keys first. Enter or Escape closes it only when the field itself did
     * not consume the key.
     */
    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        renameTextField?.let { tf ->
            if (tf.method_25404(keyCode, scanCode, modifiers)) return true
            when (keyCode) {
                GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_ESCAPE -> { renameTextField = null; renamingPack = null; return true }
            }
        }

        if (currentTab != Tab.PACKS || packView == PackView.CHOOSE_BLOCKS)
            // Search keys are routed only in grid views and only when the box reports
            // method_25370.
            if (searchBox.method_25370() && searchBox.method_25404(keyCode, scanCode, modifiers)) return true

        return super.method_25404(keyCode, scanCode, modifiers)
    }

    /**
     * Characters go first to the rename field, then to the search box in grid views. Unlike keys,
     * there is no method_25370 check here.
     */
    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (renameTextField?.method_25400(chr, modifiers) == true) return true
        if (currentTab != Tab.PACKS || packView == PackView.CHOOSE_BLOCKS)
            if (searchBox.method_25400(chr, modifiers)) return true
        return super.method_25400(chr, modifiers)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, horizontalAmount: Double, verticalAmount: Double): Boolean {
        // Positive verticalAmount scrolls up one row. maxScroll can be negative when the list
        // fits, so it is clamped to 0; for example, 10 blocks with 9 columns and 4 visible rows
        // give 2 - 4 = -2, clamped to 0.
        val blocks   = if (currentTab == Tab.PACKS && packView == PackView.CHOOSE_BLOCKS) getFilteredAllBlocks() else getBlocksForCurrentTab()
        val maxScroll = (blocks.size + ITEMS_PER_ROW - 1) / ITEMS_PER_ROW - ROWS_VISIBLE
        when { verticalAmount > 0 -> scrollOffset = (scrollOffset - 1).coerceAtLeast(0)
               verticalAmount < 0 -> scrollOffset = (scrollOffset + 1).coerceAtMost(maxScroll.coerceAtLeast(0)) }
        return true
    }

    // ── Scrollbar helpers ─────────────────────────────────────────────────────

    private var scrollbarDragging = false

    /**
     * Must agree with the origins used in renderBlockGrid (y=72) and renderChooseBlocksView
     * (y=75), since the scrollbar is drawn from those.
     */
    private fun gridStartXY() = Pair(
        field_22789 / 2 - (ITEMS_PER_ROW * 20) / 2,
        if (currentTab == Tab.PACKS && packView == PackView.CHOOSE_BLOCKS) 75 else 72
    )

    private fun currentGridBlocks(): List<class_1747> =
        if (currentTab == Tab.PACKS && packView == PackView.CHOOSE_BLOCKS)
            getFilteredAllBlocks() else getBlocksForCurrentTab()

    /**
     * The hit area runs from sbX-1 to sbX+5, one pixel wider on each side than the 4-pixel track,
     * with inclusive bounds. If the list fits, the track is not drawn, but a press there still
     * starts a drag that leaves the offset at 0.
     */
    private fun isOnScrollbar(mouseX: Double, mouseY: Double): Boolean {
        val (bx, by) = gridStartXY()
        val sbX = bx + ITEMS_PER_ROW * 20 + 3
        val sbH = ROWS_VISIBLE * 20 - 2
        return mouseX >= sbX - 1 && mouseX <= sbX + 5 && mouseY >= by && mouseY <= by + sbH
    }

    private fun scrollToMouse(mouseY: Double) {
        val (_, by) = gridStartXY()
        val sbH      = ROWS_VISIBLE * 20 - 2
        val totalRows = (currentGridBlocks().size + ITEMS_PER_ROW - 1) / ITEMS_PER_ROW
        val maxScroll = (totalRows - ROWS_VISIBLE).coerceAtLeast(0)
        // Maps the mouse y linearly onto the offset range. With by=72 and sbH=118, mouseY=131
        // gives 59/118 = 0.5, and with maxScroll 24 that yields row 12.
        val fraction  = ((mouseY - by) / sbH).coerceIn(0.0, 1.0)
        scrollOffset  = (fraction * maxScroll).roundToInt().coerceIn(0, maxScroll)
    }

    // ── Click handlers ────────────────────────────────────────────────────────

    private fun handlePacksTabClick(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Uses the same row geometry as renderPacksTab. A left click selects a pack and a right
        // click makes it active; other buttons on a row fall through to the checks below.
        val pxStart = 10; val pyStart = 50; val pw = 150
        BlockSelectionData.packs.forEachIndexed { i, pack ->
            val py = pyStart + i * 25
            if (mouseX >= pxStart && mouseX < pxStart + pw && mouseY >= py && mouseY < py + 20) {
                when (button) {
                    0 -> { selectedPack = pack; playClickSound(); return true }
                    1 -> { BlockSelectionData.setActivePack(pack); playClickSound(); return true }
                }
            }
        }
        selectedPack?.let { pack ->
            val bx = 180; val by = 55
            // Removal works by left click only and uses the same fixed 5-column grid as the draw
            // code.
            pack.blocks.forEachIndexed { i, b ->
                val x = bx + (i % 5) * 20; val y = by + (i / 5) * 20
                if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18 && button == 0) {
                    BlockSelectionData.removeBlockFromPack(pack, b); playClickSound(); return true
                }
            }
            val bby = by + 50
            if (mouseX >= bx && mouseX < bx + 100 && mouseY >= bby && mouseY < bby + 20) {
                packView = PackView.CHOOSE_BLOCKS; scrollOffset = 0; playClickSound(); return true
            }
        }
        return false
    }

    private fun handleChooseBlocksClick(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val pack     = selectedPack ?: return false
        // Recomputes the exact list and offsets that renderChooseBlocksView drew, so the clicked
        // index matches the visible cell.
        val filtered = getFilteredAllBlocks()
        val bx = field_22789/2 - (ITEMS_PER_ROW * 20)/2; val by = 75
        val start  = scrollOffset * ITEMS_PER_ROW
        val end    = min(start + ROWS_VISIBLE * ITEMS_PER_ROW, filtered.size)
        for (i in start until end) {
            val block = filtered[i]
            val ri = i - start
            val x = bx + (ri % ITEMS_PER_ROW) * 20; val y = by + (ri / ITEMS_PER_ROW) * 20
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18 && button == 0) {
                // A block already in the pack is removed. Otherwise it is added while below the
                // cap. A full pack sends a message through field_22787?.field_1724 with
                // method_7353 and changes nothing.
                when {
                    pack.containsBlock(block) -> { BlockSelectionData.removeBlockFromPack(pack, block); playClickSound() }
                    pack.size() < MAX_BLOCKS_PER_PACK -> { BlockSelectionData.addBlockToPack(pack, block); playClickSound() }
                    else -> field_22787?.field_1724?.method_7353(class_2561.method_43470("§7[§6Packs§7] §cPack is full! (Max $MAX_BLOCKS_PER_PACK blocks)"), true)
                }
                // Any left click on a cell is consumed, even when the pack is full.
                return true
            }
        }
        return false
    }

    private fun handleBlockGridClick(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val blocks = getBlocksForCurrentTab()
        val bx = field_22789/2 - (ITEMS_PER_ROW * 20)/2; val by = 72
        val start  = scrollOffset * ITEMS_PER_ROW; val end = min(start + ROWS_VISIBLE * ITEMS_PER_ROW, blocks.size)
        for (i in start until end) {
            val block = blocks[i]
            val ri = i - start
            val x = bx + (ri % ITEMS_PER_ROW) * 20; val y = by + (ri / ITEMS_PER_ROW) * 20
            if (mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18) {
                when (button) {
                    // A left click updates local state before sending the packet, then calls
                    // method_25419. The right-click branch toggles the favorite locally and on the
                    // server. Other buttons fall through and return false.
                    0 -> { BlockSelectionData.selectBlock(block); SelectBlockC2SPacket(class_7923.field_41178.method_10206(block)).sendToServer(); playClickSound(); method_25419(); return true }
                    1 -> { BlockSelectionData.toggleFavorite(block); ToggleFavoriteBlockC2SPacket(class_7923.field_41178.method_10206(block)).sendToServer(); playClickSound(); return true }
                }
            }
        }
        return false
    }

    private fun playClickSound() {
        // The null-safe chain plays nothing when field_22787 or the result of method_1483 is null.
        field_22787?.method_1483()?.method_4873(
            class_1109.method_47978(class_3417.field_15015, 1.0f))
    }

    override fun method_25421() = false
}
