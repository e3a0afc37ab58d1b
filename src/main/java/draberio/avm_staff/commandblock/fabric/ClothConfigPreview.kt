package draberio.avm_staff.commandblock.fabric

import me.shedaniel.clothconfig2.api.ValueHolder
import me.shedaniel.clothconfig2.gui.ClothConfigScreen
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import draberio.avm_staff.internal.event_handler.AbilityHudRenderer

/**
 * Draws a live ability-number preview at the top middle of the config screen while the
 * HUD tab is active.
 */
@Environment(EnvType.CLIENT)
object ClothConfigPreview {

    fun render(screen: class_437, ctx: class_332) {
        val clothScreen = (screen as? ClothConfigScreen) ?: return
        // Matched against the category title text, so this must stay equal to the "HUD" name
        // passed to getOrCreateCategory.
        if (clothScreen.selectedCategory?.string != "HUD") return

        // The show toggle is required: if the widget isn't registered or its value isn't Boolean,
        // nothing is drawn.
        val show = (ClothPreviewState.show as? ValueHolder<*>)?.value as? Boolean ?: return
        // Slider widgets hold value×10 ints, so dividing by 10.0 gives pixels back, e.g. 466
        // becomes 46.6. A missing or non-Int value skips the preview rather than drawing a guess.
        val nx = ((ClothPreviewState.numberX as? ValueHolder<*>)?.value as? Int ?: return) / 10.0
        val ny = ((ClothPreviewState.numberY as? ValueHolder<*>)?.value as? Int ?: return) / 10.0
        // These colour fallbacks are the same as the defaults given to the colour entries in
        // ClothConfigFactory.
        val selColor = (ClothPreviewState.selColor as? ValueHolder<*>)?.value as? Int ?: 0xFFAA00
        val unselColor = (ClothPreviewState.unselColor as? ValueHolder<*>)?.value as? Int ?: 0x888888
        // Falls back to 10 (scale 1.0) when the widget is absent, matching the title-size default.
        val scale = ((ClothPreviewState.titleScale as? ValueHolder<*>)?.value as? Int ?: 10) / 10.0

        val sw = class_310.method_1551().method_22683().method_4486()
        // Preview starts 63 px left of the screen centre, near the top.
        val startX = sw / 2 - AbilityHudRenderer.PREVIEW_WIDTH / 2
        AbilityHudRenderer.renderNumberPreview(ctx, startX, 30, show, nx, ny, selColor, unselColor, scale)
    }
}
