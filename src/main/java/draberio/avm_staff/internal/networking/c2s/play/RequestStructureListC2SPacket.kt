/*
 * Lets a client ask the server for a list of structure identifiers. The request carries no data:
 * its codec writes nothing and always decodes a fresh instance. The receiver builds three groups
 * and sorts each one. The first two come from registries of the sender's world, and the third from
 * a collection reached through that world's method_14183. Each id gets a letter tag. The groups
 * are joined in a fixed order and sent back to that player alone as a StructureListS2CPacket.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_7924
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import draberio.avm_staff.internal.networking.s2c.play.StructureListS2CPacket

class RequestStructureListC2SPacket() : class_8710 {
    companion object {
        val ID = class_8710.class_9154<RequestStructureListC2SPacket>(
            class_2960.method_60655("avm_staff", "request_structure_list")
        )

        val CODEC: class_9139<class_9129, RequestStructureListC2SPacket> =
            class_9139.method_56438<class_9129, RequestStructureListC2SPacket>(
                { _, _ -> },
                { RequestStructureListC2SPacket() }
            )

        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { packet, context ->
                context.queue {
                    // The cast happens inside the queued task. A sender that is not a class_3222
                    // gets no reply at all.
                    val player = context.player as? class_3222 ?: return@queue
                    val world = player.method_51469()

                    // Each entry is prefixed with its source: S structure, J jigsaw, T template
                    val structures = world.method_30349().method_33310(class_7924.field_41246)
                        .map { it.method_10235().map { id -> "S$id" }.sorted() }
                        .orElse(emptyList())

                    // Each group is sorted on its own, so the joined list is ordered by group
                    // first (S, then J, then T), not alphabetically across all entries. A registry
                    // that method_33310 does not find adds an empty list through orElse.
                    val jigsaws = world.method_30349().method_33310(class_7924.field_41249)
                        .map { it.method_10235().map { id -> "J$id" }.sorted() }
                        .orElse(emptyList())

                    // Templates come from a stream rather than a registry. Each one is tagged,
                    // sorted, and then collected with toList.
                    val templates = world.method_14183().method_44226()
                        .map { "T$it" }
                        .sorted()
                        .toList()

                    // Example: structures b and a, jigsaw c and template d give the list Sa, Sb,
                    // Jc, Td, in that order.
                    StructureListS2CPacket(structures + jigsaws + templates).sendTo(player)
                }
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<RequestStructureListC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }
}
