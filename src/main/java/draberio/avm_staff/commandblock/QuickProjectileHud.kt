/*
 * Client-side popup for picking a projectile from one flat list: every ProjectileType entry first,
 * then a snapshot of the custom projectiles. open() takes the snapshot and highlights the player's
 * active projectile. scroll() moves the highlight with wrap-around, and render() draws the panel
 * each frame; both do nothing while isOpen is false. confirm() applies the highlighted entry
 * locally through CommandBlockHandler, sends it to the server in a C2S packet, and then closes.
 * All of these share selectedIndex and customs, so open() must set them first.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417
import draberio.avm_staff.internal.command.CustomProjectile
import draberio.avm_staff.internal.command.CustomProjectileStore
import draberio.avm_staff.internal.networking.c2s.play.SelectCustomProjectileC2SPacket
import draberio.avm_staff.internal.networking.c2s.play.SelectProjectileTypeC2SPacket
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import draberio.avm_staff.internal.staff.handler.ProjectileType

/**
 * HUD list for quickly picking a projectile. While open, scrolling moves the
 * selection through the built-in projectile types followed by the custom
 * projectiles. Confirm (left click) applies whichever projectile is highlighted.
 */
@Environment(EnvType.CLIENT)
object QuickProjectileHud {
    var isOpen = false
        private set
    /**
     * Flat index into the list. A value below ProjectileType.entries.size names a built-in type;
     * any larger value names customs[index - that size].
     */
    private var selectedIndex = 0
    /**
     * A copy taken in open(), so the indices stay fixed while the list is shown even if the store
     * changes.
     */
    private var customs: List<CustomProjectile> = emptyList()

    private val totalCount: Int get() = ProjectileType.entries.size + customs.size

    fun open() {
        val player = class_310.method_1551().field_1724 ?: return
        customs = CustomProjectileStore.projectiles.toList()

        // Highlight whichever projectile is currently active for this player.
        val activeCustom = CommandBlockHandler.getCustomProjectile(player.method_5667())
        selectedIndex = if (activeCustom != null) {
            // If the active custom id is no longer in the snapshot, the highlight falls back to
            // index 0, the first built-in type.
            val ci = customs.indexOfFirst { it.entityId == activeCustom }
            if (ci >= 0) ProjectileType.entries.size + ci else 0
        } else {
            // A built-in type's ordinal equals its flat index because the built-ins fill the first
            // slots.
            CommandBlockHandler.getProjectileType(player.method_5667()).ordinal
        }

        isOpen = true
        playClick(1.2f)
    }

    fun close() {
        isOpen = false
    }

    /** direction: -1 = previous, +1 = next. */
    fun scroll(direction: Int) {
        if (!isOpen) return
        val size = totalCount
        if (size == 0) return
        // Kotlin's % keeps the sign of the dividend, so size is added back before the second %.
        // With 5 entries, scrolling back from 0 gives ((-1 % 5) + 5) % 5 = 4, the last entry.
        selectedIndex = ((selectedIndex + direction) % size + size) % size
        playClick(1.0f)
    }

    fun confirm() {
        val player = class_310.method_1551().field_1724
        // With no local player there is nothing to apply the choice to, so the HUD just closes.
        if (player == null) {
            close()
            return
        }

        val builtInCount = ProjectileType.entries.size
        if (selectedIndex < builtInCount) {
            val type = ProjectileType.entries[selectedIndex]
            // Sets the choice in the client-side handler and sends the same ordinal to the server.
            CommandBlockHandler.setProjectileType(player.method_5667(), type.ordinal)
            SelectProjectileTypeC2SPacket(type.ordinal).sendToServer()
            player.method_7353(class_2561.method_43470("§7[§cProjectile§7] §aSelected §f${type.displayName}"), true)
        } else {
            // getOrNull guards against an index past the snapshot. In that case nothing is
            // applied, but the click still plays and the HUD still closes.
            val cp = customs.getOrNull(selectedIndex - builtInCount)
            if (cp != null) {
                CommandBlockHandler.setCustomProjectile(player.method_5667(), cp.entityId)
                SelectCustomProjectileC2SPacket(cp.entityId).sendToServer()
                player.method_7353(class_2561.method_43470("§7[§cProjectile§7] §aSelected §f${cp.name}"), true)
            }
        }

        playClick(1.5f)
        close()
    }

    /**
     * The pitches in use are 1.2 on open, 1.0 per scroll step and 1.5 on confirm.
     */
    private fun playClick(pitch: Float) {
        class_310.method_1551().method_1483()?.method_4873(
            class_1109.method_47978(class_3417.field_15015, pitch)
        )
    }

    fun render(context: class_332) {
        if (!isOpen) return

        val client = class_310.method_1551()
        val tr = client.field_1772
        val types = ProjectileType.entries

        val rowHeight = 12
        val boxWidth = 180
        val rows = types.size + customs.size
        // Adds 20 px for the title above the rows plus 4 px below them. For example, 6 rows give
        // 12 * 6 + 24 = 96 px, and top centres that box vertically on the screen.
        val boxHeight = rowHeight * rows + 24

        val centerX = client.method_22683().method_4486() / 2
        val top = client.method_22683().method_4502() / 2 - boxHeight / 2

        // Background panel
        context.method_25294(centerX - boxWidth / 2, top, centerX + boxWidth / 2, top + boxHeight, 0xC0101010.toInt())
        context.method_49601(centerX - boxWidth / 2, top, boxWidth, boxHeight, 0xFF6A6A6A.toInt())
        context.method_27534(
            tr, class_2561.method_43470("§cQuick Projectile"), centerX, top + 5, 0xFFFFFF
        )

        // Built-in types
        types.forEachIndexed { i, type ->
            val y = top + 20 + i * rowHeight
            val selected = i == selectedIndex
            val label = if (selected) "§l${type.displayName}" else type.displayName
            val color = if (selected) 0xFFFFFF else 0x808080
            context.method_27534(tr, class_2561.method_43470(label), centerX, y, color)
        }

        // Custom projectiles
        customs.forEachIndexed { i, cp ->
            val idx = types.size + i
            // Custom rows continue the indexing after the built-ins, and a selected custom row is
            // drawn gold instead of white.
            val y = top + 20 + idx * rowHeight
            val selected = idx == selectedIndex
            val label = if (selected) "§l${cp.name}" else cp.name
            val color = if (selected) 0xFFD050 else 0x808080
            context.method_27534(tr, class_2561.method_43470(label), centerX, y, color)
        }

        context.method_27534(
            tr,
            class_2561.method_43470("§7scroll • §fleft-click§7 to select"),
            centerX,
            top + boxHeight - 10,
            0xAAAAAA
        )
    }
}
