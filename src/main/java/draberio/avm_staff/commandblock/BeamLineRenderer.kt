package draberio.avm_staff.commandblock

import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_757
import org.joml.Quaternionf
import org.joml.Vector3f

/**
 * Renders each player's beam as a chain of camera-facing textured dots running from the
 * staff tip to the entity the beam targets in ClientBeamState.
 */
@Environment(EnvType.CLIENT)
object BeamLineRenderer {

    private val BEAM_TEX: class_2960 = class_2960.method_60655("avm_staff", "textures/particle/beam_dot.png")

    private const val STAFF_TIP_REACH = 2.125
    private const val DOT_HALF_SIZE = 0.09f
    private const val DOTS_PER_BLOCK = 5.0

    // Unit quad corners (BL, TL, TR, BR) for camera billboards; rotated by the camera rotation
    private val CORNERS = arrayOf(
        Vector3f(-1f, -1f, 0f),
        Vector3f(-1f, 1f, 0f),
        Vector3f(1f, 1f, 0f),
        Vector3f(1f, -1f, 0f)
    )
    private val UVS = arrayOf(
        floatArrayOf(0f, 1f),
        floatArrayOf(0f, 0f),
        floatArrayOf(1f, 0f),
        floatArrayOf(1f, 1f)
    )

    fun render(matrices: class_4587, cam: class_243, tickDelta: Float) {
        val client = class_310.method_1551()
        val world = client.field_1687 ?: return

        // Collect streams first to skip the GL setup when there's nothing to draw
        val beams = ArrayList<Pair<class_243, class_243>>()
        for (player in world.method_18456()) {
            val targetId = ClientBeamState.target(player.method_5667()) ?: continue
            val target = world.method_8469(targetId) ?: continue
            // The beam starts STAFF_TIP_REACH blocks along the look direction from the eye, near
            // the staff tip.
            val source = player.method_5836(tickDelta).method_1019(player.method_5828(tickDelta).method_1021(STAFF_TIP_REACH))
            // Aims at three quarters of the target's height rather than its feet.
            val end = target.method_30950(tickDelta).method_1031(0.0, target.method_17682() * 0.75, 0.0)
            beams.add(source to end)
        }
        if (beams.isEmpty()) return

        val camRot: Quaternionf = client.field_1773.method_19418().method_23767()

        RenderSystem.setShader { class_757.method_34543() }
        RenderSystem.setShaderTexture(0, BEAM_TEX)
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.enableDepthTest()
        // Depth writes are off so overlapping translucent dots don't hide each other, yet still
        // test against the world.
        RenderSystem.depthMask(false)
        RenderSystem.disableCull()

        val m = matrices.method_23760().method_23761()
        val tess = class_289.method_1348()
        val buf = tess.method_60827(class_293.class_5596.field_27382, class_290.field_1575)

        for ((source, end) in beams) {
            val dir = end.method_1020(source)
            val dist = dir.method_1033()
            // At least two intervals per beam, so even a zero-length beam draws endpoints; e.g.
            // 3.1 blocks gives 15 intervals.
            val intervals = (dist * DOTS_PER_BLOCK).toInt().coerceAtLeast(2)
            // Inclusive range draws intervals+1 dots, placing one exactly at both source and end.
            for (i in 0..intervals) {
                val t = i.toDouble() / intervals.toDouble()
                // Positions are made camera-relative before converting to float to keep precision
                // far from the origin.
                val dx = (source.field_1352 + dir.field_1352 * t - cam.field_1352).toFloat()
                val dy = (source.field_1351 + dir.field_1351 * t - cam.field_1351).toFloat()
                val dz = (source.field_1350 + dir.field_1350 * t - cam.field_1350).toFloat()
                for (c in 0 until 4) {
                    // Copying the corner first keeps the shared CORNERS array unrotated for later
                    // dots.
                    val corner = Vector3f(CORNERS[c]).rotate(camRot).mul(DOT_HALF_SIZE)
                    buf.method_22918(m, dx + corner.x, dy + corner.y, dz + corner.z)
                        .method_22913(UVS[c][0], UVS[c][1])
                        .method_22915(1f, 1f, 1f, 1f)
                }
            }
        }

        // Every beam shares one buffer and one draw call; the state changes below undo the setup
        // above.
        class_286.method_43433(buf.method_60800())
        RenderSystem.depthMask(true)
        RenderSystem.enableCull()
        RenderSystem.disableBlend()
    }
}
