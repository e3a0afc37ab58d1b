package draberio.avm_staff.internal.networking.s2c.play

import dev.architectury.networking.NetworkManager
import java.util.UUID
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import net.minecraft.server.MinecraftServer
import draberio.avm_staff.commandblock.ClientBeamState

/**
 * Broadcast which entity a player's beam holds (its network id, or -1 when released) so every
 * client can draw that beam.
 */
class BeamStateS2CPacket(
    val playerUuid: UUID,
    val targetId: Int
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<BeamStateS2CPacket> = ID

    companion object {
        val ID: class_8710.class_9154<BeamStateS2CPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "beam_state"))

        /**
         * UUID, then the id as a varint; -1 still round-trips, as a five-byte varint.
         */
        val CODEC: class_9139<class_9129, BeamStateS2CPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10797(v.playerUuid)
                // Varint, so small ids take one byte and -1 takes five.
                buf.method_10804(v.targetId)
            },
            { buf -> BeamStateS2CPacket(buf.method_10790(), buf.method_10816()) }
        )

        fun register() {
            // Registered on the client side, so only client-held beam state changes here.
            NetworkManager.registerReceiver(NetworkManager.Side.S2C, ID, CODEC) { packet, context ->
                context.queue {
                    // A negative id clears the player's target.
                    ClientBeamState.set(packet.playerUuid, packet.targetId)
                }
            }
        }
    }

    /**
     * Only players online at the moment of the call receive it. A client that joins later gets
     * nothing from this call.
     */
    fun broadcast(server: MinecraftServer) {
        // Every listed player receives it, including the beam's owner.
        NetworkManager.sendToPlayers(server.method_3760().method_14571(), this)
    }
}
