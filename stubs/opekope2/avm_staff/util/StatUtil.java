// Stand-in for the staff mod's StatUtil (opekope2.avm_staff.util.StatUtil): the staff item use statistic; nothing reads it, so no count is kept.
package opekope2.avm_staff.util;

import net.minecraft.class_1792;
import net.minecraft.class_3222;

public final class StatUtil {
    private StatUtil() {
    }

    public static void incrementStaffItemUseStat(class_3222 player, class_1792 item) {
    }
}
