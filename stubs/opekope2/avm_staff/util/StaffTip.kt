// Stand-in for the staff mod's Kotlin extension approximateStaffTipPosition (package opekope2.avm_staff.util).
package opekope2.avm_staff.util

import net.minecraft.class_1309
import net.minecraft.class_243

val class_1309.approximateStaffTipPosition: class_243
    get() = StaffUtil.getApproximateStaffTipPosition(this)
