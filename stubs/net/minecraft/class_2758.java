// Stand-in for Minecraft 1.21.1's IntProperty (net.minecraft.class_2758), intermediary names; an integer range property.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_2758 extends class_2769<Integer> {
    private final List<Integer> values = new ArrayList<>();

    protected class_2758(String name, int min, int max) {
        super(name);
        // Unlike the game, a min below 0 or a max not above min is accepted.
        for (int i = min; i <= max; i++) values.add(i);
    }

    /** of(name, min, max) */
    public static class_2758 method_11867(String name, int min, int max) {
        return new class_2758(name, min, max);
    }

    @Override
    public Collection<Integer> method_11898() {
        return values;
    }
}
