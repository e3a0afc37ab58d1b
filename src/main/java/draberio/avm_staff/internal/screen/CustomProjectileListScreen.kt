/*
 * Lists the stored custom projectiles, one row each with a wide select button and a narrow edit
 * button, then an add button and a back button. Selecting records the entity id locally for the
 * current player through CommandBlockHandler, sends it with SelectCustomProjectileC2SPacket, shows
 * a short confirmation, and returns to the parent. Edit and add open CustomProjectileEditScreen
 * with this screen as its parent. The rows are built from the store each time the init method
 * runs.
 */
package draberio.avm_staff.internal.screen

import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import net.minecraft.class_4185
import net.minecraft.class_437

import draberio.avm_staff.internal.command.CustomProjectileStore
import draberio.avm_staff.internal.networking.c2s.play.SelectCustomProjectileC2SPacket
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler

class CustomProjectileListScreen(private val parent: class_437) :
    class_437(class_2561.method_43470("Custom Projectiles")) {

    override fun method_25426() {
        super.method_25426()
        val cx = field_22789 / 2
        var y = 55
        val rowW = 200
        val editW = 22

        // Iterates a copy of the store's list taken when the rows are built.
        for (cp in CustomProjectileStore.projectiles.toList()) {
            addSelectButton@ run {
                // The two buttons form a centred pair: select runs from cx-113 to cx+87 and edit
                // from cx+91 to cx+113, leaving a 4-pixel gap.
                method_37063(
                    class_4185.method_46430(class_2561.method_43470("§d${cp.name} §8(${cp.entityId})")) {
                        // With no player present the local record is skipped, but the packet is
                        // still sent.
                        class_310.method_1551().field_1724?.let {
                            CommandBlockHandler.setCustomProjectile(it.method_5667(), cp.entityId)
                        }
                        SelectCustomProjectileC2SPacket(cp.entityId).sendToServer()
                        class_310.method_1551().field_1724?.method_7353(
                            class_2561.method_43470("§7[§cProjectile§7] §aSelected §f${cp.name}"), true
                        )
                        click()
                        back()
                    }.method_46434(cx - rowW / 2 - editW / 2 - 2, y, rowW, 20).method_46431()
                )
            }
            method_37063(
                class_4185.method_46430(class_2561.method_43470("✎")) {
                    click()
                    class_310.method_1551().method_1507(CustomProjectileEditScreen(this, cp))
                }.method_46434(cx + rowW / 2 - editW / 2 + 2, y, editW, 20).method_46431()
            )
            // Each row takes 20 pixels of button plus 4 of gap; the add button sits 6 pixels below
            // the last row, or at y 61 when the list is empty.
            y += 24
        }

        method_37063(
            class_4185.method_46430(class_2561.method_43470("§a➕ Add Custom Projectile")) {
                click()
                class_310.method_1551().method_1507(CustomProjectileEditScreen(this, null))
            }.method_46434(cx - 100, y + 6, 200, 20).method_46431()
        )

        method_37063(
            class_4185.method_46430(class_2561.method_43470("Back")) { back() }
                .method_46434(cx - 100, field_22790 - 30, 200, 20).method_46431()
        )
    }

    private fun back() { class_310.method_1551().method_1507(parent) }
    private fun click() {
        class_310.method_1551().method_1483()
            .method_4873(class_1109.method_4758(class_3417.field_15015.comp_349(), 1.0f))
    }

    override fun method_25394(drawContext: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        drawContext.method_25294(0, 0, field_22789, field_22790, 0xC0101010.toInt())
        super.method_25394(drawContext, mouseX, mouseY, delta)
        drawContext.method_27534(
            field_22793, class_2561.method_43470("§dCustom Projectiles"), field_22789 / 2, 25, 0xFFFFFF
        )
        // Checks the store on every frame, so the hint shows only while there are no entries.
        if (CustomProjectileStore.projectiles.isEmpty()) {
            drawContext.method_27534(
                field_22793, class_2561.method_43470("§8None yet — click Add below"),
                field_22789 / 2, 45, 0x888888
            )
        }
    }
}
