// Stand-in for Minecraft 1.21.1's PersistentProjectileEntity (net.minecraft.class_1665), intermediary names; arrows: damage, sticking, pickup.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    public class_1666 field_7572 = class_1666.field_7592;
    private double damage = 2.0;
    private boolean inGround;
    private class_1799 stack;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world, class_1799 stack) {
        super(type, world);
        this.stack = stack.method_7972();
    }

    /** Launched by the owner: starts at the owner's eyes, picked up by players if the owner is a player. */
    protected class_1665(class_1299<? extends class_1665> type, class_1309 owner, class_1937 world, class_1799 stack) {
        this(type, world, stack);
        method_7432(owner);
        method_33574(owner.method_33571().method_1031(0.0, -0.1, 0.0));
        if (owner instanceof class_1657) {
            field_7572 = class_1666.field_7593;
        }
    }

    public void method_7438(double damage) {
        this.damage = damage;
    }

    @Override
    protected double getGravity() {
        return 0.05;
    }

    @Override
    public void tick() {
        if (!inGround) {
            super.tick();
            return;
        }
        // Unlike the game, which discards an arrow after 1200 ticks in the ground and waits out a
        // short shake before pickup, this stub keeps it forever and allows pickup at once.
        age++;
        resetPrev();
        if (!method_37908().field_9236 && field_7572 != class_1666.field_7592) {
            for (class_1657 player : method_37908().method_8390(class_1657.class, method_5829().method_1014(1.0), p -> true)) {
                if (tryPickup(player)) {
                    method_31472();
                    return;
                }
            }
        }
    }

    private boolean tryPickup(class_1657 player) {
        if (field_7572 == class_1666.field_7594) {
            return player.method_7337();
        }
        return player.method_7337() || player.method_31548().insertStack(stack.method_7972());
    }

    /** Damage is the arrow's speed times its damage, rounded up; the arrow is used up. */
    @Override
    protected void onEntityHit(class_3966 hit) {
        // The game also adds a random bonus for critical arrows and handles piercing, fire and
        // knockback; this stub only rounds speed times damage up.
        float amount = (float) Math.ceil(Math.max(0.0, method_18798().method_1033() * damage));
        class_1297 owner = method_24921();
        hit.method_17782().method_5643(method_37908().method_48963().arrow(this, owner == null ? this : owner), amount);
        method_31472();
    }

    /** The arrow stops where it hit and stays in the ground. */
    @Override
    protected void onBlockHit(class_3965 hit) {
        method_33574(hit.method_17784());
        method_18799(class_243.field_1353);
        inGround = true;
    }

    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        nbt.method_10567("pickup", (byte) field_7572.ordinal());
        nbt.method_10549("damage", damage);
        nbt.method_10556("inGround", inGround);
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        if (nbt.method_10545("pickup")) {
            field_7572 = class_1666.values()[Math.floorMod(nbt.method_10571("pickup"), class_1666.values().length)];
        }
        if (nbt.method_10545("damage")) {
            damage = nbt.method_10574("damage");
        }
        if (nbt.method_10545("inGround")) {
            inGround = nbt.method_10577("inGround");
        }
    }

    public enum class_1666 {
        field_7592,
        field_7593,
        field_7594
    }
}
