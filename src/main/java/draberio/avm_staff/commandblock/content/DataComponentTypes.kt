/*
 * Declares the selected-ability item component through a deferred register. The entry reaches the
 * game registry only after register() runs.
 */
package draberio.avm_staff.commandblock.content

import dev.architectury.registry.registries.DeferredRegister
import dev.architectury.registry.registries.RegistrySupplier

import kotlin.jvm.JvmField

import net.minecraft.class_2960
import net.minecraft.class_7924
import net.minecraft.class_9331

import draberio.avm_staff.content.AbilityDataComponent

object DataComponentTypes {

    private val COMPONENT_TYPES =
        DeferredRegister.create("avm_staff", class_7924.field_49659)

    @JvmField
    val SELECTED_ABILITY: RegistrySupplier<class_9331<AbilityDataComponent>> =
        COMPONENT_TYPES.register(
            class_2960.method_60655("avm_staff", "selected_ability")
        ) {
            // Both codecs are attached, so the component is saved with the stack and synced over
            // the network.
            class_9331.method_57873<AbilityDataComponent>()
                .method_57881(AbilityDataComponent.CODEC)
                .method_57882(AbilityDataComponent.PACKET_CODEC)
                .method_57880()
        }

    /**
     * Must run during mod initialisation, before SELECTED_ABILITY is resolved.
     */
    fun register() {
        COMPONENT_TYPES.register()
    }
}
