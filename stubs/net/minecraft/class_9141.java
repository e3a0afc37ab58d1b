// Stand-in for Minecraft 1.21.1's PacketDecoder (net.minecraft.class_9141), intermediary names.
package net.minecraft;

@FunctionalInterface
public interface class_9141<I, T> {
    T decode(I buf);
}
