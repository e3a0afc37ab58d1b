// Stand-in for Minecraft 1.21.1's Enchantment (net.minecraft.class_1887), intermediary names; a registry value with a maximum level.
package net.minecraft;

public final class class_1887 {
    private final int maxLevel;

    public class_1887(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
