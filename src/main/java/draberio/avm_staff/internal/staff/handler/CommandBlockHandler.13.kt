package draberio.avm_staff.internal.staff.handler

import java.util.ArrayDeque
import java.util.UUID
import net.minecraft.class_1297
import net.minecraft.class_1802
import net.minecraft.class_2246
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_6089
import net.minecraft.server.MinecraftServer
import opekope2.avm_staff.api.staff.StaffHandler
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.internal.event_handler.GenericBillboardSystem
import draberio.avm_staff.internal.networking.s2c.play.RideStateS2CPacket

/**
 * Command block staff handler. Its companion holds the per-player runtime state
 * (known staff tips, staff lights, defense walls, ride state, undo history).
 */
class CommandBlockHandler : StaffHandler() {

    companion object {
        private val billboardSystem = GenericBillboardSystem()
        private val knownStaffTips = mutableMapOf<java.util.UUID, KnownTip>()
        private val staffLights = mutableMapOf<java.util.UUID, StaffLight>()
        private val defenseWallTrackers = mutableMapOf<UUID, BlockTrackerData>()
        private val defenseWallPush = mutableMapOf<UUID, Double>()
        private val defenseWallPushTarget = mutableMapOf<UUID, Double>()
        private val defenseWallReleased = mutableSetOf<UUID>()
        private val ridingStaff = mutableSetOf<UUID>()
        private val ridingStaffMode = mutableMapOf<UUID, Int>()
        private val undoStacks = mutableMapOf<UUID, ArrayDeque<Pair<String, () -> Unit>>>()
        private val undoTimes = mutableMapOf<UUID, ArrayDeque<Long>>()

        /**
         * Colours a command for display: gray for the first three words, aqua for the
         * rest, yellow for an optional `{...}` NBT tail.
         */
        fun electrifyText(cmd: String): String {
            // Strip any existing formatting codes before painting.
            val plain = cmd.replace(Regex("§."), "")
            // Everything from the first brace onward counts as the NBT tail, even a brace inside a
            // word.
            val brace = plain.indexOf('{')
            val head = (if (brace >= 0) plain.substring(0, brace) else plain).trim() // verb + target [+ extras]
            val nbt  = if (brace >= 0) plain.substring(brace) else ""               // optional {…} blob, untouched

            val toks = head.split(Regex("\\s+"))

            // Prefix
            val prefix = toks.take(3).joinToString(" ")
            // Target
            val target = toks.drop(3).joinToString(" ")

            // Gray prefix, aqua target, yellow NBT tail
            val sb = StringBuilder()
            // A space is added after every part, so the result always ends in one even without
            // NBT.
            sb.append("§7").append(prefix).append(" ")
            sb.append("§b").append(target).append(" ")
            sb.append("§e").append(nbt)

            return sb.toString()
        }

        /**
         * Shows [text] as a billboard over [target], originating from the caster's
         * recently known staff tip when one is available.
         */
        fun showCommandBillboard(world: class_3218, caster: class_1297, target: class_1297, text: String) {
            val origin = (caster as? class_3222)?.let { getKnownStaffTip(it) }
            billboardSystem.castCommandBillboard(world, caster, target, text,
                CommandBlockConfig.billboardDurationTicks(), origin)
        }

        /** Same, anchored at a world position (block targets). */
        fun showCommandBillboardAt(world: class_3218, caster: class_1297, pos: class_243, text: String) {
            val origin = (caster as? class_3222)?.let { getKnownStaffTip(it) }
            billboardSystem.castCommandBillboardAt(world, caster, pos, text,
                CommandBlockConfig.billboardDurationTicks(), origin)
        }

        /** Records the staff tip position reported for a player. */
        fun setKnownStaffTip(playerUuid: java.util.UUID, pos: class_243, time: Long) {
            knownStaffTips[playerUuid] = KnownTip(pos, time)
        }

        /** Check if we know where the player's staff tip is */
        fun getKnownStaffTip(player: class_3222): class_243? {
            val tip = knownStaffTips[player.method_5667()] ?: return null
            // Expire after 10 ticks (0.5 seconds)
            if (player.method_51469().method_8510() - tip.time > 10) return null
            // Only valid if player is still close to where the tip was
            val playerPos = player.method_33571()
            // This compares a squared distance, so 64.0 means a tip more than 8 blocks from the
            // player is ignored and the caller falls back to no origin.
            if (tip.pos.method_1025(playerPos) > 64.0) return null
            return tip.pos
        }

        // ── Visible staff light (Light ability) ──────────────────────────────
        // We place REAL light-emitting blocks at the staff tip so it looks/acts like
        // a torch. They're transient: removed when the light is turned off, when the
        // player switches to another staff, and ONLY ever if the block is still one
        // of OUR light blocks (so we never vaporize a torch/lantern the player set).

        /** True only if the block at [pos] is one of the light blocks we placed. */
        private fun isOurLight(world: class_3218, pos: class_2338): Boolean =
            world.method_8320(pos).method_26204() == class_2246.field_31037

        /** Places a light block at [pos] if it is free or already a light block. */
        private fun placeStaffLight(world: class_3218, pos: class_2338, level: Int) {
            val state = world.method_8320(pos)
            // A light is placed only into air or over an existing light block, so it never
            // replaces a solid block; when that fails, the position is still tracked and no block
            // appears.
            if (state.method_26215() || state.method_26204() == class_2246.field_31037) {
                world.method_8501(pos,
                    class_2246.field_31037.method_9564()
                        .method_11657(class_6089.field_31187, level.coerceIn(1, 15)))
            }
        }

        fun setStaffLight(player: class_3222, level: Int) {
            val world = player.method_51469()
            val uuid = player.method_5667()
            staffLights[uuid]?.let {
                // Before a new level is applied, the old block is removed, but only if it is still
                // a light block; a block the player put there meanwhile is kept.
                if (isOurLight(world, it.pos)) world.method_8650(it.pos, false)
            }
            if (level <= 0) {
                staffLights.remove(uuid)
                return
            }
            val pos = class_2338.method_49638(StaffUtil.getApproximateStaffTipPosition(player))
            placeStaffLight(world, pos, level)
            staffLights[uuid] = StaffLight(pos, level)
        }

        private fun removeStaffLight(world: class_3218, uuid: UUID) {
            // The entry is dropped even when the block is no longer ours; only the world block is
            // left alone.
            staffLights.remove(uuid)?.let {
                if (isOurLight(world, it.pos)) world.method_8650(it.pos, false)
            }
        }

        fun tickStaffLights(world: class_3218) {
            if (staffLights.isEmpty()) return
            val iter = staffLights.entries.iterator()
            while (iter.hasNext()) {
                val (uuid, light) = iter.next()
                // Players not in this world are skipped but kept, so their light is not cleared
                // while they are elsewhere.
                val player = world.method_18470(uuid) as? class_3222 ?: continue
                val mainHand = player.method_6047()
                val item = StaffUtil.getItemInStaff(mainHand)
                if (item != class_1802.field_8866) {
                    // The staff no longer holds the light item — remove and forget
                    if (isOurLight(world, light.pos)) world.method_8650(light.pos, false)
                    // Removing through the iterator keeps the loop valid while this entry is
                    // dropped.
                    iter.remove()
                    continue
                }
                // Move the light to the player's staff tip when it changes block
                val newPos = class_2338.method_49638(StaffUtil.getApproximateStaffTipPosition(player))
                // Blocks are only moved when the tip enters a new block, not on every tick.
                if (newPos != light.pos) {
                    if (isOurLight(world, light.pos)) world.method_8650(light.pos, false)
                    placeStaffLight(world, newPos, light.level)
                    light.pos = newPos
                }
            }
        }

        /** Pushes the player's defense wall 3 blocks further out (at most 30) and marks it released. */
        fun pushDefenseWall(uuid: UUID) {
            // A pending target wins over the current push, so repeated pushes stack: from 0, three
            // quick pushes give targets 3, 6 and 9 before the wall catches up.
            val base = defenseWallPushTarget[uuid] ?: defenseWallPush[uuid] ?: 0.0
            // The limit here is fixed at 30 blocks, unlike adjustDefenseWallDistance, which clamps
            // to the configured maximum.
            defenseWallPushTarget[uuid] = (base + 3.0).coerceIn(0.0, 30.0)
            defenseWallReleased.add(uuid)
        }

        /**
         * Releases the player's defense wall where it stands, dropping any pending push
         * target, and plays the wall block's place sound.
         */
        fun releaseDefenseWallInPlace(player: class_3222) {
            val uuid = player.method_5667()
            defenseWallReleased.add(uuid)
            // Dropping the pending target stops any push still under way, so the wall stays at its
            // current distance.
            defenseWallPushTarget.remove(uuid)
            val tracker = defenseWallTrackers[uuid]
            // Without a tracked wall, the sound plays at the player's own block position.
            val pos = tracker?.blocks?.firstOrNull() ?: player.method_24515()
            val block = tracker?.blockType ?: getSelectedBlock(uuid)?.method_7711()
            if (block != null) {
                val sg = block.method_9564().method_26231()
                player.method_51469()
                    .method_8396(null, pos, sg.method_10598(), class_3419.field_15245, sg.field_11540, sg.field_11539)
            }
        }

        fun adjustDefenseWallDistance(uuid: UUID, delta: Double) {
            val max = CommandBlockConfig.defenseWallMaxDistance
            // Adjustment starts from the pending target when there is one, so several scroll steps
            // add up instead of each restarting from the wall's current distance.
            val cur = defenseWallPushTarget[uuid] ?: defenseWallPush[uuid] ?: 0.0
            defenseWallPushTarget[uuid] = (cur + delta).coerceIn(0.0, max)
        }

        fun getDefenseWallDistance(uuid: UUID): Double =
            defenseWallPushTarget[uuid] ?: defenseWallPush[uuid] ?: 0.0

        /** Updates the ride state and broadcasts it when it changed and a server is given. */
        fun setRidingStaff(uuid: UUID, riding: Boolean, mode: Int = 0, server: MinecraftServer? = null) {
            val was = uuid in ridingStaff
            val wasMode = ridingStaffMode[uuid]
            if (riding) {
                ridingStaff.add(uuid)
                // The mode is stored only while riding; stopping riding clears it so the map never
                // keeps a mode for a player who is not riding.
                ridingStaffMode[uuid] = mode
            } else {
                ridingStaff.remove(uuid)
                ridingStaffMode.remove(uuid)
            }
            if (server != null) {
                // With a server, a packet goes out only when the riding flag or the mode changed.
                // When not riding, the stored mode is null, so turning riding off twice sends
                // nothing the second time.
                if (was == riding && wasMode == mode) return
                RideStateS2CPacket(uuid, riding, mode).broadcast(server)
            }
        }

        fun recordCommandUndo(uuid: UUID, description: String, action: () -> Unit) {
            val stack = undoStacks.getOrPut(uuid) { ArrayDeque() }
            stack.addLast(description to action)
            // Only the three newest undo entries are kept; a fourth recording drops the oldest, so
            // earlier commands can no longer be undone.
            while (stack.size > 3) stack.removeFirst()
        }

        fun undoLastCommand(player: class_3222) {
            val uuid = player.method_5667()
            // Rolling 5-second window, max 3 undos per window.
            val now = System.currentTimeMillis()
            val times = undoTimes.getOrPut(uuid) { ArrayDeque() }
            // Entries older than 5000 ms fall out first, so the count below covers only the last
            // five seconds.
            while (times.isNotEmpty() && now - times.first() > 5000L) times.removeFirst()
            if (times.size >= 3) {
                // Seconds left, rounded up by adding one before truncating: an oldest undo 3.2 s
                // ago leaves 1.8 s, shown as 2s; at exactly 2.0 s left it shows 3s.
                val waitS = ((5000L - (now - times.first())) / 1000.0 + 1).toInt()
                undoFeedback(player, "§7[§6Command§7] §cUndo on cooldown (${waitS}s)")
                return
            }
            val stack = undoStacks[uuid]
            if (stack.isNullOrEmpty()) {
                undoFeedback(player, "§7[§6Command§7] §cNothing to undo (custom/run commands and structures can't be undone).")
                return
            }
            // Undo is last-in, first-out: the newest recorded command is reversed first.
            val (desc, action) = stack.removeLast()
            runCatching { action() }
            // The time is logged even when the action threw, because runCatching swallows the
            // failure; a failed undo still uses up one slot in the window.
            times.addLast(now)
            undoFeedback(player, "§7[§6Command§7] §aUndid: §f$desc")
        }

        private fun undoFeedback(player: class_3222, msg: String) {
            if (CommandBlockConfig.chatFeedback) player.method_7353(class_2561.method_43470(msg), false)
        }

        /**
         * Whether abilities must be refused right now because the player is riding the
         * staff and riding isn't allowed to coexist with ability use (`allowAbilitiesWhileRiding`).
         */
        fun abilitiesBlockedByRiding(uuid: UUID): Boolean =
            uuid in ridingStaff && !CommandBlockConfig.allowAbilitiesWhileRiding

        /** Whether the given ability is disabled in the staff tree; unknown abilities never are. */
        fun isAbilityDisabled(ability: Int): Boolean {
            val key = when (ability) {
                1 -> "beam"
                2 -> "electrify"
                3 -> "placement"
                4 -> "projectile"
                5 -> "shield"
                6 -> "commands"
                else -> return false
            }
            return StaffTree.isDisabled(key)
        }
    }
}
