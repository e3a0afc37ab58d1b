/*
 * Client-side picker that shows the player's favorite blocks as a row of icons centered on screen
 * and lets them choose one. open loads the favorites and sets isOpen. scroll moves the highlight
 * with wrap-around. confirm records the block locally, sends it to the server in a
 * SelectBlockC2SPacket and closes. render draws the row each frame while isOpen is true. The block
 * list and highlighted index are shared object state, so scroll and render only have something to
 * act on after a successful open.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_1747
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_7923
import draberio.avm_staff.internal.networking.c2s.play.SelectBlockC2SPacket
import draberio.avm_staff.internal.screen.BlockSelectionData

/**
 * Hold-to-open block picker, seeded from the player's favorite blocks. Scroll to
 * highlight a block and confirm to make it the selected block.
 */
@Environment(EnvType.CLIENT)
object QuickBlockHud {

    var isOpen = false
        private set

    /**
     * Set from BlockSelectionData.favorites on each open; close leaves this list and selectedIndex
     * as they are until the next open replaces them.
     */
    private var blocks: List<class_1747> = emptyList()
    private var selectedIndex = 0

    fun open() {
        val player = class_310.method_1551().field_1724 ?: return
        blocks = BlockSelectionData.favorites
        if (blocks.isEmpty()) {
            player.method_7353(class_2561.method_43470("§7[§aBlocks§7] §cNo favorite blocks yet — favorite some in the block menu (V)."), true)
            return
        }
        // Start on the currently selected block if it's a favorite, else the first.
        selectedIndex = blocks.indexOf(BlockSelectionData.selectedBlock).coerceAtLeast(0)
        isOpen = true
        playClick(1.2f)
    }

    fun close() { isOpen = false }

    fun scroll(direction: Int) {
        if (!isOpen) return
        val count = blocks.size
        if (count == 0) return
        // The outer modulo keeps the index in range for negative steps, because Kotlin's % keeps
        // the dividend's sign: with 5 blocks at index 0, direction -1 gives (-1 % 5 + 5) % 5 = 4.
        selectedIndex = ((selectedIndex + direction) % count + count) % count
        playClick(1.0f)
    }

    fun confirm() {
        // getOrNull guards the index; when there is no block or no player, the only thing that
        // happens is close.
        val block = blocks.getOrNull(selectedIndex)
        val player = class_310.method_1551().field_1724
        if (block != null && player != null) {
            BlockSelectionData.selectBlock(block)
            SelectBlockC2SPacket(class_7923.field_41178.method_10206(block)).sendToServer()
            player.method_7353(class_2561.method_43470("§7[§aBlocks§7] §aSelected §f${block.method_7848().string}"), true)
            playClick(1.5f)
            close()
        } else {
            close()
        }
    }

    fun render(context: class_332) {
        if (!isOpen) return
        val mc = class_310.method_1551()
        val tr = mc.field_1772

        val cx = mc.method_22683().method_4486() / 2
        val cy = mc.method_22683().method_4502() / 2

        // n is at least 1, so the backdrop keeps a width even with an empty list; with 20 px
        // slots, 5 blocks give totalW 100 and startX = cx - 50.
        val n = blocks.size.coerceAtLeast(1)
        val box = 20
        val totalW = n * box
        val startX = cx - totalW / 2
        val startY = cy - box / 2

        // Faded dark backdrop so the picker reads over any world.
        context.method_25294(startX - 4, startY - 18, startX + totalW + 4, startY + box + 16, 0xC0101010.toInt())
        context.method_27534(tr, class_2561.method_43470("§aQuick Block"), cx, startY - 14, 0xFFFFFF)

        blocks.forEachIndexed { i, block ->
            val x = startX + i * box
            if (i == selectedIndex) {
                // The outline is drawn before the icon, so the icon is painted over it inside the
                // box.
                context.method_49601(x, startY, box, box, 0xFF00FF00.toInt())
            }
            // Render the block icon (drawItem handles BlockItems) at a small inset.
            context.method_51427(block.method_7854(), x + 2, startY + 2)
        }

        val selected = blocks.getOrNull(selectedIndex)
        if (selected != null) {
            context.method_27534(
                tr,
                class_2561.method_43470("§f${selected.method_7848().string}"),
                cx,
                startY + box + 4,
                0xFFFFFF
            )
        }
    }

    private fun playClick(pitch: Float) {
        class_310.method_1551().method_1483()?.method_4873(
            class_1109.method_47978(class_3417.field_15015, pitch)
        )
    }
}
