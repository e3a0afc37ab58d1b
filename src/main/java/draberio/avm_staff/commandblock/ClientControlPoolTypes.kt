package draberio.avm_staff.commandblock

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/**
 * Client-side bitmask of enabled control-pool types, one bit per type ordinal.
 * Defaults to 0, so no type counts as enabled until it is set.
 */
@Environment(EnvType.CLIENT)
object ClientControlPoolTypes {
    @Volatile var mask: Int = 0
        private set

    fun set(m: Int) {
        mask = m
    }

    /**
     * Ordinals of 32 or more wrap in the shift, so this only works for up to 32 types.
     */
    fun has(ordinal: Int): Boolean = (mask and (1 shl ordinal)) != 0
}
