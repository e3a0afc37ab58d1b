/*
 * Shows a menu for choosing the staff's projectile. It has a centred column with one button per
 * ProjectileType, a left sidebar of CustomProjectileStore entries with select and edit buttons, an
 * Advanced Control toggle and a Done button. Picking a type or custom entry updates
 * CommandBlockHandler for the local player, sends a packet to the server and rebuilds the widgets.
 * renderScaled reads selectedType, advancedControl and CommandBlockHandler every frame to draw the
 * highlight, descriptions and info boxes. All positions are in ScaledScreen's virtual space (vw ×
 * vh), and the button positions in method_25426 must match the highlight positions in
 * renderScaled.
 */
package draberio.avm_staff.internal.screen

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_4185
import net.minecraft.class_1109
import draberio.avm_staff.internal.command.CustomProjectileStore
import draberio.avm_staff.internal.networking.c2s.play.SelectCustomProjectileC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectProjectileTypeC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ToggleAdvancedControlC2SPacket
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import draberio.avm_staff.internal.staff.handler.ProjectileType

/**
 * Both constructor values are read only to seed the mutable fields below; later changes live in
 * those fields.
 */
class ProjectileLauncherScreen(
    private val currentType: ProjectileType,
    private val advancedControlEnabled: Boolean,
) : ScaledScreen(class_2561.method_43470("Projectile Launcher")) {

    /**
     * Fields persist across the method_41843 rebuilds triggered by clicks, so the chosen type
     * survives relabelling.
     */
    private var selectedType = currentType
    private var advancedControl = advancedControlEnabled
    /**
     * Held so the toggle's own click handler can relabel it in place; it is assigned before any
     * click can reach the handler.
     */
    private var advancedControlButton: class_4185? = null

    /**
     * ScaledScreen shrinks the content when the window is smaller than this, so vw and vh are
     * about at least 440×360.
     */
    override val minW = 440
    override val minH = 360

    /**
     * The select button is sidebarW - 20 = 98 wide and the edit button is 18 wide at x 108,
     * leaving a 2 px gap; the divider is drawn at x 134.
     */
    private val sidebarW = 118

    /**
     * Centres a block of width w in the virtual screen: vw 440, w 200 gives x 120.
     */
    private fun colStartX(w: Int) =
                (vw - w) / 2

    override fun method_25426() {
        // Must run first: ScaledScreen computes vw and vh here, and every position below depends
        // on them.
        super.method_25426()

        val buttonWidth = 200
        val buttonHeight = 30
        val startY = 80
        val spacing = 10

        // Advanced Control toggle button
        advancedControlButton = method_37063(
            class_4185.method_46430(
                getAdvancedControlButtonText()
            ) {
                // The flag is flipped before sending, so the packet carries the new state.
                advancedControl = !advancedControl
                NetworkManager.sendToServer(ToggleAdvancedControlC2SPacket(advancedControl))
                playClickSound()
                // Only the label changes, with no rebuild; the subtitle, descriptions and info
                // boxes read advancedControl each frame.
                advancedControlButton?.method_25355(getAdvancedControlButtonText())
            }.method_46434((vw / 2) + 100, 15, 120, 20)
                .method_46431()
        )

        // Rows are 40 px apart starting at y 80, so index 0 sits at 80 and index 3 at 200. The
        // ordinal identifies the type both locally and in the packet.
        ProjectileType.entries.forEachIndexed { index, type ->
            method_37063(
                class_4185.method_46430(
                    type.getDisplayText()
                ) {
                    selectedType = type
                    // If there is no player, the local update is skipped but the packet is still
                    // sent.
                    class_310.method_1551().field_1724?.let { player ->
                        CommandBlockHandler.setProjectileType(player.method_5667(), type.ordinal)
                    }
                    SelectProjectileTypeC2SPacket(type.ordinal).sendToServer()
                    playClickSound()
                    // Rebuilds the widgets so the screen reflects the new selection.
                    method_41843()
                }.method_46434(
                    colStartX(buttonWidth),
                    startY + index * (buttonHeight + spacing),
                    buttonWidth,
                    buttonHeight
                ).method_46431()
            )
        }

        // Custom projectile column (left): add, select and edit entries.
        val selectedCustom = class_310.method_1551().field_1724?.let {
            // Null when there is no player or no custom projectile is chosen; then no sidebar row
            // gets the ▶ marker.
            CommandBlockHandler.getCustomProjectile(it.method_5667())
        }
        // The Add button occupies y 68–86, and each entry row then starts 22 px lower: 90, 112,
        // and so on.
        var sy = 68
        method_37063(
            class_4185.method_46430(class_2561.method_43470("§a➕ Add")) {
                playClickSound()
                // Passing null opens the editor for a new entry; the ✎ button below passes the
                // existing entry.
                class_310.method_1551().method_1507(CustomProjectileEditScreen(this, null))
            }.method_46434(8, sy, sidebarW, 18).method_46431()
        )
        sy += 22
        // Iterates a copy, so changes to the store during the loop do not affect the rows built
        // here.
        for (cp in CustomProjectileStore.projectiles.toList()) {
            val sel = cp.entityId == selectedCustom
            method_37063(
                class_4185.method_46430(
                    class_2561.method_43470((if (sel) "§a▶ " else "§d") + cp.name)
                ) {
                    class_310.method_1551().field_1724?.let { p ->
                        CommandBlockHandler.setCustomProjectile(p.method_5667(), cp.entityId)
                    }
                    SelectCustomProjectileC2SPacket(cp.entityId).sendToServer()
                    playClickSound()
                    // The rebuild re-reads the chosen custom entry, moving the ▶ marker to this
                    // row.
                    method_41843()
                }.method_46434(8, sy, sidebarW - 20, 18).method_46431()
            )
            method_37063(
                class_4185.method_46430(class_2561.method_43470("✎")) {
                    playClickSound()
                    class_310.method_1551().method_1507(CustomProjectileEditScreen(this, cp))
                }.method_46434(8 + sidebarW - 18, sy, 18, 18).method_46431()
            )
            sy += 22
        }

        method_37063(
            class_4185.method_46430(class_2561.method_43470("Done")) {
                // Closing needs no save step because every choice was already sent when it was
                // clicked.
                method_25419()
            }.method_46434((vw - 100) / 2, vh - 40, 100, 20)
                .method_46431()
        )
    }

    private fun getAdvancedControlButtonText(): class_2561 {
        return if (advancedControl) {
            class_2561.method_43470("§a✓ Advanced Control")
        } else {
            class_2561.method_43470("§7Advanced Control")
        }
    }

    /**
     * Widgets are drawn before the highlight and text, so the translucent selection fill lies over
     * the chosen button.
     */
    override fun renderScaled(drawContext: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Render dark background
        drawContext.method_25294(0, 0, vw, vh, -1072689136)

        // Render widgets (buttons)
        renderWidgets(drawContext, mouseX, mouseY, delta)

        // Render title
        drawContext.method_27534(
            field_22793,
            class_2561.method_43470("§6§l⚡ Projectile Launcher ⚡"),
            vw / 2,
            20,
            0xFFFFFF
        )

        // Render subtitle
        val subtitleText = if (advancedControl) {
            "§7Select your ammunition §8| §aAdvanced Mode"
        } else {
            "§7Select your ammunition"
        }
        drawContext.method_27534(
            field_22793,
            class_2561.method_43470(subtitleText),
            vw / 2,
            35,
            0xAAAAAA
        )

        // These values and the 80 and 10 below duplicate the layout in method_25426; change them
        // together or the highlight drifts off the buttons.
        val buttonWidth = 200
        val buttonHeight = 30

        // Custom column header + divider (left)
        drawContext.method_51439(
            field_22793, class_2561.method_43470("§dCustom"),
            8, 55, 0xFFFFFF, true
        )
        // The divider between sidebar and column is drawn only when the store has entries.
        if (CustomProjectileStore.projectiles.isNotEmpty()) {
            drawContext.method_25294(sidebarW + 16, 52, sidebarW + 17, vh - 50, 0x40FFFFFF)
        }

        // While a custom projectile is armed, no built-in type is highlighted.
        val hasCustom = class_310.method_1551().field_1724?.let {
            // The != null test covers the whole chain, so a missing player also counts as no
            // custom selection.
            CommandBlockHandler.getCustomProjectile(it.method_5667())
        } != null

        // Render selection indicator
        ProjectileType.entries.forEachIndexed { index, type ->
            val buttonX = colStartX(buttonWidth)
            val buttonY = 80 + index * (buttonHeight + 10)

            // Add glow effect for selected type
            if (!hasCustom && type == selectedType) {
                // The accent is fully opaque for the side bars and check mark, while bg uses alpha
                // 0x33 so the button label stays readable.
                val accent = 0xFF55FF88.toInt()
                val bg = 0x3355FF88

                // Semi-transparent fill with accent bars on both sides.
                drawContext.method_25294(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight, bg)
                // Two 3 px bars run the full button height on its left and right edges.
                drawContext.method_25294(buttonX, buttonY, buttonX + 3, buttonY + buttonHeight, accent)
                drawContext.method_25294(
                    buttonX + buttonWidth - 3,
                    buttonY,
                    buttonX + buttonWidth,
                    buttonY + buttonHeight,
                    accent
                )
                // The check sits 14 px in from the right edge and is centred vertically: (30 - 8)
                // / 2 puts it 11 px down.
                drawContext.method_51439(
                    field_22793, class_2561.method_43470("§a✓"),
                    buttonX + buttonWidth - 14, buttonY + (buttonHeight - 8) / 2, accent, true
                )
            }

            // Render description
            val description = if (advancedControl) {
                // This when is an expression without else, so adding a ProjectileType entry will
                // not compile until it gets a line here and in the icon when.
                class_2561.method_43470(
                    when (type) {
                        ProjectileType.ARROW -> "§7Hold to control arrows"
                        ProjectileType.FIREBALL -> "§7Hold to control fireball path"
                        ProjectileType.TNT -> "§7Hold to control TNT trajectory"
                        ProjectileType.FOOD -> "§7Hold to control food throw"
                    }
                )
            } else {
                type.getDescriptionText()
            }

            // Drawn at buttonY + 32, inside the 10 px gap above the next button at buttonY + 40.
            drawContext.method_27534(
                field_22793,
                description,
                vw / 2,
                buttonY + buttonHeight + 2,
                if (advancedControl) 0x00FF88 else 0x888888
            )

            // Render icon
            val icon = when (type) {
                ProjectileType.ARROW -> "🏹"
                ProjectileType.FIREBALL -> "🔥"
                ProjectileType.TNT -> "☄"
                ProjectileType.FOOD -> "🍖"
            }

            // Drawn 25 px left of the button, 10 px below its top.
            drawContext.method_51433(
                field_22793,
                icon,
                buttonX - 25,
                buttonY + 10,
                0xFFFFFF,
                true
            )
        }

        // Render controls info
        renderControlsInfo(drawContext)

        // Render additional info for advanced control
        if (advancedControl) {
            renderAdvancedControlInfo(drawContext)
        }
    }

    private fun renderControlsInfo(drawContext: class_332) {
        val boxX = 10
        // With vh 360 the box spans y 250–320 and ends where the Done button starts (vh - 40).
        val boxY = vh - 110
        val boxWidth = 200
        val boxHeight = 70

        // Background
        drawContext.method_25294(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xCC000000.toInt())

        // Border
        drawContext.method_25294(boxX, boxY, boxX + boxWidth, boxY + 1, 0xFFFFAA00.toInt())
        // Each border is a 1 px filled strip along one edge.
        drawContext.method_25294(boxX, boxY + boxHeight - 1, boxX + boxWidth, boxY + boxHeight, 0xFFFFAA00.toInt())
        drawContext.method_25294(boxX, boxY, boxX + 1, boxY + boxHeight, 0xFFFFAA00.toInt())
        drawContext.method_25294(boxX + boxWidth - 1, boxY, boxX + boxWidth, boxY + boxHeight, 0xFFFFAA00.toInt())

        // Title
        drawContext.method_51439(
            field_22793,
            class_2561.method_43470("§6§lControls"),
            boxX + 5,
            boxY + 5,
            0xFFFFFF,
            false
        )

        // Controls list
        val startY = boxY + 20
        val lineHeight = 12

        // The three lines swap text with the mode but keep the same 12 px spacing.
        if (advancedControl) {
            drawContext.method_51439(
                field_22793,
                class_2561.method_43470("§7Hold: §fControl entity"),
                boxX + 5,
                startY,
                0xFFFFFF,
                false
            )
            drawContext.method_51439(
                field_22793,
                class_2561.method_43470("§7Move: §fCursor position"),
                boxX + 5,
                startY + lineHeight,
                0xFFFFFF,
                false
            )
            drawContext.method_51439(
                field_22793,
                class_2561.method_43470("§7Release: §fLaunch!"),
                boxX + 5,
                startY + lineHeight * 2,
                0xFFFFFF,
                false
            )
        } else {
            drawContext.method_51439(
                field_22793,
                class_2561.method_43470("§7Click: §fSingle shot"),
                boxX + 5,
                startY,
                0xFFFFFF,
                false
            )
            drawContext.method_51439(
                field_22793,
                class_2561.method_43470("§7Hold: §fRapid fire"),
                boxX + 5,
                startY + lineHeight,
                0xFFFFFF,
                false
            )
            drawContext.method_51439(
                field_22793,
                class_2561.method_43470("§7Aim: §fCrosshair target"),
                boxX + 5,
                startY + lineHeight * 2,
                0xFFFFFF,
                false
            )
        }
    }

    private fun renderAdvancedControlInfo(drawContext: class_332) {
        // Right-aligned 10 px from the edge and ending at vh - 40, level with the bottom of the
        // controls box.
        val boxX = vw - 210
        val boxY = vh - 90
        val boxWidth = 200
        val boxHeight = 50

        // Background
        drawContext.method_25294(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xCC002200.toInt())

        // Border
        drawContext.method_25294(boxX, boxY, boxX + boxWidth, boxY + 1, 0xFF00FF00.toInt())
        drawContext.method_25294(boxX, boxY + boxHeight - 1, boxX + boxWidth, boxY + boxHeight, 0xFF00FF00.toInt())
        drawContext.method_25294(boxX, boxY, boxX + 1, boxY + boxHeight, 0xFF00FF00.toInt())
        drawContext.method_25294(boxX + boxWidth - 1, boxY, boxX + boxWidth, boxY + boxHeight, 0xFF00FF00.toInt())

        // Title
        drawContext.method_51439(
            field_22793,
            class_2561.method_43470("§a§lAdvanced Mode"),
            boxX + 5,
            boxY + 5,
            0xFFFFFF,
            false
        )

        // Description
        drawContext.method_51439(
            field_22793,
            class_2561.method_43470("§7Control projectiles with"),
            boxX + 5,
            boxY + 20,
            0xFFFFFF,
            false
        )
        drawContext.method_51439(
            field_22793,
            class_2561.method_43470("§7your cursor before launch!"),
            boxX + 5,
            boxY + 32,
            0xFFFFFF,
            false
        )
    }

    private fun playClickSound() {
        // Plays the button-click sound at pitch 1.0; it is called from every clickable button
        // except Done.
        class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
    }

}
