package draberio.avm_staff.internal.screen

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_332
import net.minecraft.class_437

/**
 * Renders its content scaled down by [uiScale] so a layout of at least
 * [minW]×[minH] fits into the window.
 *
 * Content is laid out in a *virtual* screen of size [vw]×[vh], which is the
 * real [field_22789]×[field_22790] divided by [uiScale]. It therefore exactly
 * fills the real screen. Mouse coordinates delivered to [renderScaled] and the
 * mouse-input callbacks are converted into virtual space so buttons remain
 * clickable.
 */
@Environment(EnvType.CLIENT)
abstract class ScaledScreen(title: class_2561) : class_437(title) {

    /** Virtual screen dimensions after scaling. Valid from [method_25426] onward. */
    protected var vw: Int = 0
        private set
    protected var vh: Int = 0
        private set

    /**
     * Minimum virtual size the layout needs; smaller screens are scaled down
     * to fit it.
     */
    protected open val minW: Int = 440
    protected open val minH: Int = 300

    /**
     * Whether the backdrop filled behind [renderScaled] is opaque instead of
     * translucent.
     */
    protected open val opaqueBackground: Boolean = false

    /** Content scale in `(0,1]`, recomputed on every [method_25426]. */
    protected var uiScale: Double = 1.0
        private set

    /**
     * Pick the downscale factor and virtual-screen size needed to fit
     * [minW]x[minH] into the real screen, preserving aspect ratio.
     */
    private fun recomputeScale() {
        uiScale = minOf(1.0, minOf(field_22789.toDouble() / minW, field_22790.toDouble() / minH))
        // A zero-sized window makes the scale 0, and dividing by it below would give infinite
        // virtual sizes, so it falls back to 1.
        if (uiScale <= 0.0) uiScale = 1.0
        // Virtual size is the real size divided by the scale, so once drawn scaled back up it
        // fills the real screen, truncated to whole pixels.
        vw = (field_22789 / uiScale).toInt()
        vh = (field_22790 / uiScale).toInt()
    }

    override fun method_25426() {
        super.method_25426()
        recomputeScale()
        // Subclasses add their widgets after this, in virtual coordinates.
    }

    /** No default background; [method_25394] fills the backdrop itself. */
    override fun method_25420(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {}

    private fun vx(x: Double) = x / uiScale
    private fun vy(y: Double) = y / uiScale

    /**
     * Draws the widgets through the base [class_437] render. Call this from
     * your override of [renderScaled] to include the GUI contents.
     */
    protected fun renderWidgets(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Calls the base class render, not the override above, which would otherwise recurse back
        // into renderScaled.
        super.method_25394(context, mouseX, mouseY, delta)
    }

    /**
     * These helpers reach the base class input handling with coordinates already converted,
     * because the overrides below are final and redirect here.
     */
    protected fun mouseClickedWidgets(mouseX: Double, mouseY: Double, button: Int): Boolean =
        super.method_25402(mouseX, mouseY, button)

    protected fun mouseReleasedWidgets(mouseX: Double, mouseY: Double, button: Int): Boolean =
        super.method_25406(mouseX, mouseY, button)

    protected fun mouseDraggedWidgets(
        mouseX: Double,
        mouseY: Double,
        button: Int,
        deltaX: Double,
        deltaY: Double
    ): Boolean = super.method_25403(mouseX, mouseY, button, deltaX, deltaY)

    protected fun mouseScrolledWidgets(
        mouseX: Double,
        mouseY: Double,
        horizontalAmount: Double,
        verticalAmount: Double
    ): Boolean = super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)

    /**
     * Final so subclasses cannot skip the backdrop or the scale transform; they draw through
     * renderScaled instead.
     */
    final override fun method_25394(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        context.method_25294(
            0, 0, field_22789, field_22790,
            if (opaqueBackground) 0xFF0E1018.toInt() else 0xB0101018.toInt()
        )

        // Convert the cursor into virtual space so hover tests line up with the scaled draw.
        val vmx = (mouseX / uiScale).toInt()
        val vmy = (mouseY / uiScale).toInt()

        // The push and pop must stay paired; otherwise the scale leaks into whatever draws after
        // this screen.
        val m = context.method_51448()
        m.method_22903()
        m.method_22905(uiScale.toFloat(), uiScale.toFloat(), 1f)
        renderScaled(context, vmx, vmy, delta)
        m.method_22909()
    }

    /**
     * Draw content in virtual space. The default renders the widgets.
     * Override to call [renderWidgets] and then draw on top.
     */
    protected open fun renderScaled(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        renderWidgets(context, mouseX, mouseY, delta)
    }

    // Forward mouse input into scaled space so buttons hit-test correctly.
    final override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean =
        mouseClickedScaled(vx(mouseX), vy(mouseY), button)

    protected open fun mouseClickedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean =
        mouseClickedWidgets(mouseX, mouseY, button)

    final override fun method_25406(mouseX: Double, mouseY: Double, button: Int): Boolean =
        mouseReleasedScaled(vx(mouseX), vy(mouseY), button)

    protected open fun mouseReleasedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean =
        mouseReleasedWidgets(mouseX, mouseY, button)

    final override fun method_25403(
        mouseX: Double,
        mouseY: Double,
        button: Int,
        deltaX: Double,
        deltaY: Double
    ): Boolean = mouseDraggedScaled(vx(mouseX), vy(mouseY), button, deltaX / uiScale, deltaY / uiScale)

    protected open fun mouseDraggedScaled(
        mouseX: Double,
        mouseY: Double,
        button: Int,
        deltaX: Double,
        deltaY: Double
    ): Boolean = mouseDraggedWidgets(mouseX, mouseY, button, deltaX, deltaY)

    final override fun method_25401(
        mouseX: Double,
        mouseY: Double,
        horizontalAmount: Double,
        verticalAmount: Double
    ): Boolean = mouseScrolledScaled(vx(mouseX), vy(mouseY), horizontalAmount, verticalAmount)

    protected open fun mouseScrolledScaled(
        mouseX: Double,
        mouseY: Double,
        horizontalAmount: Double,
        verticalAmount: Double
    ): Boolean = mouseScrolledWidgets(mouseX, mouseY, horizontalAmount, verticalAmount)
}
