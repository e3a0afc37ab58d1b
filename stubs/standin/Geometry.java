// Stand-in host's helpers for the entity/world stand-ins: facing from a vector, packed block positions, number formatting.
package standin;

import java.util.Locale;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

public final class Geometry {
    private Geometry() {
    }

    /** The direction whose unit offset points most along (x, y, z). */
    public static class_2350 facing(double x, double y, double z) {
        class_2350 best = class_2350.field_11036;
        // For (0, 0, 0) every dot is 0 and the first value, DOWN, wins; the game's
        // Direction.getFacing gives NORTH there.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (class_2350 dir : class_2350.values()) {
            double dot = dir.method_10148() * x + dir.method_10164() * y + dir.method_10165() * z;
            if (dot > bestDot) {
                bestDot = dot;
                best = dir;
            }
        }
        return best;
    }

    public static long pack(int x, int y, int z) {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public static long pack(class_2338 pos) {
        return pack(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    public static class_2338 unpack(long packed) {
        int x = (int) (packed >> 38);
        int y = (int) (packed << 52 >> 52);
        int z = (int) (packed << 26 >> 38);
        return new class_2338(x, y, z);
    }

    public static String fmt(double x, double y, double z) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", x, y, z);
    }
}
