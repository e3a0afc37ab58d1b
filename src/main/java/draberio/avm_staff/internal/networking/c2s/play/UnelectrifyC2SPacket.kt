/*
 * Handles an empty client request to clear the electrified mark from whatever the sender is aiming
 * at. On the game thread, the receiver first checks that the sender is a server player whose
 * main-hand staff holds one specific item. It then looks 50 blocks along the sender's view for an
 * electrified living entity. If it finds one, it clears that entity and stops. Otherwise it casts
 * a block ray and clears the hit position if that position is electrified. Each success plays a
 * sound, spawns particles and shows an action-bar message, and a miss shows a red notice.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1309
import net.minecraft.class_1675
import net.minecraft.class_1802
import net.minecraft.class_238
import net.minecraft.class_2398
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3417
import net.minecraft.class_3419
import net.minecraft.class_3959
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class UnelectrifyC2SPacket : class_8710 {

    override fun method_56479(): class_8710.class_9154<UnelectrifyC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    companion object {
        val ID: class_8710.class_9154<UnelectrifyC2SPacket> =
            class_8710.class_9154(class_2960.method_60655("avm_staff", "unelectrify"))

        /**
         * The encoder writes nothing and the decoder ignores the buffer, so the packet carries no
         * data and its arrival alone is the request.
         */
        val CODEC: class_9139<class_9129, UnelectrifyC2SPacket> =
            class_9139.method_56438(
                { _, _ -> },
                { UnelectrifyC2SPacket() }
            )

        /**
         * Must run on the server before clients send this packet; the handler body goes through
         * context.queue, so world changes happen on the game thread rather than the network
         * thread.
         */
        fun register() {
            NetworkManager.registerReceiver(
                NetworkManager.Side.C2S,
                ID,
                CODEC
            ) { _, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue

                    val staffStack = player.method_6047()
                    // Any other staff contents end the request silently, with no message.
                    if (StaffUtil.getItemInStaff(staffStack) != class_1802.field_8866) return@queue

                    val world = player.method_51469()
                    val reach = 50.0

                    val start = player.method_5836(1.0f)
                    val direction = player.method_5828(1.0f)
                    // The end point is the eye position plus the unit look vector scaled by reach,
                    // e.g. eyes at (0, 64, 0) looking along +x give (50, 64, 0).
                    val end = start.method_1019(direction.method_1021(reach))

                    // An electrified entity along the aim takes precedence over a block
                    val entityHit = class_1675.method_18077(
                        world,
                        player,
                        start,
                        end,
                        class_238(start, end).method_1014(1.5)
                    ) { entity ->
                        entity is class_1309 && entity != player && !entity.method_7325() && entity.method_5805() &&
                            CommandBlockHandler.isEntityElectrified(entity.method_5667())
                    }

                    // The search box spans start to end, grown by 1.5 on each side, and the filter
                    // keeps only living, alive, non-spectator entities other than the sender that
                    // are already electrified, so a non-null result is always something to clear.
                    val closestEntity = entityHit?.method_17782() as? class_1309
                    if (closestEntity != null) {
                        val uuid = closestEntity.method_5667()
                        CommandBlockHandler.removeElectrifiedEntity(uuid, world)

                        val soundPos = closestEntity.method_24515()
                        // Particles centre at mid-height, feet position plus half the height, so
                        // an entity 1.8 tall standing at y 64 gets y 64.9.
                        val entityCenter = closestEntity.method_19538().method_1031(0.0, closestEntity.method_17682() / 2.0, 0.0)

                        world.method_8396(
                            null, soundPos,
                            class_3417.field_15102,
                            class_3419.field_15248, 0.5f, 1.2f
                        )

                        world.method_14199(
                            class_2398.field_11251,
                            entityCenter.field_1352, entityCenter.field_1351, entityCenter.field_1350,
                            15, 0.3, 0.3, 0.3, 0.05
                        )

                        player.method_7353(
                            class_2561.method_43470("§7[§eElectrify§7] Entity un-electrified"),
                            true
                        )
                        // Returning here stops a single request from clearing both an entity and a
                        // block.
                        return@queue
                    }

                    // This is reached only when no electrified entity matched; it reuses the same
                    // start and end, with the sender as the ray's context entity.
                    val blockHit = world.method_17742(
                        class_3959(
                            start,
                            end,
                            class_3959.class_3960.field_17559,
                            class_3959.class_242.field_1348,
                            player
                        )
                    )

                    val targetPos = blockHit.method_17777()

                    if (CommandBlockHandler.isBlockElectrified(targetPos)) {
                        CommandBlockHandler.removeElectrifiedBlock(targetPos)

                        world.method_8396(
                            null, targetPos,
                            class_3417.field_15102,
                            class_3419.field_15245, 0.5f, 1.2f
                        )

                        world.method_14199(
                            class_2398.field_11251,
                            targetPos.method_10263() + 0.5, targetPos.method_10264() + 0.5, targetPos.method_10260() + 0.5,
                            10, 0.3, 0.3, 0.3, 0.02
                        )

                        player.method_7353(
                            class_2561.method_43470("§7[§eElectrify§7] Block un-electrified"),
                            true
                        )
                    } else {
                        player.method_7353(
                            class_2561.method_43470("§7[§eElectrify§7] §cNothing electrified in your aim"),
                            true
                        )
                    }
                }
            }
        }
    }
}
