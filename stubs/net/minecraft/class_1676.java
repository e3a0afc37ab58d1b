// Stand-in for Minecraft 1.21.1's ProjectileEntity (net.minecraft.class_1676), intermediary names; owner, aimed launch, hits along its path.
package net.minecraft;

import java.util.UUID;
import standin.Geometry;

public abstract class class_1676 extends class_1297 {
    private UUID ownerUuid;
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    public class_1297 method_24921() {
        if (owner != null && !owner.method_31481()) {
            return owner;
        }
        if (ownerUuid != null && method_37908() instanceof class_3218 world) {
            owner = world.method_14190(ownerUuid);
            return owner;
        }
        return null;
    }

    public void method_7432(class_1297 owner) {
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.method_5667();
    }

    /** Aims along (x, y, z) at the given speed with the game's small random spread, and faces that way. */
    public void method_7485(double x, double y, double z, float speed, float divergence) {
        // The game draws this spread from the projectile's own random source; this stub uses the
        // world's, so each shot advances the world's random sequence.
        class_5819 random = method_37908().field_9229;
        double spread = 0.0172275 * divergence;
        class_243 v = new class_243(x, y, z).method_1029()
                .method_1031((random.method_43058() - random.method_43058()) * spread, (random.method_43058() - random.method_43058()) * spread,
                        (random.method_43058() - random.method_43058()) * spread)
                .method_1021(speed);
        method_18799(v);
        double horizontal = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        method_36456((float) Math.toDegrees(Math.atan2(v.field_1352, v.field_1350)));
        method_36457((float) Math.toDegrees(Math.atan2(v.field_1351, horizontal)));
        field_5982 = method_36454();
        prevPitch = method_36455();
    }

    /** Living, alive, not spectating, not the owner. */
    protected boolean canHit(class_1297 entity) {
        // Unlike the game, which lets a projectile hit any entity that projectiles can hit,
        // including the owner once the projectile has left it, this stub hits only living entities
        // and never its owner.
        return entity instanceof class_1309 && entity.method_5805() && !entity.method_7325() && entity != method_24921();
    }

    /** Flies one tick: the first block or entity on the path is hit, otherwise the projectile moves on. */
    @Override
    public void tick() {
        age++;
        resetPrev();
        class_243 start = method_19538();
        class_243 velocity = method_18798();
        class_243 end = start.method_1019(velocity);
        class_3965 blockHit = method_37908().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this));
        if (blockHit.method_17783() != class_239.class_240.field_1333) {
            end = blockHit.method_17784();
        }
        class_3966 entityHit = class_1675.method_18077(method_37908(), this, start, end,
                method_5829().method_18804(velocity).method_1014(1.0), this::canHit);
        if (entityHit != null) {
            onEntityHit(entityHit);
        } else if (blockHit.method_17783() != class_239.class_240.field_1333) {
            onBlockHit(blockHit);
        } else {
            method_33574(end);
            double drag = getDrag();
            velocity = velocity.method_1021(drag);
            if (!method_5740()) {
                velocity = velocity.method_1031(0.0, -getGravity(), 0.0);
            }
            method_18799(velocity);
        }
    }

    @Override
    protected double getDrag() {
        return 0.99;
    }

    @Override
    protected double getGravity() {
        return 0.03;
    }

    protected void onEntityHit(class_3966 hit) {
        method_31472();
    }

    protected void onBlockHit(class_3965 hit) {
        method_31472();
    }

    @Override
    public class_2487 method_5647(class_2487 nbt) {
        super.method_5647(nbt);
        if (ownerUuid != null) {
            nbt.method_25927("Owner", ownerUuid);
        }
        return nbt;
    }

    @Override
    public void method_5651(class_2487 nbt) {
        super.method_5651(nbt);
        if (nbt.method_25928("Owner")) {
            ownerUuid = nbt.method_25926("Owner");
            owner = null;
        }
    }

    @Override
    public String describe() {
        class_1297 o = method_24921();
        return super.describe() + " velocity " + Geometry.fmt(method_18798().field_1352, method_18798().field_1351, method_18798().field_1350)
                + (o == null ? "" : " owner " + o.method_5477().getString());
    }
}
