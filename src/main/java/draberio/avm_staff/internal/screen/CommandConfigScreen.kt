package draberio.avm_staff.internal.screen

import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_5676
import java.util.UUID

import draberio.avm_staff.internal.command.RecentCommandsManager
import draberio.avm_staff.internal.command.StoredCommand
import draberio.avm_staff.internal.command.StructureNameStore
import draberio.avm_staff.internal.networking.c2s.play.RequestStructureListC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectTargetPlayerC2SPacket

/**
 * Edits one command's values, seeded from its [CommandData.defaultConfig], and hands them back as
 * a [StoredCommand] to [onConfirm]. The command id goes under the key its category is read by
 * ([idKey]); duration (seconds), level, particles, amount and the text go under "duration",
 * "level", "particles", "amount" and "extra".
 */
class CommandConfigScreen(
    private val command: CommandData,
    private val onConfirm: (StoredCommand) -> Unit,
) : ScaledScreen(class_2561.method_43470("Configure Command")) {

    /**
     * structure_load is the only command that gets the taller screen, the name list and the server
     * request.
     */
    private val isStructure = command.id == "structure_load"

    /** The text is sent as "extra": an item id, a structure name or an attribute's base value. */
    private val textLabel: String? = when {
        command.id == "give_item" -> "Item id"
        isStructure -> "Structure"
        command.id.startsWith("attr_") -> "Value"
        else -> null
    }

    override val minW = 440
    /**
     * The extra 100 height holds the structure list: 8 rows of 14 starting at listY 214, which
     * ends at 326.
     */
    override val minH = if (isStructure) 400 else 300

    // Kept outside the widgets so a re-init (resize, clearAndInit) shows what was typed.
    private var durationText = command.defaultConfig.durationSeconds.toString()
    private var levelText = command.defaultConfig.amplifier.toString()
    private var amountText = command.defaultConfig.amount.toString()
    private var text = command.defaultConfig.targetText
    private var particles = command.defaultConfig.showParticles

    /**
     * The target chosen with Sneak + right-click, if it is not the player. Read through the client
     * singleton because the screen's own client field is only set when the screen is opened.
     */
    private val chosenTarget: UUID? = class_310.method_1551().field_1724?.let { p ->
        SelectTargetPlayerC2SPacket.getSelectedTarget(p.method_5667())?.takeIf { it != p.method_5667() }
    }
    /**
     * Starts on the chosen target when there is one. Otherwise the button stays on Yourself.
     */
    private var useChosenTarget = chosenTarget != null

    /**
     * Stops a re-init from sending the request again.
     */
    private var structureListRequested = false
    private var error: String? = null

    private lateinit var durationField: class_342
    private lateinit var levelField: class_342
    private lateinit var amountField: class_342
    private var textField: class_342? = null
    private var targetButton: class_4185? = null

    private val labelX get() = vw / 2 - 150
    private val fieldX get() = vw / 2 - 40
    private val rowY = 50
    private val rowGap = 28
    /**
     * With rowY 50 and rowGap 28, the text row sits at 190, below the five rows above it.
     */
    private val textY get() = rowY + rowGap * 5
    private val listY get() = textY + 24
    private val listRowH = 14
    private val listRows = 8

    override fun method_25426() {
        super.method_25426()

        // Each field writes back to its variable on every change, which is what a re-init
        // restores.
        durationField = numberField(rowY, durationText) { durationText = it }
        levelField = numberField(rowY + rowGap, levelText) { levelText = it }
        amountField = numberField(rowY + rowGap * 2, amountText) { amountText = it }
        // Focus starts on the duration field.
        method_48265(durationField)

        method_37063(class_5676.method_32613(particles).method_32617(
            labelX, rowY + rowGap * 3, 300, 20, class_2561.method_43470("Particles")
        ) { _, v -> particles = v })

        targetButton = method_37063(class_4185.method_46430(targetLabel()) {
            useChosenTarget = !useChosenTarget
            playClickSound()
            // The label is refreshed in place, so the button is not rebuilt.
            targetButton?.method_25355(targetLabel())
        }.method_46434(labelX, rowY + rowGap * 4, 300, 20).method_46431())
        // With no chosen target there is nothing to switch to.
        targetButton?.field_22763 = chosenTarget != null

        if (textLabel != null) {
            textField = class_342(field_22793, fieldX, textY, 190, 18, class_2561.method_43470(textLabel)).apply {
                // Text is capped at 256 characters.
                method_1880(256)
                method_1852(text)
                method_1863 { text = it }
            }
            method_25429(textField!!)
        }

        if (isStructure && !structureListRequested) {
            // Asked once per screen; the reply fills StructureNameStore, which the list below reads
            // every frame, so names appear as soon as it arrives.
            structureListRequested = true
            RequestStructureListC2SPacket().sendToServer()
        }

        method_37063(class_4185.method_46430(class_2561.method_43470("§a✓ Confirm")) { confirm() }
            .method_46434(vw / 2 - 122, vh - 28, 120, 20).method_46431())
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel")) { method_25419() }
            .method_46434(vw / 2 + 2, vh - 28, 120, 20).method_46431())
    }

    private fun numberField(y: Int, value: String, onChange: (String) -> Unit): class_342 =
        class_342(field_22793, fieldX, y, 80, 18, class_2561.method_43470("")).apply {
            // Nine digits keep any accepted value within Int. 999999999 is below 2147483647, so
            // parsing never overflows.
            method_1880(9)
            method_1852(value)
            method_1863 { onChange(it) }
        }.also { method_25429(it) }

    private fun targetLabel(): class_2561 {
        val name = if (useChosenTarget) chosenTarget?.let { targetName(it) } else null
        return class_2561.method_43470("Target: " + (name ?: "§aYourself"))
    }

    /** A player is named; any other entity the client cannot look up by UUID is "selected entity". */
    private fun targetName(uuid: UUID): String =
        "§e" + (field_22787?.field_1687?.method_18470(uuid)?.method_5477()?.string ?: "selected entity")

    /** Local names first (newest first), then the server's templates (what the cast can place); filtered by the typed text. */
    private fun structureMatches(): List<String> {
        val q = text.trim().lowercase()
        // Local names come first, so distinct keeps them ahead of a matching server entry. An
        // empty query matches every name, up to 8.
        return (StructureNameStore.all() + StructureNameStore.synced().filter { it.startsWith("T") }).distinct()
            .filter { it.lowercase().contains(q) }
            .take(listRows)
    }

    /** Server entries carry a one-letter source prefix; the list shows only templates (T). */
    private fun structureLabel(entry: String): String {
        // Local names are shown as typed. Server entries lose their one-letter prefix.
        if (entry !in StructureNameStore.synced()) return entry
        return "${entry.substring(1)} §8(template)"
    }

    /** Null, with [error] set, when the field is not a whole number ≥ 0. */
    private fun parse(value: String, label: String): Int? {
        // Surrounding spaces are ignored, so " 12 " gives 12. Negative or non-numeric input gives
        // null.
        val n = value.trim().toIntOrNull()?.takeIf { it >= 0 }
        if (n == null) error = "§c$label must be a whole number (0 or more)"
        return n
    }

    private fun confirm() {
        // Stops at the first bad field, so only that field's message shows. A full success clears
        // it.
        val duration = parse(durationText, "Duration") ?: return
        val level = parse(levelText, "Level") ?: return
        val amount = parse(amountText, "Amount") ?: return
        error = null

        val player = field_22787?.field_1724
        // With the switch off, the target is the player's own UUID. It is null only when there is
        // no player.
        val target = if (useChosenTarget) chosenTarget else player?.method_5667()
        // Casting reads the selected target, so the choice made here is stored there as well.
        if (player != null && target != null) {
            SelectTargetPlayerC2SPacket(target).sendToServer()
            SelectTargetPlayerC2SPacket.setSelectedTarget(player.method_5667(), target)
        }
        // Recorded before confirming, so the name heads the list next time.
        if (isStructure) StructureNameStore.add(text)

        // Every value is stored as a string. The category name is lowercased, and extra is
        // trimmed.
        val stored = StoredCommand(
            command.category.name.lowercase(),
            mapOf(
                idKey(command.category) to command.id,
                "duration" to duration.toString(),
                "level" to level.toString(),
                "particles" to particles.toString(),
                "amount" to amount.toString(),
                "extra" to text.trim(),
            ),
            target,
        )
        RecentCommandsManager.addCommand(stored)
        playClickSound()
        // Called last, after the command is recorded and the sound played, since the callback may
        // close this screen.
        onConfirm(stored)
    }

    override fun renderScaled(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        renderWidgets(context, mouseX, mouseY, delta)
        val cx = vw / 2
        context.method_27534(field_22793, class_2561.method_43470("§6§l${command.name}"), cx, 14, 0xFFFFFF)
        context.method_27534(field_22793, class_2561.method_43470("§7${command.category.name.lowercase()} • ${command.id}"), cx, 28, 0xAAAAAA)

        fun label(s: String, y: Int) =
            context.method_51439(field_22793, class_2561.method_43470("§7$s"), labelX, y + 5, 0xAAAAAA, false)
        label("Duration (s):", rowY); durationField.method_25394(context, mouseX, mouseY, delta)
        label("Level:", rowY + rowGap); levelField.method_25394(context, mouseX, mouseY, delta)
        label("Amount:", rowY + rowGap * 2); amountField.method_25394(context, mouseX, mouseY, delta)
        textField?.let { label("$textLabel:", textY); it.method_25394(context, mouseX, mouseY, delta) }

        if (isStructure) {
            val rows = structureMatches()
            // The hint is drawn below the current rows, so it moves down as matches appear.
            if (StructureNameStore.synced().isEmpty()) {
                context.method_51439(field_22793, class_2561.method_43470("§8Asking the server for structure names…"),
                    labelX, listY + rows.size * listRowH + 2, 0x888888, false)
            }
            rows.forEachIndexed { i, entry ->
                val ry = listY + i * listRowH
                // The row height minus 1 leaves a 1-pixel gap. The click test must use the same
                // rectangle.
                val hover = mouseX in labelX until labelX + 300 && mouseY in ry until ry + listRowH - 1
                // The literals exceed Int.MAX_VALUE, so they are Longs. toInt keeps the same ARGB
                // bits.
                context.method_25294(labelX, ry, labelX + 300, ry + listRowH - 1, if (hover) 0x80FFFFFF.toInt() else 0x90000000.toInt())
                context.method_51439(field_22793, class_2561.method_43470("§f" + structureLabel(entry)), labelX + 4, ry + 3, 0xFFFFFF, false)
            }
        }

        // Drawn at vh - 44, just above the buttons at vh - 28.
        error?.let { context.method_27534(field_22793, class_2561.method_43470(it), cx, vh - 44, 0xFF5555) }
    }

    /** A structure row fills the text field; its geometry matches the drawing in [renderScaled]. */
    override fun mouseClickedScaled(mouseX: Double, mouseY: Double, button: Int): Boolean {
        if (isStructure) {
            structureMatches().forEachIndexed { i, entry ->
                val ry = listY + i * listRowH
                if (mouseX >= labelX && mouseX < labelX + 300 && mouseY >= ry && mouseY < ry + listRowH - 1) {
                    text = entry
                    // Both the variable and the field are set, so the list filters on the picked
                    // name straight away.
                    textField?.method_1852(entry)
                    playClickSound()
                    return true
                }
            }
        }
        // Clicks outside any row fall through to the widgets.
        return mouseClickedWidgets(mouseX, mouseY, button)
    }

    private fun playClickSound() {
        field_22787?.method_1483()?.method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
    }

    /** Keeps the integrated server running, so the structure list can arrive while this is open. */
    override fun method_25421() = false

    companion object {
        /** The parameter key each caller reads the command id from, by category. */
        fun idKey(category: CommandCategory): String = when (category) {
            CommandCategory.EFFECTS -> "effect_id"
            CommandCategory.ENCHANTMENTS -> "enchantment_id"
            CommandCategory.EXPERIENCE -> "type"
            CommandCategory.ATTRIBUTES -> "attribute_type"
            CommandCategory.MISC, CommandCategory.GIVE, CommandCategory.MODIFY,
            CommandCategory.STRUCTURE, CommandCategory.CUSTOM -> "action"
        }
    }
}
