// Stand-in for Minecraft 1.21.1's MinecraftClient (net.minecraft.class_310), intermediary names; the client singleton holding player, world, screen and GUI parts.
package net.minecraft;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.server.MinecraftServer;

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
    public final class_312 field_1729 = new class_312(this);
    public final class_636 field_1761 = new class_636(this);
    /** The integrated server the host started: where each action's packet goes. */
    public MinecraftServer server;
    private int itemUseCooldown;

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

    /**
     * Always true in this stub; the game answers from its integrated server.
     */
    public boolean method_1542() { return singleplayer; }

    /**
     * setScreen: the old screen is told it was removed, held keys are let go, the new one is laid out at the scaled window size
     * (with Fabric's screen events: fresh per-screen events, then AFTER_INIT).
     */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null && old != screen) old.method_25432();
        field_1755 = screen;
        // A null screen just closes here; the game opens the title screen without a world, or the
        // death screen for a dead player.
        if (screen != null) {
            class_304.method_1437();
            ScreenEvents.resetScreenEvents(screen);
            screen.method_25423(this, window.method_4486(), window.method_4502());
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.method_4486(), window.method_4502());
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

    /**
     * updateCrosshairTarget: the block within block reach, or a nearer entity within entity reach, that the player looks at (the
     * game does it every frame: the host calls it between its inputs and ticks, the mouse before a press).
     */
    public void updateCrosshairTarget() {
        field_1692 = null;
        class_746 player = field_1724;
        if (player == null || field_1687 == null) {
            field_1765 = null;
            return;
        }
        class_243 eye = player.method_33571();
        class_243 look = player.method_5720();
        double blockReach = player.method_5996(class_5134.field_47758).getValue();
        class_3965 block = field_1687.method_17742(new class_3959(eye, eye.method_1019(look.method_1021(blockReach)),
                class_3959.class_3960.field_17559, class_3959.class_242.field_1348, player));
        double reach = player.method_5996(class_5134.field_47759).getValue();
        if (block.method_17783() != class_239.class_240.field_1333) reach = Math.min(reach, block.method_17784().method_1022(eye));
        class_243 end = eye.method_1019(look.method_1021(reach));
        class_3966 entity = class_1675.method_18075(player, eye, end, player.method_5829().method_18804(look.method_1021(reach)).method_1014(1.0),
                e -> !e.method_7325(), reach * reach);
        field_1765 = entity != null ? entity : block;
        if (entity != null) field_1692 = entity.method_17782();
    }

    /** doAttack: attack the entity looked at, or break the block looked at. */
    public boolean method_1536() {
        if (field_1724 == null || field_1765 == null) return false;
        if (field_1765 instanceof class_3966 hit) {
            field_1761.method_2918(field_1724, hit.method_17782());
            return true;
        }
        if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332
                && !field_1687.method_8320(hit.method_17777()).method_26215()) {
            return field_1761.method_2910(hit.method_17777(), hit.method_17780());
        }
        return false;
    }

    /** doItemUse: for each hand, the entity looked at (at the point, then as a whole), else the block looked at, else the air, until one accepts. */
    public void method_1583() {
        itemUseCooldown = 4;
        if (field_1724 == null) return;
        for (class_1268 hand : class_1268.values()) {
            class_1799 stack = field_1724.getStackInHand(hand);
            if (field_1765 instanceof class_3966 hit && (field_1761.method_2917(field_1724, hit.method_17782(), hit, hand).method_23665()
                    || field_1761.method_2905(field_1724, hit.method_17782(), hand).method_23665())) return;
            if (field_1765 instanceof class_3965 hit && hit.method_17783() == class_239.class_240.field_1332) {
                class_1269 result = field_1761.method_2896(field_1724, hand, hit);
                if (result.method_23665() || result == class_1269.field_5814) return;
            }
            if (!stack.method_7960() && field_1761.method_2919(field_1724, hand).method_23665()) return;
        }
    }

    /** handleInputEvents: the inventory key opens the inventory; queued attack and use presses; an item in use is let go once the use key is up; a held use key repeats. */
    public void method_1508() {
        if (field_1724 == null) return;
        class_304 attack = field_1690.field_1886;
        class_304 use = field_1690.field_1904;
        while (field_1690.field_1822.method_1436()) method_1507(new class_490(field_1724));
        if (field_1724.isUsingItem()) {
            if (!use.method_1434()) field_1761.method_2897(field_1724);
            while (attack.method_1436()) { }
            while (use.method_1436()) { }
        } else {
            while (attack.method_1436()) method_1536();
            while (use.method_1436()) method_1583();
        }
        // A held attack key does not keep breaking a block here, as it does each tick in the game.
        if (use.method_1434() && itemUseCooldown == 0 && !field_1724.isUsingItem()) method_1583();
    }

    /** One client tick of the parts kept here: input, the player's own tick, the camera following the player's eyes, moving sounds. */
    public void tick() {
        if (itemUseCooldown > 0) itemUseCooldown--;
        if (field_1755 == null) method_1508();
        if (field_1724 != null) {
            field_1724.tick();
            field_1773.method_19418().set(field_1724.method_33571(), field_1724.method_36454(), field_1724.method_36455());
        }
        soundManager.tick();
    }

    /** Draws the open screen into a fresh context and returns it with what was drawn. */
    public class_332 drawScreen(int mouseX, int mouseY) {
        class_332 context = new class_332();
        if (field_1755 != null) {
            field_1755.method_25394(context, mouseX, mouseY, 0f);
            ScreenEvents.afterRender(field_1755).invoker().afterRender(field_1755, context, mouseX, mouseY, 0f);
        }
        return context;
    }
}
