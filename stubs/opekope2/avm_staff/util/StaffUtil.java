// Stand-in for the staff mod's StaffUtil (opekope2.avm_staff.util.StaffUtil): the item a staff holds (host component avm_staff:staff_item) and an approximate tip position.
package opekope2.avm_staff.util;

import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9331;
import opekope2.avm_staff.content.StaffItem;

public final class StaffUtil {
    public static final class_9331<class_1799> STAFF_ITEM = class_2378.method_10230(class_7923.DATA_COMPONENT_TYPE,
            class_2960.method_60655("avm_staff", "staff_item"), class_9331.<class_1799>method_57873().method_57880());
    /** How far in front of the eyes, along the look vector, the tip is taken to be. */
    private static final double TIP_DISTANCE = 1.0;

    private StaffUtil() {
    }

    /** The item inside a staff stack; null when the stack is not a staff or holds nothing. */
    public static class_1792 getItemInStaff(class_1799 staffStack) {
        if (!(staffStack.method_7909() instanceof StaffItem)) {
            return null;
        }
        class_1799 inner = staffStack.method_57825(STAFF_ITEM, class_1799.field_8037);
        return inner.method_7960() ? null : inner.method_7909();
    }

    /** For the host: a staff stack holding a copy of the given stack. */
    public static class_1799 makeStaff(class_1799 item) {
        class_1799 staff = new class_1799(StaffItem.STAFF);
        staff.method_57379(STAFF_ITEM, item.method_7972());
        return staff;
    }

    public static class_243 getApproximateStaffTipPosition(class_1309 entity) {
        return entity.method_33571().method_1019(entity.method_5720().method_1021(TIP_DISTANCE));
    }
}
