/*
 * Builds the client-side settings screen for the staff. Each entry starts from the current
 * CommandBlockConfig field and writes back through its own save lambda, and the saving runnable
 * then persists the config. Three helpers (toggle, slider, color) each build an entry, add it to
 * the given category and return it. Decimal settings become integer sliders holding value×SCALE
 * and are divided back on save. The HUD-tab entries are stored in ClothPreviewState so
 * ClothConfigPreview can read their unsaved values, and each call to create replaces those
 * references with the new screen's entries.
 */
package draberio.avm_staff.commandblock.fabric

import me.shedaniel.clothconfig2.api.ConfigBuilder
import me.shedaniel.clothconfig2.api.ConfigCategory
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry
import me.shedaniel.clothconfig2.gui.entries.ColorEntry
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_437
import draberio.avm_staff.commandblock.AbilityHudAnchor
import draberio.avm_staff.commandblock.CommandBlockConfig

/**
 * Builds the Cloth Config screen. Slider-style options are stored as **integers of value×10**
 * and converted back to the config's double/int fields.
 */
@Environment(EnvType.CLIENT)
object ClothConfigFactory {

    /**
     * One decimal place of slider precision: 1.5 is held as 15 and shown as "1.5".
     * ClothConfigPreview divides the same slider values by a literal 10.0, so that divisor must
     * match this constant.
     */
    private const val SCALE = 10.0 // slider scale

    /**
     * Parent may be null; it is passed to setParentScreen unchanged.
     */
    fun create(parent: class_437?): class_437 {
        // The saving runnable only persists; the entries' save consumers do the work of writing
        // values onto CommandBlockConfig.
        val builder = ConfigBuilder.create()
            .setParentScreen(parent)
            .setTitle(class_2561.method_43470("Command Block Staff"))
            .transparentBackground()
            .setSavingRunnable { CommandBlockConfig.save() }

        // One entry builder is shared by every helper call below.
        val entryBuilder = builder.entryBuilder()

        // ---- General (client) -------------------------------------------------
        val general = builder.getOrCreateCategory(class_2561.method_43470("General"))
        // The value shown is the live config value, while the last boolean is what the reset
        // button restores.
        toggle(general, entryBuilder, "Ability HUD", CommandBlockConfig.showAbilityHud, true,
            "Show the ability-selector boxes on screen.") { CommandBlockConfig.showAbilityHud = it }
        toggle(general, entryBuilder, "Chat feedback", CommandBlockConfig.chatFeedback, true,
            "Show staff action messages in chat / the action bar.") { CommandBlockConfig.chatFeedback = it }
        toggle(general, entryBuilder, "Info text labels", CommandBlockConfig.showBillboardText, true,
            "Show the floating command billboards above targets.") { CommandBlockConfig.showBillboardText = it }

        // ---- Gameplay (visuals + per-player defaults; NO server settings) -----
        val gameplay = builder.getOrCreateCategory(class_2561.method_43470("Gameplay"))
        // Server knobs (shield durability/damage, max projectiles, proj speed, quick-choose)
        // are configured in-game via /commandstaff, not here.
        gameplay.addEntry(
            entryBuilder.startTextDescription(
                class_2561.method_43470("§7Server settings (shield durability/damage, max controlled projectiles, projectile collect speed, quick-choose) are set in-game with the §f/commandstaff settings §7command.")
            ).build()
        )
        // Real-unit arguments: 0.5 as the default becomes 5 on the slider, and the MIN/MAX
        // constants are scaled the same way.
        slider(gameplay, entryBuilder, "Billboard scale", CommandBlockConfig.billboardScale, 0.5, CommandBlockConfig.MIN_BILLBOARD_SCALE, CommandBlockConfig.MAX_BILLBOARD_SCALE,
            "Size of the floating command labels.") { CommandBlockConfig.billboardScale = it }
        slider(gameplay, entryBuilder, "Billboard time (s)", CommandBlockConfig.billboardSeconds, 1.5, CommandBlockConfig.MIN_BILLBOARD_SECONDS, CommandBlockConfig.MAX_BILLBOARD_SECONDS,
            "How long command labels stay before fading.") { CommandBlockConfig.billboardSeconds = it }
        slider(gameplay, entryBuilder, "Default beam distance", CommandBlockConfig.defaultBeamDistance, 5.0, CommandBlockConfig.MIN_BEAM_DISTANCE, CommandBlockConfig.MAX_BEAM_DISTANCE,
            "Starting hold distance for the Beam ability.") { CommandBlockConfig.defaultBeamDistance = it }
        slider(gameplay, entryBuilder, "Default dome radius", CommandBlockConfig.defaultDomeRadius, 2.0, CommandBlockConfig.MIN_DOME_RADIUS, CommandBlockConfig.MAX_DOME_RADIUS,
            "Starting size of the Shield dome.") { CommandBlockConfig.defaultDomeRadius = it }
        slider(gameplay, entryBuilder, "Shield wobble", CommandBlockConfig.shieldWobble, 1.0, CommandBlockConfig.MIN_SHIELD_WOBBLE, CommandBlockConfig.MAX_SHIELD_WOBBLE,
            "How much the shield surface ripples (0 = perfectly still).") { CommandBlockConfig.shieldWobble = it }
        // The default is given without an alpha byte because the color helper masks to the low 24
        // bits anyway.
        color(gameplay, entryBuilder, "Shield color", CommandBlockConfig.shieldColor, 0x73CCFF,
            "Color of the shield dome surface.") { CommandBlockConfig.shieldColor = it }
        color(gameplay, entryBuilder, "Structure outline color", CommandBlockConfig.structurePreviewOutlineColor, 0x66FF99,
            "Color of the structure-preview box outline / block grid.") { CommandBlockConfig.structurePreviewOutlineColor = it }
        color(gameplay, entryBuilder, "Structure fill color", CommandBlockConfig.structurePreviewFillColor, 0x33FF66,
            "Color of the structure-preview translucent fill.") { CommandBlockConfig.structurePreviewFillColor = it }
        // Default false, unlike the General toggles, which all default to true.
        toggle(gameplay, entryBuilder, "Command block: all faces 'back'", CommandBlockConfig.allFacesBack, false,
            "Render the command block in the staff with the command_block_back texture on all faces.") { CommandBlockConfig.allFacesBack = it }

        // ---- HUD (ability boxes) -----------------------------------------------
        val hud = builder.getOrCreateCategory(class_2561.method_43470("HUD"))
        // A text description with no save consumer, so it changes no config.
        hud.addEntry(entryBuilder.startTextDescription(class_2561.method_43470("§7A live preview is shown at the top middle, under the title.")).build())

        // Anchor = where the ability bar sits on screen.
        val anchorEntry = entryBuilder
            .startEnumSelector(
                class_2561.method_43470("Ability bar position"),
                AbilityHudAnchor::class.java,
                CommandBlockConfig.abilityHudAnchor,
            )
            .setDefaultValue(AbilityHudAnchor.LEFT)
            // Display each anchor by its own label.
            .setEnumNameProvider { (it as AbilityHudAnchor).label().let(class_2561::method_43470) }
            .setTooltip(class_2561.method_43470("Where the ability bar sits: Left (default), Right, Top, or Bottom."))
            .setSaveConsumer { CommandBlockConfig.abilityHudAnchor = it }
            .build()
        // Built inline rather than through a helper because it needs the enum name provider; it is
        // not stored in ClothPreviewState, so the preview does not follow it.
        hud.addEntry(anchorEntry)

        // Preview widgets (read live by ClothConfigPreview while the HUD tab is active).
        ClothPreviewState.titleScale = slider(hud, entryBuilder, "Ability title size", CommandBlockConfig.abilityTitleScale, 1.0, CommandBlockConfig.MIN_TITLE_SCALE, CommandBlockConfig.MAX_TITLE_SCALE,
            "Font size of the ability title text on each HUD box.") { CommandBlockConfig.abilityTitleScale = it }
        // Keeping the returned entry lets the preview read the toggle's current on-screen state
        // before anything is saved.
        ClothPreviewState.show = toggle(hud, entryBuilder, "Show ability number", CommandBlockConfig.showAbilityNumber, true,
            "Show the small ability number on each HUD box.") { CommandBlockConfig.showAbilityNumber = it }
        // Default 46.6 becomes slider value 466, and the preview divides by 10.0 to draw at 46.6
        // px. A min of 0.0 gives slider minimum 0.
        ClothPreviewState.numberX = slider(hud, entryBuilder, "Ability number X", CommandBlockConfig.abilityNumberX, 46.6, 0.0, CommandBlockConfig.ABILITY_NUMBER_MAX_X,
            "Horizontal position of the number within the box (px from left).") { CommandBlockConfig.abilityNumberX = it }
        ClothPreviewState.numberY = slider(hud, entryBuilder, "Ability number Y", CommandBlockConfig.abilityNumberY, 24.3, 0.0, CommandBlockConfig.ABILITY_NUMBER_MAX_Y,
            "Vertical position of the number within the box (px from top).") { CommandBlockConfig.abilityNumberY = it }
        // If the preview cannot read this entry as an Int, it falls back to 0xFFAA00, which is
        // also this default.
        ClothPreviewState.selColor = color(hud, entryBuilder, "Selected number color", CommandBlockConfig.abilityNumberColorSelected, 0xFFAA00,
            "Color of the number on the currently-selected ability box.") { CommandBlockConfig.abilityNumberColorSelected = it }
        ClothPreviewState.unselColor = color(hud, entryBuilder, "Unselected number color", CommandBlockConfig.abilityNumberColorUnselected, 0x888888,
            "Color of the number on the other (unselected) ability boxes.") { CommandBlockConfig.abilityNumberColorUnselected = it }

        // Every category and entry must be added before build; entries added later would not
        // appear.
        return builder.build()
    }

    // ---- helpers -------------------------------------------------------------------

    private fun toggle(cat: ConfigCategory, e: ConfigEntryBuilder, name: String,
                       value: Boolean, def: Boolean, tip: String,
                       save: (Boolean) -> Unit): BooleanListEntry {
        // The tooltip and name go through the same literal text factory used across the screen.
        val f = e.startBooleanToggle(class_2561.method_43470(name), value)
            .setDefaultValue(def)
            .setTooltip(class_2561.method_43470(tip))
            .setSaveConsumer { save(it) }
            .build()
        // Returned so create can hand the entry to ClothPreviewState; callers that ignore it lose
        // nothing.
        cat.addEntry(f); return f
    }

    /** Slider stored as value×[SCALE] int; min/max/default given in real units. */
    private fun slider(cat: ConfigCategory, e: ConfigEntryBuilder, name: String,
                       value: Double, def: Double, min: Double, max: Double, tip: String,
                       save: (Double) -> Unit): IntegerSliderEntry {
        // Math.round on a Double yields a Long, hence toInt. For example, 24.3 × 10 = 243.0000…
        // rounds to 243.
        val ser = Math.round(value * SCALE).toInt()
        val sMin = Math.round(min * SCALE).toInt()
        // Bounds are rounded the same way, so a max of 12.34 would give 123.
        val sMax = Math.round(max * SCALE).toInt()
        // coerceIn keeps the opening value inside the slider range even if the stored config lies
        // outside it. The default below is scaled but not clamped. The text getter shows v / SCALE
        // (243 becomes "24.3") using String.format with the default locale, so the separator may
        // be a comma. Saving divides by SCALE again, so a stored 1.27 opens as 13 and is written
        // back as 1.3 whenever this save consumer runs.
        val f = e.startIntSlider(class_2561.method_43470(name), ser.coerceIn(sMin, sMax), sMin, sMax)
            .setDefaultValue(Math.round(def * SCALE).toInt())
            .setTextGetter { v -> class_2561.method_43470(String.format("%.1f", v / SCALE)) }
            .setTooltip(class_2561.method_43470(tip))
            .setSaveConsumer { save(it / SCALE) }
            .build()
        // Same add-then-return pattern as toggle, so slider entries can be tracked for the
        // preview.
        cat.addEntry(f); return f
    }

    /**
     * Colors are plain RGB ints here, and any alpha is stripped on the way in and out.
     */
    private fun color(cat: ConfigCategory, e: ConfigEntryBuilder, name: String,
                      value: Int, def: Int, tip: String,
                      save: (Int) -> Unit): ColorEntry {
        // Masking with 0xFFFFFF drops the top byte, so 0xFF73CCFF opens as 0x73CCFF. The save
        // consumer masks again, so this screen never writes an alpha byte into the config.
        val f = e.startColorField(class_2561.method_43470(name), value and 0xFFFFFF)
            .setDefaultValue(def and 0xFFFFFF)
            .setTooltip(class_2561.method_43470(tip))
            .setSaveConsumer { save(it and 0xFFFFFF) }
            .build()
        // Returned so the HUD number colors can be tracked by ClothPreviewState.
        cat.addEntry(f); return f
    }
}
