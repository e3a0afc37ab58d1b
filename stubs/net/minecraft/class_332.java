// Stand-in for Minecraft 1.21.1's DrawContext (net.minecraft.class_332), intermediary names; records what a frame drew, in screen coordinates after the matrices.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Vector3f;

public class class_332 {
    public record DrawnText(String text, int x, int y, int color, boolean shadow) { }

    public record DrawnFill(int x1, int y1, int x2, int y2, int color) { }

    public record DrawnItem(class_1799 stack, int x, int y) { }

    public record DrawnTexture(class_2960 texture, int x, int y, int width, int height) { }

    public record DrawnWidget(class_339 widget, String label, int x, int y, int width, int height) { }

    public final List<DrawnText> texts = new ArrayList<>();
    public final List<DrawnFill> fills = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();
    public final List<DrawnTexture> textures = new ArrayList<>();
    public final List<DrawnWidget> widgets = new ArrayList<>();
    private final class_4587 matrices = new class_4587();

    public class_4587 method_51448() { return matrices; }

    private int[] at(float x, float y) {
        Vector3f v = matrices.method_23760().method_23761().transformPosition(x, y, 0f, new Vector3f());
        return new int[] {Math.round(v.x), Math.round(v.y)};
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int[] a = at(Math.min(x1, x2), Math.min(y1, y2));
        int[] b = at(Math.max(x1, x2), Math.max(y1, y2));
        fills.add(new DrawnFill(a[0], a[1], b[0], b[1], color));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) return 0;
        int[] p = at(x, y);
        texts.add(new DrawnText(text, p[0], p[1], color, shadow));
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

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        int[] a = at(x, y);
        int[] b = at(x + width, y + height);
        textures.add(new DrawnTexture(texture, a[0], a[1], b[0] - a[0], b[1] - a[1]));
    }

    /** Called by widgets as they draw, so a host can find a widget by its label where it appears on screen. */
    public void recordWidget(class_339 widget, String label, int x, int y, int width, int height) {
        int[] a = at(x, y);
        int[] b = at(x + width, y + height);
        widgets.add(new DrawnWidget(widget, label, a[0], a[1], b[0] - a[0], b[1] - a[1]));
    }
}
