/*
 * Lets a client ask the server to throw the staff out of the player's main hand. The server acts
 * only when StaffUtil reports one specific item inside the main-hand staff. It then copies the
 * stack, empties the hand and spawns the copy as a dropped item at eye height, moving in the look
 * direction.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1268
import net.minecraft.class_1542
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import opekope2.avm_staff.util.StaffUtil

object EjectStaffC2SPacket : class_8710 {
    val ID = class_8710.class_9154<EjectStaffC2SPacket>(
        class_2960.method_60655("avm_staff", "eject_staff"),
    )

    val CODEC = class_9139.method_56431<class_9129, EjectStaffC2SPacket>(EjectStaffC2SPacket)

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    fun register() {
        NetworkManager.registerReceiver<EjectStaffC2SPacket>(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
            val player = context.player as? class_3222 ?: return@registerReceiver
            context.queue {
                val staff = player.method_6047()
                // The check compares by reference against the item constant; any other contents
                // leave the hand untouched.
                if (StaffUtil.getItemInStaff(staff) !== class_1802.field_8866) return@queue

                val level = player.method_51469()
                // The stack is copied before the hand is cleared, so the spawned entity keeps the
                // whole stack.
                val itemStack = staff.method_7972()
                player.method_6122(class_1268.field_5808, class_1799.field_8037)
                val itemEntity = class_1542(level, player.method_23317(), player.method_23320(), player.method_23321(), itemStack)
                val lookVec = player.method_5720()
                // Horizontal speed is 0.3 times the look vector's x and z, so looking straight
                // along +x gives a velocity of (0.3, 0.35, 0). The upward 0.35 is fixed and does
                // not depend on pitch.
                itemEntity.method_18800(lookVec.field_1352 * 0.3, 0.35, lookVec.field_1350 * 0.3)
                // Sets the default pickup delay, so the item cannot be collected the moment it
                // spawns.
                itemEntity.method_6988()
                level.method_8649(itemEntity)
            }
        }
    }

    override fun method_56479(): class_8710.class_9154<EjectStaffC2SPacket> = ID
}
