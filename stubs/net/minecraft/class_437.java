// Stand-in for Minecraft 1.21.1's Screen (net.minecraft.class_437), intermediary names; keeps its children and focus and routes input to them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its children, its drawables and one focused child; a click goes to the first child that
 * accepts it, which takes focus and, for the left button, gets the drag and release events.
 */
public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focusedChild;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() { return field_22785; }

    /** init(client, width, height): what MinecraftClient.setScreen calls. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        clearChildren();
        method_25426();
    }

    protected void method_25426() { }

    protected void method_41843() {
        clearChildren();
        method_25426();
    }

    private void clearChildren() {
        children.clear();
        drawables.clear();
        method_25395(null);
    }

    public <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    public <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** children */
    public List<? extends class_364> method_25396() { return children; }

    /** setFocused(Element) */
    public void method_25395(class_364 child) {
        if (focusedChild == child) return;
        if (focusedChild != null) focusedChild.method_25365(false);
        focusedChild = child;
        if (child != null) child.method_25365(true);
    }

    protected void method_48265(class_364 child) { method_25395(child); }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : new ArrayList<>(drawables)) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // A flat translucent fill stands in for the game's blurred and textured screen background.
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            if (focusedChild != null) return focusedChild.method_25406(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focusedChild != null && dragging && button == 0
                && focusedChild.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        for (class_364 child : new ArrayList<>(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontal, vertical)) return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        // Unlike the game's screen, Tab and the arrow keys do not move focus here.
        return focusedChild != null && focusedChild.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focusedChild != null && focusedChild.method_25400(chr, modifiers);
    }

    public void method_25419() {
        (field_22787 != null ? field_22787 : class_310.method_1551()).method_1507(null);
    }

    /** removed: called when another screen replaces this one. */
    public void method_25432() { }

    public boolean method_25421() { return true; }

    /** shouldCloseOnEsc */
    public boolean method_25422() { return true; }

    public static boolean method_25441() {
        long window = class_310.method_1551().method_22683().method_4490();
        // Only the Control keys count here, whereas the game checks the Command keys on macOS.
        return class_3675.method_15987(window, 341) || class_3675.method_15987(window, 345);
    }

    public static boolean method_25442() {
        long window = class_310.method_1551().method_22683().method_4490();
        return class_3675.method_15987(window, 340) || class_3675.method_15987(window, 344);
    }
}
