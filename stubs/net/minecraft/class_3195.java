// Stand-in for Minecraft 1.21.1's Structure (net.minecraft.class_3195), intermediary names; a registry value with nothing the code reads.
package net.minecraft;

/**
 * Empty, unlike vanilla's abstract Structure.
 */
public class class_3195 {
}
