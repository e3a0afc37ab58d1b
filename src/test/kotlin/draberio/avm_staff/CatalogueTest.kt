/*
 * Checks the command catalogue in Commands.ALL_COMMANDS against the attribute registry and the
 * command menu, and checks the recents list kept by BlockSelectionData. Tests that need a player
 * go through join, which holds the staff, sends the ability index in a
 * ChangeStaffAbilityC2SPacket, ticks once and clears Recorded, so later assertions see only their
 * own output. The catalogue test counts entries per category and demands unique ids, one hidden
 * entry, and one attr_ entry per registered attribute. The menu test opens the Modify category and
 * compares the drawn text to each entry's hidden flag. The attribute test casts every attr_ entry
 * with the value 7 and reads each base value back.
 */
package draberio.avm_staff

import dev.architectury.networking.NetworkManager
import draberio.avm_staff.internal.networking.c2s.play.ChangeStaffAbilityC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import draberio.avm_staff.internal.screen.BlockSelectionData
import draberio.avm_staff.internal.screen.CommandCategory.ATTRIBUTES
import draberio.avm_staff.internal.screen.CommandCategory.EFFECTS
import draberio.avm_staff.internal.screen.CommandCategory.EXPERIENCE
import draberio.avm_staff.internal.screen.CommandCategory.GIVE
import draberio.avm_staff.internal.screen.CommandCategory.MISC
import draberio.avm_staff.internal.screen.CommandCategory.MODIFY
import draberio.avm_staff.internal.screen.CommandCategory.STRUCTURE
import draberio.avm_staff.internal.screen.CommandSelectionScreen
import draberio.avm_staff.internal.screen.Commands
import net.minecraft.class_1747
import net.minecraft.class_332
import net.minecraft.class_4185
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.Game
import standin.Recorded

/** The command catalogue and the client's block selection (favourites, recents, packs). */
class CatalogueTest {
    /**
     * Every entry of field_41178 that is a class_1747, in registry order;
     * recentsKeepTheTenNewestOnce needs at least 11 of them.
     */
    private val blocks = class_7923.field_41178.filterIsInstance<class_1747>()

    /**
     * Ticks once after the ability packet, then clears Recorded so the test's assertions start
     * from empty output.
     */
    private fun join(name: String, ability: Int) = Game(name).also {
        it.holdStaff()
        NetworkManager.sendToServer(ChangeStaffAbilityC2SPacket(ability))
        it.tick()
        Recorded.clear()
    }

    @Test fun catalogueHasItsCategoriesOneHiddenEntryAndEveryAttribute() {
        val all = Commands.ALL_COMMANDS
        val attributes = class_7923.field_41190.method_10235()
        // ATTRIBUTES gets two fixed entries plus one per registered attribute, so a registry with
        // one more attribute moves only that count.
        assertEquals(
            mapOf(EFFECTS to 15, EXPERIENCE to 2, ATTRIBUTES to 2 + attributes.size, MISC to 2, GIVE to 1, MODIFY to 7, STRUCTURE to 1),
            all.groupingBy { it.category }.eachCount()
        )
        // Ids are unique only if the set of ids is as large as the list.
        assertEquals(all.size, all.map { it.id }.toSet().size)
        assertEquals(listOf("modify_light"), all.filter { it.hidden }.map { it.id })
        val attrEntries = all.filter { it.id.startsWith("attr_") }
        assertEquals(attributes.map { "attr_" + it.method_12832() }.toSet(), attrEntries.map { it.id }.toSet())
        assertTrue(attrEntries.all { it.category == ATTRIBUTES })
        val speed = attrEntries.single { it.id == "attr_generic.attack_speed" }
        assertEquals("Attack Speed" to "4", speed.name to speed.defaultConfig.targetText)
        assertEquals("4.5", attrEntries.single { it.id == "attr_player.block_interaction_range" }.defaultConfig.targetText)
    }

    @Test fun commandMenuLeavesOutTheHiddenEntry() {
        val game = join("Menu", 6)
        val menu = CommandSelectionScreen {}
        menu.method_25423(game.client, 1200, 700)
        // Presses the button labelled Modify, so the frame drawn next lists that category's tiles.
        menu.method_25396().filterIsInstance<class_4185>().single { it.method_25369().string == "Modify" }.method_25306()
        val frame = class_332()
        menu.method_25394(frame, 0, 0, 0f)
        val shown = frame.texts.map { it.text() }
        val modify = Commands.ALL_COMMANDS.filter { it.category == MODIFY }
        // For each Modify entry, its name being missing from the drawn text must equal its hidden
        // flag, so only modify_light is left out.
        assertEquals(modify.map { it.name !in shown }, modify.map { it.hidden })
    }

    @Test fun eachAttributeEntryCastsOnItsAttribute() {
        val game = join("Attributed", 6)
        val registry = class_7923.field_41190
        val base = { id: String ->
            val attribute = registry.method_10235().single { "attr_" + it.method_12832() == id }
            game.player.method_5996(registry.method_47983(registry.method_10223(attribute))).method_6201()
        }
        val entries = Commands.ALL_COMMANDS.filter { it.id.startsWith("attr_") }
        for (entry in entries) NetworkManager.sendToServer(ExecuteCommandC2SPacket(entry.id, 0, 0, true, 1, null, "7"))
        // Every cast sends "7" as its extra text, so every entry's attribute base value must read
        // 7.0 afterwards.
        assertEquals(entries.map { 7.0 }, entries.map { base(it.id) })
    }

    @Test fun recentsKeepTheTenNewestOnce() {
        val picked = blocks.take(11)
        picked.forEach { BlockSelectionData.selectBlock(it) }
        BlockSelectionData.selectBlock(picked[5])
        // With 11 picks p0 to p10, the list holds the ten newest, p10 down to p1; reselecting p5
        // moves it to the front without a second copy, giving p5, p10, p9, p8, p7, p6, p4, p3, p2,
        // p1.
        val expected = listOf(picked[5]) + picked.drop(1).reversed().filter { it != picked[5] }
        assertEquals(expected, BlockSelectionData.recents)
    }
}
