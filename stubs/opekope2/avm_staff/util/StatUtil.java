// Stand-in for the staff mod's StatUtil (opekope2.avm_staff.util.StatUtil): how often each player used each item in a staff.
package opekope2.avm_staff.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_3222;

public final class StatUtil {
    private static final Map<UUID, Map<class_1792, Integer>> USES = new HashMap<>();

    private StatUtil() {
    }

    public static void incrementStaffItemUseStat(class_3222 player, class_1792 item) {
        USES.computeIfAbsent(player.method_5667(), k -> new HashMap<>()).merge(item, 1, Integer::sum);
    }

    /** For the host: the count so far. */
    public static int getStaffItemUseStat(class_1657 player, class_1792 item) {
        return USES.getOrDefault(player.method_5667(), Map.of()).getOrDefault(item, 0);
    }
}
