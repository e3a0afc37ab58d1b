/*
 * Represents one command as a type, string parameters and an optional target UUID, and round-trips
 * it through a class_2487 that holds "type", a nested "parameters" compound with one key per
 * entry, and "target" when present.
 */
package draberio.avm_staff.internal.command

import net.minecraft.class_2487
import java.util.UUID

data class StoredCommand(
    val commandType: String,
    val parameters: Map<String, String>,
    val targetUuid: UUID? = null
) {
    fun toNbt(): class_2487 {
        val nbt = class_2487()
        nbt.method_10582("type", commandType)
        val paramsNbt = class_2487()
        for ((key, value) in parameters) {
            paramsNbt.method_10582(key, value)
        }
        nbt.method_10566("parameters", paramsNbt)
        // Target is written only when non-null, and fromNbt checks method_25928 before reading it,
        // so a null target reads back as null.
        targetUuid?.let { nbt.method_25927("target", it) }
        return nbt
    }

    companion object {
        fun fromNbt(nbt: class_2487): StoredCommand {
            val commandType = nbt.method_10558("type")
            val paramsNbt = nbt.method_10562("parameters")
            val parameters = mutableMapOf<String, String>()
            for (key in paramsNbt.method_10541()) {
                parameters[key] = paramsNbt.method_10558(key)
            }
            val targetUuid = if (nbt.method_25928("target")) nbt.method_25926("target") else null
            return StoredCommand(commandType, parameters, targetUuid)
        }
    }
}
