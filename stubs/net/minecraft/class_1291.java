// Stand-in for Minecraft 1.21.1's StatusEffect (net.minecraft.class_1291), intermediary names; an effect kind with its id path.
package net.minecraft;

public class class_1291 {
    /** Identifier path in the "minecraft" namespace, e.g. "slowness". */
    public final String id;

    public class_1291(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
