/*
 * Draws six ability boxes on the HUD while the staff stack's item is field_8866, marking the
 * ability stored in the stack's SELECTED_ABILITY component, then calls BlockSelectionHudRenderer.
 * Anchor, offsets, title scale and number styling are read from CommandBlockConfig on every frame.
 * onHudRender scales the whole group once, so positions worked out in screen units are divided by
 * that scale before drawing. renderNumberPreview reuses drawTextureBox and drawScaledTitle to draw
 * two sample boxes.
 */
package draberio.avm_staff.internal.event_handler

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.AbilityHudAnchor
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent

@Environment(EnvType.CLIENT)
object AbilityHudRenderer {

    private val ABILITY_BOX_UNSELECTED = class_2960.method_60655("avm_staff", "textures/gui/ability_box_unselected.png")
    private val ABILITY_BOX_SELECTED   = class_2960.method_60655("avm_staff", "textures/gui/ability_box_selected.png")

    private const val BOX_WIDTH      = 60
    private const val BOX_HEIGHT     = 40
    private const val BOX_SPACING    = 5
    private const val HUD_TARGET_SCREEN_FRACTION = 0.80f
    private const val HUD_MIN_SCALE  = 0.45f
    private const val HUD_MAX_SCALE  = 1.0f

    /**
     * Both arrays are indexed by ability number minus one, so they need six entries each to cover
     * the loop over 1..6.
     */
    private val ABILITY_ICONS = arrayOf(
        class_1799(class_1802.field_8719), class_1799(class_1802.field_27051), class_1799(class_1802.field_20390),
        class_1799(class_1802.field_8814), class_1799(class_1802.field_8255), class_1799(class_1802.field_8866),
    )

    private val ABILITY_NAMES = arrayOf(
        "Beam", "Electrify", "Placement", "Projectile", "Shield", "Commands"
    )

    /**
     * Translating to (cx, cy) before scaling makes the text grow around that point rather than the
     * origin; the push and pop keep this transform out of the caller's.
     */
    private fun drawScaledTitle(context: class_332, tr: class_327, text: String, cx: Int, cy: Int, color: Int, scale: Float) {
        context.method_51448().method_22903()
        context.method_51448().method_22904(cx.toDouble(), cy.toDouble(), 0.0)
        context.method_51448().method_22905(scale, scale, 1.0f)
        context.method_25300(tr, text, 0, 0, color)
        context.method_51448().method_22909()
    }

    fun onHudRender(context: class_332, tickDelta: Float) {
        if (!CommandBlockConfig.showAbilityHud) return

        val client = class_310.method_1551()
        val player = client.field_1724 ?: return

        val staffStack = player.method_6047()
        if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return

        // A stack without the component falls back to AbilityDataComponent(1), which marks the
        // first box.
        val abilityData: AbilityDataComponent = staffStack.method_57825(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(1))
        val selectedAbility = abilityData.selectedAbility

        val window = client.method_22683()

        val anchor = CommandBlockConfig.abilityHudAnchor
        val horizontal = anchor.isHorizontal

        // Horizontal gives 6*60 + 5*5 = 385 by 40; vertical gives 60 by 6*40 + 5*5 = 265.
        val totalW = if (horizontal) BOX_WIDTH * 6 + BOX_SPACING * 5 else BOX_WIDTH
        val totalH = if (horizontal) BOX_HEIGHT else BOX_HEIGHT * 6 + BOX_SPACING * 5

        // Scale fits the long side to 80% of the window, clamped to 0.45..1.0: a width of 320
        // gives 256/385 ≈ 0.665, 1000 gives 1.0, and 200 gives 0.45.
        val hudScale = if (horizontal) {
            ((window.method_4486() * HUD_TARGET_SCREEN_FRACTION) / totalW).coerceIn(HUD_MIN_SCALE, HUD_MAX_SCALE)
        } else {
            ((window.method_4502() * HUD_TARGET_SCREEN_FRACTION) / totalH).coerceIn(HUD_MIN_SCALE, HUD_MAX_SCALE)
        }

        // Everything up to the matching pop after the loop draws under this scale, which is why
        // the positions below are divided by hudScale.
        context.method_51448().method_22903()
        context.method_51448().method_22905(hudScale, hudScale, 1.0f)

        val sw = window.method_4486().toFloat()
        val sh = window.method_4502().toFloat()
        val groupW = totalW * hudScale
        val groupH = totalH * hudScale
        val margin = 8f
        // BOTTOM uses this offset in place of margin.
        val bottomClear = CommandBlockConfig.abilityBarBottomOffset.toFloat()
        // Example: RIGHT with width 320 and scale 0.665 gives groupW ≈ 256 and realX = 320 - 256 -
        // 8 = 56; anchors other than LEFT and RIGHT center horizontally.
        val realX = when (anchor) {
            AbilityHudAnchor.LEFT -> margin
            AbilityHudAnchor.RIGHT -> sw - groupW - margin
            else -> (sw - groupW) / 2f
        }
        val realY = when (anchor) {
            AbilityHudAnchor.TOP -> margin
            AbilityHudAnchor.BOTTOM -> sh - groupH - bottomClear
            else -> (sh - groupH) / 2f
        }

        // Converts to scaled coordinates: 56 at scale 0.665 becomes about 84, which lands back at
        // 56 on screen.
        val startX = realX / hudScale
        val startY = realY / hudScale

        // The screen center and the 105-unit hotbar gap are both divided by the scale so they stay
        // fixed on screen; groupW3 is 3*60 + 2*5 = 190.
        val centerV = sw / hudScale / 2f
        val hotbarClearV = 105f / hudScale
        val groupW3 = BOX_WIDTH * 3 + BOX_SPACING * 2

        val titleScale = CommandBlockConfig.abilityTitleScale.toFloat()
        for (i in 1..6) {
            val bx: Int
            val by: Int
            // BOTTOM ignores startX: at width 640 and scale 1, boxes 1 to 3 start at 320 - 105 -
            // 190 = 25 and end at 215, and boxes 4 to 6 start at 425.
            if (anchor == AbilityHudAnchor.BOTTOM) {
                // Split into two groups of three on either side of the hotbar
                val gx = if (i <= 3) {
                    centerV - hotbarClearV - groupW3 + (i - 1) * (BOX_WIDTH + BOX_SPACING)
                } else {
                    centerV + hotbarClearV + (i - 4) * (BOX_WIDTH + BOX_SPACING)
                }
                bx = gx.toInt()
                by = startY.toInt()
            } else {
                bx = (if (horizontal) startX + (i - 1) * (BOX_WIDTH + BOX_SPACING) else startX).toInt()
                by = (if (horizontal) startY else startY + (i - 1) * (BOX_HEIGHT + BOX_SPACING)).toInt()
            }
            // selectedAbility is compared with the 1-based index, so a value outside 1..6 leaves
            // every box unselected.
            val isSelected = (i == selectedAbility)
            drawTextureBox(context, bx, by, isSelected)
            val name = ABILITY_NAMES[i - 1]
            val textColor = if (isSelected) 0xFFFFFF else 0xAAAAAA
            // Anchor at the box center so the scale keeps the text centered.
            val cx = bx + BOX_WIDTH / 2
            drawScaledTitle(context, client.field_1772, name, cx, by + 7, textColor, titleScale)
            // Center the 16px icon in the box.
            context.method_51427(ABILITY_ICONS[i - 1], cx - 8, by + 18)

            // Ability number, offset from the box top-left; hidden when disabled.
            if (CommandBlockConfig.showAbilityNumber) {
                val numberColor = (if (isSelected) CommandBlockConfig.abilityNumberColorSelected
                else CommandBlockConfig.abilityNumberColorUnselected) and 0xFFFFFF
                context.method_51448().method_22903()
                context.method_51448().method_22904(
                    (bx + CommandBlockConfig.abilityNumberX).toDouble(),
                    (by + CommandBlockConfig.abilityNumberY).toDouble(), 0.0
                )
                context.method_25303(client.field_1772, i.toString(), 0, 0, numberColor)
                context.method_51448().method_22909()
            }
        }
        // Pops the scale, so BlockSelectionHudRenderer draws in unscaled coordinates.
        context.method_51448().method_22909()

        // Block selection overlay
        BlockSelectionHudRenderer.render(context)
    }

    // Width of the number preview: two boxes plus the gap between them.
    const val PREVIEW_WIDTH = 126

    // Draws the number preview using the current config values.
    fun renderNumberPreview(context: class_332, baseX: Int, baseY: Int) {
        renderNumberPreview(
            context, baseX, baseY,
            CommandBlockConfig.showAbilityNumber,
            CommandBlockConfig.abilityNumberX,
            CommandBlockConfig.abilityNumberY,
            CommandBlockConfig.abilityNumberColorSelected,
            CommandBlockConfig.abilityNumberColorUnselected,
            CommandBlockConfig.abilityTitleScale
        )
    }

    /**
     * Takes the settings as arguments so a caller can preview values that differ from
     * CommandBlockConfig; titleScale defaults to 1.0.
     */
    fun renderNumberPreview(
        context: class_332, baseX: Int, baseY: Int,
        show: Boolean, numX: Double, numY: Double, selColor: Int, unselColor: Int,
        titleScale: Double = 1.0
    ) {
        val client = class_310.method_1551()
        // Two 60-wide boxes plus this gap of 6 make 126, the PREVIEW_WIDTH.
        val gap = 6
        // One selected and one unselected box so both number colors are shown.
        listOf(true, false).forEachIndexed { idx, selected ->
            val bx = baseX + idx * (BOX_WIDTH + gap)
            drawTextureBox(context, bx, baseY, selected)
            // idx 0 and 1 pick Beam as the selected box and Electrify as the unselected one,
            // labeled 1 and 2.
            drawScaledTitle(context, client.field_1772, ABILITY_NAMES[idx], bx + BOX_WIDTH / 2, baseY + 7,
                if (selected) 0xFFFFFF else 0xAAAAAA, titleScale.toFloat())
            context.method_51427(ABILITY_ICONS[idx], bx + BOX_WIDTH / 2 - 8, baseY + 18)
            if (show) {
                val color = (if (selected) selColor else unselColor) and 0xFFFFFF
                context.method_51448().method_22903()
                context.method_51448().method_22904((bx + numX), (baseY + numY), 0.0)
                context.method_25303(client.field_1772, (idx + 1).toString(), 0, 0, color)
                context.method_51448().method_22909()
            }
        }
    }

    /**
     * Passes the box size as both the region and the texture size with offsets at zero, so the
     * whole 60x40 texture is drawn once.
     */
    private fun drawTextureBox(context: class_332, x: Int, y: Int, selected: Boolean) {
        val texture = if (selected) ABILITY_BOX_SELECTED else ABILITY_BOX_UNSELECTED
        context.method_25290(
            texture,
            x, y, 0f, 0f, BOX_WIDTH, BOX_HEIGHT, BOX_WIDTH, BOX_HEIGHT
        )
    }
}
