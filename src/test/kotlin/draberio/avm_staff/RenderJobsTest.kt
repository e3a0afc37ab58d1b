package draberio.avm_staff

import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import org.junit.jupiter.api.Assertions.assertFalse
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
    /**
     * Cuts one print down to its draw list: the text after the "world frame and screen drew:"
     * header, up to the next line starting with "world ", so later world sections don't count.
     */
    private fun String.drew() = substringAfter("world frame and screen drew:\n").substringBefore("\nworld ")

    // RND-4 with allFacesBack: the command block inside the held staff is drawn through the back-cube model (its block model
    // otherwise, which ClientHooksTest sees)
    @Test fun rnd4AllFacesBackDrawsTheBackCube(@TempDir dir: Path) {
        // Written before Start.run so the run starts with allFacesBack already set.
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
        // The last print comes two ticks after the button is released, so dots that live one tick
        // must be gone by then.
        assertFalse("particle BeamDotParticle" in out.substringAfterLast("> print").drew(), out)
    }

    // RND-1: a raised shield draws its 24 x 48 dome (two triangles a cell); lowered, nothing
    @Test fun rnd1ShieldDome() {
        val out = play("staff", "ability 5", "mouse right", "tick", "print", "mouse right", "tick", "tick", "print")
        // 24 x 48 cells, two triangles of three vertices each: 24 * 48 * 6 = 6912 vertices.
        assertTrue("buffer TRIANGLES POSITION_COLOR ${24 * 48 * 6} vertices" in out.after("tick\n> print").drew(), out)
        // substringAfterLast takes the print made after the shield is lowered and two ticks pass.
        assertFalse("buffer" in out.substringAfterLast("> print").drew(), out)
    }

    // RND-2: the structure preview of a two-block template: its block faces plus outline edges
    @Test fun rnd2StructurePreviewOutline() {
        val out = play("place stone 5 64 5", "place oak_planks 6 65 5", "structure avm_staff:hut 5 64 5 6 65 5", "staff", "ability 6",
            "key V", "button Structure", "click 84 60", "click 200 198", "button ✓ Confirm", "mouse right", "print", "key X", "tick", "print")
        val preview = out.after("mouse right\n> print").drew()
        // Two blocks, six faces each, two triangles of three vertices a face: 2 * 6 * 6 = 72
        // vertices.
        assertTrue("buffer TRIANGLES POSITION_COLOR ${2 * 6 * 6} vertices" in preview && "buffer DEBUG_LINES" in preview, out)
        assertFalse("buffer" in out.substringAfterLast("> print").drew(), out)
    }

    // TIP-1: the staff tip that a frame works out reaches the server
    @Test fun tip1StaffTipReachesTheServer() {
        val game = Game("Steve")
        game.holdStaff()
        game.tick()
        // The frame between the two ticks works out the tip, and the second tick is what carries
        // it to the server.
        game.client.field_1773.renderWorld(1.0F)
        game.tick()
        val tip = CommandBlockHandler.getKnownStaffTip(game.player)!!
        // The known tip must lie within 2.0, by method_1022, of what method_33571 gives for the
        // player.
        assertTrue(tip.method_1022(game.player.method_33571()) < 2.0, "$tip")
    }

    // RND-3: a grabbed entity's beam line (fed by BeamStateS2CPacket) draws the camera-facing dot quads beside the shield's dome;
    // LIFE-5: disconnecting clears the client's shield and beam copies, so neither is drawn after
    @Test fun rnd3BeamLineAndLife5DisconnectClearsClientCopies() {
        val out = play("staff", "ability 5", "mouse right", "ability 1", "spawn pig 0.5 64 3.5", "mouse right down", "tick 3", "print",
            "disconnect", "print")
        val grabbed = out.after("tick 3\n> print").drew()
        assertTrue("buffer QUADS POSITION_TEXTURE_COLOR" in grabbed && "buffer TRIANGLES" in grabbed, out)
        assertFalse("buffer" in out.substringAfterLast("> print").drew(), out)
    }
}
