// Stand-in for Minecraft 1.21.1's PlayerEntityRenderer (net.minecraft.class_1007), intermediary names; records each player drawn and, as its held-item feature, draws the items in the hands.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1007 {
    public record RenderedPlayer(class_742 player) { }

    public final List<RenderedPlayer> rendered = new ArrayList<>();
    private final class_759 heldItemRenderer;

    public class_1007(class_759 heldItemRenderer) {
        this.heldItemRenderer = heldItemRenderer;
    }

    /** render(player, yaw, tickDelta, matrices, vertexConsumers, light): records the player, then draws each hand's item at its arm. */
    public void method_4215(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        // Unlike Minecraft, the body and armour are not drawn here, only the held items.
        rendered.add(new RenderedPlayer(player));
        for (class_1268 hand : class_1268.values()) {
            boolean left = hand == class_1268.field_5810;
            matrices.method_22903();
            matrices.method_22904(left ? 0.3125 : -0.3125, 0.75, -0.125);
            heldItemRenderer.method_3233(player, player.getStackInHand(hand), left ? class_811.field_4323 : class_811.field_4320, left,
                    matrices, vertexConsumers, light);
            matrices.method_22909();
        }
    }
}
