// Stand-in for Minecraft 1.21.1's RegistryByteBuf (net.minecraft.class_9129), intermediary names; the buffer payloads are written to and read from.
package net.minecraft;

/**
 * Carries no registry manager, unlike Minecraft's RegistryByteBuf.
 */
public class class_9129 extends class_2540 {
}
