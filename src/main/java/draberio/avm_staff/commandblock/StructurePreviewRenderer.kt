/*
 * Draws a translucent client-side preview of a structure in world space. It draws either the exact
 * set of cells from StructurePreviewClient.blocks or, when that array holds fewer than three ints,
 * a single box from the origin spanning sizeX/sizeY/sizeZ. render reads the shared preview state
 * and configured colors, shifts the pose by the camera position, sets blend and depth state, and
 * hands off to renderShape or renderBox, then restores that state and pops the pose. Both paths
 * submit one buffer of filled triangles followed by one buffer of outline lines. renderShape
 * hashes cells into a packed-Long set so it can skip faces between filled neighbours and outline
 * only edges where the surface turns.
 */
package draberio.avm_staff.commandblock

import com.mojang.blaze3d.systems.RenderSystem
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_243
import net.minecraft.class_286
import net.minecraft.class_287
import net.minecraft.class_289
import net.minecraft.class_290
import net.minecraft.class_293
import net.minecraft.class_4587
import net.minecraft.class_757
import org.joml.Matrix4f

@Environment(EnvType.CLIENT)
object StructurePreviewRenderer {

    /**
     * Packs the low 20 bits of each coordinate into one Long (x in bits 0–19, y in 20–39, z in
     * 40–59), leaving the top bits free for the axis tag added in shapeTryEdge. Negative values
     * keep their two's-complement low bits, so -1 becomes 0xFFFFF, and coordinates that differ by
     * a multiple of 2^20 share a key.
     */
    private fun key(x: Int, y: Int, z: Int): Long {
        return (x.toLong() and 0xFFFFF) or
            ((y.toLong() and 0xFFFFF) shl 20) or
            ((z.toLong() and 0xFFFFF) shl 40)
    }

    fun render(matrices: class_4587, cam: class_243, tickDelta: Float) {
        // Returning before the push keeps the matrix push and pop balanced.
        if (!StructurePreviewClient.active) return
        val ox = StructurePreviewClient.originX
        val oy = StructurePreviewClient.originY
        val oz = StructurePreviewClient.originZ

        // Colors are 0xRRGGBB ints split into 0–1 channels; 0xFF8000 gives 1.0, 128/255 ≈ 0.50 and
        // 0.0. Alpha is fixed per path, not read from config.
        val oc = CommandBlockConfig.structurePreviewOutlineColor
        val orr = ((oc shr 16) and 0xFF) / 255.0f
        val og = ((oc shr 8) and 0xFF) / 255.0f
        val ob = (oc and 0xFF) / 255.0f

        val fc = CommandBlockConfig.structurePreviewFillColor
        val fr = ((fc shr 16) and 0xFF) / 255.0f
        val fg = ((fc shr 8) and 0xFF) / 255.0f
        val fb = (fc and 0xFF) / 255.0f

        matrices.method_22903()
        // Translating by the negated camera position lets every vertex below be written in plain
        // world coordinates.
        matrices.method_22904(-cam.field_1352, -cam.field_1351, -cam.field_1350)
        val m = matrices.method_23760().method_23761()

        RenderSystem.setShader(class_757::method_34540)
        RenderSystem.enableBlend()
        RenderSystem.defaultBlendFunc()
        // With culling off each quad shows from both sides whatever its vertex order.
        RenderSystem.disableCull()
        RenderSystem.enableDepthTest()
        // Depth test stays on so nearer world geometry hides the preview, but depth writes are off
        // so the translucent faces do not hide each other.
        RenderSystem.depthMask(false)

        val blocks = StructurePreviewClient.blocks
        // blocks is a flat run of x,y,z triples relative to the origin; fewer than three ints
        // means no full cell, so the bounding box is drawn instead.
        if (blocks.size >= 3) {
            // Exact block mask, relative to the preview origin.
            renderShape(m, blocks, ox, oy, oz, fr, fg, fb, orr, og, ob)
        } else {
            renderBox(
                m,
                ox.toDouble(), oy.toDouble(), oz.toDouble(),
                (ox + StructurePreviewClient.sizeX).toDouble(),
                (oy + StructurePreviewClient.sizeY).toDouble(),
                (oz + StructurePreviewClient.sizeZ).toDouble(),
                fr,
                fg,
                fb,
                orr,
                og,
                ob,
            )
        }

        // Restores blend, cull and depth-write state; the shader and line width set above are left
        // as they are.
        RenderSystem.depthMask(true)
        RenderSystem.enableCull()
        RenderSystem.disableBlend()
        matrices.method_22909()
    }

    /**
     * Fills every exposed cell face, then outlines only edges where the solid surface bends.
     * Neighbour tests use relative coordinates, while vertices are offset by the origin into world
     * space.
     */
    private fun renderShape(
        m: Matrix4f,
        blocks: IntArray,
        ox: Int,
        oy: Int,
        oz: Int,
        fr: Float,
        fg: Float,
        fb: Float,
        orr: Float,
        og: Float,
        ob: Float,
    ) {
        // Capacity is twice the cell count, e.g. 30 ints → 10 cells → 20. Duplicate triples
        // collapse to one key.
        val filled = HashSet<Long>(blocks.size / 3 * 2)
        var i = 0
        // The i + 2 bound drops a trailing one or two ints that do not form a full triple.
        while (i + 2 < blocks.size) {
            filled.add(key(blocks[i], blocks[i + 1], blocks[i + 2]))
            i += 3
        }

        val tess = class_289.method_1348()
        val fa = 0.16f

        // Faces: only where the neighbor cell in that direction is empty.
        val buf = tess.method_60827(class_293.class_5596.field_27379, class_290.field_1576)
        i = 0
        while (i + 2 < blocks.size) {
            val rx = blocks[i]; val ry = blocks[i + 1]; val rz = blocks[i + 2]
            i += 3
            val x = (ox + rx).toDouble(); val y = (oy + ry).toDouble(); val z = (oz + rz).toDouble()
            val x1 = x + 1; val y1 = y + 1; val z1 = z + 1
            // A face is emitted only when the cell on that side is empty, so the shared face
            // between two filled cells is skipped from both sides.
            if (!shapeHas(filled, rx, ry - 1, rz)) shapeQuad(buf, m, fr, fg, fb, fa, x, y, z, x1, y, z, x1, y, z1, x, y, z1)
            if (!shapeHas(filled, rx, ry + 1, rz)) shapeQuad(buf, m, fr, fg, fb, fa, x, y1, z, x1, y1, z, x1, y1, z1, x, y1, z1)
            if (!shapeHas(filled, rx, ry, rz - 1)) shapeQuad(buf, m, fr, fg, fb, fa, x, y, z, x1, y, z, x1, y1, z, x, y1, z)
            if (!shapeHas(filled, rx, ry, rz + 1)) shapeQuad(buf, m, fr, fg, fb, fa, x, y, z1, x1, y, z1, x1, y1, z1, x, y1, z1)
            if (!shapeHas(filled, rx - 1, ry, rz)) shapeQuad(buf, m, fr, fg, fb, fa, x, y, z, x, y, z1, x, y1, z1, x, y1, z)
            if (!shapeHas(filled, rx + 1, ry, rz)) shapeQuad(buf, m, fr, fg, fb, fa, x1, y, z, x1, y, z1, x1, y1, z1, x1, y1, z)
        }
        class_286.method_43433(buf.method_60800())

        // Edges where the mask has a corner-like feature.
        RenderSystem.lineWidth(2.0f)
        val lbuf = tess.method_60827(class_293.class_5596.field_29344, class_290.field_1576)
        // Adjacent cells share up to four copies of each edge; seen makes each edge be tested and
        // drawn once.
        val seen = HashSet<Long>()
        i = 0
        while (i + 2 < blocks.size) {
            val x = blocks[i]; val y = blocks[i + 1]; val z = blocks[i + 2]
            i += 3
            // The twelve edges of a cell, each named by its axis (0 = x, 1 = y, 2 = z) and its
            // lowest corner: four along x, four along y, four along z.
            shapeTryEdge(seen, filled, lbuf, m, ox, oy, oz, orr, og, ob, 0, x, y, z)
            shapeTryEdge(seen, filled, lbuf, m, ox, oy, oz, orr, og, ob, 0, x, y + 1, z)
            shapeTryEdge(seen, filled, lbuf, m, ox, oy, oz, orr, og, ob, 0, x, y, z + 1)
            shapeTryEdge(seen, filled, lbuf, m, ox, oy, oz, orr, og, ob, 0, x, y + 1, z + 1)
            shapeTryEdge(seen, filled, lbuf, m, ox, oy, oz, orr, og, ob, 1, x, y, z)
            shapeTryEdge(seen, filled, lbuf, m, ox, oy, oz, orr, og, ob, 1, x + 1, y, z)
            shapeTryEdge(seen, filled, lbuf, m, ox, oy, oz, orr, og, ob, 1, x, y, z + 1)
            shapeTryEdge(seen, filled, lbuf, m, ox, oy, oz, orr, og, ob, 1, x + 1, y, z + 1)
            shapeTryEdge(seen, filled, lbuf, m, ox, oy, oz, orr, og, ob, 2, x, y, z)
            shapeTryEdge(seen, filled, lbuf, m, ox, oy, oz, orr, og, ob, 2, x + 1, y, z)
            shapeTryEdge(seen, filled, lbuf, m, ox, oy, oz, orr, og, ob, 2, x, y + 1, z)
            shapeTryEdge(seen, filled, lbuf, m, ox, oy, oz, orr, og, ob, 2, x + 1, y + 1, z)
        }
        class_286.method_43433(lbuf.method_60800())
    }

    /**
     * Fallback that draws an axis-aligned box with six fill quads and twelve outline segments
     * between the two given world corners.
     */
    private fun renderBox(
        m: Matrix4f,
        x0: Double, y0: Double, z0: Double, x1: Double, y1: Double, z1: Double,
        fr: Float, fg: Float, fb: Float, orr: Float, og: Float, ob: Float,
    ) {
        // Slightly fainter fill than the per-cell path's 0.16.
        val fa = 0.12f

        val tess = class_289.method_1348()
        val buf = tess.method_60827(class_293.class_5596.field_27379, class_290.field_1576)
        boxQuad(buf, m, fr, fg, fb, fa, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1)
        boxQuad(buf, m, fr, fg, fb, fa, x0, y1, z0, x1, y1, z0, x1, y1, z1, x0, y1, z1)
        boxQuad(buf, m, fr, fg, fb, fa, x0, y0, z0, x1, y0, z0, x1, y1, z0, x0, y1, z0)
        boxQuad(buf, m, fr, fg, fb, fa, x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1)
        boxQuad(buf, m, fr, fg, fb, fa, x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0)
        boxQuad(buf, m, fr, fg, fb, fa, x1, y0, z0, x1, y0, z1, x1, y1, z1, x1, y1, z0)
        class_286.method_43433(buf.method_60800())

        RenderSystem.lineWidth(2.5f)
        val lbuf = tess.method_60827(class_293.class_5596.field_29344, class_290.field_1576)
        // Bottom ring, top ring, then the four vertical pillars.
        boxLine(lbuf, m, orr, og, ob, x0, y0, z0, x1, y0, z0)
        boxLine(lbuf, m, orr, og, ob, x1, y0, z0, x1, y0, z1)
        boxLine(lbuf, m, orr, og, ob, x1, y0, z1, x0, y0, z1)
        boxLine(lbuf, m, orr, og, ob, x0, y0, z1, x0, y0, z0)
        boxLine(lbuf, m, orr, og, ob, x0, y1, z0, x1, y1, z0)
        boxLine(lbuf, m, orr, og, ob, x1, y1, z0, x1, y1, z1)
        boxLine(lbuf, m, orr, og, ob, x1, y1, z1, x0, y1, z1)
        boxLine(lbuf, m, orr, og, ob, x0, y1, z1, x0, y1, z0)
        boxLine(lbuf, m, orr, og, ob, x0, y0, z0, x0, y1, z0)
        boxLine(lbuf, m, orr, og, ob, x1, y0, z0, x1, y1, z0)
        boxLine(lbuf, m, orr, og, ob, x1, y0, z1, x1, y1, z1)
        boxLine(lbuf, m, orr, og, ob, x0, y0, z1, x0, y1, z1)
        class_286.method_43433(lbuf.method_60800())
    }

    private fun shapeHas(filled: HashSet<Long>, x: Int, y: Int, z: Int): Boolean =
        filled.contains(key(x, y, z))

    /**
     * Writes quad a-b-c-d as the two triangles a-b-c and a-c-d, six vertices in total, each
     * transformed by m and given the fill color.
     */
    private fun shapeQuad(
        buf: class_287,
        m: Matrix4f,
        fr: Float, fg: Float, fb: Float, fa: Float,
        ax: Double, ay: Double, az: Double,
        bx: Double, by: Double, bz: Double,
        cx: Double, cy: Double, cz: Double,
        dx: Double, dy: Double, dz: Double,
    ) {
        buf.method_22918(m, ax.toFloat(), ay.toFloat(), az.toFloat()).method_22915(fr, fg, fb, fa)
        buf.method_22918(m, bx.toFloat(), by.toFloat(), bz.toFloat()).method_22915(fr, fg, fb, fa)
        buf.method_22918(m, cx.toFloat(), cy.toFloat(), cz.toFloat()).method_22915(fr, fg, fb, fa)
        buf.method_22918(m, ax.toFloat(), ay.toFloat(), az.toFloat()).method_22915(fr, fg, fb, fa)
        buf.method_22918(m, cx.toFloat(), cy.toFloat(), cz.toFloat()).method_22915(fr, fg, fb, fa)
        buf.method_22918(m, dx.toFloat(), dy.toFloat(), dz.toFloat()).method_22915(fr, fg, fb, fa)
    }

    /**
     * Endpoints are cell-corner coordinates relative to the origin; adding the origin puts them in
     * world space.
     */
    private fun shapeEdge(
        lbuf: class_287,
        m: Matrix4f,
        ox: Int, oy: Int, oz: Int,
        orr: Float, og: Float, ob: Float,
        ax: Int, ay: Int, az: Int,
        bx: Int, by: Int, bz: Int,
    ) {
        lbuf.method_22918(m, (ox + ax).toFloat(), (oy + ay).toFloat(), (oz + az).toFloat()).method_22915(orr, og, ob, 0.95f)
        lbuf.method_22918(m, (ox + bx).toFloat(), (oy + by).toFloat(), (oz + bz).toFloat()).method_22915(orr, og, ob, 0.95f)
    }

    /**
     * Takes the four cells around an edge ordered so that a and d, and likewise b and c, are
     * diagonal. One filled cell is an outer corner and three filled cells an inner corner. Two
     * diagonal cells touch only along this edge. Two side-by-side cells form a flat wall with no
     * visible edge, and zero or four cells mean empty space or solid interior.
     */
    private fun shapeFeature(a: Boolean, b: Boolean, c: Boolean, d: Boolean): Boolean {
        val count = (if (a) 1 else 0) + (if (b) 1 else 0) + (if (c) 1 else 0) + (if (d) 1 else 0)
        return when (count) {
            1, 3 -> true
            // With cells (0,0,0) and (0,0,1), the x-edge at (0,0,1) sees c and d filled: count 2,
            // not diagonal, so the seam in their shared bottom face is not outlined.
            2 -> (a && d) || (b && c)
            else -> false
        }
    }

    private fun shapeTryEdge(
        seen: HashSet<Long>,
        filled: HashSet<Long>,
        lbuf: class_287,
        m: Matrix4f,
        ox: Int, oy: Int, oz: Int,
        orr: Float, og: Float, ob: Float,
        axis: Int,
        cx: Int, cy: Int, cz: Int,
    ) {
        // The axis sits at bit 61 and up, above the 60 bits used by key, so edges of different
        // axes at one corner get distinct ids.
        val ek = (axis.toLong() shl 61) or key(cx, cy, cz)
        if (!seen.add(ek)) return

        // Each axis samples the four cells around the edge in the plane perpendicular to it,
        // keeping a/d and b/c diagonal. For a lone cell at (0,0,0), the x-edge at (0,0,0) has only
        // d filled, so count 1 and it is drawn.
        val draw = when (axis) {
            0 -> shapeFeature(
                shapeHas(filled, cx, cy - 1, cz - 1),
                shapeHas(filled, cx, cy - 1, cz),
                shapeHas(filled, cx, cy, cz - 1),
                shapeHas(filled, cx, cy, cz),
            )
            1 -> shapeFeature(
                shapeHas(filled, cx - 1, cy, cz - 1),
                shapeHas(filled, cx - 1, cy, cz),
                shapeHas(filled, cx, cy, cz - 1),
                shapeHas(filled, cx, cy, cz),
            )
            else -> shapeFeature(
                shapeHas(filled, cx - 1, cy - 1, cz),
                shapeHas(filled, cx - 1, cy, cz),
                shapeHas(filled, cx, cy - 1, cz),
                shapeHas(filled, cx, cy, cz),
            )
        }
        if (!draw) return

        // The segment runs from the corner one unit along the edge's axis.
        when (axis) {
            0 -> shapeEdge(lbuf, m, ox, oy, oz, orr, og, ob, cx, cy, cz, cx + 1, cy, cz)
            1 -> shapeEdge(lbuf, m, ox, oy, oz, orr, og, ob, cx, cy, cz, cx, cy + 1, cz)
            else -> shapeEdge(lbuf, m, ox, oy, oz, orr, og, ob, cx, cy, cz, cx, cy, cz + 1)
        }
    }

    /**
     * Same two-triangle layout as shapeQuad, taking world coordinates directly.
     */
    private fun boxQuad(
        buf: class_287,
        m: Matrix4f,
        fr: Float, fg: Float, fb: Float, fa: Float,
        ax: Double, ay: Double, az: Double,
        bx: Double, by: Double, bz: Double,
        cx: Double, cy: Double, cz: Double,
        dx: Double, dy: Double, dz: Double,
    ) {
        buf.method_22918(m, ax.toFloat(), ay.toFloat(), az.toFloat()).method_22915(fr, fg, fb, fa)
        buf.method_22918(m, bx.toFloat(), by.toFloat(), bz.toFloat()).method_22915(fr, fg, fb, fa)
        buf.method_22918(m, cx.toFloat(), cy.toFloat(), cz.toFloat()).method_22915(fr, fg, fb, fa)
        buf.method_22918(m, ax.toFloat(), ay.toFloat(), az.toFloat()).method_22915(fr, fg, fb, fa)
        buf.method_22918(m, cx.toFloat(), cy.toFloat(), cz.toFloat()).method_22915(fr, fg, fb, fa)
        buf.method_22918(m, dx.toFloat(), dy.toFloat(), dz.toFloat()).method_22915(fr, fg, fb, fa)
    }

    /**
     * Emits one segment as two line vertices in world coordinates with the outline color at alpha
     * 0.95.
     */
    private fun boxLine(
        lbuf: class_287,
        m: Matrix4f,
        orr: Float, og: Float, ob: Float,
        ax: Double, ay: Double, az: Double,
        bx: Double, by: Double, bz: Double,
    ) {
        lbuf.method_22918(m, ax.toFloat(), ay.toFloat(), az.toFloat()).method_22915(orr, og, ob, 0.95f)
        lbuf.method_22918(m, bx.toFloat(), by.toFloat(), bz.toFloat()).method_22915(orr, og, ob, 0.95f)
    }
}
