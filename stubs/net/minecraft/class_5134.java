// Stand-in for Minecraft 1.21.1's EntityAttributes (net.minecraft.class_5134), intermediary names; the attributes the code names plus max health.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5134 {
    /** Every attribute below, in declaration order, for the registry to register by {@code comp_349().id}. */
    public static final List<class_6880<class_1320>> ALL = new ArrayList<>();

    public static final class_6880<class_1320> field_23721 = register("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23723 = register("generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final class_6880<class_1320> field_47758 = register("player.block_interaction_range", 4.5, 0.0, 64.0);
    public static final class_6880<class_1320> field_47759 = register("player.entity_interaction_range", 3.0, 0.0, 64.0);
    public static final class_6880<class_1320> MAX_HEALTH = register("generic.max_health", 20.0, 1.0, 1024.0);

    private static class_6880<class_1320> register(String id, double base, double min, double max) {
        // These are direct entries with no registry key; Minecraft's attributes are registered
        // references.
        class_6880<class_1320> entry = class_6880.method_40223(new class_1320(id, base, min, max));
        ALL.add(entry);
        return entry;
    }
}
