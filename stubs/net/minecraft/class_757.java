// Stand-in for Minecraft 1.21.1's GameRenderer (net.minecraft.class_757), intermediary names; owns the camera, names the shaders, draws the players and the first-person hands.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

public class class_757 {
    private static final class_5944 POSITION_COLOR = new class_5944("position_color");
    private static final class_5944 POSITION_TEX_COLOR = new class_5944("position_tex_color");
    private static final int FULL_LIGHT = class_765.method_23687(15, 15);
    private final class_4184 camera = new class_4184();
    public final class_759 heldItemRenderer = new class_759();
    public final class_1007 playerRenderer = new class_1007(heldItemRenderer);

    public class_4184 method_19418() { return camera; }

    public static class_5944 method_34540() { return POSITION_COLOR; }

    public static class_5944 method_34543() { return POSITION_TEX_COLOR; }

    /** The entity render dispatcher's part: an entity drawn at (x, y, z) from the matrices' origin; only players have a renderer here. */
    public void renderEntity(class_1297 entity, double x, double y, double z, float tickDelta, class_4587 matrices,
                             class_4597 vertexConsumers, int light) {
        if (!(entity instanceof class_742 player)) return;
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        playerRenderer.method_4215(player, player.method_36454(), tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }

    /** The world's players but the camera's own (first person), camera-relative, then the first-person hands. */
    /** The particles the last world frame drew. */
    public final java.util.List<class_703> drawnParticles = new java.util.ArrayList<>();

    public void renderWorld(float tickDelta) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) return;
        class_4597.class_4598 vertexConsumers = client.method_22940().method_23000();
        class_4587 matrices = new class_4587();
        class_243 eye = camera.method_19326();
        for (class_742 player : client.field_1687.method_18456()) {
            if (player == client.field_1724) continue;
            class_243 pos = player.method_30950(tickDelta);
            // Every player is drawn at full brightness; Minecraft's renderer passes the light
            // level at the entity's position.
            renderEntity(player, pos.field_1352 - eye.field_1352, pos.field_1351 - eye.field_1351, pos.field_1350 - eye.field_1350,
                    tickDelta, matrices, vertexConsumers, FULL_LIGHT);
        }
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext() {
            public class_4587 matrixStack() { return matrices; }
            public class_4184 camera() { return camera; }
            public class_9779 tickCounter() { return ignoreFreeze -> tickDelta; }
        });
        drawnParticles.clear();
        drawnParticles.addAll(client.field_1687.particles);
        heldItemRenderer.method_22976(tickDelta, matrices, vertexConsumers, client.field_1724, FULL_LIGHT);
        vertexConsumers.method_22993();
    }
}
