/*
 * Turns the string parameters a config screen stores into a typed command packet, using defaults
 * where a value is absent or does not parse, then arms it and closes the screen.
 */
package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket
import draberio.avm_staff.internal.screen.CommandConfigScreen
import draberio.avm_staff.internal.screen.CommandData

/**
 * Opens the command's config screen and, once it hands back the stored command,
 * arms that command on the client.
 */
@Environment(EnvType.CLIENT)
object CommandArming {

    fun openConfig(command: CommandData) {
        val client = class_310.method_1551()
        // Nothing is armed until the screen calls this callback.
        client.method_1507(CommandConfigScreen(command) { stored ->
            val params = stored.parameters
            val action = params["action"] ?: command.id
            // toIntOrNull also falls back on bad text, so a duration of "abc" or no duration key
            // both give 30.
            val duration = params["duration"]?.toIntOrNull() ?: 30
            val level = params["level"]?.toIntOrNull() ?: 0
            // String.toBoolean is true only for "true", ignoring case, so a stored "yes" gives
            // false; only a missing key gives true.
            val particles = params["particles"]?.toBoolean() ?: true
            val amount = params["amount"]?.toIntOrNull() ?: 1
            val targetUuid = stored.targetUuid
            val extra = params["extra"] ?: ""
            val packet = ExecuteCommandC2SPacket(action, duration, level, particles, amount, targetUuid, extra)
            // The armed label is the command's name, not the action string sent in the packet.
            ArmedCommandClient.arm(packet, command.name)

            client.method_1507(null) // close the config screen
            // The confirmation is skipped when there is no local player.
            client.field_1724?.method_7353(
                class_2561.method_43470("§7[§6Command§7] §aLoaded §f${command.name}§a — right-click to cast"), true)
        })
    }
}
