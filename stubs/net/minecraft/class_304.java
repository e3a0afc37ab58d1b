// Stand-in for Minecraft 1.21.1's KeyBinding (net.minecraft.class_304), intermediary names; a bound key with held state and queued presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    public boolean method_1434() { return pressed; }

    public void method_23481(boolean pressed) { this.pressed = pressed; }

    public boolean isMouse() { return type == class_3675.class_307.field_1672; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public String getTranslationKey() { return translationKey; }

    public int getCode() { return code; }

    public String getCategory() { return category; }

    public static class_304 byTranslationKey(String key) {
        for (class_304 binding : ALL) if (binding.translationKey.equals(key)) return binding;
        return null;
    }

    /** The keyboard/mouse handler's part: every binding on that key goes down (queueing one press) or up. */
    public static void setKeyPressed(class_3675.class_307 type, int code, boolean down) {
        if (type == class_3675.class_307.field_1668) class_3675.setKeyDown(code, down);
        // The game presses only one binding per key; here every matching one does.
        for (class_304 binding : ALL) {
            if (binding.type != type || binding.code != code) continue;
            binding.pressed = down;
            if (down) binding.timesPressed++;
        }
    }

    /** unpressAll: what opening a screen does. */
    public static void method_1437() {
        // Unlike the game, queued presses survive.
        for (class_304 binding : ALL) binding.pressed = false;
    }
}
