package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import draberio.avm_staff.internal.networking.c2s.play.ExecuteCommandC2SPacket

/**
 * Client-only cache of the currently armed command (configured via the command screen)
 * together with its display label.
 */
@Environment(EnvType.CLIENT)
object ArmedCommandClient {
    /**
     * Null means nothing is armed; arm and clear always set packet and label together.
     */
    var armed: ExecuteCommandC2SPacket? = null
        private set
    var label: String = ""
        private set

    fun arm(packet: ExecuteCommandC2SPacket, label: String) {
        armed = packet
        this.label = label
    }

    fun clear() {
        armed = null
        label = ""
    }
}
