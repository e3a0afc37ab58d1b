// Stand-in for the staff mod's staff item (opekope2.avm_staff.content.StaffItem): hands use, use on block/entity, attack, usage ticks, stop-using and inventory ticks to the item's StaffHandler.
package opekope2.avm_staff.content;

import dev.architectury.event.EventResult;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import opekope2.avm_staff.api.staff.StaffHandler;
import opekope2.avm_staff.util.StaffUtil;

public class StaffItem extends class_1792 {
    public static final StaffItem STAFF = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("avm_staff", "staff"),
            new StaffItem(new class_1792.class_1793().maxCount(1)));

    public StaffItem(class_1792.class_1793 settings) {
        super(settings);
    }

    private static StaffHandler handlerOf(class_1799 staffStack) {
        return StaffHandler.get(StaffUtil.getItemInStaff(staffStack));
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = hand == class_1268.field_5808 ? user.method_6047() : user.method_6079();
        StaffHandler handler = handlerOf(stack);
        return handler == null ? class_1271.method_22430(stack) : handler.use(stack, world, user, hand);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        StaffHandler handler = handlerOf(context.method_8041());
        return handler == null ? class_1269.field_5811
                : handler.useOnBlock(context.method_8041(), context.method_8045(), context.method_8036(), context.method_8037(),
                context.method_8038(), context.method_20287());
    }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 target, class_1268 hand) {
        StaffHandler handler = handlerOf(stack);
        return handler == null ? class_1269.field_5811 : handler.useOnEntity(stack, user.method_37908(), user, target, hand);
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        StaffHandler handler = handlerOf(stack);
        return handler == null ? 0 : handler.getMaxUseTime(stack, user.method_37908(), user);
    }

    @Override
    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
        StaffHandler handler = handlerOf(stack);
        if (handler != null) {
            handler.usageTick(stack, world, user, remainingUseTicks);
        }
    }

    @Override
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
        StaffHandler handler = handlerOf(stack);
        if (handler != null) {
            handler.onStoppedUsing(stack, world, user, remainingUseTicks);
        }
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        StaffHandler handler = handlerOf(stack);
        if (handler != null) {
            handler.tick(stack, world, entity, slot, selected);
        }
    }

    /** Called by the host when the holder attacks an entity; an interrupting result decides whether the attack goes ahead. */
    public EventResult attackEntity(class_1799 stack, class_1937 world, class_1309 attacker, class_1297 target, class_1268 hand) {
        StaffHandler handler = handlerOf(stack);
        return handler == null ? EventResult.pass() : handler.attackEntity(stack, world, attacker, target, hand);
    }
}
