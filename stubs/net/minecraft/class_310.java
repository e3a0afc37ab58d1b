// Stand-in for Minecraft 1.21.1's MinecraftClient (net.minecraft.class_310), intermediary names; the client singleton holding player, world, screen and GUI parts.
package net.minecraft;

public final class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    public class_239 field_1765;
    public class_1297 field_1692;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_757 field_1773 = new class_757();
    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    private final class_1092 bakedModelManager = new class_1092();
    private final class_918 itemRenderer = new class_918(bakedModelManager);
    private final class_4599 bufferBuilders = new class_4599();
    private boolean singleplayer = true;

    private class_310() {
    }

    public static class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    public class_1041 method_22683() { return window; }

    public class_1144 method_1483() { return soundManager; }

    public class_918 method_1480() { return itemRenderer; }

    public class_1092 method_1554() { return bakedModelManager; }

    public class_4599 method_22940() { return bufferBuilders; }

    public boolean method_1542() { return singleplayer; }

    public void setSingleplayer(boolean singleplayer) { this.singleplayer = singleplayer; }

    /** setScreen: the old screen is told it was removed, held keys are let go, the new one is laid out at the scaled window size. */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null && old != screen) old.method_25432();
        field_1755 = screen;
        if (screen != null) {
            class_304.method_1437();
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** The keyboard's part: a press goes to the open screen if there is one, else to the key bindings; a release always lets the bindings go. */
    public void onKey(int keyCode, boolean down) {
        class_3675.setKeyDown(keyCode, down);
        if (down && field_1755 != null) field_1755.method_25404(keyCode, 0, 0);
        else class_304.setKeyPressed(class_3675.class_307.field_1668, keyCode, down);
    }

    /** A typed character goes to the open screen. */
    public boolean onChar(char chr) {
        return field_1755 != null && field_1755.method_25400(chr, 0);
    }

    /** One client tick of the parts kept here: the camera follows the player's eyes, moving sounds update. */
    public void tick() {
        if (field_1724 != null) {
            field_1773.method_19418().set(field_1724.method_33571(), field_1724.method_36454(), field_1724.method_36455());
        }
        soundManager.tick();
    }

    /** Draws the open screen into a fresh context and returns it with what was drawn. */
    public class_332 drawScreen(int mouseX, int mouseY) {
        class_332 context = new class_332();
        if (field_1755 != null) field_1755.method_25394(context, mouseX, mouseY, 0f);
        return context;
    }
}
