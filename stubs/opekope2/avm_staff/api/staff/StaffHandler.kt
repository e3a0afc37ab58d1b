// Stand-in for the staff mod's StaffHandler (opekope2.avm_staff.api.staff.StaffHandler): what a staff does with the item it holds, kept per item; open members default to a plain item's behaviour.
package opekope2.avm_staff.api.staff

import dev.architectury.event.EventResult
import net.minecraft.class_1268
import net.minecraft.class_1269
import net.minecraft.class_1271
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2350
import net.minecraft.class_9285

abstract class StaffHandler {
    open val attributeModifiers: class_9285
        get() = StaffAttributeModifiersComponentBuilder().build()

    open fun getMaxUseTime(staffStack: class_1799, world: class_1937, user: class_1309): Int = 0

    open fun use(staffStack: class_1799, world: class_1937, user: class_1309, hand: class_1268): class_1271<class_1799> =
        class_1271.method_22430(staffStack)

    open fun usageTick(staffStack: class_1799, world: class_1937, user: class_1309, remainingUseTicks: Int) {
    }

    open fun onStoppedUsing(staffStack: class_1799, world: class_1937, user: class_1309, remainingUseTicks: Int) {
    }

    open fun useOnBlock(
        staffStack: class_1799, world: class_1937, user: class_1309, target: class_2338, side: class_2350, hand: class_1268
    ): class_1269 = class_1269.field_5811

    open fun useOnEntity(
        staffStack: class_1799, world: class_1937, user: class_1309, target: class_1309, hand: class_1268
    ): class_1269 = class_1269.field_5811

    open fun attackEntity(
        staffStack: class_1799, world: class_1937, attacker: class_1309, target: class_1297, hand: class_1268
    ): EventResult = EventResult.pass()

    open fun tick(staffStack: class_1799, world: class_1937, holder: class_1297, slot: Int, selected: Boolean) {
    }

    companion object {
        private val handlers = LinkedHashMap<class_1792, StaffHandler>()

        /** Keeps the first handler registered for an item; returns whether this one was taken. */
        fun register(item: class_1792, handler: StaffHandler): Boolean {
            if (item in handlers) return false
            handlers[item] = handler
            return true
        }

        /** The handler for the item a staff holds, if one was registered. */
        @JvmStatic
        fun get(item: class_1792?): StaffHandler? = if (item == null) null else handlers[item]
    }
}
