/*
 * Builds a fixed catalogue of command entries: hand-written CommandData items for effects,
 * experience, attributes, miscellaneous actions, entity modifiers and structure loading, followed
 * by one generated entry per key of class_7923.field_41190. Each entry pairs an id, a display
 * label, a class_1799 icon built from a class_1802 field, a CommandCategory and a CommandConfig
 * holding its default duration, amplifier, amount or target text. The generated entries come from
 * attributeCommands, which takes each label from prettifyAttribute, each icon from attributeIcon
 * and each default target text from formatAttrValue. The whole list is built once, when the object
 * is first accessed.
 */
package draberio.avm_staff.internal.screen

import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_7923

/**
 * Holds no mutable state, and ALL_COMMANDS is its only public member.
 */
object Commands {

    /**
     * Fixed entries come first and generated attribute entries are appended after them, so callers
     * see the hand-written order followed by the sorted attribute ids. The list is evaluated
     * during object initialisation, so keys added to class_7923.field_41190 after Commands is
     * first accessed do not appear. Entries built with a bare CommandConfig() keep all its
     * defaults, and modify_light is the only entry built with hidden = true.
     */
    val ALL_COMMANDS: List<CommandData> = listOf(
        // ── Effects ──────────────────────────────────────────────────────────
        CommandData("speed", "Speed", class_1799(class_1802.field_8479), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 1)),
        CommandData("haste", "Haste", class_1799(class_1802.field_8335), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 1)),
        CommandData("strength", "Strength", class_1799(class_1802.field_8183), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 1)),
        CommandData("jump_boost", "Jump Boost", class_1799(class_1802.field_8073), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 1)),
        CommandData("regeneration", "Regeneration", class_1799(class_1802.field_8070), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 1)),
        CommandData("resistance", "Resistance", class_1799(class_1802.field_8523), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 1)),
        CommandData("fire_resistance", "Fire Resistance", class_1799(class_1802.field_8135), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 0)),
        CommandData("water_breathing", "Water Breathing", class_1799(class_1802.field_8323), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 0)),
        CommandData("invisibility", "Invisibility", class_1799(class_1802.field_8711), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 0)),
        CommandData("night_vision", "Night Vision", class_1799(class_1802.field_8071), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 0)),
        CommandData("absorption", "Absorption", class_1799(class_1802.field_8463), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 1)),
        CommandData("saturation", "Saturation", class_1799(class_1802.field_8176), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 1, amplifier = 0)),
        CommandData("health_boost", "Health Boost", class_1799(class_1802.field_8279), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 1)),
        CommandData("slow_falling", "Slow Falling", class_1799(class_1802.field_8153), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 0)),
        CommandData("luck", "Luck", class_1799(class_1802.field_8687), CommandCategory.EFFECTS,
            CommandConfig(durationSeconds = 30, amplifier = 1)),

        // ── Experience ───────────────────────────────────────────────────────
        CommandData("xp_levels", "XP Levels", class_1799(class_1802.field_8287), CommandCategory.EXPERIENCE,
            CommandConfig(amount = 10)),
        CommandData("xp_points", "XP Points", class_1799(class_1802.field_8598), CommandCategory.EXPERIENCE,
            CommandConfig(amount = 100)),

        // ── Player Attributes ─────────────────────────────────────────────────
        CommandData("health", "Heal", class_1799(class_1802.field_8597), CommandCategory.ATTRIBUTES,
            CommandConfig(amount = 2)),
        CommandData("hunger", "Feed", class_1799(class_1802.field_8229), CommandCategory.ATTRIBUTES,
            CommandConfig(amount = 2)),

        // ── Misc ─────────────────────────────────────────────────────────────
        CommandData("clear_effects", "Clear Effects", class_1799(class_1802.field_8103), CommandCategory.MISC,
            CommandConfig()),
        CommandData("kill", "Kill", class_1799(class_1802.field_8398), CommandCategory.MISC,
            CommandConfig()),
        CommandData("give_item", "Give Item", class_1799(class_1802.field_8106), CommandCategory.GIVE,
            CommandConfig(amount = 1, targetText = "diamond")),

        // ── Modify Entity ─────────────────────────────────────────────────────
        CommandData("modify_glowing", "Glowing", class_1799(class_1802.field_8601), CommandCategory.MODIFY,
            CommandConfig()),
        CommandData("modify_no_gravity", "No Gravity", class_1799(class_1802.field_8153), CommandCategory.MODIFY,
            CommandConfig()),
        CommandData("modify_invulnerable", "Invulnerable", class_1799(class_1802.field_22028), CommandCategory.MODIFY,
            CommandConfig()),
        CommandData("modify_silent", "Silent", class_1799(class_1802.field_16315), CommandCategory.MODIFY,
            CommandConfig()),
        CommandData("modify_ignite", "Set on Fire", class_1799(class_1802.field_8884), CommandCategory.MODIFY,
            CommandConfig(durationSeconds = 5)),
        CommandData("modify_extinguish", "Extinguish", class_1799(class_1802.field_8705), CommandCategory.MODIFY,
            CommandConfig()),
        CommandData("modify_light", "Light", class_1799(class_1802.field_16539), CommandCategory.MODIFY,
            CommandConfig(amount = 15), hidden = true),

        // ── Structure ────────────────────────────────────────────────────────
        CommandData("structure_load", "Load Structure", class_1799(class_1802.field_8615), CommandCategory.STRUCTURE,
            CommandConfig(amount = 5, targetText = "")),
    ) + attributeCommands()

    /**
     * Generates one ATTRIBUTES entry per key, using the key's method_12832() string for the id,
     * label and icon. Each default CommandConfig sets only targetText, taken from the Double that
     * method_6169() returns on the looked-up value.
     */
    private fun attributeCommands(): List<CommandData> {
        // Sorting by the method_12832() string gives a fixed order that does not depend on how
        // method_10235() iterates its keys.
        return class_7923.field_41190.method_10235()
            .sortedBy { it.method_12832() }
            .mapNotNull { id ->
                val attr = class_7923.field_41190.method_10223(id) ?: return@mapNotNull null
                // Reached only when method_10223 returned a value, because mapNotNull drops keys
                // it maps to null instead of producing an entry for them. The attr_ prefix keeps
                // these ids distinct from the fixed ids above, none of which start with it.
                CommandData(
                    id = "attr_${id.method_12832()}",
                    name = prettifyAttribute(id.method_12832()),
                    icon = attributeIcon(id.method_12832()),
                    category = CommandCategory.ATTRIBUTES,
                    defaultConfig = CommandConfig(
                        targetText = formatAttrValue(attr.method_6169())
                    )
                )
            }
    }

    /**
     * Whole numbers print without a fraction and other values keep Double.toString, so 20.0 gives
     * "20" and 0.1 gives "0.1". Values outside Long range fail the comparison because toLong
     * saturates, so 1.0E20 stays "1.0E20". NaN also falls through to toString.
     */
    private fun formatAttrValue(v: Double): String =
        if (v == v.toLong().toDouble()) v.toLong().toString() else v.toString()

    /**
     * Drops everything up to the first dot, if there is one, then capitalises each
     * underscore-separated word. For example, "generic.movement_speed" becomes "Movement Speed",
     * and "max_health", which has no dot, becomes "Max Health".
     */
    private fun prettifyAttribute(path: String): String =
        path.substringAfter('.')
            .split('_')
            .joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }

    /**
     * Chooses an icon by matching substrings against the key and wraps the chosen item in a new
     * class_1799.
     */
    private fun attributeIcon(path: String): class_1799 {
        // Strips any prefix before the first dot, the same way prettifyAttribute does, so matching
        // sees only the last part of the key.
        val key = path.substringAfter('.')
        // Branches are tested top to bottom and the first substring hit wins, so their order
        // matters. "submerged_mining_speed" matches "speed" before "mining" or "submerged" are
        // checked, and "water_movement_efficiency" matches "movement" before "water".
        // "max_absorption" reaches the absorption branch only because no earlier branch matches
        // it. A key containing none of the listed substrings gets class_1802.field_8675.
        val item = when {
            "health" in key            -> class_1802.field_8463
            "attack_damage" in key     -> class_1802.field_8802
            "attack_speed" in key      -> class_1802.field_8845
            "attack_knockback" in key  -> class_1802.field_8777
            "knockback" in key         -> class_1802.field_8777
            "armor" in key             -> class_1802.field_8058
            "speed" in key             -> class_1802.field_8479
            "movement" in key          -> class_1802.field_8479
            "jump" in key              -> class_1802.field_8073
            "luck" in key              -> class_1802.field_8687
            "scale" in key             -> class_1802.field_8828
            "gravity" in key           -> class_1802.field_8782
            "reach" in key             -> class_1802.field_27070
            "range" in key             -> class_1802.field_27070
            "interaction" in key       -> class_1802.field_27070
            "fall" in key              -> class_1802.field_8153
            "mining" in key            -> class_1802.field_8335
            "dig" in key               -> class_1802.field_8335
            "break_speed" in key       -> class_1802.field_8335
            "burning" in key           -> class_1802.field_8183
            "fire" in key              -> class_1802.field_8183
            "oxygen" in key            -> class_1802.field_8323
            "water" in key             -> class_1802.field_8323
            "submerged" in key         -> class_1802.field_8323
            "absorption" in key        -> class_1802.field_8463
            else                       -> class_1802.field_8675
        }
        // Builds a new class_1799 on each call, so no two generated entries share an icon
        // instance.
        return class_1799(item)
    }
}
