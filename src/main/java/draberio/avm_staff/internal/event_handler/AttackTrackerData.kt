/*
 * Bundles a list of tracked blocks with their block type, scale, name, length limit and a
 * reassignable billboard id.
 */
package draberio.avm_staff.internal.event_handler

import java.util.UUID

import net.minecraft.class_2248
import net.minecraft.class_2338

/**
 * As a data class, equals and hashCode use all six fields, so changing the mutable billboardId
 * changes its hash.
 */
data class AttackTrackerData(
    val blocks: List<class_2338>,
    val blockType: class_2248,
    var billboardId: UUID,
    val maxLength: Int,
    val blockScale: Double,
    val blockName: String
)
