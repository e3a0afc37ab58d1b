/*
 * Carries one staff command from client to server and runs it there. The receiver queues on the
 * server thread and performs several checks: the sender must hold the command-block staff, ability
 * 6 must be enabled, and the command's disable-tree node, derived by nodeKey, must be on. It then
 * finds the target by UUID in the sender's world, falling back to the sender, and calls cast. cast
 * changes the target, stores an undo closure through CommandBlockHandler, shows a billboard and
 * sends feedback. structure_load instead returns a preview, and the actual placement arrives later
 * through ConfirmStructurePlacementC2SPacket.
 */
package draberio.avm_staff.internal.networking.c2s.play

import dev.architectury.networking.NetworkManager
import net.minecraft.class_1293
import net.minecraft.class_1297
import net.minecraft.class_1309
import net.minecraft.class_1542
import net.minecraft.class_1657
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2338
import net.minecraft.class_243
import net.minecraft.class_2487
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.class_3499
import net.minecraft.class_7923
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139
import opekope2.avm_staff.util.StaffUtil
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.StaffTree
import draberio.avm_staff.internal.networking.s2c.play.StartStructurePreviewS2CPacket
import draberio.avm_staff.internal.screen.CommandCategory
import draberio.avm_staff.internal.screen.CommandConfig
import draberio.avm_staff.internal.screen.CommandData
import draberio.avm_staff.internal.screen.Commands
import draberio.avm_staff.internal.staff.handler.CommandBlockHandler
import draberio.avm_staff.mixin.StructureTemplateAccessor
import java.util.UUID

/**
 * Casts one staff command: [commandId] is a catalogue id from Commands (or any status effect id),
 * [targetUuid] the entity it acts on (null: the sender). [duration] is in seconds; [extra] holds
 * the item, attribute value, structure name or command line the command needs.
 */
class ExecuteCommandC2SPacket(
    val commandId: String,
    val duration: Int,
    val amplifier: Int,
    val showParticles: Boolean,
    val amount: Int,
    val targetUuid: UUID?,
    val extra: String = ""
) : class_8710 {

    /** A catalogue command with its config, as Quick Command sends it. */
    constructor(command: CommandData, config: CommandConfig, targetUuid: UUID?) : this(
        command.id, config.durationSeconds, config.amplifier, config.showParticles, config.amount,
        targetUuid, config.targetText
    )

    override fun method_56479(): class_8710.class_9154<ExecuteCommandC2SPacket> = ID

    fun sendToServer() {
        NetworkManager.sendToServer(this)
    }

    /**
     * Runs the command from [player] on [target]. Every catalogue command records how to put the
     * target back; custom commands and structures record nothing.
     */
    private fun cast(player: class_3222, world: class_3218, target: class_1297) {
        // The display name is read once and reused in undo labels and in the command text.
        val name = target.method_5477().string
        val living = target as? class_1309
        // Seconds to game ticks at 20 per second; for example, duration 30 gives 600 ticks for
        // fire and effects.
        val ticks = duration * 20
        // Each branch changes the target and yields the command text shown over it.
        val text = when (commandId) {
            "xp_levels" -> {
                // fail returns Unit, so return fail(...) leaves cast before the billboard and
                // feedback lines; every branch's failure works this way.
                val p = target as? class_1657 ?: return fail(player, "That needs a player target.")
                p.method_7316(amount)
                // Undo adds the negated amount: 5 levels added are taken back by adding -5.
                undo(player, "$amount XP levels on $name") { p.method_7316(-amount) }
                "xp add $name $amount levels"
            }
            "xp_points" -> {
                val p = target as? class_1657 ?: return fail(player, "That needs a player target.")
                p.method_7255(amount)
                undo(player, "$amount XP points on $name") { p.method_7255(-amount) }
                "xp add $name $amount points"
            }
            "health" -> {
                val l = living ?: return fail(player, "That needs a living target.")
                // Health before healing is kept so undo restores that exact value, rather than
                // subtracting amount from a result that healing may have capped.
                val before = l.method_6032()
                l.method_6025(amount.toFloat())
                undo(player, "Heal on $name") { l.method_6033(before) }
                "data modify entity $name Health set value ${l.method_6032()}"
            }
            "hunger" -> {
                // Only players have a food level. The new level is capped at 20: 15 plus 8 sets
                // 20, and undo sets 15 again.
                val hunger = (target as? class_1657)?.method_7344() ?: return fail(player, "That needs a player target.")
                val before = hunger.method_7586()
                hunger.method_7580((before + amount).coerceAtMost(20))
                undo(player, "Feed on $name") { hunger.method_7580(before) }
                "data modify entity $name foodLevel set value ${hunger.method_7586()}"
            }
            "clear_effects" -> {
                val l = living ?: return fail(player, "That needs a living target.")
                // Copies, because the live instances change while they stay applied.
                val before = l.method_6026().map { class_1293(it) }
                l.method_6012()
                // Undo clears first, so effects gained since the cast are dropped too, then
                // re-applies the copies with the durations they had when cleared.
                undo(player, "Clear effects on $name") {
                    l.method_6012()
                    before.forEach { l.method_6092(it) }
                }
                "effect clear $name"
            }
            "kill" -> {
                // A player comes back through its health; anything else as a copy saved before.
                val saved = if (target is class_1657) null else target.method_5647(class_2487())
                // Read before the kill, because afterwards the health is gone.
                val health = living?.method_6032()
                target.method_5768()
                undo(player, "Kill $name") {
                    if (saved == null) {
                        // A player gets its old health back only if the player has not been
                        // removed.
                        if (health != null && !target.method_31481()) living?.method_6033(health)
                    } else target.method_5864().method_5883(world)?.let { copy ->
                        target.method_31472()
                        copy.method_5651(saved)
                        world.method_8649(copy)
                    }
                }
                "kill $name"
            }
            "give_item" -> {
                // extra must parse as an identifier and name a registered item; otherwise the cast
                // fails with the text as typed.
                val item = class_2960.method_12829(extra.trim())?.let { class_7923.field_41178.method_17966(it).orElse(null) }
                    ?: return fail(player, "Unknown item: $extra")
                // At least one item: an amount of 0 or less gives 1.
                val count = amount.coerceAtLeast(1)
                val stack = class_1799(item, count)
                // An item that makes an empty stack cannot be given, so it fails like an unknown
                // one.
                if (stack.method_7960()) return fail(player, "Unknown item: $extra")
                (target as? class_1657)?.method_7270(stack)
                // What did not fit (or everything, for a target with no inventory) drops at the target.
                val dropped = if (stack.method_7960()) null
                else class_1542(world, target.method_23317(), target.method_23318(), target.method_23321(), stack)
                    .also { world.method_8649(it) }
                // Insertion shrinks the stack in place, so its remaining count is the part that
                // did not fit. For example, giving 64 with 10 left over makes given 54 and drops
                // the 10.
                val given = count - stack.method_7947()
                undo(player, "Give $count $extra to $name") {
                    // left starts at the full count. If the drop still exists, it is discarded and
                    // only the given part is left to take back. If the drop was already picked up
                    // or gone, the whole count is sought.
                    var left = count
                    dropped?.let { if (!it.method_31481()) { it.method_31472(); left = given } }
                    (target as? class_1657)?.method_31548()?.field_7547?.forEach { s ->
                        if (left > 0 && s.method_7909() == item) {
                            // Main inventory slots are scanned in order, taking from each matching
                            // stack until left reaches 0; a target that is not a player has
                            // nothing taken.
                            val n = minOf(left, s.method_7947())
                            s.method_7934(n)
                            left -= n
                        }
                    }
                }
                "give $name ${class_7923.field_41178.method_10221(item)} $count"
            }
            "modify_glowing" -> toggle(player, target, "Glowing", target.method_5851(), target::method_5834)
            "modify_no_gravity" -> toggle(player, target, "NoGravity", target.method_5740(), target::method_5875)
            "modify_invulnerable" -> toggle(player, target, "Invulnerable", target.method_5655(), target::method_5684)
            "modify_silent" -> toggle(player, target, "Silent", target.method_5701(), target::method_5803)
            "modify_ignite", "modify_extinguish" -> {
                val before = target.method_20802()
                // Fire is counted in ticks, and ignite never shortens a longer burn: with 200
                // ticks already burning and duration 5 (100 ticks), 200 is kept. Extinguish sets
                // 0.
                val fire = if (commandId == "modify_ignite") maxOf(before, ticks) else 0
                target.method_20803(fire)
                // Undo restores the earlier fire ticks for both commands. In the text, the s
                // suffix marks an NBT short, not seconds.
                undo(player, "Fire on $name") { target.method_20803(before) }
                "data merge entity $name {Fire:${fire}s}"
            }
            "modify_light" -> {
                // This acts on the sender's staff light, not on the target. The earlier level is
                // read by UUID so undo can set it back.
                val before = CommandBlockHandler.getStaffLightLevel(player.method_5667())
                CommandBlockHandler.setStaffLight(player, amount)
                undo(player, "Staff light") { CommandBlockHandler.setStaffLight(player, before) }
                "setblock ~ ~ ~ light[level=$amount]"
            }
            "structure_load" -> return previewStructure(player, world)
            "custom_command" -> {
                // A leading slash is dropped, so "/say hi" and "say hi" run the same line.
                val line = extra.trim().removePrefix("/")
                if (line.isBlank()) return fail(player, "No command to run.")
                player.field_13995.method_3734().method_44252(player.method_5671().method_9206(2), line)
                // No undo is recorded; the billboard shows the line that ran.
                line
            }
            else -> {
                // Every remaining id, attribute or effect, needs a living target.
                val l = living ?: return fail(player, "That needs a living target.")
                if (commandId.startsWith("attr_")) {
                    // Catalogue ids keep only the attribute's path.
                    val path = commandId.removePrefix("attr_")
                    val attributes = class_7923.field_41190
                    // Matches on the path alone, so the first registered attribute whose path
                    // equals it is used, whatever its namespace.
                    val id = attributes.method_10235().firstOrNull { it.method_12832() == path }
                        ?: return fail(player, "Unknown attribute: $path")
                    // The target must carry that attribute; otherwise the message names the target
                    // and the path.
                    val instance = l.method_5996(attributes.method_47983(attributes.method_10223(id)))
                        ?: return fail(player, "$name has no $path.")
                    // extra must parse as a double. Only the base value is replaced, and undo puts
                    // the earlier base back.
                    val value = extra.trim().toDoubleOrNull() ?: return fail(player, "Not a number: $extra")
                    val before = instance.method_6201()
                    instance.method_6192(value)
                    undo(player, "$path on $name") { instance.method_6192(before) }
                    "attribute $name $id base set ${extra.trim()}"
                } else {
                    val effects = class_7923.field_41174
                    // Any other id is parsed as a status effect identifier, so a bare name
                    // resolves in the minecraft namespace.
                    val effect = class_2960.method_12829(commandId)?.let { effects.method_17966(it).orElse(null) }
                        ?: return fail(player, "Unknown command: $commandId")
                    val entry = effects.method_47983(effect)
                    // An existing instance of the same effect is copied before the new one
                    // replaces it. Undo therefore removes the new effect and re-adds the old one,
                    // or only removes it if there was none.
                    val before = l.method_6112(entry)?.let { class_1293(it) }
                    // Uses the packet's ticks and amplifier, not ambient, with particles as
                    // requested and the icon shown.
                    l.method_6092(class_1293(entry, ticks, amplifier, false, showParticles, true))
                    undo(player, "$commandId on $name") {
                        l.method_6016(entry)
                        before?.let { l.method_6092(it) }
                    }
                    "effect give $name ${effects.method_10221(effect)} $duration $amplifier" +
                        if (showParticles) "" else " true"
                }
            }
        }
        // Reached only by branches that produced a text; failures and structure previews have
        // already returned.
        CommandBlockHandler.showCommandBillboard(world, player, target, CommandBlockHandler.colorizeBillboard(text))
        CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6Command§7] §aCast §f$text"))
    }

    /** Sends the sender the size and non-air blocks of the template named by [extra]. */
    private fun previewStructure(player: class_3222, world: class_3218) {
        val template = structureTemplate(world, extra) ?: return fail(player, "Unknown structure: $extra")
        val size = template.method_15160()
        // Non-air blocks are flattened into x, y, z triples of template-relative positions, so a
        // template with 2 non-air blocks sends 6 ints.
        val blocks = ArrayList<Int>()
        blockInfos(template).forEach {
            if (!it.comp_1342().method_26215()) {
                val p = it.comp_1341()
                blocks += p.method_10263(); blocks += p.method_10264(); blocks += p.method_10260()
            }
        }
        // The preview carries the typed name back, so the later confirmation can look the template
        // up again with it.
        StartStructurePreviewS2CPacket(extra, size.method_10263(), size.method_10264(), size.method_10260(), blocks.toIntArray())
            .sendTo(player)
        CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6Structure§7] §aPreviewing §f$extra"))
    }

    companion object {
        val ID = class_8710.class_9154<ExecuteCommandC2SPacket>(
            class_2960.method_60655("avm_staff", "execute_command")
        )

        /** Fields in constructor order; the target UUID is preceded by a flag saying whether it is there. */
        val CODEC: class_9139<class_9129, ExecuteCommandC2SPacket> = class_9139.method_56438(
            { v, buf ->
                buf.method_10814(v.commandId)
                // Counts travel as VarInts and flags as single booleans, in constructor order.
                buf.method_10804(v.duration)
                buf.method_10804(v.amplifier)
                buf.method_52964(v.showParticles)
                buf.method_10804(v.amount)
                // The presence flag comes before the UUID, and the UUID is written only when
                // present; the decoder reads the flag first to decide.
                buf.method_52964(v.targetUuid != null)
                if (v.targetUuid != null) buf.method_10797(v.targetUuid)
                buf.method_10814(v.extra)
            },
            { buf ->
                ExecuteCommandC2SPacket(
                    buf.method_19772(), buf.method_10816(), buf.method_10816(), buf.readBoolean(), buf.method_10816(),
                    if (buf.readBoolean()) buf.method_10790() else null, buf.method_19772()
                )
            }
        )

        fun register() {
            NetworkManager.registerReceiver(NetworkManager.Side.C2S, ID, CODEC) { packet, context ->
                context.queue {
                    val player = context.player as? class_3222 ?: return@queue
                    // Returns silently when the main hand does not hold the command-block staff;
                    // the two checks after it do tell the player why they refused.
                    if (StaffUtil.getItemInStaff(player.method_6047()) != class_1802.field_8866) return@queue
                    if (CommandBlockHandler.isAbilityDisabled(6)) {
                        player.method_7353(class_2561.method_43470("§7[§6Staff§7] §cThat ability is disabled on this server."), true)
                        return@queue
                    }
                    // Each command is checked against its own node, built by nodeKey.
                    if (StaffTree.isDisabled(nodeKey(packet.commandId))) {
                        player.method_7353(class_2561.method_43470("§7[§6Staff§7] §cThat command is disabled on this server."), true)
                        return@queue
                    }
                    val world = player.method_51469()
                    // A missing UUID, or one not found in the sender's world, falls back to the
                    // sender, so the command then acts on the caster.
                    val target = packet.targetUuid?.let { world.method_14190(it) } ?: player
                    packet.cast(player, world, target)
                }
            }
        }

        /**
         * The disable-tree key of a command: custom commands share "cmd.custom"; ids outside the
         * catalogue are status effects.
         */
        private fun nodeKey(commandId: String): String {
            // Every custom line shares one node, so the whole feature is disabled together.
            if (commandId == "custom_command") return "cmd.custom"
            // Strips the minecraft prefix so an id matches the catalogue with or without it.
            val id = commandId.removePrefix("minecraft:")
            // Ids not in the catalogue are filed under EFFECTS, whatever they really are.
            val category = Commands.ALL_COMMANDS.firstOrNull { it.id == id }?.category ?: CommandCategory.EFFECTS
            return StaffTree.commandKey(category.name, id)
        }

        /**
         * The server's structure template called [name]: a template id, optionally with the "T"
         * prefix of the structure list (ids themselves are lower case).
         */
        fun structureTemplate(world: class_3218, name: String): class_3499? {
            // Only one leading capital T is removed; names that do not parse as an identifier give
            // null.
            val id = class_2960.method_12829(name.trim().removePrefix("T")) ?: return null
            // An empty path, as from "minecraft:", is rejected before any lookup.
            if (id.method_12832().isEmpty()) return null
            // A missing template and any exception from the lookup both become null.
            return runCatching { world.method_14183().method_15094(id).orElse(null) }.getOrNull()
        }

        /**
         * Only the first block-info list is read; a template with none gives an empty list.
         */
        private fun blockInfos(template: class_3499): List<class_3499.class_3501> =
            (template as StructureTemplateAccessor).blockInfoLists.firstOrNull()?.method_27125() ?: emptyList()

        /** Places the template [name] with its minimum corner at [x], [y], [z]; no undo is recorded. */
        fun placeStructure(player: class_3222, name: String, x: Int, y: Int, z: Int) {
            val world = player.method_51469()
            val template = structureTemplate(world, name) ?: return fail(player, "Unknown structure: $name")
            // Each entry is set at the corner plus its template-relative position. Air entries are
            // placed as well, unlike in the preview, so they clear what stood there.
            blockInfos(template).forEach {
                val p = it.comp_1341()
                world.method_8501(class_2338(x + p.method_10263(), y + p.method_10264(), z + p.method_10260()), it.comp_1342())
            }
            val size = template.method_15160()
            val text = "place template $name $x $y $z"
            // The billboard floats above the top centre of the placed box: a 5×3×5 template at 10,
            // 64, 10 puts it at 12.5, 67, 12.5.
            CommandBlockHandler.showCommandBillboardAt(
                world, player,
                class_243(x + size.method_10263() / 2.0, y + size.method_10264().toDouble(), z + size.method_10260() / 2.0),
                CommandBlockHandler.colorizeBillboard(text)
            )
            CommandBlockConfig.feedback(player, class_2561.method_43470("§7[§6Structure§7] §aPlaced §f$name"))
        }

        /** Switches one entity flag, recording the switch back; the text is its NBT form. */
        private fun toggle(player: class_3222, target: class_1297, key: String, was: Boolean, set: (Boolean) -> Unit): String {
            set(!was)
            undo(player, "$key on ${target.method_5477().string}") { set(was) }
            // The text shows the new value: a flag that was false gives 1b.
            return "data merge entity ${target.method_5477().string} {$key:${if (was) 0 else 1}b}"
        }

        /**
         * Undo actions are stored under the sender's UUID, so they belong to the caster, not the
         * target.
         */
        private fun undo(player: class_3222, description: String, action: () -> Unit) =
            CommandBlockHandler.recordCommandUndo(player.method_5667(), description, action)

        /**
         * Sends the message in red with the true argument; its Unit result lets the callers write
         * return fail(...).
         */
        private fun fail(player: class_3222, message: String) =
            player.method_7353(class_2561.method_43470("§7[§6Command§7] §c$message"), true)
    }
}
