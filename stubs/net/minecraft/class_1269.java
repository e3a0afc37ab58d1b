// Stand-in for Minecraft 1.21.1's ActionResult (net.minecraft.class_1269), intermediary names.
package net.minecraft;

/**
 * Minecraft also has CONSUME_PARTIAL, which counts as accepted; this stub lacks it.
 */
public enum class_1269 {
    field_5812("SUCCESS"),
    field_21466("CONSUME"),
    field_5811("PASS"),
    field_5814("FAIL");

    private final String name;

    class_1269(String name) {
        this.name = name;
    }

    /** isAccepted: SUCCESS or CONSUME. */
    public boolean method_23665() {
        return this == field_5812 || this == field_21466;
    }

    @Override
    public String toString() {
        return name;
    }
}
