// Stand-in for Minecraft 1.21.1's StatusEffects (net.minecraft.class_1294), intermediary names; the effects the code names plus a few.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1294 {
    /** Every effect below, in declaration order, for the registry to register by {@code comp_349().id}. */
    public static final List<class_6880<class_1291>> ALL = new ArrayList<>();

    public static final class_6880<class_1291> field_5909 = register("slowness");
    public static final class_6880<class_1291> field_5901 = register("mining_fatigue");
    public static final class_6880<class_1291> SPEED = register("speed");
    public static final class_6880<class_1291> REGENERATION = register("regeneration");

    static {
        // Glowing and levitation, then the effects the mod's command catalogue names by id.
        for (String id : new String[] {"glowing", "levitation", "haste", "strength", "jump_boost", "resistance", "fire_resistance", "water_breathing",
                "invisibility", "night_vision", "absorption", "saturation", "health_boost", "slow_falling", "luck"}) {
            register(id);
        }
    }

    private static class_6880<class_1291> register(String id) {
        // Effects here carry only an id; Minecraft's StatusEffect also has a category and a
        // colour.
        class_6880<class_1291> entry = class_6880.method_40223(new class_1291(id));
        ALL.add(entry);
        return entry;
    }
}
