// Stand-in for Minecraft 1.21.1's SliderWidget (net.minecraft.class_357), intermediary names; a 0..1 value set by clicking, dragging or arrow keys.
package net.minecraft;

/**
 * Holds a value from 0 to 1, set from the cursor's x or from the arrow keys and always clamped
 * before it is applied.
 */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    private void setSliderValue(double value) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != field_22753) method_25344();
        method_25346();
    }

    private void setFromMouse(double mouseX) {
        setSliderValue((mouseX - (method_46426() + 4)) / (method_25368() - 8));
    }

    @Override
    public void method_25348(double mouseX, double mouseY) { setFromMouse(mouseX); }

    @Override
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) { setFromMouse(mouseX); }

    @Override
    public void method_25354(class_1144 soundManager) { }

    @Override
    public void method_25357(double mouseX, double mouseY) { super.method_25354(class_310.method_1551().method_1483()); }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Here the arrow keys move the value at once; the game's slider first needs Enter or Space
        // to put it into key-adjust mode.
        if (keyCode != 262 && keyCode != 263) return false;
        setSliderValue(field_22753 + (keyCode == 263 ? -1.0 : 1.0) / (method_25368() - 8));
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        context.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF303030);
        int knob = x + (int) (field_22753 * (method_25368() - 8));
        context.method_25294(knob, y, knob + 8, y + method_25364(), 0xFFC0C0C0);
        super.method_48579(context, mouseX, mouseY, delta);
    }
}
