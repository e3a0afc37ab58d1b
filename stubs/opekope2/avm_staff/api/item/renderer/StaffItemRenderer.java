// Stand-in for the staff mod's StaffItemRenderer (opekope2.avm_staff.api.item.renderer.StaffItemRenderer): draws the item inside a staff, kept per item.
package opekope2.avm_staff.api.item.renderer;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_809;
import net.minecraft.class_811;

public abstract class StaffItemRenderer {
    private static final Map<class_1792, StaffItemRenderer> RENDERERS = new LinkedHashMap<>();

    public abstract void renderItemInStaff(class_1799 staffStack, class_809 itemTransform, class_811 mode, class_4587 matrices,
                                           class_4597 vertexConsumers, int light, int overlay);

    public static <T extends StaffItemRenderer> T register(class_1792 key, T value) {
        RENDERERS.put(key, value);
        return value;
    }

    /** For the host: the renderer for the item a staff holds, or null. */
    public static StaffItemRenderer get(class_1792 item) {
        return item == null ? null : RENDERERS.get(item);
    }
}
