/*
 * Renders the player's held item on the "right_item" bone of a GeckoLib ride model and publishes
 * where the staff tip lands in the world. For that bone only, it saves the pose, applies a fixed
 * offset, scale and pivot-centred rotation, and maps the tip point through the resulting matrix.
 * It adds the camera position from RideGeoRenderer to that point and stores the result there, both
 * globally and per player. It then draws the item and restores the pose.
 */
package draberio.avm_staff.commandblock.fabric.ride

import net.minecraft.class_1921
import net.minecraft.class_243
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_4588
import net.minecraft.class_4597
import net.minecraft.class_742
import net.minecraft.class_7833
import net.minecraft.class_811
import org.joml.Vector3f
import software.bernie.geckolib.cache.`object`.GeoBone
import software.bernie.geckolib.renderer.GeoRenderer
import software.bernie.geckolib.renderer.layer.GeoRenderLayer

class RideStaffItemLayer(renderer: GeoRenderer<RideStaffAnimatable>) : GeoRenderLayer<RideStaffAnimatable>(renderer) {

    companion object {
        private const val BONE = "right_item"
        /**
         * Applied before scaling, so these values are in unscaled bone units.
         */
        val OFFSET = floatArrayOf(-1.0f, 0.0f, -1.4f)
        /**
         * Degrees applied to X, Y and Z; -1170 is -90 modulo 360 and -530 is 190, so only the
         * remainder changes the result.
         */
        val ROT = floatArrayOf(-1170.0f, 0.0f, -530.0f)
        const val SCALE = 0.7f
        /**
         * Tip point in the item's final space, turned into a world position only after every
         * transform below.
         */
        val PARTICLE = floatArrayOf(0.0f, 1.3f, 0.0f)
        val PIVOT = floatArrayOf(0.5f, 0.5f, 0.5f)
    }

    override fun renderForBone(
        poseStack: class_4587,
        animatable: RideStaffAnimatable,
        bone: GeoBone,
        renderType: class_1921?,
        bufferSource: class_4597,
        buffer: class_4588?,
        partialTick: Float,
        packedLight: Int,
        packedOverlay: Int
    ) {
        if (bone.name != BONE) return

        val mc = class_310.method_1551()
        // The player from RideRenderContext comes first, then the client's own player; if both are
        // null, nothing is drawn.
        val player: class_742 = RideRenderContext.player ?: mc.field_1724 ?: return

        val offset = OFFSET
        val rot    = ROT
        val scale  = SCALE

        poseStack.method_22903()

        poseStack.method_22904(offset[0].toDouble(), offset[1].toDouble(), offset[2].toDouble())

        poseStack.method_22905(scale, scale, scale)

        // Moving to PIVOT, rotating, then moving back turns the item about (0.5, 0.5, 0.5) of the
        // scaled space rather than its origin; rotations apply Z, then Y, then X.
        poseStack.method_22904(PIVOT[0].toDouble(), PIVOT[1].toDouble(), PIVOT[2].toDouble())
        if (rot[2] != 0f) poseStack.method_22907(class_7833.field_40718.rotationDegrees(rot[2]))
        if (rot[1] != 0f) poseStack.method_22907(class_7833.field_40716.rotationDegrees(rot[1]))
        if (rot[0] != 0f) poseStack.method_22907(class_7833.field_40714.rotationDegrees(rot[0]))
        poseStack.method_22904(-PIVOT[0].toDouble(), -PIVOT[1].toDouble(), -PIVOT[2].toDouble())

        // ── Pozycja czubka laski w świecie ──
        val cam: class_243? = RideGeoRenderer.lastCameraPos
        // With no camera position yet, the shared tip is left at its previous value.
        if (cam != null) {
            val tip = Vector3f(PARTICLE[0], PARTICLE[1], PARTICLE[2])
            // Przekształcamy punkt przez bieżącą macierz pozy (pozycja względem kamery)
            poseStack.method_23760().method_23761().transformPosition(tip)
            // Dodajemy pozycję kamery, żeby dostać absolutną pozycję w świecie
            val worldTip = class_243(
                tip.x + cam.field_1352, tip.y + cam.field_1351, tip.z + cam.field_1350
            )
            RideGeoRenderer.staffTipWorld = worldTip
            RideGeoRenderer.setStaffTip(player.method_5667(), worldTip)
        }

        mc.method_1480().method_23178(
            player.method_6047(),
            class_811.field_4315,
            packedLight, packedOverlay,
            poseStack, bufferSource, player.method_37908(), 0
        )

        // Restores the pose saved before the offset, so other bones do not inherit these
        // transforms.
        poseStack.method_22909()
    }
}
