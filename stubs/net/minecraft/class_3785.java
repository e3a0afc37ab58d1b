// Stand-in for Minecraft 1.21.1's StructurePool (net.minecraft.class_3785), intermediary names; a registry value with nothing the code reads.
package net.minecraft;

public class class_3785 {
}
