// Stand-in for Minecraft 1.21.1's Explosion (net.minecraft.class_1927), intermediary names; one plain explosion in a world.
package net.minecraft;

import standin.Geometry;
import standin.Recorded;

public class class_1927 {
    private final class_1937 world;
    private final class_1297 source;
    private final double x;
    private final double y;
    private final double z;
    private final float power;
    private final boolean destroyBlocks;

    public class_1927(class_1937 world, class_1297 source, double x, double y, double z, float power, boolean destroyBlocks) {
        this.world = world;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
        this.destroyBlocks = destroyBlocks;
    }

    /**
     * Entities within twice the power (unless immune to this explosion) take the game's explosion damage and are pushed away;
     * with destroyBlocks, blocks within the power's radius that can be broken become air.
     */
    public void explode() {
        world.recordSound("minecraft:entity.generic.explode", "block", x, y, z, 4.0F, 1.0F, null);
        Recorded.particles.add(world.side() + "minecraft:explosion_emitter at " + Geometry.fmt(x, y, z));
        class_243 center = new class_243(x, y, z);
        if (destroyBlocks) {
            int r = (int) Math.ceil(power);
            for (int bx = -r; bx <= r; bx++) {
                for (int by = -r; by <= r; by++) {
                    for (int bz = -r; bz <= r; bz++) {
                        class_2338 pos = class_2338.method_49637(x + bx, y + by, z + bz);
                        class_2680 state = world.method_8320(pos);
                        // Blast resistance is ignored and no items drop; in the game, rays
                        // weakened by each block's resistance decide what breaks, so hard blocks
                        // can survive inside the radius.
                        if (!state.method_26215() && state.method_26214(world, pos) >= 0.0F
                                && center.method_1022(class_243.method_24953(pos)) <= power) {
                            world.method_8650(pos, false);
                        }
                    }
                }
            }
        }
        double reach = power * 2.0;
        class_238 area = new class_238(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach);
        class_1297 attacker = source instanceof class_1541 tnt ? tnt.getOwner() : source;
        for (class_1297 entity : world.method_8333(source, area, e -> !e.method_5659(this))) {
            double dist = entity.method_19538().method_1022(center) / reach;
            if (dist > 1.0) {
                continue;
            }
            double impact = 1.0 - dist;
            // The game scales impact by the entity's exposure to the blast first; here every
            // entity counts as fully exposed, so walls give no cover.
            entity.method_5643(world.method_48963().explosion(source, attacker), (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0));
            class_243 push = entity.method_19538().method_1020(center);
            if (push.method_1033() > 1.0E-4) {
                entity.method_18799(entity.method_18798().method_1019(push.method_1029().method_1021(impact)));
                entity.field_6037 = true;
            }
        }
    }
}
