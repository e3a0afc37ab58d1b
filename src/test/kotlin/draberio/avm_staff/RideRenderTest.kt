/*
 * A rendered frame stores each rider's staff tip in RideGeoRenderer.staffTips, and the next client
 * tick spawns the ride's firework particles at that tip, which are read back here from Recorded's
 * text lines. So the steps run mount, render, tick, and the tips are checked again after a frame
 * once the rider is off. RideHandler and CommandBlockConfig are shared across Game instances, so
 * the hooks restore both.
 */
package draberio.avm_staff

import draberio.avm_staff.commandblock.ClientRideState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.fabric.ride.RideGeoRenderer
import draberio.avm_staff.internal.event_handler.RideHandler
import net.minecraft.class_243
import net.minecraft.class_811
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW
import standin.Game
import standin.Recorded

/** Riding the staff: each frame records the riders' staff tips, each client tick spawns the ride particles there. */
class RideRenderTest {
    private lateinit var game: Game
    private val uuid get() = game.clientPlayer.method_5667()

    @BeforeEach fun start() {
        game = Game("Steve")
        game.holdStaff()
        game.clientPlayer.method_5859(0.5, 66.0, 0.5) // in the air: the ride takes off only from there
        game.tick()
        // Three per tick so the count below is exact; reset restores 6.0.
        CommandBlockConfig.rideParticleCount = 3.0
    }

    @AfterEach fun reset() {
        // Dismounts if an assertion failed mid-ride, so the next test does not start mounted.
        if (RideHandler.mounted) pressG()
        CommandBlockConfig.rideParticleCount = 6.0
    }

    private fun pressG() {
        game.client.onKey(GLFW.GLFW_KEY_G, true)
        game.client.onKey(GLFW.GLFW_KEY_G, false)
        game.tick()
    }

    private fun renderFrame() = game.client.field_1773.renderWorld(1f)

    /** The ride particles of the next client tick, as their start positions. */
    private fun tickParticles(): List<class_243> {
        // Cleared first so only this tick's particles are parsed.
        Recorded.clear()
        game.tick()
        // A line like "[client] minecraft:firework at (0.5, 67.2, 0.5)" becomes class_243(0.5,
        // 67.2, 0.5); lines for other particles are skipped.
        return Recorded.particles.filter { it.startsWith("[client] minecraft:firework at") }.map { line ->
            val (x, y, z) = Regex("at \\(([-\\d.]+), ([-\\d.]+), ([-\\d.]+)\\)").find(line)!!.destructured
            class_243(x.toDouble(), y.toDouble(), z.toDouble())
        }
    }

    @Test fun mountedRidersTipFeedsTheParticlesUntilDismount() {
        pressG()
        assertTrue(RideHandler.mounted)
        assertTrue(ClientRideState.isRiding(uuid))
        game.client.method_1480().rendered.clear()
        // The frame must come first: it records the tip that the particles below are spawned at.
        renderFrame()
        val tip = RideGeoRenderer.staffTips[uuid]!!
        assertTrue(tip.method_1022(game.clientPlayer.method_19538()) < 3.0)
        assertTrue(game.client.method_1480().rendered.any { it.stack == game.clientPlayer.method_6047() && it.mode == class_811.field_4315 })

        val particles = tickParticles()
        assertEquals(3, particles.size)
        assertTrue(particles.all { it.method_1022(tip) < 0.15 })

        pressG()
        assertFalse(RideHandler.mounted)
        assertFalse(ClientRideState.isRiding(uuid))
        // Checked after a frame, since frames are what write staffTips.
        renderFrame()
        assertTrue(RideGeoRenderer.staffTips.isEmpty())
        assertTrue(tickParticles().isEmpty())
    }
}
