// Stand-in for Minecraft 1.21.1's SoundCategory (net.minecraft.class_3419), intermediary names.
package net.minecraft;

/**
 * Only four of the real SoundCategory values exist here.
 */
public enum class_3419 {
    field_15250("master"),
    field_15245("block"),
    field_15254("neutral"),
    field_15248("player");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    /** getName */
    public String method_14840() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
