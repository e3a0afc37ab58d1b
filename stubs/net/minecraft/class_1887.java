// Stand-in for Minecraft 1.21.1's Enchantment (net.minecraft.class_1887), intermediary names; a registry value.
package net.minecraft;

public final class class_1887 {
}
