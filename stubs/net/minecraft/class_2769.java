// Stand-in for Minecraft 1.21.1's Property (net.minecraft.class_2769), intermediary names; a named block-state property.
package net.minecraft;

import java.util.Collection;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;

    protected class_2769(String name) {
        this.name = name;
    }

    /** getName */
    public String method_11899() {
        return name;
    }

    /** getValues */
    public abstract Collection<T> method_11898();

    @Override
    public String toString() {
        return name;
    }
}
