/*
 * Client-side screen that edits a set of server settings and a set of disabled feature keys, and
 * sends both to the server in two packets when Save is pressed; Cancel closes without sending. The
 * constructor values live in mutable fields that the Settings widgets write back into. The
 * Abilities and Commands tabs flatten StaffTree roots into Row objects, optionally filtered by the
 * search text. Each render pass assigns row and sidebar-button positions, and the click, drag and
 * release handlers hit-test against those positions, so input relies on a frame having been drawn
 * since the last rebuild. Selection only decides what Enable and Disable act on; disabling a key
 * also turns off every key that begins with that key plus a dot.
 */
package draberio.avm_staff.internal.screen

import kotlin.math.max
import kotlin.math.min
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_342
import net.minecraft.class_357
import net.minecraft.class_3417
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_5676
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.internal.networking.c2s.play.UpdateDisableTreeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.UpdateServerSettingsC2SPacket

/**
 * Staff control screen with three tabs:
 *   • Settings: server-wide options (toggles and sliders).
 *   • Abilities / Commands: feature trees with parent→child connector lines,
 *     a search box that filters the tree, and click / ctrl / shift / drag selection.
 *   • Per-node toggles stored in `disabled` (whole-branch: disabling a parent
 *     switches its entire subtree off). Disabled nodes are drawn with a "✕".
 *   • Right-side panel shows Enable / Disable actions for the current selection,
 *     or the list of currently disabled features when nothing is selected.
 */
@Environment(EnvType.CLIENT)
class StaffDisableTreeScreen(
    private val disabled: MutableSet<String>,
    private var shieldDurability: Boolean,
    private var shieldMaxDamage: Double,
    private var maxControlledProjectiles: Double,
    private var controlCollectSpeed: Double,
    private var quickChoosePlacement: Boolean,
    private var quickChooseProjectile: Boolean,
    private var quickChooseCommands: Boolean,
    private var showRecentTab: Boolean,
    private var maxCommandBoxes: Double,
    private var defenseWallMaxDistance: Double,
    private var allowAbilitiesWhileRiding: Boolean,
    private var controlConsumeArrows: Boolean,
    initialTab: Int,
) : ScaledScreen(class_2561.method_43470("Command Staff — Control")) {

    override val minW = 520
    override val minH = 320

    private enum class Tab { SETTINGS, ABILITIES, COMMANDS }
    /**
     * initialTab 1 opens Abilities and 2 opens Commands; any other value, including 0 or a
     * negative number, opens Settings.
     */
    private var tab = when (initialTab) {
        1 -> Tab.ABILITIES
        2 -> Tab.COMMANDS
        else -> Tab.SETTINGS
    }

    // ===== multi-selection + click-drag marquee =====
    private val selectedKeys = LinkedHashSet<String>()
    /** anchor for shift+click range selection (last plain/ctrl clicked key). */
    private var selectionAnchor: String? = null
    /**
     * First visible row index, kept within 0..maxScroll() by rebuildRows and mouseScrolledScaled.
     */
    private var scroll = 0                              // in rows
    /**
     * Sidebar button rects as [x, y, w, h], read by hit(); renderPanel resets both to null each
     * frame and sets them only while something is selected, so clicks with an empty selection
     * never reach them.
     */
    private var enableBtn: IntArray? = null
    private var disableBtn: IntArray? = null

    // marquee (drag-selection) state, screen coords
    private var bandActive = false
    private var bandStartX = 0.0
    private var bandStartY = 0.0
    private var bandCurX = 0.0
    private var bandCurY = 0.0
    private var bandBaseKeys: Set<String> = emptySet()   // for Shift=additive marquee

    /** live-apply the marquee rect: selected = base (if additive) + hit nodes. */
    private fun applyBand() {
        val x0 = min(bandStartX, bandCurX); val x1 = max(bandStartX, bandCurX)
        val y0 = min(bandStartY, bandCurY); val y1 = max(bandStartY, bandCurY)
        selectedKeys.clear()
        selectedKeys.addAll(bandBaseKeys)
        for (r in rows) {
            // Only rows whose card lies fully inside the tree area can be caught, matching the
            // rows that are drawn; positions come from the last renderScaled pass.
            if (r.y < treeTop || r.y + cardH > treeBottom) continue
            // Strict overlap test, so a card that only touches the band along an edge is not
            // selected.
            val hit = r.x < x1 && r.x + r.w > x0 && r.y < y1 && r.y + cardH > y0
            if (hit) selectedKeys.add(r.node.key)
        }
    }
    private var searchBox: class_342? = null

    // ===== tree geometry =====
    private val rowH = 24
    private val cardH = 20
    private val indent = 30
    private val treeLeft = 22
    private val cardW = 132
    private val panelW = 150

    /**
     * Fixed top of the tree area in scaled units; the search box sits 18 above it and the sidebar
     * starts here.
     */
    private val treeTop get() = 76
    /**
     * Leaves 40 units for the Save and Cancel buttons drawn at vh - 26. With vh = 320 the tree
     * spans 76..280, which fits 204 / 24 = 8 full rows.
     */
    private val treeBottom get() = vh - 40

    // flattened visible rows: (node, depth, parentKey)
    private class Row(val node: StaffTree.Node, val depth: Int, val parentKey: String?,
                      var y: Int = 0, var x: Int = 0, var w: Int = 0)
    /**
     * Replaced by rebuildRows whenever the tab is built or the search text changes; x, y and w on
     * each Row are filled in by renderScaled.
     */
    private var rows: List<Row> = emptyList()

    /**
     * Settings has no tree, so rows stay empty there.
     */
    private fun roots(): List<StaffTree.Node> = when (tab) {
        Tab.SETTINGS -> emptyList()
        Tab.ABILITIES -> StaffTree.ABILITIES
        Tab.COMMANDS -> StaffTree.COMMANDS
    }

    /**
     * Depth-first pre-order walk, so every child follows its parent and a subtree's rows are
     * contiguous; shift-range selection works on this order.
     */
    private fun flatten(): List<Row> {
        val out = ArrayList<Row>()
        fun walk(n: StaffTree.Node, depth: Int, parent: String?) {
            out.add(Row(n, depth, parent))
            n.children.forEach { walk(it, depth + 1, n.key) }
        }
        roots().forEach { walk(it, 0, null) }
        return out
    }

    private fun rebuildRows() {
        val q = searchBox?.method_1882()?.trim()?.lowercase().orEmpty()
        // A non-empty query gives a flat list: matches are re-wrapped with depth 0 and no parent,
        // so no indentation or connectors are drawn and a matching child appears without its
        // ancestors. Matching is a case-insensitive substring test on the label, not the key.
        rows = if (q.isEmpty()) flatten() else {
            flatten().filter { it.node.label.lowercase().contains(q) }.map { Row(it.node, 0, null) }
        }
        // The clamp is needed because the filtered list can be shorter than the old offset; with 8
        // visible rows and 3 matches, maxScroll is 0 and scroll drops to 0.
        scroll = scroll.coerceIn(0, maxScroll())
    }

    /**
     * A key is off if it is disabled itself or any disabled key is a dotted prefix of it. With
     * disabled = {"a"}, "a.b.c" is off but "ab" is not, since only "a." is tested as a prefix.
     */
    private fun isOff(key: String): Boolean =
        key in disabled || disabled.any { key.startsWith("$it.") }

    /** True when the node is off only because an ancestor is disabled. */
    private fun parentOff(key: String): Boolean = isOff(key) && key !in disabled

    /**
     * Builds the tab buttons, then either the settings widgets or the search box depending on tab,
     * then Save and Cancel; switching tab also clears the selection.
     */
    override fun method_25426() {
        super.method_25426()
        val tw = 110
        val tgap = 6
        val totalW = tw * 3 + tgap * 2
        // With vw = 520 the three 110-wide buttons and two 6-unit gaps take 342, so they start at
        // x = 89.
        val tx0 = (vw - totalW) / 2

        method_37063(class_4185.method_46430(class_2561.method_43470(tabLabel(Tab.SETTINGS))) {
            // Unlike the two tree tabs, this button leaves scroll unchanged.
            tab = Tab.SETTINGS; selectedKeys.clear(); method_41843()
        }.method_46434(tx0, 30, tw, 18).method_46431())
        method_37063(class_4185.method_46430(class_2561.method_43470(tabLabel(Tab.ABILITIES))) {
            tab = Tab.ABILITIES; selectedKeys.clear(); scroll = 0; method_41843()
        }.method_46434(tx0 + tw + tgap, 30, tw, 18).method_46431())
        method_37063(class_4185.method_46430(class_2561.method_43470(tabLabel(Tab.COMMANDS))) {
            tab = Tab.COMMANDS; selectedKeys.clear(); scroll = 0; method_41843()
        }.method_46434(tx0 + (tw + tgap) * 2, 30, tw, 18).method_46431())

        if (tab == Tab.SETTINGS) {
            initSettingsWidgets()
        } else {
            // search box just above the tree
            val sw = cardW + indent * 6
            // Sized to cardW plus six indents, 312 units wide.
            searchBox = class_342(field_22793, treeLeft, treeTop - 18, sw, 16, class_2561.method_43470("Search…"))
                .apply { method_1880(40) }
            // Every text change rebuilds rows, so filtering is live.
            searchBox!!.method_1863 { rebuildRows() }
            // renderScaled draws this box itself rather than leaving it to renderWidgets.
            method_25429(searchBox!!)
        }
        // Runs after the search box exists so any current query is applied.
        rebuildRows()

        method_37063(class_4185.method_46430(class_2561.method_43470("§aSave & apply")) { saveAndClose() }
            .method_46434(vw / 2 - 152, vh - 26, 150, 20).method_46431())
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel")) { method_25419() }
            .method_46434(vw / 2 + 4, vh - 26, 150, 20).method_46431())
    }

    private fun saveAndClose() {
        // Slider doubles for counts and distance are truncated by toInt, so 7.9 goes out as 7; the
        // settings packet is sent first, then the disabled keys, then the screen closes.
        UpdateServerSettingsC2SPacket(
            shieldDurability, shieldMaxDamage, maxControlledProjectiles.toInt(), controlCollectSpeed,
            quickChoosePlacement, quickChooseProjectile, quickChooseCommands, showRecentTab,
            maxCommandBoxes.toInt(), defenseWallMaxDistance.toInt(),
            allowAbilitiesWhileRiding, controlConsumeArrows,
        ).sendToServer()
        // The whole disabled set is sent, not only the changes made here.
        UpdateDisableTreeC2SPacket(disabled.toList()).sendToServer()
        method_25419()
    }

    private fun initSettingsWidgets() {
        // Column width is capped at 260; widgets step down 21 units from y = 70, and each writes
        // its value straight back into the matching field.
        val w = (vw - 40).coerceAtMost(260)
        val x = (vw - w) / 2
        val gap = 21
        var y = 70
        method_37063(class_5676.method_32613(shieldDurability)
            .method_32617(x, y, w, 20, class_2561.method_43470("Shield durability (breaks)"), { _, v -> shieldDurability = v })); y += gap
        method_37063(DoubleSlider(x, y, w, 20, "Shield max damage", false, CommandBlockConfig.MIN_SHIELD_DAMAGE, CommandBlockConfig.MAX_SHIELD_DAMAGE, shieldMaxDamage) { shieldMaxDamage = it }); y += gap
        method_37063(DoubleSlider(x, y, w, 20, "Max controlled projectiles", true, CommandBlockConfig.MIN_CONTROLLED, CommandBlockConfig.MAX_CONTROLLED, maxControlledProjectiles) { maxControlledProjectiles = it }); y += gap
        method_37063(DoubleSlider(x, y, w, 20, "Projectile collect speed", false, CommandBlockConfig.MIN_COLLECT_SPEED, CommandBlockConfig.MAX_COLLECT_SPEED, controlCollectSpeed) { controlCollectSpeed = it }); y += gap
        method_37063(DoubleSlider(x, y, w, 20, "Defense Wall: max distance", true, CommandBlockConfig.MIN_WALL_DISTANCE, CommandBlockConfig.MAX_WALL_DISTANCE, defenseWallMaxDistance) { defenseWallMaxDistance = it }); y += gap
        method_37063(class_5676.method_32613(showRecentTab)
            .method_32617(x, y, w, 20, class_2561.method_43470("Commands: show Recent tab"), { _, v -> showRecentTab = v })); y += gap
        method_37063(class_5676.method_32613(allowAbilitiesWhileRiding)
            .method_32617(x, y, w, 20, class_2561.method_43470("Abilities while riding staff"), { _, v -> allowAbilitiesWhileRiding = v })); y += gap
        method_37063(class_5676.method_32613(controlConsumeArrows)
            .method_32617(x, y, w, 20, class_2561.method_43470("Control: consume arrows"), { _, v -> controlConsumeArrows = v })); y += gap
        // Three toggles share the last row: with w = 260 each is (260 - 8) / 3 = 84 wide with
        // 4-unit gaps, filling 84 * 3 + 8 = 260.
        val tw3 = (w - 8) / 3
        method_37063(class_5676.method_32613(quickChoosePlacement)
            .method_32617(x, y, tw3, 20, class_2561.method_43470("QC Place"), { _, v -> quickChoosePlacement = v }))
        method_37063(class_5676.method_32613(quickChooseProjectile)
            .method_32617(x + tw3 + 4, y, tw3, 20, class_2561.method_43470("QC Proj"), { _, v -> quickChooseProjectile = v }))
        method_37063(class_5676.method_32613(quickChooseCommands)
            .method_32617(x + (tw3 + 4) * 2, y, tw3, 20, class_2561.method_43470("QC Cmd"), { _, v -> quickChooseCommands = v }))
    }

    /**
     * Labels are fixed when the buttons are built, so the highlight shows the tab as it was at
     * init time.
     */
    private fun tabLabel(t: Tab) = run {
        val on = tab == t
        val name = when (t) { Tab.ABILITIES -> "Abilities"; Tab.COMMANDS -> "Commands"; Tab.SETTINGS -> "Settings" }
        if (on) "§a● $name" else "§7$name"
    }

    /**
     * Counts only full rows; 12 rows with 8 visible gives a maximum of 4.
     */
    private fun maxScroll(): Int {
        val visible = (treeBottom - treeTop) / rowH
        return (rows.size - visible).coerceAtLeast(0)
    }

    override fun renderScaled(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Near-opaque dark fill over the whole virtual area before anything else is drawn.
        context.method_25294(0, 0, vw, vh, 0xF00B0E14.toInt())
        renderWidgets(context, mouseX, mouseY, delta)

        if (tab == Tab.SETTINGS) {
            context.method_27534(field_22793, class_2561.method_43470("§fCommand Staff §7— Server Settings"), vw / 2, 12, 0xFFFFFF)
            context.method_27534(field_22793, class_2561.method_43470("§8These apply server-wide (op only)."), vw / 2, 58, 0x888888)
            // Settings draws only its headings here; its widgets render through renderWidgets
            // above.
            return
        }

        context.method_27534(field_22793, class_2561.method_43470("§fStaff Features §7— select a node, toggle on the right"), vw / 2, 12, 0xFFFFFF)
        searchBox!!.method_25394(context, mouseX, mouseY, delta)

        // ---- assign row positions ----
        val visible = (treeBottom - treeTop) / rowH
        rows.forEachIndexed { i, row ->
            row.x = treeLeft + row.depth * indent
            // Rows above scroll get y values above treeTop and are then skipped by the visibility
            // checks below.
            row.y = treeTop + (i - scroll) * rowH
            row.w = cardW
        }
        // ---- connector lines (under cards) ----
        rows.forEach { r ->
            if (r.y < treeTop || r.y + cardH > treeBottom) return@forEach
            val pk = r.parentKey ?: return@forEach
            // A child whose parent has scrolled out of view, or is missing from a filtered list,
            // gets no connector.
            val parent = rows.firstOrNull { it.node.key == pk } ?: return@forEach
            if (parent.y < treeTop || parent.y + cardH > treeBottom) return@forEach
            // The line colour follows the child's state, so the branch under a disabled node shows
            // in the off colour.
            drawConnector(context, parent.x + 8, parent.y + cardH, r.x - 2, r.y + cardH / 2, isOff(r.node.key))
        }
        // ---- cards ----
        rows.forEach { r ->
            if (r.y < treeTop || r.y + cardH > treeBottom) return@forEach
            // Cards are drawn after all connectors so the lines stay underneath them.
            drawCard(context, r, mouseX, mouseY)
        }
        // scroll track
        if (maxScroll() > 0) {
            val trackX = treeLeft + 4 + cardW + 8 * indent
            val trackTop = treeTop
            val trackH = treeBottom - treeTop
            // The track sits to the right of eight indent levels but is pulled left if it would
            // run into the sidebar.
            val tx = (vw - panelW - 14).coerceAtMost(trackX)
            context.method_25294(tx, trackTop, tx + 4, trackTop + trackH, 0x50000000)
            // Thumb height is proportional to visible / total, at least 14. With trackH 204 and 8
            // of 12 rows visible, thumbH = 136, and at scroll 2, ty = 76 + 68 * 2 / 4 = 110.
            val thumbH = (trackH * visible / rows.size).coerceAtLeast(14)
            val ty = trackTop + (trackH - thumbH) * scroll / maxScroll()
            context.method_25294(tx, ty, tx + 4, ty + thumbH, 0xFF8899AA.toInt())
        }

        // ---- right-side sidebar (universal actions) ----
        renderPanel(context, mouseX, mouseY)

        // ---- marquee selection box ----
        if (bandActive) {
            val x0 = min(bandStartX, bandCurX).toInt(); val x1 = max(bandStartX, bandCurX).toInt()
            val y0 = min(bandStartY, bandCurY).toInt(); val y1 = max(bandStartY, bandCurY).toInt()
            // Translucent fill, then four 1-unit edges.
            context.method_25294(x0, y0, x1, y1, 0x3055AAFF)
            val c = 0xFF55AAFF.toInt()
            context.method_25294(x0, y0, x1, y0 + 1, c); context.method_25294(x0, y1 - 1, x1, y1, c)
            context.method_25294(x0, y0, x0 + 1, y1, c); context.method_25294(x1 - 1, y0, x1, y1, c)
        }
    }

    private fun drawCard(context: class_332, r: Row, mouseX: Int, mouseY: Int) {
        val off = isOff(r.node.key)
        val sel = r.node.key in selectedKeys
        val hover = mouseX in r.x until r.x + r.w && mouseY in r.y until r.y + cardH
        // Off takes priority over selection and hover; hover only shows on enabled, unselected
        // cards.
        val bg = when {
            off && sel -> 0xFF35202A.toInt()
            off -> 0xFF3A1418.toInt()
            sel -> 0xFF14304A.toInt()
            hover -> 0xFF1B2230.toInt()
            else -> 0xFF141A24.toInt()
        }
        val border = when {
            off -> 0xFFB04A52.toInt()
            sel -> 0xFF55AAFF.toInt()
            else -> 0xFF3A4658.toInt()
        }
        roundedCard(context, r.x, r.y, r.w, cardH, bg, border)
        // icon
        context.method_51427(r.node.icon, r.x + 3, r.y + 2)
        val nameColor = if (off) 0xFFAA8888.toInt() else 0xFFFFFFFF.toInt()
        // Label passed through method_27523 with r.w - 26, leaving room for the icon at +3 and the
        // ✕ at r.w - 10.
        val label = field_22793.method_27523(r.node.label, r.w - 26)
        context.method_51439(field_22793, class_2561.method_43470(label), r.x + 22, r.y + (cardH - 8) / 2, nameColor, false)
        if (off) {
            // Also shown for nodes that are off only through an ancestor, since isOff includes
            // ancestors.
            context.method_51439(field_22793, class_2561.method_43470("§c✕"), r.x + r.w - 10, r.y + (cardH - 8) / 2, 0xFFFF5555.toInt(), false)
        }
    }

    private fun renderPanel(context: class_332, mouseX: Int, mouseY: Int) {
        val px = vw - panelW - 8
        val py = treeTop
        val ph = treeBottom - py
        roundedCard(context, px, py, panelW, ph, 0xF0121822.toInt(), 0xFF2E3A4C.toInt())
        // Cleared every frame so rects from an earlier selection cannot receive clicks.
        enableBtn = null; disableBtn = null

        val cx = px + panelW / 2
        if (selectedKeys.isEmpty()) {
            // With no selection, the panel lists disabled keys as labels, capped to what fits at
            // 11 units per line.
            val labels = disabledLabels()
            context.method_27534(field_22793, class_2561.method_43470("§cDisabled features §7(${labels.size})"), cx, py + 8, 0xFFFFFF)
            if (labels.isEmpty()) {
                context.method_27534(field_22793, class_2561.method_43470("§8nothing disabled"), cx, py + 26, 0x888888)
            } else {
                var ly = py + 22
                // With ph = 204, (204 - 60) / 11 = 13 lines fit before the "+N more…" line.
                val maxRows = (ph - 60) / 11
                labels.take(maxRows).forEach { l ->
                    context.method_51439(field_22793, class_2561.method_43470("§c✕ §7" + field_22793.method_27523(l, panelW - 26)), px + 10, ly, 0xFFCCCCCC.toInt(), false)
                    ly += 11
                }
                if (labels.size > maxRows) {
                    context.method_51439(field_22793, class_2561.method_43470("§8+${labels.size - maxRows} more…"), px + 10, ly, 0x888888, false)
                }
            }
            context.method_27534(field_22793, class_2561.method_43470("§8click or drag a box to select"), cx, treeBottom - 14, 0x777777)
            return
        }

        val count = selectedKeys.size
        if (count == 1) {
            val key = selectedKeys.first()
            // The node is looked up in the current rows, so a key hidden by the search filter
            // shows only its status tag.
            val node = rows.firstOrNull { it.node.key == key }?.node
            if (node != null) {
                context.method_51427(node.icon, cx - 8, py + 8)
                context.method_27534(field_22793, class_2561.method_43470("§f" + node.label), cx, py + 28, 0xFFFFFF)
            }
            val tag = when {
                // The inherited state is checked first; a key disabled on its own reads DISABLED.
                parentOff(key) -> "§c✕ OFF (parent)"
                key in disabled -> "§c✕ DISABLED"
                else -> "§a● ENABLED"
            }
            context.method_27534(field_22793, class_2561.method_43470(tag), cx, py + 42, 0xFFFFFF)
        } else {
            context.method_27534(field_22793, class_2561.method_43470("§b$count selected"), cx, py + 18, 0xFFFFFF)
            // Counts only keys disabled themselves; selected keys that are off through an ancestor
            // count as on.
            val offN = selectedKeys.count { it in disabled }
            context.method_27534(field_22793, class_2561.method_43470("§7$offN disabled, ${count - offN} on"), cx, py + 32, 0xAAAAAA)
        }

        val bx = px + 16
        val bw = panelW - 32
        val bh = 22
        val ey = py + 62
        val dy = ey + bh + 8
        drawButton(context, bx, ey, bw, bh, "§a✔ Enable", 0xFF173A22.toInt(), 0xFF55DD88.toInt(), mouseX, mouseY)
        drawButton(context, bx, dy, bw, bh, "§c✕ Disable", 0xFF3A1620.toInt(), 0xFFDD5577.toInt(), mouseX, mouseY)
        // Stored after drawing so mouseClickedScaled tests the same rects that are shown.
        enableBtn = intArrayOf(bx, ey, bw, bh)
        disableBtn = intArrayOf(bx, dy, bw, bh)
        context.method_27534(field_22793, class_2561.method_43470("§8disabling a parent turns"), cx, dy + bh + 10, 0x777777)
        context.method_27534(field_22793, class_2561.method_43470("§8off its whole branch"), cx, dy + bh + 20, 0x777777)
    }

    private fun drawButton(context: class_332, x: Int, y: Int, w: Int, h: Int, label: String, bg: Int, border: Int, mouseX: Int, mouseY: Int) {
        val hover = mouseX in x until x + w && mouseY in y until y + h
        // On hover, each colour channel of the fill is raised by 24.
        roundedCard(context, x, y, w, h, if (hover) brighten(bg) else bg, border)
        context.method_27534(field_22793, class_2561.method_43470(label), x + w / 2, y + (h - 8) / 2, 0xFFFFFF)
    }

    /** Apply enable (false) / disable (true) to every selected node. Skips keys
     *  in a disabled region (driven by an OFF ancestor) — toggle the top-most one. */
    private fun applyToSelection(disable: Boolean) {
        for (key in selectedKeys) {
            // A key that is off through an ancestor is left alone by both actions, so its own
            // entry does not change while the branch is off.
            if (parentOff(key)) continue
            // Adding a key that is already present, or removing one that is absent, leaves the set
            // unchanged.
            if (disable) disabled.add(key) else disabled.remove(key)
        }
    }

    /**
     * Adds 24 to red, green and blue, capped at 255, and keeps alpha: 0xFF173A22 becomes
     * 0xFF2F523A.
     */
    private fun brighten(c: Int): Int {
        val a = c ushr 24 and 0xFF; val r = (c ushr 16 and 0xFF) + 24
        val g = (c ushr 8 and 0xFF) + 24; val b = (c and 0xFF) + 24
        return (a shl 24) or (r.coerceAtMost(255) shl 16) or (g.coerceAtMost(255) shl 8) or b.coerceAtMost(255)
    }

    /** Rounded rectangle: fill + 1px border (corners cut) via tiny fill rects. */
    private fun roundedCard(context: class_332, x: Int, y: Int, w: Int, h: Int, fill: Int, border: Int) {
        // The fill is drawn as a cross of three rects so the four corner pixels stay empty.
        context.method_25294(x + 1, y, x + w - 1, y + h, fill)
        context.method_25294(x, y + 1, x + 1, y + h - 1, fill)
        context.method_25294(x + w - 1, y + 1, x + w, y + h - 1, fill)
        context.method_25294(x + 1, y, x + w - 1, y + 1, border)          // top
        context.method_25294(x + 1, y + h - 1, x + w - 1, y + h, border)  // bottom
        context.method_25294(x, y + 1, x + 1, y + h - 1, border)          // left
        context.method_25294(x + w - 1, y + 1, x + w, y + h - 1, border)  // right
    }

    /** L-shaped connector: down from below the parent, then right into the child's left edge. */
    private fun drawConnector(context: class_332, gutterX: Int, parentBottom: Int, childLeft: Int, childMidY: Int, off: Boolean) {
        val col = if (off) 0xFF5A2C32.toInt() else 0xFF4E6E8C.toInt()
        // min and max keep the vertical segment valid even if the child's midpoint is above the
        // parent's bottom.
        val top = min(parentBottom, childMidY)
        val bot = max(parentBottom, childMidY)
        context.method_25294(gutterX, top, gutterX + 2, bot + 2, col)         // vertical
        // Runs from the parent's gutter at parent.x + 8 and ends exactly at the child card's left
        // edge, since childLeft is r.x - 2.
        context.method_25294(gutterX, childMidY, childLeft + 2, childMidY + 2, col) // horizontal into child
    }

    override fun mouseClickedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // Settings has no tree, so every click there goes to the widgets; on tree tabs the sidebar
        // buttons are tested before the cards and consume the click with a sound.
        if (tab == Tab.SETTINGS) return mouseClickedWidgets(mouseX, mouseY, button)
        // click on the ✔/✕ sidebar buttons
        enableBtn?.let { if (hit(it, mouseX, mouseY)) { applyToSelection(false); playClick(); return true } }
        disableBtn?.let { if (hit(it, mouseX, mouseY)) { applyToSelection(true); playClick(); return true } }
        val ctrl = class_437.method_25441()
        val shift = class_437.method_25442()
        // Only fully visible cards are hit-tested, using positions from the last frame.
        rows.forEachIndexed { idx, r ->
            if (r.y < treeTop || r.y + cardH > treeBottom) return@forEachIndexed
            if (mouseX.toInt() in r.x until r.x + r.w && mouseY.toInt() in r.y until r.y + cardH) {
                val key = r.node.key
                when {
                    ctrl -> {                                  // toggle membership
                        // remove returns false when the key was absent, so this toggles
                        // membership.
                        if (!selectedKeys.remove(key)) selectedKeys.add(key)
                        selectionAnchor = key
                    }
                    shift -> {                                 // range from anchor → here
                        // If the anchor is null or no longer in rows, as after a search change, a
                        // shift-click acts like a plain click and sets a new anchor.
                        val a = rows.indexOfFirst { it.node.key == selectionAnchor }.let { if (it < 0) { selectedKeys.clear(); selectedKeys.add(key); selectionAnchor = key; return true } else it }
                        val b = idx
                        selectedKeys.clear()
                        // The range covers row indices, inclusive at both ends; the anchor does
                        // not move, so later shift-clicks pivot on it.
                        for (i in min(a, b)..max(a, b)) selectedKeys.add(rows[i].node.key)
                    }
                    else -> { selectedKeys.clear(); selectedKeys.add(key); selectionAnchor = key }
                }
                return true
            }
        }
        // Widgets such as the search box and the tab buttons get the click next; only an unhandled
        // press in the tree area, left of the sidebar, starts a band.
        if (!mouseClickedWidgets(mouseX, mouseY, button)) {
            // empty tree area → start a marquee band
            if (mouseX < vw - panelW - 8 && mouseY >= treeTop && mouseY <= treeBottom) {
                bandActive = true
                bandStartX = mouseX; bandStartY = mouseY; bandCurX = mouseX; bandCurY = mouseY
                // Holding Shift when the press starts makes the band add to the existing
                // selection.
                bandBaseKeys = if (class_437.method_25442()) selectedKeys.toSet() else emptySet()
                applyBand()
            }
        }
        // On tree tabs, a click is always reported as handled.
        return true
    }

    override fun mouseDraggedScaled(mouseX: Double, mouseY: Double, button: Int, dx: Double, dy: Double): Boolean {
        // While a band is active, drags go only to it.
        if (bandActive) { bandCurX = mouseX; bandCurY = mouseY; applyBand(); return true }
        return mouseDraggedWidgets(mouseX, mouseY, button, dx, dy)
    }

    override fun mouseReleasedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean {
        // A final apply with the last dragged point, then the band ends.
        if (bandActive) { bandActive = false; applyBand(); return true }
        return mouseReleasedWidgets(mouseX, mouseY, button)
    }

    private fun disabledLabels(): List<String> {
        // Labels are gathered from both trees whatever the tab; unknown keys show as the raw key.
        // Order follows the sorted keys, not the labels.
        if (disabled.isEmpty()) return emptyList()
        val labels = HashMap<String, String>()
        fun map(n: StaffTree.Node) { labels[n.key] = n.label; n.children.forEach { map(it) } }
        StaffTree.ABILITIES.forEach { map(it) }; StaffTree.COMMANDS.forEach { map(it) }
        return disabled.sorted().map { labels[it] ?: it }
    }

    /**
     * Half-open test on [x, y, w, h]: the right and bottom edges fall outside.
     */
    private fun hit(r: IntArray, mx: Double, my: Double) =
        mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]

    private fun playClick() {
        // Does nothing when field_22787 is null.
        field_22787?.method_1483()?.method_4873(
            class_1109.method_47978(class_3417.field_15015, 1.0f)
        )
    }

    override fun mouseScrolledScaled(mouseX: Double, mouseY: Double, h: Double, v: Double): Boolean {
        if (tab != Tab.SETTINGS) {
            when {
                // A positive v scrolls up one row; at either limit the event falls through to the
                // widgets.
                v > 0 && scroll > 0 -> { scroll--; return true }
                v < 0 && scroll < maxScroll() -> { scroll++; return true }
            }
        }
        return mouseScrolledWidgets(mouseX, mouseY, h, v)
    }

    /**
     * Maps a 0..1 slider position to min..max, with initial normalised and clamped: min 1, max 9,
     * initial 5 gives 0.5, and current() returns 1 + 0.5 * 8 = 5.
     */
    private class DoubleSlider(
        x: Int, y: Int, w: Int, h: Int, private val label: String, private val integer: Boolean,
        private val min: Double, private val max: Double, initial: Double,
        private val onChange: (Double) -> Unit,
    ) : class_357(x, y, w, h, class_2561.method_43473(), ((initial - min) / (max - min)).coerceIn(0.0, 1.0)) {
        /**
         * Sets the label from the starting value.
         */
        init { method_25346() }
        private fun current() = min + field_22753 * (max - min)
        override fun method_25346() {
            // Integer sliders show a truncated value; the others show one decimal.
            method_25355(if (integer) class_2561.method_43470("%s: %d".format(label, current().toInt()))
            else class_2561.method_43470("%s: %.1f".format(label, current())))
        }
        /**
         * Reports every change to onChange; the field keeps the double, which is truncated only
         * when saved.
         */
        override fun method_25344() { onChange(current()) }
    }
}
