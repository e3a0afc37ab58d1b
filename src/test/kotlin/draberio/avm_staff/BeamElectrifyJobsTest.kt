/*
 * Plays scripted input lines (keys, mouse, wheel, ticks, spawns and placements) and asserts on the
 * printed transcript. The tests cover ability selection, config and disabled-key gating, the
 * beam's grab, launch, bind and hold distance, and electrifying entities and blocks. playIn first
 * writes a config file and a disabled-key list into a fresh temporary directory. zombie and z pick
 * one entity line and its z coordinate out of the output. Many checks look only at text after a
 * given input line, so they judge what that step caused.
 */
package draberio.avm_staff

import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Start

/** Jobs SEL-1, GATE-1, BEAM-1..6 and ELEC-1..8, played through the stand-in host. */
class BeamElectrifyJobsTest {

    /** Plays with a config file and a world save holding these disabled keys. */
    private fun playIn(config: String, disabled: String, vararg lines: String): String {
        val dir = Files.createTempDirectory("jbeam")
        // Config goes under config/ and the disabled keys under world/; createDirectories makes
        // each folder first, as writeString needs its parent.
        Files.writeString(Files.createDirectories(dir.resolve("config")).resolve("avm_staff_commandblock.json"), config)
        Files.writeString(Files.createDirectories(dir.resolve("world")).resolve("avm_staff_disabled.json"), disabled)
        return Start.run(lines.toList(), "--dir=$dir")
    }


    private fun String.zombie() = lines().first { "minecraft:zombie" in it }

    /**
     * Takes the third number inside the first " at (...)", so "at (0.50, 64.98, 2.50)" gives 2.5.
     */
    private fun String.z() = substringAfter(" at (").substringBefore(")").split(", ")[2].toDouble()

    /**
     * Holds the staff, puts a zombie five blocks along z, holds right-click and lets five ticks
     * pass.
     */
    private val grab = arrayOf("staff", "spawn zombie 0.5 64 5.5", "mouse right down", "tick 5")

    @Test fun sel1ModeKeyAndWheelSelectTheNextAbility() {
        val out = play("staff", "key Z down", "wheel -1", "key Z up", "print")
        // With Z held, one wheel notch down selects ability 2 and the hotbar stays on slot 0.
        assertTrue("selectedAbility=2" in out && "[Staff] Electrify" in out && "player: slot 0," in out, out)
    }

    @Test fun sel1WheelUpWrapsAndAPlainWheelScrollsTheHotbar() {
        val out = play("staff", "key Z down", "key GRAVE_ACCENT down", "wheel 1", "print", "key Z up", "key GRAVE_ACCENT up",
            "wheel -1", "print")
        val first = out.after("print")
        // Wheel up from the start wraps to ability 6, and the held adjust key adds no distance
        // change.
        assertTrue("selectedAbility=6" in first && "[Staff] Commands" in first && "Distance" !in first, out)
        assertTrue("slot 1, main hand 0 minecraft:air" in out.substringAfter("> wheel -1"), out)
    }

    @Test fun sel1FeedbackOffSelectsSilently() {
        val out = playIn("""{"chatFeedback": false}""", "[]", "staff", "key Z down", "wheel -1", "print")
        // With feedback off the ability still changes, but no [Staff] line is printed.
        assertTrue("selectedAbility=2" in out && "[Staff]" !in out, out)
    }

    @Test fun gate1DisabledModeAndAbilityAreRefused() {
        val out = playIn("{}", """["beam.hold","electrify"]""", "staff", "spawn zombie 0.5 64 4.5", "mouse right", "print",
            "ability 2", "look 0 60", "mouse right", "tick", "print")
        // With beam.hold and electrify disabled, the grab is refused with a message and no zombie
        // gets forceHold.
        assertTrue("That mode is disabled on this server." in out.after("print") && "forceHold" !in out, out)
        val block = out.substringAfter("> look 0 60")
        // After switching to ability 2 and aiming at a block, nothing is painted or announced.
        assertFalse("Hold to paint" in block || "data merge block" in block || "action bar" in block, out)
    }

    @Test fun gate1RidingBlocksAbilitiesWhenTheConfigSaysSo() {
        val out = playIn("""{"allowAbilitiesWhileRiding": false}""", "[]", "staff", "ability 5", "key SPACE down", "tick 3",
            "key G", "key SPACE up", "tick 2", "mouse right", "print")
        // Mounting still works; the right-click made while riding must activate no shield.
        assertTrue("[Staff Ride] Mounted" in out, out)
        assertFalse("[Shield] Activated" in out, out)
    }

    @Test fun beam1RightClickGrabsTheEntityInTheBeam() {
        val out = play(*grab, "print")
        assertTrue("[Beam] Grabbed: Zombie" in out && "tags [forceHold]" in out.zombie(), out)
        // The tp command holds the target by caret offsets, one up and six ahead of the player.
        assertTrue("text \"§7tp §b@e[tag=forceHold] §6^ ^1 ^6\"" in out, out)
        // east of a player facing south is on the left: a positive first caret
        assertTrue("§6^1 ^ ^5\"" in play("staff", "spawn zombie 1.9 64 5.5", "mouse right down", "tick", "print"))
    }

    @Test fun beam1NeedsATargetNearTheBeamAndNotBehindAWall() {
        // Neither the zombie three blocks off the beam's line nor the one behind the stone is
        // grabbed.
        val out = play("staff", "spawn zombie 3.5 64 5.5", "place stone 0 65 3", "spawn zombie 0.5 64 6.5", "mouse right",
            "tick 2", "print")
        assertFalse("Grabbed" in out || "forceHold" in out, out)
    }

    @Test fun beam1WithoutPullAFarGrabIsHeldFifteenFromTheTip() {
        val out = playIn("""{"beamGrabPullsToYou": false}""", "[]", "staff", "spawn zombie 0.5 64 25.5", "mouse right down",
            "tick 10", "print")
        // Without pull, a zombie twenty blocks out settles between z 15 and 18 after ten ticks.
        assertTrue(out.zombie().z() in 15.0..18.0, out)
    }

    @Test fun beam2LettingGoOrChangingAbilityReleases() {
        val out = play(*grab, "mouse right up", "tick", "print", "mouse right down", "tick 2", "ability 5", "tick", "print")
        // Letting go clears the forceHold tag and the text_display from the first printout;
        // changing ability releases in the same way.
        assertFalse("forceHold" in out.after("print") || "text_display" in out.after("print"), out)
        val changed = out.substringAfter("> ability 5")
        assertTrue("[Beam] Grabbed" in out.substringAfter("> mouse right down"), out)
        assertFalse("forceHold" in changed || "text_display" in changed, out)
    }

    @Test fun beam3LeftClickLaunchesAndTheLandingHurts() {
        val out = play(*grab, "mouse left", "tick 8", "print")
        val zombie = out.after("print").zombie()
        // The landing takes the zombie from 20 to 15 health, and it lands past z 15 untagged.
        assertTrue("health 15.0/20.0" in zombie && "forceHold" !in zombie, out)
        assertTrue(zombie.z() > 15.0, out)
    }

    @Test fun beam3GrabCoolsDownForTwelveTicksAfterALaunch() {
        val out = play(*grab, "mouse left", "tick 8", "print", "mouse right up", "mouse right down", "tick", "print", "tick 12",
            "print")
        // A new grab right after the launch fails; after twelve more ticks it succeeds.
        assertFalse("Grabbed" in out.substringAfter("> mouse right up").after("print"), out)
        assertTrue("[Beam] Grabbed: Zombie" in out.substringAfter("> tick 12"), out)
    }

    @Test fun beam4AltBindsTheBeamAndRightClickTogglesTheGrab() {
        val out = play("staff", "spawn pig 0.5 64 4.5", "key LEFT_ALT", "mouse right", "tick 3", "mouse left", "tick", "print",
            "key LEFT_ALT", "mouse right", "tick", "print")
        val bound = out.after("print")
        // While bound, the pig is tagged bounded, the command uses tilde offsets, and the player
        // keeps using the staff.
        assertTrue("tags [bounded]" in bound && "@e[tag=bounded] §6~ ~1 ~1" in bound && ", using 1 avm_staff:staff," in bound, out)
        val released = out.substringAfterLast("> key LEFT_ALT")
        // Alt while bound is refused, and the following right-click releases the pig.
        assertTrue("Release the entity before switching mode" in released && "[Beam] Released entity" in released, out)
        assertFalse("bounded" in released, out)
        // A reconnect puts both sides back in hold mode: the grab is a hold, launched by a left click.
        val rejoined = play("staff", "key LEFT_ALT", "disconnect", "join", *grab.drop(1).toTypedArray(), "mouse left", "tick 8", "print")
        assertTrue("forceHold" !in rejoined.zombie() && rejoined.zombie().z() > 15.0, rejoined)
    }

    @Test fun beam4BoundGrabIsLetGoWhenTheStaffLeavesTheBeam() {
        val out = play("staff", "spawn pig 0.5 64 4.5", "key LEFT_ALT", "mouse right", "tick 3", "ability 5", "tick", "print")
        // Changing ability lets the bound pig go: no bounded tag appears before the action-bar
        // line.
        assertTrue("[Beam] Grabbed: Pig" in out && "bounded" !in out.after("print").substringBefore("action bar"), out)
    }

    @Test fun beam5AdjustKeyAndWheelSetTheHoldDistanceWithinTwoToFifteen() {
        val out = play("staff", "key GRAVE_ACCENT down", "wheel 1", "print", *Array(30) { "wheel 1" }, "print",
            *Array(30) { "wheel -1" }, "print")
        // One notch up gives 5.5; thirty notches each way overshoot both clamps, so the last
        // readings sit at 15.0 and 2.0.
        assertTrue("[Beam] Distance: 5.5" in out.after("print") && "player: slot 0," in out.after("print"), out)
        assertTrue(out.lines().filter { "Distance" in it }.takeLast(2).all { "Distance: 2.0" in it }, out)
        assertTrue("Distance: 15.0" in out && "Distance: 15.5" !in out && "Distance: 1.5" !in out, out)
    }

    @Test fun beam5ShorterDistanceDrawsTheHeldEntityIn() {
        val out = play(*grab, "key GRAVE_ACCENT down", *Array(6) { "wheel -1" }, "key GRAVE_ACCENT up", "tick 10", "print")
        // Six notches down shorten the hold, pulling the zombie nearer than z 4 within ten ticks.
        assertTrue(out.zombie().z() < 4.0, out)
    }

    @Test fun beam6BeamReachesFarBlocksOnlyWhileSelected() {
        val out = play("staff", "look 0 10", "tick", "print", "ability 2", "tick", "print")
        // The same look targets a block at z 9 only while the beam ability is selected; after
        // ability 2 it misses.
        assertTrue("looking at BLOCK [0, 63, 9]" in out.after("print"), out)
        assertTrue("looking at MISS" in out.substringAfter("> ability 2"), out)
    }

    @Test fun elec1HeldBeamElectrifiesTheEntityItMeets() {
        val out = play("staff", "ability 2", "mouse right down", "spawn zombie 0.5 64 3.5", "tick 2", "print", "mouse right up",
            "tick", "print")
        val held = out.after("print")
        // The beam tags the zombie avm_cb_electrified and sends a data merge; letting go removes
        // the text_display.
        assertTrue("tags [avm_cb_electrified]" in held.zombie() && "data merge entity §bZombie §e{Electrified:1b}" in held, out)
        assertFalse("text_display" in out.substringAfter("> mouse right up"), out)
    }

    @Test fun elec2RightClickOnABlockElectrifiesItAndHoldingPaints() {
        val out = play("staff", "ability 2", "look 0 60", "mouse right down", "tick", "print", "look 0 40", "tick 2", "print")
        assertTrue("[Electrify] Hold to paint blocks!" in out && "data merge block §b0 63 1" in out.after("print"), out)
        // Changing the look from 60 to 40 while held paints the block at z 2 after the one at z 1.
        assertTrue("data merge block §b0 63 2" in out.substringAfter("> look 0 40"), out)
    }

    @Test fun elec4RightClickElectrifiesTheAimedEntityOnceAndNotWhenDisabled() {
        val out = play("staff", "ability 2", "spawn zombie 0.5 64 2.5", "look 0 20", "mouse right", "tick", "mouse right",
            "print")
        // A second click on the same zombie says it is already electrified.
        assertTrue("Electrified Zombie" in out && "[Electrify] Already electrified" in out, out)
        assertTrue("electric_spark x3 at (0.50, 64.98, 2.50)" in out, out) // the world tick's upkeep (ServerWorldMixin)
        val off = playIn("{}", """["electrify"]""", "staff", "ability 2", "spawn zombie 0.5 64 2.5", "look 0 20", "mouse right",
            "print")
        assertTrue("[Electrify] Disabled on this server." in off && "avm_cb_electrified" !in off, off)
    }

    @Test fun elec5SneakRightClickUnelectrifiesTheAimedEntity() {
        val out = play("staff", "ability 2", "spawn zombie 0.5 64 2.5", "look 0 20", "mouse right", "tick", "key LEFT_SHIFT down",
            "mouse right", "tick", "print", "mouse right", "print")
        val first = out.substringAfter("> key LEFT_SHIFT down").after("print")
        assertTrue("Un-electrified Zombie" in first && "avm_cb_electrified" !in first.zombie(), out)
        // A further sneak right-click finds the zombie no longer electrified and says so.
        assertTrue("That isn't electrified." in out.substringAfter("> mouse right\n> print").substringAfter("> mouse right"), out)
    }

    @Test fun elec6SneakRightClickUnelectrifiesTheAimedBlockOrSaysNothing() {
        val out = play("staff", "ability 2", "look 0 60", "mouse right", "tick", "key LEFT_SHIFT down", "mouse right", "print",
            "mouse right", "print", "mouse left", "print")
        assertTrue("[Electrify] Block un-electrified" in out.after("print"), out)
        assertTrue("Nothing electrified in your aim" in out.substringAfter("> mouse right\n> print").after("print"), out)
        // A second un-electrify finds nothing; then a left click breaks the now plain block to
        // air.
        assertTrue("block 0 63 1 minecraft:air" in out.substringAfter("> mouse left"), out)
    }

    @Test fun elec6FarElectrifiedEntityOnTheRayIsUnelectrified() {
        val out = play("staff", "ability 2", "spawn zombie 0.5 64 2.5", "look 0 20", "mouse right", "tick", "move 0 0 -6",
            "look 0 5", "key LEFT_SHIFT down", "mouse right", "tick", "print")
        // After stepping six back and raising the aim, the un-electrify still reaches the zombie
        // along the ray.
        assertTrue("[Electrify] Entity un-electrified" in out && "avm_cb_electrified" !in out.after("print").zombie(), out)
    }

    @Test fun elec7ElectrifiedEntitiesAreHeldInPlace() {
        val out = play("staff", "ability 2", "mouse right down", "spawn zombie 0.5 66 3.5", "tick 2", "mouse right up", "tick 20",
            "print")
        val zombie = out.after("print").zombie()
        // Spawned at y 66, the zombie ends at 65.92 after twenty ticks instead of reaching the
        // ground, with gravity and AI off.
        assertTrue("at (0.50, 65.92, 3.50)" in zombie && "noGravity" in zombie && "noAI" in zombie, out)
    }

    @Test fun elec8AnElectrifiedBlockHurtsTheBreakerAndStays() {
        val out = play("staff", "ability 2", "place stone 0 64 2", "look 0 30", "mouse right", "tick", "mouse left", "print")
        val hit = out.after("print")
        // Breaking the electrified stone costs the player one health and leaves the block in
        // place.
        assertTrue("health 19.0/20.0" in hit && "block 0 64 2 minecraft:stone" in hit, out)
    }

    // ELEC-8's knockback holds when the button is held for ticks, as when it is pressed, ticked and let go
    @Test fun elec8KnockbackIsTheSameWithAHeldButton() {
        fun steve(vararg hit: String) = play("staff", "ability 2", "place stone 0 64 2", "look 0 30", "mouse right", "tick 5", *hit, "tick 3",
            "print").lines().first { "\"Steve\" at" in it }
        val held = steve("mouse left 3")
        // A button held for three ticks must end at the same place as down, three ticks, up.
        assertEquals(steve("mouse left down", "tick 3", "mouse left up"), held)
        // A negative z puts Steve back past z 0, away from the block at z 2.
        assertTrue(held.z() < 0.0, held)
    }
}
