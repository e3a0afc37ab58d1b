// Stand-in for Minecraft 1.21.1's Items (net.minecraft.class_1802), intermediary names; named items, a few more, a block item per block.
package net.minecraft;

public class class_1802 {
    public static final class_1792 AIR = air();
    /**
     * Tools, armour, the bow and the shield get only a stack size of one in this stub; in the game
     * they also carry durability components.
     */
    public static final class_1792 field_8058 = item("diamond_chestplate", new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_8070 = item("ghast_tear", new class_1792.class_1793());
    public static final class_1792 field_8071 = item("golden_carrot", new class_1792.class_1793().food(new class_4174(6, 14.4f, false)));
    public static final class_1792 field_8073 = item("rabbit_foot", new class_1792.class_1793());
    public static final class_1792 field_8077 = blockItem(class_2246.BARRIER, new class_1792.class_1793());
    public static final class_1792 field_8087 = item("tipped_arrow", new class_1792.class_1793());
    public static final class_1792 field_8102 = item("bow", new class_1792.class_1793().maxCount(1));
    /**
     * Milk and water buckets are plain items in this stub, so using them only passes; in the game
     * milk is drunk and water is placed.
     */
    public static final class_1792 field_8103 = item("milk_bucket", new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_8106 = blockItem(class_2246.CHEST, new class_1792.class_1793());
    public static final class_1792 field_8107 = item("arrow", new class_1792.class_1793());
    public static final class_1792 field_8135 = item("magma_cream", new class_1792.class_1793());
    public static final class_1792 field_8153 = item("feather", new class_1792.class_1793());
    public static final class_1792 field_8176 = item("cooked_beef", new class_1792.class_1793().food(new class_4174(8, 12.8f, false)));
    public static final class_1792 field_8179 = item("carrot", new class_1792.class_1793().food(new class_4174(3, 3.6f, false)));
    public static final class_1792 field_8183 = item("blaze_powder", new class_1792.class_1793());
    public static final class_1792 field_8229 = item("bread", new class_1792.class_1793().food(new class_4174(5, 6.0f, false)));
    public static final class_1792 field_8236 = item("spectral_arrow", new class_1792.class_1793());
    public static final class_1792 field_8255 = item("shield", new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_8276 = item("string", new class_1792.class_1793());
    public static final class_1792 field_8279 = item("apple", new class_1792.class_1793().food(new class_4174(4, 2.4f, false)));
    public static final class_1792 field_8287 = item("experience_bottle", new class_1792.class_1793());
    public static final class_1792 field_8291 = blockItem(class_2246.SMOOTH_STONE_SLAB, new class_1792.class_1793());
    /**
     * No status effects are passed for pufferfish or golden apple here, while in the game eating
     * them applies effects.
     */
    public static final class_1792 field_8323 = item("pufferfish", new class_1792.class_1793().food(new class_4174(1, 0.2f, false)));
    public static final class_1792 field_8335 = item("golden_pickaxe", new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_8337 = blockItem(class_2246.STONE_BRICK_WALL, new class_1792.class_1793());
    public static final class_1792 field_8366 = blockItem(class_2246.TRIPWIRE_HOOK, new class_1792.class_1793());
    public static final class_1792 field_8392 = blockItem(class_2246.COBBLESTONE_WALL, new class_1792.class_1793());
    public static final class_1792 field_8398 = blockItem(class_2246.SKELETON_SKULL, new class_1792.class_1793());
    public static final class_1792 field_8407 = item("paper", new class_1792.class_1793());
    public static final class_1792 field_8423 = item("cookie", new class_1792.class_1793().food(new class_4174(2, 0.4f, false)));
    public static final class_1792 field_8448 = item("name_tag", new class_1792.class_1793());
    public static final class_1792 field_8449 = item("ender_eye", new class_1792.class_1793());
    public static final class_1792 field_8463 = item("golden_apple", new class_1792.class_1793().food(new class_4174(4, 9.6f, true)));
    public static final class_1792 field_8479 = item("sugar", new class_1792.class_1793());
    public static final class_1792 field_8481 = blockItem(class_2246.STONE_BRICK_STAIRS, new class_1792.class_1793());
    public static final class_1792 field_8497 = item("melon_slice", new class_1792.class_1793().food(new class_4174(2, 1.2f, false)));
    public static final class_1792 field_8523 = item("iron_chestplate", new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_8567 = item("potato", new class_1792.class_1793().food(new class_4174(1, 0.6f, false)));
    public static final class_1792 field_8597 = item("glistering_melon_slice", new class_1792.class_1793());
    public static final class_1792 field_8598 = item("enchanted_book", new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_8601 = item("glowstone_dust", new class_1792.class_1793());
    public static final class_1792 field_8615 = blockItem(class_2246.STRUCTURE_VOID, new class_1792.class_1793());
    public static final class_1792 field_8626 = blockItem(class_2246.TNT, new class_1792.class_1793());
    public static final class_1792 field_8674 = item("writable_book", new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_8675 = item("iron_nugget", new class_1792.class_1793());
    public static final class_1792 field_8687 = item("emerald", new class_1792.class_1793());
    public static final class_1792 field_8705 = item("water_bucket", new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_8711 = item("fermented_spider_eye", new class_1792.class_1793());
    public static final class_1792 field_8719 = item("lead", new class_1792.class_1793());
    public static final class_1792 field_8777 = item("slime_ball", new class_1792.class_1793());
    public static final class_1792 field_8782 = blockItem(class_2246.ANVIL, new class_1792.class_1793());
    public static final class_1792 field_8802 = item("diamond_sword", new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_8814 = item("fire_charge", new class_1792.class_1793());
    public static final class_1792 field_8828 = blockItem(class_2246.SLIME_BLOCK, new class_1792.class_1793());
    public static final class_1792 field_8845 = item("golden_sword", new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_8866 = blockItem(class_2246.field_10525, new class_1792.class_1793());
    public static final class_1792 field_8884 = item("flint_and_steel", new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_16315 = blockItem(class_2246.BELL, new class_1792.class_1793());
    public static final class_1792 field_16482 = blockItem(class_2246.SCAFFOLDING, new class_1792.class_1793());
    public static final class_1792 field_16539 = blockItem(class_2246.LANTERN, new class_1792.class_1793());
    public static final class_1792 field_17534 = blockItem(class_2246.CAKE, new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_20389 = blockItem(class_2246.SMOOTH_STONE, new class_1792.class_1793());
    public static final class_1792 field_20390 = blockItem(class_2246.BRICKS, new class_1792.class_1793());
    public static final class_1792 field_20391 = blockItem(class_2246.field_10340, new class_1792.class_1793());
    public static final class_1792 field_20395 = blockItem(class_2246.STONE_BRICKS, new class_1792.class_1793());
    public static final class_1792 field_22028 = item("netherite_chestplate", new class_1792.class_1793().maxCount(1));
    public static final class_1792 field_23983 = blockItem(class_2246.CHAIN, new class_1792.class_1793());
    public static final class_1792 field_27051 = blockItem(class_2246.LIGHTNING_ROD, new class_1792.class_1793());
    public static final class_1792 field_27070 = item("spyglass", new class_1792.class_1793().maxCount(1));
    static {
        item("stick", new class_1792.class_1793());
    }
    public static final class_1792 DIAMOND = item("diamond", new class_1792.class_1793());

    static {
        item("iron_ingot", new class_1792.class_1793());
        // A plain item in this stub, so using it only passes; in the game using an ender pearl
        // throws one.
        item("ender_pearl", new class_1792.class_1793().maxCount(16));
        // Every registered block except air that has no item yet gets a plain block item; in the
        // game some blocks, such as fire, have no item, and many block items are special
        // subclasses.
        for (class_2248 block : class_7923.field_41175) {
            if (class_1792.forBlock(block) == AIR && block != class_2246.field_10124) {
                blockItem(block, new class_1792.class_1793());
            }
        }
    }

    private static class_1792 air() {
        // Air is a plain item in this stub that is only bound to the air block, while in the game
        // it is a block item of that block, so instanceof checks for block items differ.
        class_1792 air = item("air", new class_1792.class_1793());
        class_1792.bindBlock(class_2246.field_10124, air);
        return air;
    }

    private static class_1792 item(String path, class_1792.class_1793 settings) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(path), new class_1792(settings));
    }

    private static class_1792 blockItem(class_2248 block, class_1792.class_1793 settings) {
        return class_2378.method_10230(class_7923.field_41178, class_7923.field_41175.method_10221(block),
                new class_1747(block, settings));
    }
}
