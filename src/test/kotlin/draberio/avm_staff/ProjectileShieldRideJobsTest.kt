package draberio.avm_staff

import draberio.avm_staff.commandblock.ClientShieldState
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.content.DataComponentTypes
import draberio.avm_staff.content.AbilityDataComponent
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.lwjgl.glfw.GLFW
import standin.Game
import standin.Start
import java.nio.file.Files
import java.nio.file.Path

/** Jobs of the Projectile (PROJ), Shield (SHLD) and Ride (RIDE) sections, played through the stand-in host. */
class ProjectileShieldRideJobsTest {
    @TempDir lateinit var dir: Path

    /** Plays with config/ and world/ in a new folder of [dir] (the last one: [run]), the server config holding [config]. */
    private fun playWith(config: String, vararg lines: String): String {
        // Each call gets its own new folder, so several runs in one test never share config or
        // world. `run` keeps the latest one, for reading back its files.
        run = Files.createDirectories(Files.createTempDirectory(dir, "run").resolve("config")).parent
        Files.writeString(run.resolve("config/avm_staff_commandblock.json"), config)
        return Start.run(lines.toList(), "--dir=$run")
    }
    private lateinit var run: Path

    private fun String.lastPrint() = substringAfterLast("> print\n")
    /**
     * Counts the occurrences that do not overlap: n matches split the string into n + 1 parts.
     */
    private fun String.count(part: String) = split(part).size - 1

    private val steve = "\"Steve\" at (0.50, 64.00, 0.50) health 20.0/20.0"
    /**
     * A maximum damage of 6 survives the first hurt of 4 and breaks on the second, since 8 is more
     * than 6.
     */
    private val durability = """{"shieldDurabilityEnabled": true, "shieldMaxDamage": 6}"""

    @Test fun proj1CycleProjectileMode() {
        val out = play("staff", "ability 4", "key LEFT_ALT", "key LEFT_ALT", "key LEFT_ALT", "print")
        assertTrue("[Projectile] Advanced control mode\n  [Projectile] Controlling projectiles mode\n  [Projectile] Normal mode" in out, out)
    }

    /** PROJ-2: held use launches an arrow every 5 ticks. */
    @Test fun proj2HeldUseLaunchesArrowsEveryFiveTicks() {
        // Six held ticks with one launch every 5 ticks gives two arrows.
        val out = play("staff", "ability 4", "tick 5", "mouse right 6", "print").lastPrint()
        assertEquals(2, out.count("minecraft:arrow #"), out)
        assertEquals(2, out.count("minecraft:entity.arrow.shoot"), out)
        assertTrue("owner Steve" in out, out)
    }

    /** PROJ-3: advanced control pins a tagged, weightless arrow 3 blocks ahead, launched at look x 1.5 on release. */
    @Test fun proj3AdvancedControlSteersThenLaunches() {
        // The arrow is held 3 blocks ahead (z 0.50 to 3.50). On release it moves at 1.5 along the
        // look, which points to +z.
        val out = play("staff", "ability 4", "key LEFT_ALT", "mouse right down", "tick 3", "print", "mouse right up", "tick 1", "print")
        val held = out.after("print")
        assertTrue("Arrow\" at (0.50, 65.62, 3.50) tags [controlled] noGravity" in held, held)
        assertTrue("summon §earrow" in held && "Move cursor to control!" in held, held)
        val released = out.lastPrint()
        assertTrue("velocity (-0.00, -0.00, 1.50)" in released && "[Controlled] Launched!" in released, released)
        assertFalse("text_display" in released, released)
    }

    /** PROJ-4 capture, PROJ-5 choose the ammo, PROJ-6 load, PROJ-7 fire (the released arrow stays out of the pool). */
    @Test fun proj4to7ControlModeCapturesChoosesLoadsAndFires() {
        val out = play("staff", "ability 4", "key LEFT_ALT", "key LEFT_ALT", "spawn arrow 3 66 3", "tick 3", "print",
            "wheel 1", "print", "mouse left", "tick 5", "print", "mouse right", "tick 3", "print")
        val prints = out.split("> print\n").drop(1)
        assertTrue("Arrow\" at (2.34, 65.38, 1.80) tags [controlled] noGravity velocity (0.00, 0.00, 0.00) owner Steve" in prints[0], prints[0])
        assertTrue("\"Random\" at 4,40" in prints[0] && "\"Arrow\" at 4,40" in prints[1], prints[1])
        assertTrue("Arrow\" at (0.50, 65.62, 1.50) tags [controlled]" in prints[2] && "note_block.pling" in prints[2], prints[2])
        // The `cb_released` tag keeps the fired arrow out of the pool.
        assertTrue("tags [cb_released] velocity" in prints[3] && "entity.arrow.shoot" in prints[3], prints[3]) // fired, not caught again
    }

    /** PROJ-4/6 rules: the pool stops at maxControlledProjectiles (5 at least) and skips ender pearls; loading from an empty pool
     *  spawns one only when arrows are not consumed (a survival player without arrows gets none, nor the billboard). */
    @Test fun proj4and6PoolLimitAndArrowCost() {
        val control = arrayOf("staff", "ability 4", "key LEFT_ALT", "key LEFT_ALT")
        // With arrows consumed by default and none owned, loading gives neither a projectile, nor
        // a sound, nor a billboard.
        val empty = play(*control, "mouse left", "tick 2", "print").lastPrint()
        assertFalse("note_block.pling" in empty || "tags [controlled]" in empty || "text_display" in empty, empty)
        // A maximum of 1 is raised to 5, so the six arrows fill five slots.
        val free = """{"controlConsumeArrows": false, "maxControlledProjectiles": 1}"""
        val loaded = playWith(free, *control, "mouse left", "tick 2", "print").lastPrint()
        assertTrue("note_block.pling" in loaded, loaded)
        assertTrue("text \"§bdata merge entity §e@e[tag=controlled,sort=random,limit=1]" in loaded, loaded)
        val arrows = listOf("3 66 3", "-2 66 3", "1 66 4", "3 66 -3", "-3 66 -3", "0 66 -4").map { "spawn arrow $it" }
        // The ender pearl lies within reach, yet it must stay untagged with its velocity kept.
        val pool = playWith(free, *control, *arrows.toTypedArray(), "spawn ender_pearl 2 66 2", "tick 1", "print").lastPrint()
        assertEquals(5, pool.count("tags [controlled] noGravity"), pool)
        assertTrue("Ender Pearl\" at (2.00, 66.00, 2.00) velocity" in pool, pool)
        // With only bread owned (given by a cast), Random loads food, which stays at the tip instead of being picked up.
        val bread = arrayOf("ability 6", "key V", "button Give", "click 90 70", "click 370 199", *Array(7) { "key BACKSPACE" },
            "type bread", "button ✓ Confirm", "mouse right", "tick")
        val food = play("staff", *bread, *control.drop(1).toTypedArray(), "mouse left", "tick 5", "print").lastPrint()
        assertTrue(Regex("minecraft:item #\\d+ \"[\\w.]+\" at \\(0.50, 65.62, 1.50\\) tags \\[controlled]").containsMatchIn(food), food)
    }

    /** PROJ-8: in control mode the player's own TNT does not hurt him; outside it, it does. */
    @Test fun proj8ControlModeCancelsSelfHarm() {
        // The TNT is launched straight down, and 85 ticks is long enough for it to go off.
        val tnt = arrayOf("staff", "ability 4", "key V", "button TNT Cannon", "button Done", "tick 5", "look 0 90", "mouse right")
        assertTrue("health 0.0/20.0" in play(*tnt, "tick 85", "print").lastPrint())
        val out = play(*tnt, "key LEFT_ALT", "key LEFT_ALT", "tick 85", "print").lastPrint()
        assertTrue("\"Steve\" at (0.50, 60.00, 0.50) health 19.0/20.0" in out, out)
    }

    /** PROJ-9: leaving ability 4 ends control mode and frees the pool. */
    @Test fun proj9LeavingTheAbilityReleasesThePool() {
        // Leaving ability 4 must restore gravity and drop the `controlled` tag.
        val out = play("staff", "ability 4", "key LEFT_ALT", "key LEFT_ALT", "spawn arrow 3 66 3", "tick 3", "ability 1", "tick 2", "print")
            .lastPrint()
        assertTrue("minecraft:arrow #3" in out && !("controlled" in out) && !("noGravity" in out), out)
        assertFalse("Control Projectiles" in out, out)
    }

    /** PROJ-10: ` + wheel, 0.1 a click, up to 2.5. */
    @Test fun proj10ThrowStrengthClamps() {
        // The strength starts at 1.0 and moves 0.1 per click: the first click prints 1.1, the
        // fifteenth reaches 2.5, and the sixteenth is clamped, so 2.5 is printed twice.
        val out = play("staff", "ability 4", "key GRAVE_ACCENT down", *Array(16) { "wheel 1" }, "key GRAVE_ACCENT up", "print")
        assertTrue("Throw distance: 1.1x" in out, out)
        assertEquals(2, out.count("Throw distance: 2.5x"), out)
    }

    /** PROJ-11: the launcher screen chooses TNT. */
    @Test fun proj11LauncherScreenChoosesTnt() {
        val out = play("staff", "ability 4", "key V", "button TNT Cannon", "button Done", "tick 5", "mouse right", "print").lastPrint()
        assertTrue("minecraft:tnt #" in out && "☄ TNT Launched!" in out, out)
    }

    /** PROJ-12: left-click opens the quick picker; the wheel moves and left-click selects. */
    @Test fun proj12QuickPickerSelectsFood() {
        val out = play("staff", "ability 4", "mouse left", "print", "wheel 1", "mouse left", "tick 5", "mouse right", "print")
        assertTrue("\"Quick Projectile\"" in out.after("print"), out)
        val shot = out.lastPrint()
        assertTrue("[Projectile] Selected Food Cannon" in shot && "minecraft:item #" in shot && "🍖" in shot, shot)
    }

    /** PROJ-13: a custom projectile defined on the launcher screen is saved, chosen and launched; an unknown id is refused. */
    @Test fun proj13CustomProjectileIsSavedAndLaunched() {
        fun define(title: String, id: String) = arrayOf("button ➕ Add", "click 300 80", "type $title", "click 300 130", "type $id", "button ✓ Save")
        val out = playWith("{}", "staff", "ability 4", "key V", *define("Porky", "minecraft:pig"), *define("Ghost", "minecraft:nope"),
            "button Porky", "button Done", "tick 5", "look 0 0", "mouse right", "print", "key V", "button Ghost", "button Done", "tick 5",
            "mouse right", "print")
        // This reads the file in the folder of this test's `playWith` run.
        val file = Files.readString(run.resolve("config/avm_staff_commandblock_customprojectiles.json"))
        assertTrue("Porky" in file && "minecraft:pig" in file, file)
        assertTrue("minecraft:pig #" in out.after("print"), out)
        assertTrue("Unknown entity: minecraft:nope" in out.lastPrint(), out)
    }

    /** SHLD-1: right-click turns the dome on (damage then absorbed: SHLD-3) and off. */
    @Test fun shld1ToggleDome() {
        val out = play("staff", "ability 5", "mouse right", "hurt 5", "print", "mouse right", "print")
        // Health stays at 20.0 after `hurt 5`, so the dome absorbed the damage.
        assertTrue("[Shield] Activated (Radius: 2.0)" in out.after("print") && steve in out.after("print"), out)
        assertTrue("[Shield] Deactivated" in out.lastPrint(), out)
    }

    /** SHLD-2: the dome pushes mobs out, reflects foreign arrows and shows its billboard; it turns off once the staff is gone. */
    @Test fun shld2DomeUpkeep() {
        val out = play("staff", "ability 5", "spawn zombie 1.5 64 1.5", "spawn arrow 1.5 64.5 0.5", "mouse right", "tick 2", "print")
        assertTrue("Zombie\" at (2.34, 64.06, 2.34)" in out && "Arrow\" at (2.39, 64.95, 0.50) velocity (0.44, 0.17, 0.00)" in out, out)
        assertTrue("text \"§7attribute §b@s §egeneric.shield_size §7base set §a4\"" in out, out)
        // As in ride2, mounting with G in the air and then landing takes the staff from the hand,
        // which turns the dome off.
        val away = play("staff", "ability 5", "mouse right", "move 0 3 0", "key G", "move 0 -2.9 0", "tick 8", "print")
        assertTrue("[Shield] Deactivated (staff put away)" in away && !("text_display" in away.lastPrint()), away)
    }

    /** SHLD-3 durability and breaking, SHLD-4 explosions leave the dome's durability alone. */
    @Test fun shld3and4DurabilityBreakAndExplosionImmunity() {
        // The explosion comes first, and the following hurt of 4 still does not shatter the dome.
        val out = playWith(durability, "staff", "ability 5", "mouse right", "explode 1.5 64.5 0.5 1", "hurt 4", "print", "hurt 4",
            "print", "mouse right", "print")
        val prints = out.split("> print\n").drop(1)
        assertTrue(steve in prints[0] && !("Shattered" in prints[0]), prints[0])
        assertTrue("[Shield] Shattered!" in prints[1] && "glass.break" in prints[1], prints[1])
        // Turning the dome on while it is broken reports the recharge time.
        assertTrue(Regex("""\[Shield] Recharging \(1[01]s\)""") in prints[2], prints[2])
        // Without a dome the same explosion costs 5.4 health.
        assertTrue("health 14.6/20.0" in play("staff", "explode 1.5 64.5 0.5 1", "print"))
    }

    /** SHLD-5: ` + wheel, 0.25 a click within 1.5..4, applied by the server. */
    @Test fun shld5DomeRadius() {
        // Starting from 2.0 in steps of 0.25, the radius is shown with one decimal: 2.25 reads
        // 2.3. Ten clicks up stop at 4.0, and one click down gives 3.75, shown as 3.8.
        val out = play("staff", "ability 5", "key GRAVE_ACCENT down", *Array(10) { "wheel 1" }, "wheel -1", "key GRAVE_ACCENT up",
            "mouse right", "print")
        assertTrue("[Shield] Radius: 2.3\n" in out && "[Shield] Radius: 3.8\n" in out, out)
        assertTrue("[Shield] Activated (Radius: 3.8)" in out, out)
        // Three clicks down from 2.0 give 1.75 and then 1.5 twice, because 1.5 is the floor.
        val low = play("staff", "ability 5", "key GRAVE_ACCENT down", *Array(3) { "wheel -1" }, "key GRAVE_ACCENT up", "print")
        assertEquals(2, low.count("[Shield] Radius: 1.5\n"), low)
    }

    /** SHLD-6: the client's JOIN sends its dome colour (RGB only) and wobble (0..3); the dome's broadcast brings them to the renderer's state. */
    @Test fun shld6JoinSyncsTheDomeVisuals() {
        // The config is loaded before the values are set, so loading cannot overwrite them.
        Game.boot() // loads the config first
        // Only the RGB part survives (0x345678), and the wobble of 5 is clamped to 3.
        CommandBlockConfig.shieldColor = 0x7F345678
        CommandBlockConfig.shieldWobble = 5.0
        // The values only have to be in place while the Game joins. They are restored right away
        // so other tests see the defaults.
        val game = try { Game("Steve") } finally { CommandBlockConfig.shieldColor = 0x73CCFF; CommandBlockConfig.shieldWobble = 1.0 }
        val uuid = game.player.method_5667()
        // Both the server and client stacks select ability 5, so the client's right-click acts on
        // the shield.
        for (stack in listOf(game.holdStaff(), game.clientPlayer.method_6047())) {
            stack.method_57379(DataComponentTypes.SELECTED_ABILITY.get(), AbilityDataComponent(5))
        }
        val window = game.client.method_22683().method_4490()
        game.client.field_1729.method_1601(window, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0)
        game.client.field_1729.method_1601(window, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0)
        game.tick()
        // The broadcast comes from the dome tick, so it is called here before the client receives.
        CommandBlockHandler.tickShieldDomes(game.player.method_51469()) // what ServerWorldMixin calls each world tick
        game.receive()
        assertEquals(0x345678, ClientShieldState.color(uuid))
        assertEquals(3.0, ClientShieldState.wobble(uuid))
        // This removes the dome, which would otherwise stay in shared state.
        CommandBlockHandler.clearStaffStateForPlayer(game.player)
    }

    /** RIDE-1: G mounts in the air and dismounts; refusals without the staff and on the ground. */
    @Test fun ride1MountAndDismount() {
        // G is refused first without the staff and then on the ground. After the move up it
        // mounts, and the next G dismounts.
        val out = play("key G", "staff", "key G", "move 0 3 0", "key G", "key G", "print")
        assertTrue("Hold the command staff to ride it" in out && "Jump first, then press to take off!" in out, out)
        assertTrue("[Staff Ride] Mounted — Space to rise, Space+W to fly forward\n  [Staff Ride] Dismounted" in out, out)
    }

    /** RIDE-2: Space+W flies forward; landing after the take-off crashes and drops the staff. */
    @Test fun ride2FlyForwardThenCrash() {
        val out = play("staff", "move 0 3 0", "key G", "key W down", "key SPACE 2", "key W up", "print", "move 0 -2.8 0", "tick 8", "print")
        // The z of the first print is read to show forward flight beyond z 2.
        val z = Regex("\"Steve\" at \\([\\d.]+, [\\d.]+, ([\\d.]+)\\)").find(out.after("print"))!!.groupValues[1].toDouble()
        assertTrue(z > 2.0, out)
        val crash = out.lastPrint()
        assertTrue("[Staff] Crashed!" in crash && "item.avm_staff.staff" in crash && "main hand 0 minecraft:air" in crash, crash)
    }

    /** RIDE-3: the fly loop plays every 8 ticks, higher in forward flight. RIDE-4: the ride model hovers, then flies forward. */
    @Test fun ride3FlySound() {
        val out = play("staff", "move 0 3 0", "key G", "tick 16", "print")
        // Sixteen ticks with one loop every 8 ticks gives two sounds.
        assertEquals(2, out.count("avm_staff:entity.flying.fly_loop"), out)
        assertTrue("playing animation.ride_staff.hover" in out, out)
        val forward = play("staff", "move 0 3 0", "key G", "key W down", "key SPACE 9", "print")
        assertTrue("fly_loop player vol 0.45 pitch 1.15" in forward, forward)
        assertTrue("playing animation.ride_staff.forward" in forward, forward)
    }
}
