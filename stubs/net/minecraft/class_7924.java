// Stand-in for Minecraft 1.21.1's RegistryKeys (net.minecraft.class_7924), intermediary names; the keys of the stand-in registries.
package net.minecraft;

/**
 * Only these eleven keys exist here; the game defines many more.
 */
public class class_7924 {
    public static final class_5321<class_2378<class_3195>> field_41246 = key("worldgen/structure");
    public static final class_5321<class_2378<class_3785>> field_41249 = key("worldgen/template_pool");
    public static final class_5321<class_2378<class_3414>> field_41225 = key("sound_event");
    public static final class_5321<class_2378<class_1887>> field_41265 = key("enchantment");
    public static final class_5321<class_2378<class_9331<?>>> field_49659 = key("data_component_type");
    public static final class_5321<class_2378<class_2248>> BLOCK = key("block");
    public static final class_5321<class_2378<class_1792>> ITEM = key("item");
    public static final class_5321<class_2378<class_1299<?>>> ENTITY_TYPE = key("entity_type");
    public static final class_5321<class_2378<class_2396<?>>> PARTICLE_TYPE = key("particle_type");
    public static final class_5321<class_2378<class_1320>> ATTRIBUTE = key("attribute");
    public static final class_5321<class_2378<class_1291>> STATUS_EFFECT = key("mob_effect");

    private static <T> class_5321<class_2378<T>> key(String path) {
        return class_5321.method_29180(class_2960.method_60656(path));
    }
}
