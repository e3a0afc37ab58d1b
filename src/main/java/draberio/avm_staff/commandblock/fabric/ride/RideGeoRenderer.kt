package draberio.avm_staff.commandblock.fabric.ride

import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4597
import net.minecraft.class_742
import net.minecraft.class_765
import net.minecraft.class_7833
import software.bernie.geckolib.renderer.GeoObjectRenderer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Draws the ride staff model under every rider, after the translucent pass. The model's
 * [RideStaffItemLayer] draws the rider's main-hand item on the bone `right_item` and records where
 * the staff tip is, which [staffTips] hands to the per-tick ride particles.
 */
object RideGeoRenderer {
    // Full block and sky light: the staff is drawn lit whatever the light at the rider.
    private val LIGHT = class_765.method_23687(15, 15)

    /**
     * One renderer with one item layer serves every rider. Which rider the layer draws for comes
     * from RideRenderContext, which is set per rider in render.
     */
    private val renderer = GeoObjectRenderer(RideStaffModel).also { it.addRenderLayer(RideStaffItemLayer(it)) }

    /**
     * This map is concurrent because the item layer writes it while drawing and tick code reads it
     * through staffTips. Entries live only as long as their rider keeps riding.
     */
    private val tips = ConcurrentHashMap<UUID, class_243>()

    /** The last recorded staff tip of each rider, in world coordinates. */
    val staffTips: Map<UUID, class_243> get() = tips

    /** The camera position of the frame being drawn; set at the start of [render]. */
    var lastCameraPos: class_243? = null

    /** The tip the item layer recorded last, whichever rider it belongs to. */
    var staffTipWorld: class_243? = null

    /**
     * Replaces this rider's previous tip. The item layer calls it once per rider drawn.
     */
    fun setStaffTip(uuid: UUID, pos: class_243) {
        tips[uuid] = pos
    }

    /** Drops the tips of players no longer riding. */
    fun retainTips(riders: Set<UUID>) {
        tips.keys.retainAll(riders)
    }

    /**
     * Tips are pruned before the world check, so stale tips go even with no world loaded. With no
     * riders it returns before the buffers are touched, so nothing is flushed.
     */
    fun render(matrices: class_4587, camera: class_243, tickDelta: Float) {
        // This is set before any early return so the item layer always sees this frame's camera.
        lastCameraPos = camera
        val mc = class_310.method_1551()
        val riding = RideGeoState.riders()
        retainTips(riding.keys)
        val world = mc.field_1687 ?: return
        if (riding.isEmpty()) return

        val buffers = mc.method_22940().method_23000()
        // Only players the world has loaded get drawn. A listed rider out of range gets no model,
        // and its tip is not updated.
        for (player in world.method_18456()) {
            if (player.method_5667() !in riding) continue
            // Cleared in finally so that a failing render never leaves the layer pointing at the
            // last rider.
            RideRenderContext.player = player
            try {
                renderRider(matrices, camera, tickDelta, player, buffers)
            } finally {
                RideRenderContext.player = null
            }
        }
        // One flush after all riders draws everything they queued. Without it the models would not
        // show this pass.
        buffers.method_22993()
    }

    private fun renderRider(
        matrices: class_4587,
        camera: class_243,
        tickDelta: Float,
        player: class_742,
        buffers: class_4597.class_4598,
    ) {
        // The yaw is interpolated between the last and current tick. For example, a previous yaw
        // of 10, a current yaw of 30 and tickDelta 0.5 give 20, so the rotation is 180 - 20 = 160
        // degrees.
        val pos = player.method_30950(tickDelta)
        val yaw = player.field_5982 + (player.method_36454() - player.field_5982) * tickDelta
        // Push and pop keep this rider's translation and rotation from carrying over to the next
        // rider.
        matrices.method_22903()
        // Camera-relative, as the other world renderers place things.
        matrices.method_22904(pos.field_1352 - camera.field_1352, pos.field_1351 - camera.field_1351, pos.field_1350 - camera.field_1350)
        // The model's front (-Z) turns to where the rider looks.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - yaw))
        // animatable() creates state on first use, so a rider drawn before its first tick update
        // still has one.
        renderer.render(matrices, RideGeoState.animatable(player.method_5667()), buffers, null, null, LIGHT, tickDelta)
        matrices.method_22909()
    }
}
