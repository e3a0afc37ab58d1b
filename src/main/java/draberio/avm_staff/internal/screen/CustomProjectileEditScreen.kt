/*
 * Lets the user create or edit one custom projectile entry through a name field and an entity id
 * field, with up to six clickable suggestion rows under the id field. Each edit to the id field
 * reruns the search into results. The render method and the mouse handler both read that list and
 * use the same row geometry, so a drawn row is exactly the row that can be clicked, and clicking
 * one copies its id into the field. Save calls add when no entry was passed in and update
 * otherwise, Delete appears only for an existing entry, and every exit returns to the parent
 * screen.
 */
package draberio.avm_staff.internal.screen

import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_342
import net.minecraft.class_4185
import net.minecraft.class_437
import net.minecraft.class_7923

import draberio.avm_staff.internal.command.CustomProjectile
import draberio.avm_staff.internal.command.CustomProjectileStore

/**
 * existing is null for a new entry; it decides the heading, whether saving adds or updates, and
 * whether the Delete button is built.
 */
class CustomProjectileEditScreen(
    private val parent: class_437,
    private val existing: CustomProjectile?
) : class_437(class_2561.method_43470("Custom Projectile")) {

    private data class Result(val id: String)

    private lateinit var nameField: class_342
    private lateinit var entityField: class_342
    /**
     * Shared between drawing and click handling, so a row is clickable only while it is in this
     * list.
     */
    private var results: List<Result> = emptyList()

    /**
     * Row i spans resultsTop + i*rowHeight to the next row's top; the sixth row (i = 5) covers y
     * 235 to 248. This geometry is written out again in both the drawing and the click code.
     */
    private val resultsTop = 165
    private val rowHeight = 14
    private val maxResults = 6

    override fun method_25426() {
        super.method_25426()
        val cx = field_22789 / 2

        nameField = class_342(field_22793, cx - 120, 70, 240, 20, class_2561.method_43470(""))
        nameField.method_1880(48)
        nameField.method_1852(existing?.name ?: "")
        nameField.method_47404(class_2561.method_43470("§7Name (e.g. Snowballs)"))
        method_25429(nameField)
        method_48265(nameField)

        entityField = class_342(field_22793, cx - 120, 120, 240, 20, class_2561.method_43470(""))
        entityField.method_1880(128)
        entityField.method_1852(existing?.entityId ?: "")
        entityField.method_47404(class_2561.method_43470("§7Entity id (e.g. minecraft:snowball)"))
        // The listener is attached after the initial text was set, so the prefilled id does not
        // trigger it.
        entityField.method_1863 { recomputeSearch() }
        method_25429(entityField)

        method_37063(
            class_4185.method_46430(class_2561.method_43470("§a✓ Save")) { saveAndClose() }
                .method_46434(cx - 120, field_22790 - 60, 115, 20).method_46431()
        )
        method_37063(
            class_4185.method_46430(class_2561.method_43470("Cancel")) { back() }
                .method_46434(cx + 5, field_22790 - 60, 115, 20).method_46431()
        )
        if (existing != null) {
            method_37063(
                class_4185.method_46430(class_2561.method_43470("§c🗑 Delete")) {
                    CustomProjectileStore.remove(existing)
                    click()
                    back()
                }.method_46434(cx - 60, field_22790 - 34, 120, 20).method_46431()
            )
        }

        // Runs once after the listener is attached so the first suggestions already match a
        // prefilled id, or list the first six ids when the field is empty.
        recomputeSearch()
    }

    // Suggests registered entity type ids containing the typed text.
    private fun recomputeSearch() {
        // Example: " Snow" becomes "snow" and keeps any id containing it; an empty query keeps
        // every id. The list is then sorted and cut to the first six.
        val q = entityField.method_1882().lowercase().trim()
        results = class_7923.field_41177.method_10235()
            .map { it.toString() }
            .filter { q.isEmpty() || it.contains(q) }
            .sorted()
            .take(maxResults)
            .map { Result(it) }
    }

    private fun saveAndClose() {
        val name = nameField.method_1882().trim()
        val entityId = entityField.method_1882().trim()
        // A blank id ends the save with no message and leaves the screen open, while an empty name
        // is passed on to the store.
        if (entityId.isEmpty()) return
        if (existing == null) {
            CustomProjectileStore.add(name, entityId)
        } else {
            CustomProjectileStore.update(existing, name, entityId)
        }
        click()
        back()
    }

    private fun back() { class_310.method_1551().method_1507(parent) }
    /**
     * The screen's close hook goes through back, so closing returns to the parent instead of
     * leaving the menus.
     */
    override fun method_25419() = back()
    private fun click() {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
    }

    override fun method_25394(drawContext: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Dims the whole screen first so the base render draws the buttons on top of it.
        drawContext.method_25294(0, 0, field_22789, field_22790, 0xC0101010.toInt())
        super.method_25394(drawContext, mouseX, mouseY, delta)

        val cx = field_22789 / 2
        drawContext.method_27534(
            field_22793,
            class_2561.method_43470(if (existing == null) "New Custom Projectile" else "Edit Custom Projectile"),
            cx, 30, 0xFFFFFF
        )

        drawContext.method_51439(field_22793, class_2561.method_43470("§7Title:"), cx - 120, 60, 0xAAAAAA, false)
        nameField.method_25394(drawContext, mouseX, mouseY, delta)

        drawContext.method_51439(field_22793, class_2561.method_43470("§7Entity (type to search):"), cx - 120, 110, 0xAAAAAA, false)
        entityField.method_25394(drawContext, mouseX, mouseY, delta)

        // Each row is painted lighter while the cursor is inside it, using the same half-open
        // rectangle as the click test below.
        for ((i, r) in results.withIndex()) {
            val x = cx - 120
            val y = resultsTop + i * rowHeight
            val w = 240
            val hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + rowHeight
            drawContext.method_25294(x, y, x + w, y + rowHeight, if (hover) 0x80FFFFFF.toInt() else 0x90000000.toInt())
            drawContext.method_51433(field_22793, r.id, x + 4, y + 3, 0xFFFFFF, false)
        }
    }

    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        val cx = field_22789 / 2
        for ((i, r) in results.withIndex()) {
            val x = cx - 120
            val y = resultsTop + i * rowHeight
            val w = 240
            // Bounds are half-open, so y = 179 falls in row 1, not row 0.
            if (mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + rowHeight) {
                entityField.method_1852(r.id)
                click()
                return true
            }
        }
        // Clicks outside the rows fall through, so the buttons and text fields still get them.
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25404(keyCode: Int, scanCode: Int, modifiers: Int): Boolean {
        // Each field is offered the key before the base screen, and the first one that reports
        // handling it stops the chain; characters are routed the same way below.
        if (nameField.method_25404(keyCode, scanCode, modifiers)) return true
        if (entityField.method_25404(keyCode, scanCode, modifiers)) return true
        return super.method_25404(keyCode, scanCode, modifiers)
    }

    override fun method_25400(chr: Char, modifiers: Int): Boolean {
        if (nameField.method_25400(chr, modifiers)) return true
        if (entityField.method_25400(chr, modifiers)) return true
        return super.method_25400(chr, modifiers)
    }
}
