package draberio.avm_staff

import draberio.avm_staff.commandblock.ClientBeamState
import draberio.avm_staff.commandblock.ClientRideState
import draberio.avm_staff.commandblock.ClientShieldState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import net.minecraft.class_286
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.Game
import standin.Start
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText

/** The world renderers, the staff item renderer and the client state they read, checked by what the world frame drew. */
class RenderJobsTest {
    private fun String.drew() = substringAfter("world frame and screen drew:\n").substringBefore("\nworld ")

    // RND-4: the command block drawn inside the held staff with its block model; with allFacesBack, through the back-cube model
    @Test fun rnd4CommandBlockInTheStaff(@TempDir dir: Path) {
        val drew = play("staff", "print").after("print").drew()
        assertTrue("held 1 avm_staff:staff with model avm_staff:staff#inventory\n  held 1 minecraft:command_block with model minecraft:command_block#" in drew, drew)
        dir.resolve("config").createDirectories().resolve("avm_staff_commandblock.json").writeText("""{"allFacesBack": true}""")
        val back = Start.run(listOf("staff", "print"), "--dir=$dir").after("print").drew()
        assertTrue("held 1 minecraft:command_block with model avm_staff:item/cb_back_cube {\"all\":\"minecraft:block/command_block_back\"}" in back, back)
    }

    // RND-5: the floor maker's beam dots reach the client, are built by the registered factory and drawn, and live one tick
    @Test fun rnd5BeamDotParticles() {
        val out = play("staff", "ability 3", "key V", "click 279 81", "key LEFT_ALT", "key LEFT_ALT", "mouse right down", "tick 1",
            "move 0 0 1", "tick 1", "print", "mouse right up", "tick 2", "print")
        val drew = out.after("tick 1\n> print").drew()
        assertTrue(drew.lines().count { it.startsWith("  particle BeamDotParticle") } >= 6, out)
        assertFalse("particle BeamDotParticle" in out.substringAfterLast("> print").drew(), out)
    }

    // RND-1: a raised shield draws its 24 x 48 dome (two triangles a cell); lowered, nothing
    @Test fun rnd1ShieldDome() {
        val out = play("staff", "ability 5", "mouse right", "tick", "print", "mouse right", "tick", "tick", "print")
        assertTrue("buffer TRIANGLES POSITION_COLOR ${24 * 48 * 6} vertices" in out.after("tick\n> print").drew(), out)
        assertFalse("buffer" in out.substringAfterLast("> print").drew(), out)
    }

    // RND-2: the structure preview of a two-block template: its block faces plus outline edges
    @Test fun rnd2StructurePreviewOutline() {
        val out = play("place stone 5 64 5", "place oak_planks 6 65 5", "structure avm_staff:hut 5 64 5 6 65 5", "staff", "ability 6",
            "key V", "button Structure", "click 84 60", "click 200 273", "button ✓ Confirm", "mouse right", "print", "key X", "tick", "print")
        val preview = out.after("mouse right\n> print").drew()
        assertTrue("buffer TRIANGLES POSITION_COLOR ${2 * 6 * 6} vertices" in preview && "buffer DEBUG_LINES" in preview, out)
        assertFalse("buffer" in out.substringAfterLast("> print").drew(), out)
    }

    // TIP-1, RND-3, LIFE-5 read the client's and server's state directly (no packet in the tree feeds the beam line)
    @Test fun tip1StaffTipReachesTheServer() {
        val game = Game("Steve")
        game.holdStaff()
        game.tick()
        game.client.field_1773.renderWorld(1.0F)
        game.tick()
        val tip = CommandBlockHandler.getKnownStaffTip(game.player)!!
        assertTrue(tip.method_1022(game.player.method_33571()) < 2.0, "$tip")
    }

    // RND-3: a beam target draws the camera-facing dot quads; LIFE-5: disconnecting clears the client's shield, beam and ride copies
    @Test fun rnd3BeamLineAndLife5DisconnectClearsClientCopies() {
        val game = Game("Steve")
        val uuid = game.clientPlayer.method_5667()
        ClientBeamState.set(uuid, game.clientPlayer.method_5628())
        ClientShieldState.set(uuid, true, 4.0, CommandBlockConfig.shieldColor, 1.0)
        ClientRideState.set(uuid, true, 1)
        class_286.drawn.clear()
        game.client.field_1773.renderWorld(1.0F)
        assertTrue(class_286.drawn.any { it.toString().startsWith("QUADS") && it.vertexCount() > 0 }, "${class_286.drawn}")
        game.disconnect()
        assertNull(ClientBeamState.target(uuid))
        assertNull(ClientShieldState.radius(uuid))
        assertEquals(emptySet<Any>(), ClientRideState.riders())
        game.join()
    }
}
