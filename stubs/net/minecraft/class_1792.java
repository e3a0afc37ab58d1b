// Stand-in for Minecraft 1.21.1's Item (net.minecraft.class_1792), intermediary names; max count, default components, overridable use hooks.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    private static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();

    private final int maxCount;
    private final Map<class_9331<?>, Object> components;
    private String translationKey;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.components = Map.copyOf(settings.components);
    }

    /** The item a block places (air for blocks without one). */
    static class_1792 forBlock(class_2248 block) {
        class_7923.bootstrap();
        class_1792 item = BLOCK_ITEMS.get(block);
        return item != null ? item : class_1802.AIR;
    }

    static void bindBlock(class_2248 block, class_1792 item) {
        BLOCK_ITEMS.putIfAbsent(block, item);
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public class_1799 method_7854() {
        return new class_1799(this);
    }

    /** getTranslationKey: item.namespace.path from the registry id. */
    public String method_7876() {
        if (translationKey == null) translationKey = class_7923.field_41178.method_10221(this).method_42094("item");
        return translationKey;
    }

    public class_2561 method_7848() {
        return class_2561.method_43471(method_7876());
    }

    /** Stand-in: the stack size limit. */
    public int maxCount() {
        return maxCount;
    }

    /** Stand-in: the components every stack of this item starts with. */
    public Map<class_9331<?>, Object> defaultComponents() {
        return components;
    }

    /** use: food starts being eaten; other items pass. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = hand == class_1268.field_5808 ? user.method_6047() : user.method_6079();
        // Unlike the game, hunger is not checked: a full player starts eating too.
        if (stack.method_57826(class_9334.field_50075)) {
            user.method_6019(hand);
            return class_1271.method_22428(stack);
        }
        return class_1271.method_22430(stack);
    }

    /** useOnBlock */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /** useOnEntity */
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 target, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** getMaxUseTime: 32 ticks for food, else 0 (not usable over time). */
    public int method_7881(class_1799 stack, class_1309 user) {
        // The game takes the food's own eat time; this stub always uses 32.
        return stack.method_57826(class_9334.field_50075) ? 32 : 0;
    }

    /** finishUsing: eating takes one item (creative players keep it). */
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        // Unlike the game, eating here changes no hunger or effects; only the count drops.
        if (stack.method_57826(class_9334.field_50075) && !(user instanceof class_1657 p && p.method_7337())) {
            stack.method_7934(1);
        }
        return stack;
    }

    /** usageTick: hook for items used over time; nothing happens for a plain item. */
    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
    }

    /** onStoppedUsing: hook; nothing happens for a plain item. */
    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
    }

    /** inventoryTick: hook called each tick for stacks in an inventory; nothing happens for a plain item. */
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    /** Settings: stack size and default components. */
    public static class class_1793 {
        int maxCount = 64;
        final Map<class_9331<?>, Object> components = new HashMap<>();

        public class_1793 maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public class_1793 food(class_4174 food) {
            return component(class_9334.field_50075, food);
        }

        public <T> class_1793 component(class_9331<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
