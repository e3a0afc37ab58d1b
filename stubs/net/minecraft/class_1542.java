// Stand-in for Minecraft 1.21.1's ItemEntity (net.minecraft.class_1542), intermediary names; a dropped stack that players pick up.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 stack;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
        this.stack = class_1799.field_8037;
    }

    /** Dropped at the position with the game's small random push. */
    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.ITEM, world);
        this.stack = stack;
        method_5808(x, y, z, 0.0F, 0.0F);
        class_5819 random = world.field_9229;
        method_18800(random.method_43058() * 0.2 - 0.1, 0.2, random.method_43058() * 0.2 - 0.1);
    }

    public void method_6988() {
        pickupDelay = 10;
    }

    @Override
    public class_2561 method_5477() {
        return getCustomName() != null ? getCustomName() : stack.method_7909().method_7848();
    }

    /** After the pickup delay, a touching player (within a block) takes what fits; the entity goes once the stack is empty. */
    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        // Never despawns by age; the game removes items after 6000 ticks.
        if (method_37908().field_9236 || pickupDelay > 0 || stack.method_7960()) {
            return;
        }
        for (class_1657 player : method_37908().method_8390(class_1657.class, method_5829().method_1014(1.0), p -> p.method_5805() && !p.method_7325())) {
            player.method_31548().insertStack(stack);
            if (stack.method_7960()) {
                method_31472();
                return;
            }
        }
    }

    /** Adds the stack as its item id and count, and the pickup delay. */
    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        if (!stack.method_7960()) {
            class_2487 item = new class_2487();
            item.method_10582("id", String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())));
            item.method_10569("count", stack.method_7947());
            nbt.method_10566("Item", item);
        }
        nbt.method_10569("PickupDelay", pickupDelay);
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        if (nbt.method_10545("Item")) {
            class_2487 item = nbt.method_10562("Item");
            class_2960 id = class_2960.method_12829(item.method_10558("id"));
            class_1792 kind = id == null ? null : class_7923.field_41178.method_17966(id).orElse(null);
            // An unknown id leaves the entity with an empty stack; the game discards such an
            // entity.
            stack = kind == null ? class_1799.field_8037 : new class_1799(kind, item.method_10550("count"));
        }
        if (nbt.method_10545("PickupDelay")) {
            pickupDelay = nbt.method_10550("PickupDelay");
        }
    }

    @Override
    public String describe() {
        return super.describe() + " count " + stack.method_7947();
    }
}
