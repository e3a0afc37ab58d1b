// Stand-in for Minecraft 1.21.1's PacketCodecs (net.minecraft.class_9135), intermediary names.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public interface class_9135 {
    class_9139<ByteBuf, Integer> field_49675 = class_9139.method_56438((value, buf) -> buf.writeInt(value), ByteBuf::readInt);
}
