/*
 * Client-side list HUD that applies one of a fixed set of status effects to a chosen player. open
 * stores the target UUID and resets the highlight to the first entry. scroll wraps the highlight
 * through favorites. confirm sends an ExecuteCommandC2SPacket carrying the effect id,
 * DURATION_SECONDS and AMPLIFIER for that target, then closes. render draws the list while isOpen
 * holds. The list is a constant, so only the target, the index and isOpen change between opens.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import java.util.UUID

/**
 * Hold-to-open quick-fire for player-targeted status effects. Opens a small
 * scrollable list of favorite effects; scroll to select and confirm to apply the
 * selected effect to [targetUuid] for [DURATION_SECONDS] seconds.
 *
 * The effect list is a fixed favorites list.
 */
@Environment(EnvType.CLIENT)
object QuickEffectHud {

    /**
     * id is sent unchanged as the packet's first argument, and color tints the row only while it
     * is highlighted.
     */
    data class QuickEffect(val id: String, val display: String, val color: Int)

    /** Edit this list to change the quick-effect favorites. */
    val favorites = listOf(
        QuickEffect("strength", "Strength", 0xFF5555),
        QuickEffect("speed", "Speed", 0x55FFFF),
        QuickEffect("regeneration", "Regeneration", 0xFF55FF),
        QuickEffect("resistance", "Resistance", 0xCCCCCC),
        QuickEffect("fire_resistance", "Fire Resistance", 0xFFAA00),
        QuickEffect("poison", "Poison", 0x55AA00),
        QuickEffect("weakness", "Weakness", 0x999999),
        QuickEffect("slowness", "Slowness", 0x7777CC),
        QuickEffect("wither", "Wither", 0x555555)
    )

    /**
     * These are the packet's second and third arguments, and the same values go with every
     * favorite.
     */
    private const val DURATION_SECONDS = 10
    private const val AMPLIFIER = 0

    var isOpen = false
        private set

    private var targetUuid: UUID? = null
    private var selectedIndex = 0

    fun open(uuid: UUID) {
        // With an empty list the HUD stays closed, no target is stored and no click plays.
        if (favorites.isEmpty()) return
        targetUuid = uuid
        selectedIndex = 0
        isOpen = true
        playClick(1.2f)
    }

    fun close() {
        isOpen = false
        targetUuid = null
    }

    fun scroll(direction: Int) {
        if (!isOpen || favorites.isEmpty()) return
        val count = favorites.size
        // Wraps both ways: with 9 favorites at index 0, direction -1 gives (-1 % 9 + 9) % 9 = 8,
        // the last entry.
        selectedIndex = ((selectedIndex + direction) % count + count) % count
        playClick(1.0f)
    }

    /** Apply the highlighted effect, then close. */
    fun confirm() {
        val uuid = targetUuid
        val effect = favorites.getOrNull(selectedIndex)
        // Both are needed to send; otherwise no packet, message or sound follows, but close still
        // runs and clears the target.
        if (uuid != null && effect != null) {
            ExecuteCommandC2SPacket(effect.id, DURATION_SECONDS, AMPLIFIER, true, 1, uuid).sendToServer()
            class_310.method_1551().field_1724?.method_7353(
                class_2561.method_43470("§7[§6Effect§7] §aApplied §f${effect.display}"), true
            )
            playClick(1.5f)
        }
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
        val boxWidth = 160
        // Nine favorites give 12 * 9 + 24 = 132 px, and startY then puts the box 66 px above the
        // vertical center.
        val boxHeight = rowHeight * favorites.size + 24
        val centerX = mc.method_22683().method_4486() / 2
        val startY = (mc.method_22683().method_4502() / 2) - (boxHeight / 2)

        context.method_25294(centerX - boxWidth / 2, startY, centerX + boxWidth / 2, startY + boxHeight, 0xC0101010.toInt())
        context.method_49601(centerX - boxWidth / 2, startY, boxWidth, boxHeight, 0xFF6A6A6A.toInt())
        context.method_27534(tr, class_2561.method_43470("§6Quick Effect"), centerX, startY + 5, 0xFFFFFF)

        favorites.forEachIndexed { i, f ->
            val y = startY + 20 + i * rowHeight
            val selected = i == selectedIndex
            val prefix = if (selected) "§l▶ " else ""
            // The highlighted row takes its effect's own color, while the others share gray
            // 0x808080.
            val color = if (selected) f.color else 0x808080
            context.method_27534(tr, class_2561.method_43470("$prefix${f.display}"), centerX, y, color)
        }

        context.method_27534(
            tr, class_2561.method_43470("§7scroll • §fleft-click§7 to apply"), centerX, startY + boxHeight - 10, 0xAAAAAA
        )
    }
}
