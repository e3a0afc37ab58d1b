/*
 * Builds a client-side settings screen for the command block staff, with four tabs whose widgets
 * read their starting values from CommandBlockConfig and write each change straight back into it.
 * The active tab is held in a field. Clicking a tab stores it and calls method_41843, so
 * method_25426 runs again and lays out only that tab's widgets plus the shared Done button.
 * Sliders go through the nested DoubleSlider, which maps its 0-1 position onto a config range, and
 * colour fields go through colorButton, which cycles a fixed palette. Closing saves the config,
 * sends the shield colour and wobble to the server when a player exists, and returns to the parent
 * screen.
 */
package draberio.avm_staff.internal.screen

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_357
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_5676
import draberio.avm_staff.commandblock.AbilityHudAnchor
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.event_handler.AbilityHudRenderer
import draberio.avm_staff.internal.networking.c2s.play.SyncShieldVisualsC2SPacket

/**
 * parent may be null; method_25419 hands it to method_1507 as the screen to show after closing.
 */
@Environment(EnvType.CLIENT)
class CommandBlockSettingsScreen(
    private val parent: class_437?
) : ScaledScreen(class_2561.method_43470("Command Block Staff Settings")) {

    /**
     * These override ScaledScreen members. In the CUSTOM tab, thirteen rows at 24-pixel steps from
     * y=72 put the last row at y=360, ending at 380. With vh at 450, that is above the footer hint
     * at 404 and the Done button at 418.
     */
    override val minW = 440
    override val minH = 450
    override val opaqueBackground = true
    /**
     * This field survives rebuilds because method_41843 reruns method_25426 on this same instance.
     * A newly constructed screen always starts on GENERAL.
     */
    private var tab = Tab.GENERAL

    private enum class Tab { GENERAL, CUSTOM, PROJECTILES, HUD }

    override fun method_25426() {
        super.method_25426()
        // Every row is 250 wide and centred: with vw at 440, x = (440 - 250) / 2 = 95.
        val w = 250
        val x = (vw - w) / 2
        val gap = 24
        val tabW = 80
        val tabGap = 4
        val tabs = listOf(Tab.GENERAL to "General", Tab.CUSTOM to "Custom", Tab.PROJECTILES to "Projectiles", Tab.HUD to "HUD")
        // Four 80-wide tabs with three 4-pixel gaps give 332, so with vw at 440 the row starts at
        // 54 and tab i sits at 54 + 84·i.
        val totalTabW = tabW * tabs.size + tabGap * (tabs.size - 1)
        val tabStartX = (vw - totalTabW) / 2
        val tabY = 40
        // Each tab button's click sets tab and rebuilds the screen. The current tab's label gets a
        // green formatting code and a dot so the active one stands out.
        tabs.forEachIndexed { i, (t, label) ->
            method_37063(
                class_4185.method_46430(class_2561.method_43470(if (tab == t) "§a● $label" else label)) { tab = t; method_41843() }
                    .method_46434(tabStartX + i * (tabW + tabGap), tabY, tabW, 20)
                    .method_46431()
            )
        }
        // y walks down the column, and each tab adds its rows from here, gap pixels apart.
        var y = 72

        when (tab) {
            Tab.GENERAL -> {
                method_37063(class_5676.method_32613(CommandBlockConfig.showAbilityHud).method_32617(
                    x, y, w, 20, class_2561.method_43470("Ability HUD")
                ) { _, v -> CommandBlockConfig.showAbilityHud = v })
                y += gap
                method_37063(class_5676.method_32613(CommandBlockConfig.chatFeedback).method_32617(
                    x, y, w, 20, class_2561.method_43470("Chat feedback")
                ) { _, v -> CommandBlockConfig.chatFeedback = v })
                y += gap
                method_37063(class_5676.method_32613(CommandBlockConfig.showBillboardText).method_32617(
                    x, y, w, 20, class_2561.method_43470("Command text label")
                ) { _, v -> CommandBlockConfig.showBillboardText = v })
            }

            Tab.CUSTOM -> {
                // Each slider is seeded from the current config value and writes back whenever it
                // moves, so the config already holds the new value before Done is pressed. Only
                // method_25419 persists it.
                method_37063(DoubleSlider(x, y, w, 20, "Billboard scale", CommandBlockConfig.MIN_BILLBOARD_SCALE, CommandBlockConfig.MAX_BILLBOARD_SCALE, CommandBlockConfig.billboardScale)
                { CommandBlockConfig.billboardScale = it })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Billboard time (s)", CommandBlockConfig.MIN_BILLBOARD_SECONDS, CommandBlockConfig.MAX_BILLBOARD_SECONDS, CommandBlockConfig.billboardSeconds)
                { CommandBlockConfig.billboardSeconds = it })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Default beam distance", CommandBlockConfig.MIN_BEAM_DISTANCE, CommandBlockConfig.MAX_BEAM_DISTANCE, CommandBlockConfig.defaultBeamDistance)
                { CommandBlockConfig.defaultBeamDistance = it })
                y += gap
                // The range of this slider comes from the config's own bounds,
                // so the slider and the config share the same limits.
                method_37063(DoubleSlider(x, y, w, 20, "Beam launch power", CommandBlockConfig.MIN_BEAM_LAUNCH, CommandBlockConfig.MAX_BEAM_LAUNCH, CommandBlockConfig.beamLaunchPower)
                { CommandBlockConfig.beamLaunchPower = it })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Default dome radius", CommandBlockConfig.MIN_DOME_RADIUS, CommandBlockConfig.MAX_DOME_RADIUS, CommandBlockConfig.defaultDomeRadius)
                { CommandBlockConfig.defaultDomeRadius = it })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Shield wobble", CommandBlockConfig.MIN_SHIELD_WOBBLE, CommandBlockConfig.MAX_SHIELD_WOBBLE, CommandBlockConfig.shieldWobble)
                { CommandBlockConfig.shieldWobble = it })
                y += gap
                // Colour fields use colorButton, which cycles PALETTE rather than taking free RGB
                // input. A stored colour outside the palette shows as White until the button is
                // clicked.
                method_37063(colorButton(x, y, w, "Shield color", CommandBlockConfig.shieldColor)
                { CommandBlockConfig.shieldColor = it })
                y += gap
                method_37063(colorButton(x, y, w, "Structure outline color", CommandBlockConfig.structurePreviewOutlineColor)
                { CommandBlockConfig.structurePreviewOutlineColor = it })
                y += gap
                method_37063(colorButton(x, y, w, "Structure fill color", CommandBlockConfig.structurePreviewFillColor)
                { CommandBlockConfig.structurePreviewFillColor = it })
                y += gap
                method_37063(class_5676.method_32613(CommandBlockConfig.allFacesBack).method_32617(
                    x, y, w, 20, class_2561.method_43470("CB all faces 'back'")
                ) { _, v -> CommandBlockConfig.allFacesBack = v })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Block UI rows", CommandBlockConfig.MIN_BLOCK_ROWS, CommandBlockConfig.MAX_BLOCK_ROWS, CommandBlockConfig.blockSelectionRows)
                { CommandBlockConfig.blockSelectionRows = it })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Commands: max boxes", CommandBlockConfig.MIN_COMMAND_BOXES, CommandBlockConfig.MAX_COMMAND_BOXES, CommandBlockConfig.maxCommandBoxes)
                { CommandBlockConfig.maxCommandBoxes = it })
                y += gap
                method_37063(class_5676.method_32613(CommandBlockConfig.beamGrabPullsToYou).method_32617(
                    x, y, w, 20, class_2561.method_43470("Beam grab pulls entity to you")
                ) { _, v -> CommandBlockConfig.beamGrabPullsToYou = v })
            }

            Tab.PROJECTILES -> {
                // All four projectile speeds share the same MIN_PROJECTILE_SPEED and
                // MAX_PROJECTILE_SPEED bounds.
                method_37063(DoubleSlider(x, y, w, 20, "Arrow speed", CommandBlockConfig.MIN_PROJECTILE_SPEED, CommandBlockConfig.MAX_PROJECTILE_SPEED, CommandBlockConfig.projectileArrowSpeed)
                { CommandBlockConfig.projectileArrowSpeed = it })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "TNT speed", CommandBlockConfig.MIN_PROJECTILE_SPEED, CommandBlockConfig.MAX_PROJECTILE_SPEED, CommandBlockConfig.projectileTntSpeed)
                { CommandBlockConfig.projectileTntSpeed = it })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Food speed", CommandBlockConfig.MIN_PROJECTILE_SPEED, CommandBlockConfig.MAX_PROJECTILE_SPEED, CommandBlockConfig.projectileFoodSpeed)
                { CommandBlockConfig.projectileFoodSpeed = it })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Fireball speed", CommandBlockConfig.MIN_PROJECTILE_SPEED, CommandBlockConfig.MAX_PROJECTILE_SPEED, CommandBlockConfig.projectileFireballSpeed)
                { CommandBlockConfig.projectileFireballSpeed = it })
            }

            Tab.HUD -> {
                y = 112  // start below the preview area
                method_37063(class_5676.method_32613(CommandBlockConfig.showAbilityNumber).method_32617(
                    x, y, w, 20, class_2561.method_43470("Show ability number")
                ) { _, v -> CommandBlockConfig.showAbilityNumber = v })
                y += gap
                // The X and Y sliders run from 0 up to the config's maximums for each axis.
                method_37063(DoubleSlider(x, y, w, 20, "Ability number X", 0.0, CommandBlockConfig.ABILITY_NUMBER_MAX_X, CommandBlockConfig.abilityNumberX)
                { CommandBlockConfig.abilityNumberX = it })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Ability number Y", 0.0, CommandBlockConfig.ABILITY_NUMBER_MAX_Y, CommandBlockConfig.abilityNumberY)
                { CommandBlockConfig.abilityNumberY = it })
                y += gap
                method_37063(colorButton(x, y, w, "Selected number color", CommandBlockConfig.abilityNumberColorSelected)
                { CommandBlockConfig.abilityNumberColorSelected = it })
                y += gap
                method_37063(colorButton(x, y, w, "Unselected number color", CommandBlockConfig.abilityNumberColorUnselected)
                { CommandBlockConfig.abilityNumberColorUnselected = it })
                // Four extra pixels separate the number settings from the bar-layout settings;
                // counting from y=112, this puts the anchor button at 236.
                y += gap + 4
                // The cycling button takes its value list from AbilityHudAnchor.entries, shows
                // each entry through label() and starts on the configured anchor.
                method_37063(
                    class_5676.method_32606<AbilityHudAnchor> { class_2561.method_43470(it.label()) }
                        .method_32620(AbilityHudAnchor.entries)
                        .method_32619(CommandBlockConfig.abilityHudAnchor)
                        .method_32617(x, y, w, 20, class_2561.method_43470("Ability bar position")) { _, v ->
                            CommandBlockConfig.abilityHudAnchor = v
                        }
                )
                y += gap
                // This slider's range is written here as 0 to 90 rather than taken from config
                // constants.
                method_37063(DoubleSlider(x, y, w, 20, "Bottom bar height", 0.0, 90.0, CommandBlockConfig.abilityBarBottomOffset)
                { CommandBlockConfig.abilityBarBottomOffset = it })
                y += gap
                method_37063(DoubleSlider(x, y, w, 20, "Ability title size", CommandBlockConfig.MIN_TITLE_SCALE, CommandBlockConfig.MAX_TITLE_SCALE, CommandBlockConfig.abilityTitleScale)
                { CommandBlockConfig.abilityTitleScale = it })
            }
        }

        // Done is added after the tab widgets on every tab, 32 pixels above the bottom, and closes
        // through method_25419.
        method_37063(
            class_4185.method_46430(class_2561.method_43470("Done")) { method_25419() }
                .method_46434((vw - 200) / 2, vh - 32, 200, 20)
                .method_46431()
        )
    }

    override fun method_25419() {
        // The config is saved before the packet is built from it and before leaving, so the server
        // receives the same values that were just persisted.
        CommandBlockConfig.save()
        // Apply shield visual changes on the server
        if (field_22787?.field_1724 != null) {
            SyncShieldVisualsC2SPacket(
                CommandBlockConfig.shieldColor,
                CommandBlockConfig.shieldWobble
            ).sendToServer()
        }
        // Switches back to parent, which may be null.
        field_22787?.method_1507(parent)
    }

    override fun renderScaled(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Widgets are drawn first, so the text drawn after them lies on top: the title is centred
        // at y=20, followed by each tab's extras.
        renderWidgets(context, mouseX, mouseY, delta)
        context.method_27534(field_22793, field_22785, vw / 2, 20, 0xFFFFFF)
        if (tab == Tab.CUSTOM)
            // The CUSTOM hint sits at vh - 46, which is 14 pixels above the Done button at vh -
            // 32.
            context.method_27534(field_22793, class_2561.method_43470("§7Server settings: §f/commandstaff settings"), vw / 2, vh - 46, 0xAAAAAA)
        if (tab == Tab.HUD) {
            // Live number preview below the tabs, labelled to its right.
            val pw = 18 + 90 + 18
            // pw is 126, so previewX = vw/2 - 63 centres the preview, and the label starts 6
            // pixels past its right edge at previewX + 132.
            val previewX = vw / 2 - pw / 2
            AbilityHudRenderer.renderNumberPreview(context, previewX, 66)
            context.method_27535(field_22793, class_2561.method_43470("§7◀ preview"), previewX + pw + 6, 74, 0xAAAAAA)
        }
    }

    /**
     * Builds a button that steps through PALETTE on each click, calls onChange with the new colour
     * and relabels itself.
     */
    private fun colorButton(
        x: Int, y: Int, w: Int, label: String, value: Int, onChange: (Int) -> Unit
    ): class_4185 {
        // Only the low 24 bits are compared, so any top byte in value is ignored. A colour that is
        // not in PALETTE gives -1, which is raised to 0, so the button starts on White.
        var idx = PALETTE.indexOfFirst { it.second == (value and 0xFFFFFF) }
            .coerceAtLeast(0)
        // The click lambda refers to the button it belongs to, so the variable is declared first
        // and assigned below. It is assigned before any click can run.
        lateinit var button: class_4185
        // The label is the field name followed by the palette name, drawn in its own colour.
        fun text(i: Int) = class_2561.method_43470("$label: ").method_10852(
            class_2561.method_43470(PALETTE[i].first).method_27694 { it.method_36139(PALETTE[i].second) }
        )
        button = class_4185.method_46430(text(idx)) {
            // The index wraps around: from Black at index 10, (10 + 1) % 11 gives 0, which is
            // White.
            idx = (idx + 1) % PALETTE.size
            onChange(PALETTE[idx].second)
            button.method_25355(text(idx))
        }.method_46434(x, y, w, 20).method_46431()
        return button
    }

    /**
     * Maps the slider's 0-1 position onto min..max. With min 0, max 90 and initial 45, the start
     * position is 0.5, and an initial value outside the range is clamped to the nearer end.
     */
    private class DoubleSlider(
        x: Int, y: Int, width: Int, height: Int,
        private val label: String,
        private val min: Double, private val max: Double,
        initial: Double,
        private val onChange: (Double) -> Unit
    ) : class_357(x, y, width, height, class_2561.method_43473(),
        ((initial - min) / (max - min)).coerceIn(0.0, 1.0)) {

        init {
            // Sets the label at construction, since the base class is given an empty message.
            method_25346()
        }

        /**
         * This reverses the constructor's mapping: position 0.25 on 0..90 yields 22.5.
         */
        private fun current(): Double = min + field_22753 * (max - min)

        override fun method_25346() {
            // Values are shown with one decimal, so whole-number settings such as Block UI rows
            // still display as, for example, 3.0.
            method_25355(class_2561.method_43470("%s: %.1f".format(label, current())))
        }

        override fun method_25344() {
            // Passes the mapped value to onChange each time method_25344 is invoked, so the config
            // follows the slider as it moves.
            onChange(current())
        }
    }

    companion object {
        /**
         * Eleven named colours stored as RGB with a zero top byte. colorButton matches on the low
         * 24 bits and passes these values to onChange as they are.
         */
        private val PALETTE = listOf(
            "White" to 0x00FFFFFF,
            "Gold" to 0x00FFAA00,
            "Red" to 0x00FF5555,
            "Green" to 0x0055FF55,
            "Aqua" to 0x0055FFFF,
            "Cyan" to 0x0073CCFF,
            "Blue" to 0x005555FF,
            "Pink" to 0x00FF55FF,
            "Yellow" to 0x00FFFF55,
            "Gray" to 0x00888888,
            "Black" to 0x00000000,
        )
    }
}
