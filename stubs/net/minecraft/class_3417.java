// Stand-in for Minecraft 1.21.1's SoundEvents (net.minecraft.class_3417), intermediary names; the named sounds plus block place sounds.
package net.minecraft;

/**
 * Only these sounds are registered here, where the real SoundEvents registers every vanilla sound.
 */
public class class_3417 {
    public static final class_3414 field_14550 = register("entity.ender_dragon.flap");
    public static final class_3414 field_14600 = register("entity.arrow.shoot");
    public static final class_6880.class_6883<class_3414> field_14622 = registerReference("block.note_block.pling");
    public static final class_3414 field_14702 = register("entity.firework_rocket.launch");
    public static final class_3414 field_14703 = register("block.beacon.activate");
    public static final class_3414 field_14788 = register("block.slime_block.place");
    public static final class_3414 field_14840 = register("entity.player.attack.strong");
    public static final class_3414 field_14873 = register("entity.snowball.throw");
    public static final class_3414 field_14891 = register("block.beacon.power_select");
    public static final class_3414 field_14940 = register("entity.generic.hurt");
    public static final class_3414 field_14970 = register("entity.blaze.shoot");
    public static final class_6880.class_6883<class_3414> field_15015 = registerReference("ui.button.click");
    public static final class_3414 field_15079 = register("entity.tnt.primed");
    public static final class_3414 field_15081 = register("block.glass.break");
    public static final class_3414 field_15102 = register("block.fire.extinguish");
    public static final class_3414 field_15151 = register("entity.arrow.hit");
    public static final class_3414 field_15197 = register("entity.item.pickup");
    public static final class_3414 field_19199 = register("block.redstone_torch.burnout");
    public static final class_3414 field_19344 = register("block.beacon.deactivate");
    public static final class_3414 BLOCK_STONE_PLACE = register("block.stone.place");
    public static final class_3414 BLOCK_WOOD_PLACE = register("block.wood.place");
    public static final class_3414 BLOCK_GRAVEL_PLACE = register("block.gravel.place");
    public static final class_3414 BLOCK_GRASS_PLACE = register("block.grass.place");
    public static final class_3414 BLOCK_SAND_PLACE = register("block.sand.place");
    public static final class_3414 BLOCK_GLASS_PLACE = register("block.glass.place");
    public static final class_3414 BLOCK_WOOL_PLACE = register("block.wool.place");
    public static final class_3414 BLOCK_METAL_PLACE = register("block.metal.place");
    public static final class_3414 BLOCK_ANVIL_PLACE = register("block.anvil.place");
    public static final class_3414 BLOCK_LANTERN_PLACE = register("block.lantern.place");
    public static final class_3414 BLOCK_CHAIN_PLACE = register("block.chain.place");
    public static final class_3414 BLOCK_SCAFFOLDING_PLACE = register("block.scaffolding.place");
    public static final class_3414 INTENTIONALLY_EMPTY = register("intentionally_empty");

    private static class_3414 register(String path) {
        return registerReference(path).comp_349();
    }

    private static class_6880.class_6883<class_3414> registerReference(String path) {
        class_2960 id = class_2960.method_60656(path);
        return class_2378.method_47985(class_7923.SOUND_EVENT, id, class_3414.method_47908(id));
    }
}
