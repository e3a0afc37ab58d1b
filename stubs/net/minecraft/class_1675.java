// Stand-in for Minecraft 1.21.1's ProjectileUtil (net.minecraft.class_1675), intermediary names; entity hits along a segment.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {
    }

    /** The nearest entity (box grown by 0.3) the segment passes through, or null. */
    public static class_3966 method_18077(class_1937 world, class_1297 entity, class_243 min, class_243 max, class_238 box,
            Predicate<class_1297> predicate) {
        double best = Double.MAX_VALUE;
        class_1297 found = null;
        for (class_1297 other : world.method_8333(entity, box, predicate)) {
            class_243 hit = other.method_5829().method_1014(0.3).method_992(min, max).orElse(null);
            if (hit != null) {
                double dist = min.method_1025(hit);
                if (dist < best) {
                    best = dist;
                    found = other;
                }
            }
        }
        return found == null ? null : new class_3966(found, found.method_19538());
    }

    /** The nearest entity the segment hits within maxDistanceSquared (an entity containing the start counts at distance 0), or null. */
    public static class_3966 method_18075(class_1297 entity, class_243 min, class_243 max, class_238 box,
            Predicate<class_1297> predicate, double maxDistanceSquared) {
        double best = maxDistanceSquared;
        class_1297 found = null;
        class_243 foundPos = null;
        for (class_1297 other : entity.method_37908().method_8333(entity, box, predicate)) {
            // Not grown by the target's targeting margin, and no same-vehicle rule, unlike the
            // game's raycast.
            class_238 otherBox = other.method_5829();
            if (otherBox.method_1006(min)) {
                if (best >= 0.0) {
                    best = 0.0;
                    found = other;
                    foundPos = min;
                }
                continue;
            }
            class_243 hit = otherBox.method_992(min, max).orElse(null);
            if (hit != null) {
                double dist = min.method_1025(hit);
                if (dist < best) {
                    best = dist;
                    found = other;
                    foundPos = hit;
                }
            }
        }
        return found == null ? null : new class_3966(found, foundPos);
    }
}
