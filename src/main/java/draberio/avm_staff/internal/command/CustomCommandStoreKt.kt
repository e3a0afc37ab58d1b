@file:JvmName("CustomCommandStoreKt")

package draberio.avm_staff.internal.command

import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2960
import net.minecraft.class_7923

/** Resolves the custom command's icon item stack. Falls back to a command block when missing/invalid. */
fun CustomCommand.iconStack(): class_1799 {
    // An unparsable id returns the command block stack directly.
    val id = class_2960.method_12829(icon.trim()) ?: return class_1799(class_1802.field_8866)
    val item: class_1792 = class_7923.field_41178.method_10223(id)
    val stack = class_1799(item)
    // An id that parses but names no item yields an empty stack, which also falls back to the
    // command block.
    return if (stack.method_7960()) class_1799(class_1802.field_8866) else stack
}
