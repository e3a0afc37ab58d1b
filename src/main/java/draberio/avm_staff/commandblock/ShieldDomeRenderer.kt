package draberio.avm_staff.commandblock

import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1657
import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_310
import net.minecraft.class_4587
import net.minecraft.class_757
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Draws a translucent dome around every shielded player.
 *
 * Geometry
 * ========
 * A latitude/longitude sphere that, for small radii, is narrower, taller and
 * slightly egg-shaped (wider towards the bottom), and approaches a plain
 * sphere as the radius grows.
 *
 * Wobble
 * ======
 * A whole-dome breathe plus a travelling ripple animate the surface; both are
 * scaled by the wobble strength. See [CommandBlockConfig].
 *
 * Look
 * ====
 * Tinted with the shield colour: faint where the surface faces the camera,
 * brighter and more opaque towards the silhouette (Fresnel).
 */
@Environment(EnvType.CLIENT)
object ShieldDomeRenderer {

    private const val LAT = 24
    private const val LON = 48

    // Radius at and below which the dome is fully morphed ...
    private const val MORPH_MIN = 1.5f
    // ... and at and above which it is a sphere.
    private const val MORPH_MAX = 4.0f

    private const val R = 0.45f
    private const val G = 0.8f
    private const val B = 1.0f

    // Alpha facing the camera and at the silhouette.
    private const val A_CENTER = 0.05f
    private const val A_RIM = 0.55f

    fun render(matrices: class_4587, cam: class_243, tickDelta: Float) {
        val world = class_310.method_1551().field_1687 ?: return
        for (player in world.method_18456()) {
            // An absent or non-positive radius draws no dome for that player.
            val radius = ClientShieldState.radius(player.method_5667())?.toFloat() ?: continue
            if (radius <= 0f) continue
            renderDome(matrices, cam, tickDelta, player, radius)
        }
    }

    private fun renderDome(
        matrices: class_4587,
        cam: class_243,
        tickDelta: Float,
        player: class_1657,
        radius: Float,
    ) {
        // Normalised morph parameter: 1 = small (egg), 0 = large (sphere).
        val t = ((radius - MORPH_MIN) / (MORPH_MAX - MORPH_MIN)).coerceIn(0f, 1f)
        val morph = 1f - t

        // Small shields are narrower and taller; large ones have equal radii.
        val rx = radius * (1f - 0.15f * morph)
        // At full morph: rx = 0.85r and ry = 1.35r; at radius 4 and above both equal r.
        val ry = radius * (1f + 0.35f * morph)
        val rz = rx

        val time = (System.nanoTime() / 1e9).toFloat()
        val wobbleScale = (ClientShieldState.wobble(player.method_5667())
            ?: CommandBlockConfig.shieldWobble).toFloat() // per-player value, or local config
        val domeColor = ClientShieldState.color(player.method_5667()) ?: CommandBlockConfig.shieldColor

        // Interpolated player position, with the centre raised by half the
        // vertical radius.
        val cx = lerp(player.field_6014, player.method_23317(), tickDelta)
        // The centre is raised by half of the vertical radius, so the lower part of the dome sits
        // below the player's feet.
        val cy = lerp(player.field_6036, player.method_23318(), tickDelta) + ry * 0.5
        val cz = lerp(player.field_5969, player.method_23321(), tickDelta)

        matrices.method_22903()
        // The translation is relative to the camera, which keeps vertex coordinates small instead
        // of carrying absolute world coordinates.
        matrices.method_22904(cx - cam.field_1352, cy - cam.field_1351, cz - cam.field_1350)
        val m = matrices.method_23760().method_23761()

        // Vector from the sphere centre back to the camera (sphere space).
        val camLocal = floatArrayOf(
            (cam.field_1352 - cx).toFloat(),
            (cam.field_1351 - cy).toFloat(),
            (cam.field_1350 - cz).toFloat(),
        )

        RenderSystem.setShader { class_757.method_34540() }
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        RenderSystem.disableCull() // see the inside of the bubble too
        RenderSystem.enableDepthTest()
        // Writing depth would hide the far side of the bubble and other translucent geometry drawn
        // behind it.
        RenderSystem.depthMask(false) // translucent: don't write depth

        val tess = class_289.method_1348()
        val buf = tess.method_60827(class_293.class_5596.field_27379, class_290.field_1576)

        // Shaped surface position at polar angle [theta] (0 = top pole,
        // PI = bottom pole) and azimuth [phi].
        fun shapeAt(theta: Double, phi: Double): FloatArray {
            val sinT = sin(theta)
            val cosT = cos(theta)

            // Narrower towards the top, wider towards the bottom.
            val egg = (1.0 - 0.18 * morph * cosT).toFloat()
            // Breathe + travelling surface ripple, scaled by the wobble strength;
            // 0 gives a still surface.
            val breathe = 0.025f * wobbleScale * sin((time * 1.6f).toDouble()).toFloat()
            // The phase depends on theta and phi, so the ripple moves over the surface; breathe
            // scales the whole dome uniformly.
            val ripple = 0.045f * wobbleScale * sin(time * 2.6f + theta * 5.0 + phi * 3.0).toFloat()
            val wob = 1f + breathe + ripple

            return floatArrayOf(
                ((rx * egg) * wob * sinT * cos(phi)).toFloat(),
                ((ry * wob) * cosT).toFloat(),
                ((rz * egg) * wob * sinT * sin(phi)).toFloat(),
            )
        }

        // Emit a vertex: position + Fresnel-driven color (shield tint at grazing
        // angles, faint towards the centre).
        fun vert(p: FloatArray) {
            // The normal is taken from the position as if the shape were a sphere; pl is never
            // zero at the poles because ry is positive.
            val pl = sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2])
            val nx = p[0] / pl
            val ny = p[1] / pl
            val nz = p[2] / pl

            // Direction between this point and the camera.
            val vx0 = p[0] - camLocal[0]
            val vy0 = p[1] - camLocal[1]
            val vz0 = p[2] - camLocal[2]
            val vl = sqrt(vx0 * vx0 + vy0 * vy0 + vz0 * vz0)
            val vx = vx0 / vl
            val vy = vy0 / vl
            val vz = vz0 / vl

            val ndotv = nx * vx + ny * vy + nz * vz
            // abs makes inner and outer faces shade the same way, which matters with culling
            // disabled.
            val fresnel = 1f - kotlin.math.abs(ndotv)  // ~0 facing, ~1 at silhouette
            val f = fresnel * fresnel

            // Squaring f keeps most of the surface near A_CENTER and raises alpha only close to
            // the silhouette.
            val alpha = A_CENTER + (A_RIM - A_CENTER) * f

            // Start from the shield colour and brighten towards white at the rim.
            val br = ((domeColor shr 16) and 0xFF) / 255f
            val bg = ((domeColor shr 8) and 0xFF) / 255f
            val bb = (domeColor and 0xFF) / 255f
            val tintStrength = 0.7f
            // At the rim with f = 1, each channel moves 70% of the way towards white.
            val r = br + f * (1f - br) * tintStrength
            val g = bg + f * (1f - bg) * tintStrength
            val b = bb + f * (1f - bb) * tintStrength

            buf.method_22918(m, p[0], p[1], p[2]).method_22915(r, g, b, alpha)
        }

        // 24 by 48 quads, two triangles each, give 2304 triangles and 6912 vertices per dome every
        // frame.
        for (i in 0 until LAT) {
            val t1 = PI * i / LAT
            val t2 = PI * (i + 1) / LAT
            for (j in 0 until LON) {
                val p1 = 2.0 * PI * j / LON
                val p2 = 2.0 * PI * (j + 1) / LON

                val a = shapeAt(t1, p1)
                val b = shapeAt(t2, p1)
                val c = shapeAt(t2, p2)
                val d = shapeAt(t1, p2)

                // Triangulate the quad (a b c, a c d) with Fresnel-coloured verts.
                vert(a); vert(b); vert(c)
                vert(a); vert(c); vert(d)
            }
        }

        class_286.method_43433(buf.method_60800())

        // Render state is reset afterwards so later rendering does not inherit blending, disabled
        // culling or the disabled depth mask.
        RenderSystem.depthMask(true)
        RenderSystem.enableCull()
        RenderSystem.disableBlend()
        matrices.method_22909()
    }

    private fun lerp(a: Double, b: Double, t: Float): Double = a + (b - a) * t
}
