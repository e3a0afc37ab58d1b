// Stand-in for Minecraft 1.21.1's ParticleTypes (net.minecraft.class_2398), intermediary names; the named particles plus dust.
package net.minecraft;

/**
 * Holds only ten particle types, registered under minecraft ids at class load; the game's class
 * defines many more.
 */
public class class_2398 {
    public static final class_2400 field_11205 = register("crit", new class_2400());
    public static final class_2400 field_11207 = register("end_rod", new class_2400());
    public static final class_2400 field_11215 = register("enchant", new class_2400());
    public static final class_2400 field_11236 = register("explosion", new class_2400());
    public static final class_2400 field_11240 = register("flame", new class_2400());
    public static final class_2400 field_11246 = register("item_slime", new class_2400());
    public static final class_2400 field_11248 = register("firework", new class_2400());
    public static final class_2400 field_11251 = register("smoke", new class_2400());
    public static final class_2400 field_29644 = register("electric_spark", new class_2400());
    public static final class_2396<class_2390> DUST = register("dust", new class_2396<class_2390>() { });

    private static <T extends class_2396<?>> T register(String path, T type) {
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60656(path), type);
    }
}
