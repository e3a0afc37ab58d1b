/*
 * Holds the selected ability as one integer, which defaults to 1 and is encoded as a bare int.
 */
package draberio.avm_staff.content

import com.mojang.serialization.Codec
import io.netty.buffer.ByteBuf
import net.minecraft.class_9135
import net.minecraft.class_9139

/**
 * DataComponent przechowujący wybraną umiejętność.
 */
data class AbilityDataComponent(
    val selectedAbility: Int = 1
) {
    companion object {
        /**
         * Stores the component as a plain integer, with no field name or wrapper object.
         */
        val CODEC: Codec<AbilityDataComponent> =
            Codec.INT.xmap(::AbilityDataComponent, AbilityDataComponent::selectedAbility)

        /**
         * Uses the same int-to-component mapping for network buffers.
         */
        val PACKET_CODEC: class_9139<ByteBuf, AbilityDataComponent>? =
            class_9135.field_49675.method_56432(::AbilityDataComponent, AbilityDataComponent::selectedAbility)
    }
}
