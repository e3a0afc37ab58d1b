/*
 * Creates the mod's sound events and queues each one in a deferred register under "avm_staff". The
 * events exist once the object initializes, but the registry only sees them after register() is
 * called.
 */
package draberio.avm_staff.content

import dev.architectury.registry.registries.DeferredRegister
import net.minecraft.class_2960
import net.minecraft.class_3414
import net.minecraft.class_7924

object ModSounds {

    /**
     * Must stay above the sound fields: properties initialize in declaration order, so
     * register(path) would otherwise touch a null register.
     */
    private val SOUND_EVENTS: DeferredRegister<class_3414> =
        DeferredRegister.create("avm_staff", class_7924.field_41225)

    // ── Promień ──
    val BEAM_START: class_3414 = register("entity.beam.start")
    val BEAM_LOOP:  class_3414 = register("entity.beam.loop")
    val BEAM_END:   class_3414 = register("entity.beam.end")

    // ── Electrify ──
    val ELECTRIFY_START: class_3414 = register("entity.electrify.start")
    val ELECTRIFY_LOOP:  class_3414 = register("entity.electrify.loop")
    val ELECTRIFY_END:   class_3414 = register("entity.electrify.end")

    // ── Latanie ──
    val FLY_LOOP: class_3414 = register("entity.flying.fly_loop")

    private fun register(path: String): class_3414 {
        val id = class_2960.method_60655("avm_staff", path)
        val soundEvent = class_3414.method_47908(id)
        // The supplier returns this same instance, so the field and the registry entry are one
        // object.
        SOUND_EVENTS.register(id) { soundEvent }
        return soundEvent
    }

    /**
     * Attaches the queued entries; call this once, during mod setup.
     */
    fun register() {
        SOUND_EVENTS.register()
    }
}
