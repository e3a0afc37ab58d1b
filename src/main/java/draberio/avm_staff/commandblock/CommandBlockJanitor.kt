/*
 * Clears leftover staff markers from entities as they load, checking each tag against live state
 * kept elsewhere. Tagged billboard display entities missing from liveBillboards are discarded.
 * Electrified, controlled and hold tags are removed once their trackers no longer report the
 * entity.
 */
package draberio.avm_staff.commandblock

import java.util.Collections
import java.util.UUID

import net.minecraft.class_1297
import net.minecraft.class_1308
import net.minecraft.class_3218
import net.minecraft.class_8113

import draberio.avm_staff.internal.staff.handler.hasActiveProjectileController
import draberio.avm_staff.internal.staff.handler.isBeamHeldEntity
import draberio.avm_staff.internal.staff.handler.isElectrifiedEntityTracked

object CommandBlockJanitor {
    /**
     * Synchronized set of billboard UUIDs still in use, held in memory only. It starts empty, so
     * after a restart every tagged billboard that loads is discarded.
     */
    val liveBillboards: MutableSet<UUID> = Collections.synchronizedSet(mutableSetOf())

    fun untrackBillboard(billboard: class_1297) {
        liveBillboards.remove(billboard.method_5667())
    }

    fun onEntityLoad(entity: class_1297, world: class_3218) {
        val tags = entity.method_5752()
        if (tags.isEmpty()) return

        if (entity is class_8113.class_8123 && BILLBOARD_TAG in tags && entity.method_5667() !in liveBillboards) {
            entity.method_31472()
            return
        }

        if (ELECTRIFIED_TAG in tags && !isElectrifiedEntityTracked(entity.method_5667())) {
            entity.method_5738(ELECTRIFIED_TAG)
            // The electrified tag is removed together with the no-gravity flag that electrify set,
            // and mobs also get their AI back.
            entity.method_5875(false)
            if (entity is class_1308) entity.method_5977(false)
        }

        // This check covers the whole world: while any projectile controller is active there, no
        // entity loses its controlled tag.
        if ("controlled" in tags && !hasActiveProjectileController(world)) {
            entity.method_5738("controlled")
            entity.method_5875(false)
        }

        // Only strip the hold tags once the beam no longer holds the entity.
        if ("bounded" in tags || "forceHold" in tags) {
            val uuid = entity.method_5667()
            if (!isBeamHeldEntity(uuid)) {
                entity.method_5738("bounded")
                entity.method_5738("forceHold")
            }
        }
    }

    const val BILLBOARD_TAG = "avm_cb_billboard"

    const val ELECTRIFIED_TAG = "avm_cb_electrified"
}
