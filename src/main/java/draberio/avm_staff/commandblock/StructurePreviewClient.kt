package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3675
import opekope2.avm_staff.util.StaffUtil
import org.lwjgl.glfw.GLFW
import draberio.avm_staff.internal.networking.c2s.play.ConfirmStructurePlacementC2SPacket
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

@Environment(EnvType.CLIENT)
object StructurePreviewClient {
    var active = false
        private set
    var name: String = ""
        private set
    var sizeX = 0; private set
    var sizeY = 0; private set
    var sizeZ = 0; private set
    var originX = 0; private set
    var originY = 0; private set
    var originZ = 0; private set
    var blocks: IntArray = IntArray(0)
        private set

    private var tick = 0
    // Keys go to an open screen (chat, menus), and so does the key that closed one on the tick before.
    private var inScreen = false
    private var screenLastTick = false
    fun start(name: String, sx: Int, sy: Int, sz: Int, blocks: IntArray) {
        val player = class_310.method_1551().field_1724 ?: return
        this.name = name
        this.blocks = blocks
        this.sizeX = sx.coerceAtLeast(1)
        this.sizeY = sy.coerceAtLeast(1)
        this.sizeZ = sz.coerceAtLeast(1)
        // Centres the footprint on the player's block: x=10.7, sizeX=5 gives origin 8, spanning
        // 8..12.
        originX = floor(player.method_23317()).toInt() - sizeX / 2
        originY = floor(player.method_23318()).toInt()
        originZ = floor(player.method_23321()).toInt() - sizeZ / 2
        // Drops key timings left from an earlier preview.
        nextMove.clear()
        active = true
    }

    fun cancel() {
        // The guard keeps the message from showing when no preview is open.
        if (!active) return
        active = false
        class_310.method_1551().field_1724?.method_7353(
            class_2561.method_43470("§7[§6Structure§7] §cPreview cancelled"), true,
        )
    }

    private fun confirm() {
        if (!active) return
        ConfirmStructurePlacementC2SPacket(name, originX, originY, originZ).sendToServer()
        active = false
    }

    // Опрашиваем клавиши напрямую; превью сбрасывается, если в посохе нет нужного предмета
    fun tick() {
        val client = class_310.method_1551()
        // Tracked on every tick, so a preview that starts just after a screen closed sees that screen.
        inScreen = client.field_1755 != null || screenLastTick
        screenLastTick = client.field_1755 != null
        if (!active) return
        val player = client.field_1724
        if (player == null) {
            active = false
            return
        }
        val itemInStaff = StaffUtil.getItemInStaff(player.method_6047())
        // Any other item in the staff ends the preview without a message or packet.
        if (itemInStaff != class_1802.field_8866) {
            active = false
            return
        }
        tick++
        val handle = client.method_22683().method_4490()

        // направление взгляда → роза ветров
        val yawRad = Math.toRadians(player.method_36454().toDouble())
        val fx = -sin(yawRad)
        val fz = cos(yawRad)
        val fwdX: Int
        val fwdZ: Int
        // Snaps the view to the dominant axis; a tie goes to X. Yaw 0 gives fx≈0, fz=1, so forward
        // is +Z.
        if (abs(fx) >= abs(fz)) { fwdX = if (fx >= 0) 1 else -1; fwdZ = 0 } else { fwdX = 0; fwdZ = if (fz >= 0) 1 else -1 }
        // право: (x,z) → (−z, x)
        val rgtX = -fwdZ
        // Forward +Z (0,1) gives right (−1,0).
        val rgtZ = fwdX

        val shift = class_3675.method_15987(handle, GLFW.GLFW_KEY_LEFT_SHIFT) || class_3675.method_15987(handle, GLFW.GLFW_KEY_RIGHT_SHIFT)
        if (shift) {
            repeatKey(handle, GLFW.GLFW_KEY_UP) { originY++ }
            repeatKey(handle, GLFW.GLFW_KEY_DOWN) { originY-- }
        } else {
            repeatKey(handle, GLFW.GLFW_KEY_UP) { originX += fwdX; originZ += fwdZ }
            repeatKey(handle, GLFW.GLFW_KEY_DOWN) { originX -= fwdX; originZ -= fwdZ }
        }
        repeatKey(handle, GLFW.GLFW_KEY_RIGHT) { originX += rgtX; originZ += rgtZ }
        repeatKey(handle, GLFW.GLFW_KEY_LEFT) { originX -= rgtX; originZ -= rgtZ }

        // нажатия — однократно (edge)
        repeatKey(handle, GLFW.GLFW_KEY_X, repeat = false) { cancel(); return }
        repeatKey(handle, GLFW.GLFW_KEY_ENTER, repeat = false) { confirm(); return }
    }

    // rising-edge + авто-повтор: при удержании действие каждые 2 тика после первых 6
    private val nextMove = HashMap<Int, Int>()
    /**
     * Fires on the first tick a key is down, again 6 ticks later, then every 2 ticks while held.
     * Example: pressed at tick 10 fires at 10, 16, 18, 20. Releasing removes the entry, so the
     * next press fires at once. With repeat = false a press fires only once until the key is
     * released. A key held while a screen takes the keys fires only after it is released and
     * pressed again.
     */
    private inline fun repeatKey(handle: Long, key: Int, repeat: Boolean = true, action: () -> Unit) {
        val down = class_3675.method_15987(handle, key)
        if (!down) { nextMove.remove(key); return }
        if (inScreen) { nextMove[key] = Int.MAX_VALUE; return }
        val next = nextMove[key]
        if (next == null) { action(); nextMove[key] = tick + 6 }
        else if (repeat && tick >= next) { action(); nextMove[key] = tick + 2 }
    }

    fun renderHud(context: class_332) {
        if (!active) return
        val client = class_310.method_1551()
        val tr = client.field_1772
        val cx = client.method_22683().method_4486() / 2
        var y = client.method_22683().method_4502() - 95
        listOf(
            "§6Placing §f$name",
            "§f↑ ↓ §7forward/back   §f← → §7left/right   §fShift+↑↓ §7up/down",
            "§aEnter §7place   §cX §7cancel"
        ).forEach {
            context.method_27534(tr, class_2561.method_43470(it), cx, y, 0xFFFFFF)
            y += 11
        }
    }
}
