package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417

import draberio.avm_staff.internal.networking.c2s.play.ControlModeToggleC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ControlSelectC2SPacket
import draberio.avm_staff.internal.staff.handler.ControlSelection

/**
 * HUD for choosing a ControlProjectile mode, drawn as a row of buttons at the
 * top-left with the selected mode's name and an input hint below.
 */
@Environment(EnvType.CLIENT)
object ControlProjectileHud {
    /**
     * Only toggle, activate and deactivate change this, and each change is sent to the server.
     */
    var active = false
        private set

    var selected: ControlSelection = ControlSelection.RANDOM
        private set

    private val BUTTON = class_2960.method_60655("avm_staff", "textures/gui/command_button.png")

    private val BUTTON_SELECTED = class_2960.method_60655("avm_staff", "textures/gui/command_button_selected.png")

    private const val BOX = 22

    private const val GAP = 2

    /**
     * The modes the wielder may apply. Random is always available, creative gets
     * all of them; the rest depend on the client's known control pool types.
     */
    private fun visibleSelections(): List<ControlSelection> {
        val creative = class_310.method_1551().field_1724?.method_7337() == true
        if (creative) return ControlSelection.entries
        return ControlSelection.entries.filter {
            // The ordinal serves as the pool type id, so reordering the enum breaks this match and
            // the packet below.
            it == ControlSelection.RANDOM || ClientControlPoolTypes.has(it.ordinal)
        }
    }

    fun toggle() {
        active = !active
        ControlModeToggleC2SPacket(active).sendToServer()
        // Higher pitch when turning on, lower when turning off.
        playClick(if (active) 1.4f else 0.8f)
    }

    /** Begins selection at the default (Random). */
    fun activate() {
        // Already active means nothing changes. This keeps the current choice and avoids sending a
        // duplicate packet.
        if (active) return
        active = true
        selected = ControlSelection.RANDOM
        ControlModeToggleC2SPacket(true).sendToServer()
        playClick(1.4f)
    }

    /** Ends selection and notifies the server. */
    fun deactivate() {
        if (!active) return
        active = false
        ControlModeToggleC2SPacket(false).sendToServer()
    }

    fun scroll(direction: Int) {
        // Scrolling only matters while selection is active.
        if (!active) return
        val vis = visibleSelections()
        if (vis.isEmpty()) return
        // A selection that is no longer visible counts as index 0. mod keeps the result in range,
        // so with 3 modes, index 0 scrolled by -1 becomes 2.
        val idx = vis.indexOf(selected).takeIf { it >= 0 } ?: 0
        selected = vis[(idx + direction).mod(vis.size)]
        ControlSelectC2SPacket(selected.ordinal).sendToServer()
        playClick(1.0f)
    }

    private fun playClick(pitch: Float) {
        class_310.method_1551().method_1483()?.method_4873(
            class_1109.method_47978(
                class_3417.field_15015, pitch
            )
        )
    }

    fun render(context: class_332) {
        if (!active) return
        val tr = class_310.method_1551().field_1772
        val vis = visibleSelections()
        // Snaps to the first visible mode when the current one is hidden. This change happens
        // locally and no packet is sent for it.
        if (selected !in vis && vis.isNotEmpty()) selected = vis[0]

        // Row of mode buttons anchored to the top-left.
        val x = 4
        var y = 4
        context.method_27535(tr, class_2561.method_43470("§b§lControl Projectiles"), x, y, 0xFFFFFF)
        y += 12
        vis.forEachIndexed { i, sel ->
            val bx = x + i * (BOX + GAP)
            val tex = if (sel == selected) BUTTON_SELECTED else BUTTON
            context.method_25290(tex, bx, y, 0f, 0f, BOX, BOX, BOX, BOX)
            context.method_51427(sel.icon, bx + 3, y + 3)
        }
        // Selected mode label below the strip + input hint.
        y += BOX + 2
        context.method_27535(tr, class_2561.method_43470("${selected.color}§l${selected.displayName}"), x, y, 0xFFFFFF)
        y += 11
        context.method_27535(
            tr,
            class_2561.method_43470("§7scroll • §fleft§7 load • §fright/hold§7 fire"),
            x, y, 0xAAAAAA
        )
    }
}
