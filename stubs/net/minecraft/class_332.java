// Stand-in for Minecraft 1.21.1's DrawContext (net.minecraft.class_332), intermediary names; records the text, items and widgets a frame drew, in screen coordinates after the matrices, and the textures it drew; fills are not kept (nothing reads them).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class class_332 {
    public record DrawnText(String text, int x, int y) { }

    public record DrawnItem(class_1799 stack, int x, int y) { }

    public record DrawnTexture(class_2960 texture) { }

    public record DrawnWidget(class_339 widget, String label, int x, int y, int width, int height) { }

    public final List<DrawnText> texts = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();
    public final List<DrawnTexture> textures = new ArrayList<>();
    public final List<DrawnWidget> widgets = new ArrayList<>();
    private final class_4587 matrices = new class_4587();

    public class_4587 method_51448() { return matrices; }

    private int[] at(float x, float y) {
        Vector3f v = matrices.method_23760().method_23761().transformPosition(x, y, 0f, new Vector3f());
        return new int[] {Math.round(v.x), Math.round(v.y)};
    }

    /**
     * Fill draws nothing in this stub, unlike the real DrawContext, which fills the rectangle with
     * the colour.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /**
     * Border drawing is likewise empty here, where the real method outlines the rectangle.
     */
    public void method_49601(int x, int y, int width, int height, int color) {
    }

    /**
     * Text is recorded rather than rendered, and the colour is ignored.
     */
    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        int[] p = at(x, y);
        texts.add(new DrawnText(text, p[0], p[1]));
        return x + font.method_1727(text) + (shadow ? 1 : 0);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text == null ? null : text.getString(), x, y, color, shadow);
    }

    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return method_51433(font, text, x, y, color, true);
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_51439(font, text, x, y, color, true);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text == null ? null : text.getString(), centerX, y, color);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        if (stack.method_7960()) return;
        int[] p = at(x, y);
        items.add(new DrawnItem(stack, p[0], p[1]));
    }

    /**
     * Only the texture id is kept; the position, UVs and sizes the real drawTexture draws with are
     * ignored.
     */
    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        textures.add(new DrawnTexture(texture));
    }

    /** Called by widgets as they draw, so a host can find a widget by its label where it appears on screen. */
    public void recordWidget(class_339 widget, String label, int x, int y, int width, int height) {
        int[] a = at(x, y);
        int[] b = at(x + width, y + height);
        widgets.add(new DrawnWidget(widget, label, a[0], a[1], b[0] - a[0], b[1] - a[1]));
    }
}
