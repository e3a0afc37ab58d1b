/*
 * Provides an editor screen that creates, updates or deletes one CustomCommand through
 * CustomCommandStore and then returns to the parent screen. Initialisation builds three text
 * fields plus buttons, and typing in the icon field reruns refreshIconResults, which fills
 * iconResults. Each frame, rendering draws the fields, a preview from resolvedIcon and up to six
 * suggestion rows from iconResults. A click on a row writes that id back into the icon field, and
 * keys and characters are offered to the fields before the base screen.
 */
package draberio.avm_staff.internal.screen

import net.minecraft.class_1109
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_7923

import draberio.avm_staff.internal.command.CustomCommand
import draberio.avm_staff.internal.command.CustomCommandStore

/**
 * Dedicated editor for a single [CustomCommand]. Has its own command field and an icon field with
 * live autocomplete of every registered item id, rendered with its actual item icon.
 *
 * @param existing the command being edited, or `null` to create a new one.
 */
class CustomCommandEditScreen(
    private val parent: class_437,
    private val existing: CustomCommand?,
) : class_437(class_2561.method_43470("Custom Command")) {

    private lateinit var nameField: class_342
    private lateinit var commandField: class_342
    private lateinit var iconField: class_342
    /**
     * Holds the current icon suggestions; it is rebuilt only by refreshIconResults and read by
     * both rendering and click handling.
     */
    private var iconResults: List<class_2960> = emptyList()

    override fun method_25426() {
        super.method_25426()
        // Every field and button is laid out from this centre, so the form stays 240 wide and
        // centred (cx - 120 to cx + 120).
        val cx = field_22789 / 2

        nameField = class_342(field_22793, cx - 120, 60, 240, 20, class_2561.method_43470("")).apply {
            method_1880(48)
            method_1852(existing?.name ?: "")
            method_47404(class_2561.method_43470("§7Name (e.g. Day)"))
        }
        method_25429(nameField); method_48265(nameField)

        commandField = class_342(field_22793, cx - 120, 100, 240, 20, class_2561.method_43470("")).apply {
            method_1880(256)
            method_1852(existing?.command ?: "")
            method_47404(class_2561.method_43470("§7Command (e.g. /time set day)"))
        }
        method_25429(commandField)

        iconField = class_342(field_22793, cx - 120, 140, 216, 20, class_2561.method_43470("")).apply {
            method_1880(64)
            method_1852(existing?.icon ?: "minecraft:command_block")
            method_47404(class_2561.method_43470("§7Icon item id (e.g. diamond)"))
            // This listener reruns the search on each edit of the icon text, so the suggestion
            // list follows what is typed.
            method_1863 { refreshIconResults() }
        }
        method_25429(iconField)
        // The initial text never goes through the listener, so it is searched once here; that way
        // an existing icon already shows matches.
        refreshIconResults()

        method_37063(class_4185.method_46430(class_2561.method_43470("§a✓ Save")) { saveAndClose() }
            .method_46434(cx - 120, field_22790 - 56, 115, 20).method_46431())
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel")) { back() }
            .method_46434(cx + 5, field_22790 - 56, 115, 20).method_46431())

        // Delete is offered only for an existing command, because a new one is not in the store
        // yet.
        if (existing != null) {
            method_37063(class_4185.method_46430(class_2561.method_43470("§c🗑 Delete")) {
                CustomCommandStore.remove(existing); click(); back()
            }.method_46434(cx - 60, field_22790 - 32, 120, 20).method_46431())
        }
    }

    private fun refreshIconResults() {
        // Matching ignores case and surrounding spaces; an empty query clears the list instead of
        // matching every id.
        val q = iconField.method_1882().trim().lowercase()
        if (q.isEmpty()) { iconResults = emptyList(); return }
        // Keeps ids whose path or full id contains the query, puts shorter paths first and keeps
        // six, so typing "dia" lists short matches such as "diamond" before longer ones.
        iconResults = class_7923.field_41178.method_10235()
            .filter { it.method_12832().contains(q) || it.toString().contains(q) }
            .sortedBy { it.method_12832().length }
            .take(6)
    }

    private fun resolvedIcon(): class_1799 {
        // Text that doesn't parse as an id falls back to the same item as an unknown one, so the
        // preview always shows something.
        val id = class_2960.method_12829(iconField.method_1882().trim()) ?: return class_1799(class_1802.field_8866)
        val stack = class_1799(class_7923.field_41178.method_10223(id))
        return if (stack.method_7960()) class_1799(class_1802.field_8866) else stack
    }

    private fun saveAndClose() {
        val name = nameField.method_1882().trim()
        val command = commandField.method_1882().trim()
        // The name may be empty, but an empty icon is stored as the command-block id, which is
        // also the default that init puts in the field.
        val icon = iconField.method_1882().trim().ifEmpty { "minecraft:command_block" }
        if (command.isEmpty()) return            // nothing to run — keep the editor open
        if (existing == null) CustomCommandStore.add(name, command, icon)
        else CustomCommandStore.update(existing, name, command, icon)
        click(); back()
    }

    private fun back() { class_310.method_1551().method_1507(parent) }
    private fun click() { class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f)) }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0xC0101010.toInt())
        super.method_25394(ctx, mouseX, mouseY, delta)
        val cx = field_22789 / 2

        ctx.method_27534(field_22793, class_2561.method_43470(if (existing == null) "New Custom Command" else "Edit Custom Command"),
            cx, 28, 0xFFFFFF)
        ctx.method_51439(field_22793, class_2561.method_43470("§7Title:"), cx - 120, 50, 0xAAAAAA, false)
        nameField.method_25394(ctx, mouseX, mouseY, delta)
        ctx.method_51439(field_22793, class_2561.method_43470("§7Command:"), cx - 120, 90, 0xAAAAAA, false)
        commandField.method_25394(ctx, mouseX, mouseY, delta)
        ctx.method_51439(field_22793, class_2561.method_43470("§7Icon:"), cx - 120, 130, 0xAAAAAA, false)
        iconField.method_25394(ctx, mouseX, mouseY, delta)
        ctx.method_51427(resolvedIcon(), cx + 100, 140)

        // Rows are stacked 18 apart and 16 tall from y 164, so row 2 spans y 200 to 215;
        // method_25402 repeats this geometry and the two must change together.
        iconResults.forEachIndexed { i, id ->
            val rx = cx - 120; val ry = 164 + i * 18
            // Hover uses the same half-open bounds as the click test, so the highlighted row is
            // the one that a click picks.
            val hover = mouseX in rx until rx + 240 && mouseY in ry until ry + 16
            ctx.method_25294(rx, ry, rx + 240, ry + 16, if (hover) 0x80FFFFFF.toInt() else 0x90000000.toInt())
            ctx.method_51427(class_1799(class_7923.field_41178.method_10223(id)), rx + 2, ry)
            ctx.method_51439(field_22793, class_2561.method_43470("§f${id.method_12832()} §8(${id.method_12836()})"), rx + 22, ry + 4, 0xFFFFFF, false)
        }

        ctx.method_27534(field_22793, class_2561.method_43470("§8Runs at command-block permission. Selectors like @e work."),
            cx, field_22790 - 74, 0x888888)
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val cx = field_22789 / 2
        iconResults.forEachIndexed { i, id ->
            val rx = cx - 120; val ry = 164 + i * 18
            // Returning early stops the click from reaching the fields below; setting the text
            // also fires the icon field's listener, so the list is searched again for the chosen
            // id.
            if (mouseX >= rx && mouseX < rx + 240 && mouseY >= ry && mouseY < ry + 16) { iconField.method_1852(id.toString()); click(); return true }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // The fields are asked in the order name, command, icon, and the first one that consumes
        // the key ends dispatch; only unconsumed keys reach the base screen.
        if (nameField.method_25404(keyCode, scanCode, modifiers)) return true
        if (commandField.method_25404(keyCode, scanCode, modifiers)) return true
        if (iconField.method_25404(keyCode, scanCode, modifiers)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (nameField.method_25400(chr, modifiers)) return true
        if (commandField.method_25400(chr, modifiers)) return true
        if (iconField.method_25400(chr, modifiers)) return true
        return super.method_25400(chr, modifiers)
    }
}
