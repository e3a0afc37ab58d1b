/*
 * Drives client-side flight on the command staff: toggleMount starts or ends a ride, and
 * applyRideMovement, called repeatedly while mounted (rideTick counts its calls), replaces the
 * local player's velocity based on the pressed keys. Both keep the server in step through
 * SetRidingStaffC2SPacket, which sends the mode ordinal on mount and on each later mode change,
 * and false on dismount. A ride ends on a keypress, when the held staff's inner item is no longer
 * class_1802.field_8866, or on touching ground after more than five ride ticks, which also sends
 * EjectStaffC2SPacket.
 */
package draberio.avm_staff.internal.event_handler

import kotlin.math.sin
import net.minecraft.class_1802
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_3417
import net.minecraft.class_746
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.internal.networking.c2s.play.EjectStaffC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SetRidingStaffC2SPacket

/**
 * Client-side staff ride flight.
 */
object RideHandler {
    /**
     * Set to true only by toggleMount and to false only by dismount. RideStaffRenderHandler reads
     * it to decide what to hide.
     */
    var mounted: Boolean = false
        private set

    /** The current riding mode: HOVER (idle), ASCEND (Space), or FORWARD (Space+W). */
    var mode: RideMode = RideMode.HOVER
        private set

    private const val LAUNCH_BOOST = 0.42
    private const val ASCEND_SPEED = 0.45
    private const val FORWARD_SPEED = 0.95
    private const val HOVER_BOB = 0.018

    /**
     * Reset to 0 on mount and incremented once per applyRideMovement call. It drives the hover
     * sine wave and the grace period before touching ground counts as a crash.
     */
    private var bobTick = 0

    /** Ticks since mount. */
    val rideTick: Int get() = bobTick

    /** First-person staff blend: moves toward 1 while flying forward, toward 0 otherwise. */
    var staffBlend: Float = 0f
        private set

    private var flySound: RideFlySound? = null

    private fun startFlySound() {
        if (flySound?.method_4793() == false) return
        val sound = RideFlySound()
        flySound = sound
        class_310.method_1551().method_1483().method_4873(sound)
    }

    fun toggleMount(player: class_746) {
        if (mounted) {
            dismount(player, "§7[§dStaff Ride§7] §cDismounted")
        } else {
            val staff = player.method_6047()
            // Uses the same main-hand inner-item test as StaffInteractionGuard, so only the
            // command staff can be ridden.
            if (StaffUtil.getItemInStaff(staff) != class_1802.field_8866) {
                player.method_7353(
                    class_2561.method_43470("§7[§dStaff Ride§7] §cHold the command staff to ride it"), true
                )
                return
            }
            if (player.method_24828()) {
                player.method_7353(
                    class_2561.method_43470("§7[§dStaff Ride§7] §eJump first, then press to take off!"), true
                )
                return
            }
            mounted = true
            mode = RideMode.HOVER
            bobTick = 0
            player.field_6017 = 0f
            // Start rider already rising
            player.method_18799(player.method_18798().method_1031(0.0, LAUNCH_BOOST, 0.0))
            player.field_6007 = true
            player.method_5783(class_3417.field_14550, 0.6f, 1.3f)
            // Recording the ordinal before sending means the first movement tick, still in HOVER,
            // does not send the same state again.
            lastSentMode = mode.ordinal
            SetRidingStaffC2SPacket(true, mode.ordinal).sendToServer()
            player.method_7353(
                class_2561.method_43470("§7[§dStaff Ride§7] §aMounted — §fSpace§a to rise, §fSpace+W§a to fly forward"), true
            )
        }
    }

    private fun dismount(player: class_746, message: String) {
        mounted = false
        mode = RideMode.HOVER
        player.field_6017 = 0f
        player.method_7353(class_2561.method_43470(message), true)
        SetRidingStaffC2SPacket(false, 0).sendToServer()
    }

    fun applyRideMovement(player: class_746) {
        if (!mounted) return

        val staff = player.method_6047()
        if (StaffUtil.getItemInStaff(staff) != class_1802.field_8866) {
            dismount(player, "§7[§dStaff Ride§7] §cDismounted")
            return
        }

        // Touching ground counts as a crash only after more than five ride ticks, which gives the
        // launch time to lift off. A crash keeps horizontal velocity, sets vertical velocity to
        // 0.25, asks the server to eject the staff, then dismounts.
        if (player.method_24828() && bobTick > 5) {
            player.method_18799(class_243(player.method_18798().field_1352, 0.25, player.method_18798().field_1350))
            player.field_6007 = true
            EjectStaffC2SPacket.sendToServer()
            dismount(player, "§7[§dStaff§7] §cCrashed!")
            return
        }

        val opts = class_310.method_1551().field_1690
        // Forward flight starts on any of the four movement keys, not only forward. It then
        // follows the look direction, whichever key is held.
        val boosting = opts.field_1903.method_1434()
        val moving = opts.field_1894.method_1434() || opts.field_1881.method_1434()
                || opts.field_1913.method_1434() || opts.field_1849.method_1434()

        player.field_6017 = 0f
        bobTick++

        when {
            // ── Forward flight: Space held + any movement key ────────────────
            boosting && moving -> {
                mode = RideMode.FORWARD
                player.method_18799(player.method_5720().method_1021(FORWARD_SPEED))
            }
            // ── Space only: straight ascend ──────────────────────────────────
            boosting -> {
                mode = RideMode.ASCEND
                player.method_18799(class_243(0.0, ASCEND_SPEED, 0.0))
            }
            // ── No Space: hover bob ──────────────────────────────────────────
            else -> {
                mode = RideMode.HOVER
                // Example: at bobTick 10 the vertical speed is sin(1.5) × 0.018 ≈ 0.018. The wave
                // repeats roughly every 42 ticks (2π / 0.15).
                val bob = sin(bobTick * 0.15) * HOVER_BOB
                player.method_18799(class_243(0.0, bob, 0.0))
            }
        }

        // Smoothly blend first-person staff arm toward target
        val target = if (mode == RideMode.FORWARD) 1f else 0f
        // Closes 20% of the remaining gap per call, so going from 0 toward 1 gives 0.2, 0.36,
        // 0.488 and so on, never overshooting.
        staffBlend += (target - staffBlend) * 0.2f

        player.field_6007 = true

        // Sync server riding state only when mode changes
        if (mode.ordinal != lastSentMode) {
            lastSentMode = mode.ordinal
            SetRidingStaffC2SPacket(true, mode.ordinal).sendToServer()
        }
    }

    /**
     * The value −1 matches no ordinal. toggleMount overwrites it before the first movement tick.
     */
    private var lastSentMode = -1
}
