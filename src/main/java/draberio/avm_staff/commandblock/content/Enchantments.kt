/*
 * Exposes a registry key naming the attack_master enchantment in the avm_staff namespace.
 */
package draberio.avm_staff.commandblock.content

import kotlin.jvm.JvmField

import net.minecraft.class_1887
import net.minecraft.class_5321
import net.minecraft.class_7924

import opekope2.avm_staff.util.RegistryKeyUtil

object Enchantments : RegistryKeyUtil<class_1887>("avm_staff", class_7924.field_41265) {
    /**
     * JvmField lets Java callers read it as a static field.
     */
    @JvmField
    val ATTACK_MASTER: class_5321<class_1887> = registryKey("attack_master")
}
