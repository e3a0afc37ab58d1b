// Stand-in for Minecraft 1.21.1's BlockSoundGroup (net.minecraft.class_2498), intermediary names; volume, pitch and place sound.
package net.minecraft;

/**
 * Keeps only volume, pitch and the place sound; the game's group also carries break, step, hit and
 * fall sounds, and defines many more groups than these fourteen.
 */
public class class_2498 {
    public static final class_2498 STONE = new class_2498(1.0f, 1.0f, class_3417.BLOCK_STONE_PLACE);
    public static final class_2498 WOOD = new class_2498(1.0f, 1.0f, class_3417.BLOCK_WOOD_PLACE);
    public static final class_2498 GRAVEL = new class_2498(1.0f, 1.0f, class_3417.BLOCK_GRAVEL_PLACE);
    public static final class_2498 GRASS = new class_2498(1.0f, 1.0f, class_3417.BLOCK_GRASS_PLACE);
    public static final class_2498 SAND = new class_2498(1.0f, 1.0f, class_3417.BLOCK_SAND_PLACE);
    public static final class_2498 GLASS = new class_2498(1.0f, 1.0f, class_3417.BLOCK_GLASS_PLACE);
    public static final class_2498 WOOL = new class_2498(1.0f, 1.0f, class_3417.BLOCK_WOOL_PLACE);
    public static final class_2498 METAL = new class_2498(1.0f, 1.5f, class_3417.BLOCK_METAL_PLACE);
    public static final class_2498 ANVIL = new class_2498(0.3f, 1.0f, class_3417.BLOCK_ANVIL_PLACE);
    public static final class_2498 SLIME = new class_2498(1.0f, 1.0f, class_3417.field_14788);
    public static final class_2498 LANTERN = new class_2498(1.0f, 1.0f, class_3417.BLOCK_LANTERN_PLACE);
    public static final class_2498 CHAIN = new class_2498(1.0f, 1.0f, class_3417.BLOCK_CHAIN_PLACE);
    public static final class_2498 SCAFFOLDING = new class_2498(1.0f, 1.0f, class_3417.BLOCK_SCAFFOLDING_PLACE);
    public static final class_2498 INTENTIONALLY_EMPTY = new class_2498(1.0f, 1.0f, class_3417.INTENTIONALLY_EMPTY);

    public final float field_11540;
    public final float field_11539;
    private final class_3414 placeSound;

    public class_2498(float volume, float pitch, class_3414 placeSound) {
        this.field_11540 = volume;
        this.field_11539 = pitch;
        this.placeSound = placeSound;
    }

    public class_3414 method_10598() {
        return placeSound;
    }
}
