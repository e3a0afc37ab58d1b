// Stand-in for Minecraft 1.21.1's Blocks (net.minecraft.class_2246), intermediary names; the named blocks plus a few ordinary ones.
package net.minecraft;

/**
 * Registers a small set of blocks in the block registry when the class loads, each built from a
 * hardness and a sound group, and keeps static fields for only some of them.
 */
public class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248.Settings().air());
    public static final class_2248 field_10340 = register("stone", settings(1.5f, class_2498.STONE));
    static {
        register("grass_block", settings(0.6f, class_2498.GRASS));
        register("dirt", settings(0.5f, class_2498.GRAVEL));
        register("cobblestone", settings(2.0f, class_2498.STONE));
        register("oak_planks", settings(2.0f, class_2498.WOOD));
    }
    public static final class_2248 field_9987 = register("bedrock", settings(-1.0f, class_2498.STONE));
    static {
        register("sand", settings(0.5f, class_2498.SAND));
        register("oak_log", settings(2.0f, class_2498.WOOD));
        register("glass", settings(0.3f, class_2498.GLASS));
        register("white_wool", settings(0.8f, class_2498.WOOL));
        register("gold_block", settings(3.0f, class_2498.METAL));
        register("iron_block", settings(5.0f, class_2498.METAL));
    }
    public static final class_2248 BRICKS = register("bricks", settings(2.0f, class_2498.STONE));
    public static final class_2248 TNT = register("tnt", settings(0.0f, class_2498.GRASS));
    public static final class_2248 CHEST = register("chest", settings(2.5f, class_2498.WOOD).blockEntity());
    public static final class_2248 COBBLESTONE_WALL = register("cobblestone_wall", settings(2.0f, class_2498.STONE));
    public static final class_2248 STONE_BRICKS = register("stone_bricks", settings(1.5f, class_2498.STONE));
    /**
     * Stairs, walls, slabs, chests, anvils, bells and skulls are plain blocks here with only a
     * default state and no property-based states, unlike Minecraft, where their states carry
     * properties such as facing or shape.
     */
    public static final class_2248 STONE_BRICK_STAIRS = register("stone_brick_stairs", settings(1.5f, class_2498.STONE));
    public static final class_2248 STONE_BRICK_WALL = register("stone_brick_wall", settings(1.5f, class_2498.STONE));
    public static final class_2248 SMOOTH_STONE = register("smooth_stone", settings(2.0f, class_2498.STONE));
    public static final class_2248 SMOOTH_STONE_SLAB = register("smooth_stone_slab", settings(2.0f, class_2498.STONE));
    static {
        register("glowstone", settings(0.3f, class_2498.GLASS).luminance(15));
        register("torch", settings(0.0f, class_2498.WOOD).luminance(14));
        register("short_grass", settings(0.0f, class_2498.GRASS).replaceable());
    }
    public static final class_2248 TRIPWIRE_HOOK = register("tripwire_hook", settings(0.0f, class_2498.WOOD));
    public static final class_2248 CAKE = register("cake", settings(0.5f, class_2498.WOOL));
    public static final class_2248 SKELETON_SKULL = register("skeleton_skull", settings(1.0f, class_2498.STONE).blockEntity());
    public static final class_2248 ANVIL = register("anvil", settings(5.0f, class_2498.ANVIL));
    public static final class_2248 SLIME_BLOCK = register("slime_block", settings(0.0f, class_2498.SLIME));
    public static final class_2248 BARRIER = register("barrier", settings(-1.0f, class_2498.STONE));
    public static final class_2248 STRUCTURE_VOID = register("structure_void", settings(0.0f, class_2498.STONE).replaceable());
    public static final class_2248 field_10525 = register("command_block", settings(-1.0f, class_2498.METAL).blockEntity());
    public static final class_2248 BELL = register("bell", settings(5.0f, class_2498.ANVIL).blockEntity());
    public static final class_2248 LANTERN = register("lantern", settings(3.5f, class_2498.LANTERN).luminance(15));
    public static final class_2248 SCAFFOLDING = register("scaffolding", settings(0.0f, class_2498.SCAFFOLDING));
    public static final class_2248 CHAIN = register("chain", settings(5.0f, class_2498.CHAIN));
    public static final class_2248 field_31037 = class_2378.method_10230(class_7923.field_41175, class_2960.method_60656("light"),
            new class_6089(settings(-1.0f, class_2498.INTENTIONALLY_EMPTY).replaceable()));
    public static final class_2248 LIGHTNING_ROD = register("lightning_rod", settings(3.0f, class_2498.METAL));

    private static class_2248.Settings settings(float hardness, class_2498 sounds) {
        return new class_2248.Settings().hardness(hardness).sounds(sounds);
    }

    private static class_2248 register(String path, class_2248.Settings settings) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path), new class_2248(settings));
    }
}
