/*
 * Holds the beam dot particle id under "avm_staff" and its particle type.
 */
package draberio.avm_staff.content

import net.minecraft.class_2400
import net.minecraft.class_2960

object ModParticles {

    const val BEAM_DOT_ID = "beam_dot"

    val BEAM_DOT_IDENTIFIER: class_2960 = class_2960.method_60655("avm_staff", BEAM_DOT_ID)

    /**
     * Must be assigned before the first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var BEAM_DOT: class_2400

}
