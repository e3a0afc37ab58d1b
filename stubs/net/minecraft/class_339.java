// Stand-in for Minecraft 1.21.1's ClickableWidget (net.minecraft.class_339), intermediary names; a rectangle with a label that takes clicks.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private int x;
    private int y;
    private int width;
    private int height;
    private class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public int method_25368() { return width; }

    public int method_25364() { return height; }

    public void method_46421(int x) { this.x = x; }

    public void method_46419(int y) { this.y = y; }

    public void method_25358(int width) { this.width = width; }

    public void method_53533(int height) { this.height = height; }

    public class_2561 method_25369() { return message; }

    public void method_25355(class_2561 message) { this.message = message; }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        // recordWidget exists only in this stub; the real render also works out the hovered state
        // before calling renderWidget.
        context.recordWidget(this, message == null ? "" : message.getString(), x, y, width, height);
        method_48579(context, mouseX, mouseY, delta);
    }

    /** renderWidget: by default the label, centred. */
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // The real renderWidget is abstract, so each widget draws itself; this stub's default
        // draws just the centred label.
        class_327 font = class_310.method_1551().field_1772;
        context.method_27534(font, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        method_25354(class_310.method_1551().method_1483());
        method_25348(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button != 0 || !field_22763 || !field_22764) return false;
        method_25349(mouseX, mouseY, deltaX, deltaY);
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        method_25357(mouseX, mouseY);
        return true;
    }

    /** onClick */
    public void method_25348(double mouseX, double mouseY) { }

    /** onDrag */
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) { }

    /** onRelease */
    public void method_25357(double mouseX, double mouseY) { }

    /** playDownSound: the UI click a pressed button makes. */
    public void method_25354(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f));
    }

    @Override
    public void method_25365(boolean focused) { this.focused = focused; }

    public boolean method_25370() { return focused; }

    static boolean isActivateKey(int keyCode) {
        return keyCode == 257 || keyCode == 32 || keyCode == 335;
    }
}
