// Stand-in for the staff mod's EnchantmentUtil (opekope2.avm_staff.util.EnchantmentUtil): enchantment levels from the stack's enchantments component.
package opekope2.avm_staff.util;

import java.util.Map;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_9331;

public final class EnchantmentUtil {
    /** Stands in for the game's minecraft:enchantments component: level by enchantment key. */
    public static final class_9331<Map<class_5321<class_1887>, Integer>> ENCHANTMENTS = class_2378.method_10230(class_7923.DATA_COMPONENT_TYPE,
            class_2960.method_60656("enchantments"), class_9331.<Map<class_5321<class_1887>, Integer>>method_57873().method_57880());

    private EnchantmentUtil() {
    }

    /** 0 when the stack does not carry the enchantment; the registry manager is not needed to read the level here. */
    public static int getEnchantmentLevel(class_1799 stack, class_5321<class_1887> enchantment, class_5455 registryManager) {
        Map<class_5321<class_1887>, Integer> levels = stack.method_57825(ENCHANTMENTS, Map.of());
        return levels.getOrDefault(enchantment, 0);
    }
}
