// Stand-in for Minecraft 1.21.1's HeldItemRenderer (net.minecraft.class_759), intermediary names; hands the held items to the item renderer, in first and third person.
package net.minecraft;

import opekope2.avm_staff.api.item.renderer.StaffItemRenderer;
import opekope2.avm_staff.util.StaffUtil;

public class class_759 {
    /** renderItem(tickDelta, matrices, vertexConsumers, player, light): the first-person hands, each pushed to its side of the view. */
    public void method_22976(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers, class_746 player, int light) {
        for (class_1268 hand : class_1268.values()) {
            boolean left = hand == class_1268.field_5810;
            matrices.method_22903();
            // The hand position ignores swing and equip progress, which Minecraft applies, and no
            // arm is drawn.
            matrices.method_22904(left ? -0.56 : 0.56, -0.52, -0.72);
            method_3233(player, player.getStackInHand(hand), left ? class_811.field_4321 : class_811.field_4322, left, matrices,
                    vertexConsumers, light);
            matrices.method_22909();
        }
    }

    /** renderItem(entity, stack, mode, leftHanded, matrices, vertexConsumers, light): one held stack, then the item inside a staff. */
    public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
                            class_4597 vertexConsumers, int light) {
        if (stack.method_7960()) return;
        class_310.method_1551().method_1480().method_23178(stack, mode, light, class_4608.field_21444, matrices, vertexConsumers,
                entity.method_37908(), entity.method_5628() + mode.ordinal());
        StaffItemRenderer inStaff = StaffItemRenderer.get(StaffUtil.getItemInStaff(stack));
        if (inStaff != null) inStaff.renderItemInStaff(stack, class_809.field_4301, mode, matrices, vertexConsumers, light, class_4608.field_21444);
    }
}
