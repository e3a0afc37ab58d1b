package draberio.avm_staff.commandblock

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dev.architectury.platform.Platform
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import net.minecraft.class_1657
import net.minecraft.class_2561

/** JSON-backed settings for the Command Block Staff's cosmetic + behaviour toggles. */
object CommandBlockConfig {

    /** Show the HUD strip with ability names + bound keys. */
    var showAbilityHud: Boolean = true

    /** Show action-bar chat feedback after using an ability. */
    var chatFeedback: Boolean = true

    /** Show floating "ON/OFF" text above a Toggle-beam's entity. */
    var showBillboardText: Boolean = true

    /** Size of the toggle billboard text (multiplier over the base size). */
    var billboardScale: Double = 0.5

    /** How long the ON/OFF text floats above the entity, in seconds. */
    var billboardSeconds: Double = 1.5

    /** Default max distance for the block beams (Place / Command / Toggle). */
    var defaultBeamDistance: Double = 5.0

    /** Launch strength of the Launch beam ability. */
    var beamLaunchPower: Double = 2.0
    /**
     * Launch power range used when loading; the default of 2.0 lies inside it.
     */
    val MIN_BEAM_LAUNCH: Double = 0.5
    val MAX_BEAM_LAUNCH: Double = 6.0

    /** Default radius for the Defense dome/sphere actives. */
    var defaultDomeRadius: Double = 2.0

    /** When off (default), a placed shield never breaks. */
    var shieldDurabilityEnabled: Boolean = false
    /** Hits a shield survives before breaking (only when durability is enabled). */
    var shieldMaxDamage: Double = 20.0

    /** Wobble of the photo-mode shield barrier: 0 = a perfectly round dome, higher = bumpier edge. */
    var shieldWobble: Double = 1.0

    /** RGB hex (no alpha) of the photo-mode shield/dome particle color. */
    var shieldColor: Int = 0x73CCFF

    /** When on, ALL faces of the shield (every direction of the dome, both ground hemispheres, the
     *  whole wall) shoot their particles AWAY from the player instead of toward them — the wobble
     *  travels outward. Off = the dome/round shield pushes inward. */
    var allFacesBack: Boolean = false

    /** Structure-preview corner/outline color (RGB hex, no alpha). */
    var structurePreviewOutlineColor: Int = 0x66FF99
    /** Translucent interior fill of the 3D structure preview (RGB hex, no alpha). */
    var structurePreviewFillColor: Int = 0x33FF66

    /** Max entities kept "held" while aiming the Ability-control beam. */
    var maxControlledProjectiles: Double = 30.0

    /** How fast controlled entities are pulled to the held point (0.1 = a slow drift, 2.0 = snappy). */
    var controlCollectSpeed: Double = 0.5

    /** When on, launching a controlled ARROW permanently consumes one from the player's inventory. */
    var controlConsumeArrows: Boolean = true

    /** Block setting-menu (Place beam) icon grid columns. */
    var blockSelectionColumns: Double = 9.0
    /**
     * Column counts are Doubles so they can be loaded and clamped like the other numeric settings.
     */
    val MIN_BLOCK_COLS: Double = 6.0
    val MAX_BLOCK_COLS: Double = 18.0

    /** Command setting-menu 3D-preview grid columns. */
    var commandSelectionColumns: Double = 5.0
    val MIN_COMMAND_COLS: Double = 3.0
    val MAX_COMMAND_COLS: Double = 8.0

    /** Launch speed multipliers for the Throw-projectile abilities (higher = faster). */
    var projectileArrowSpeed: Double = 3.0
    var projectileTntSpeed: Double = 1.5
    var projectileFoodSpeed: Double = 1.0
    var projectileFireballSpeed: Double = 1.0

    /** Quick-choose toggles (Place / Throw-projectile / Run-command settings screens). */
    var quickChoosePlacement: Boolean = true
    var quickChooseProjectile: Boolean = true
    var quickChooseCommands: Boolean = true

    /** Show the "Ostatnie" (recently used commands) tab in the run-command setup. */
    var showRecentTab: Boolean = true

    /** Max command boxes (3D previews). */
    var maxCommandBoxes: Double = 15.0

    /** Visible rows in the Place/Projectile block chooser. Columns come from `blockSelectionColumns`. */
    var blockSelectionRows: Double = 5.0

    /** When on (default), launching an entity sends it toward the caster instead of forward. */
    var beamGrabPullsToYou: Boolean = true

    /** Mount beam trail particles: count, speed, spawn offsets and shoot velocity. */
    var rideParticleCount: Double = 6.0
    var rideParticleSpeed: Double = 0.06
    var rideParticleOffset: Double = 0.0        // position (block jitter AABB) — cube from the tail
    var rideParticleOffUp: Double = 0.0        // position (spawn-lift) — cube height above (+) / below (-) the pivot
    var rideParticleShoot: Double = 0.0         // velocity (xShoot/yShoot) — 0 = stationary, push = drift/shoot
    var defenseWallMaxDistance: Double = 30.0

    /** When on (default), quick abilities can still be used while you're on a mount; other mechanics
     *  (create dome, block beams, movement) still need you to get off. When off, everything is blocked. */
    var allowAbilitiesWhileRiding: Boolean = true

    /** Staff ids the player has disabled. Empty by default. */
    val disabledStaffKeys: MutableSet<String> = mutableSetOf()

    /** On-screen ability selector: faint "N" number by the icon, plus its colors. */
    var showAbilityNumber: Boolean = true
    /** Where the selector number sits relative to its icon, in pixels. Clamped when loaded. */
    var abilityNumberX: Double = 46.6
    var abilityNumberY: Double = 24.3
    const val ABILITY_NUMBER_MAX_X: Double = 60.0
    const val ABILITY_NUMBER_MAX_Y: Double = 40.0
    var abilityNumberColorSelected: Int = 0xFFAA00
    var abilityNumberColorUnselected: Int = 0x888888
    /** Size multiplier of the on-screen ability title. */
    var abilityTitleScale: Double = 1.0
    const val MIN_TITLE_SCALE: Double = 0.5
    const val MAX_TITLE_SCALE: Double = 2.5

    /** Which screen edge the ability strip hugs. */
    var abilityHudAnchor: AbilityHudAnchor = AbilityHudAnchor.LEFT

    /** Distance from the screen's bottom edge to the strip baseline, in pixels. */
    var abilityBarBottomOffset: Double = 3.0

    /**
     * Pretty printing keeps the saved file readable for hand editing.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Resolved on every access, so the path follows the platform's current config folder.
     */
    private val configPath: Path get() = Platform.getConfigFolder().resolve("avm_staff_commandblock.json")

    /**
     * Converts seconds to game ticks at 20 per second, truncating: 1.5 s gives 30 ticks and 0.12 s
     * gives 2.
     */
    fun billboardDurationTicks(): Long = (billboardSeconds * 20).toLong()

    /**
     * Every numeric setting is clamped into its MIN/MAX range, so a hand-edited file cannot push a
     * value outside what the rest of the code expects. A key missing from the file keeps the value
     * the field already held rather than resetting it.
     */
    fun load() {
        try {
            val path = configPath
            // On first run the current in-memory values are written out as the initial file, so
            // defaults only need to live in the property initializers.
            if (!path.exists()) { save(); return }
            // A file that is not valid JSON or whose root is not an object throws here, and the
            // catch reports it and leaves every setting at its current value. A wrong-typed value
            // keeps its field's current value, and the rest of the file still loads.
            val json = JsonParser.parseString(path.readText()).asJsonObject
            showAbilityHud   = bool(json, "showAbilityHud", showAbilityHud)
            chatFeedback     = bool(json, "chatFeedback", chatFeedback)
            showBillboardText = bool(json, "showBillboardText", showBillboardText)
            billboardScale   = double(json, "billboardScale", billboardScale)
                .coerceIn(MIN_BILLBOARD_SCALE, MAX_BILLBOARD_SCALE)
            // The upper bound of 1.5 equals the field's default, so a loaded value can shorten the
            // billboard but never lengthen it.
            billboardSeconds = double(json, "billboardSeconds", billboardSeconds)
                .coerceIn(MIN_BILLBOARD_SECONDS, MAX_BILLBOARD_SECONDS)
            defaultBeamDistance = double(json, "defaultBeamDistance", defaultBeamDistance)
                .coerceIn(MIN_BEAM_DISTANCE, MAX_BEAM_DISTANCE)
            beamLaunchPower = double(json, "beamLaunchPower", beamLaunchPower)
                .coerceIn(MIN_BEAM_LAUNCH, MAX_BEAM_LAUNCH)
            defaultDomeRadius = double(json, "defaultDomeRadius", defaultDomeRadius)
                .coerceIn(MIN_DOME_RADIUS, MAX_DOME_RADIUS)
            shieldDurabilityEnabled = bool(json, "shieldDurabilityEnabled", shieldDurabilityEnabled)
            shieldMaxDamage = double(json, "shieldMaxDamage", shieldMaxDamage)
                .coerceIn(MIN_SHIELD_DAMAGE, MAX_SHIELD_DAMAGE)
            shieldWobble = double(json, "shieldWobble", shieldWobble)
                .coerceIn(MIN_SHIELD_WOBBLE, MAX_SHIELD_WOBBLE)
            // The upper bound of 30 equals the default, so the file can only lower the held-entity
            // cap.
            maxControlledProjectiles = double(json, "maxControlledProjectiles", maxControlledProjectiles)
                .coerceIn(MIN_CONTROLLED, MAX_CONTROLLED)
            controlCollectSpeed = double(json, "controlCollectSpeed", controlCollectSpeed)
                .coerceIn(MIN_COLLECT_SPEED, MAX_COLLECT_SPEED)
            controlConsumeArrows = bool(json, "controlConsumeArrows", controlConsumeArrows)
            blockSelectionColumns = double(json, "blockSelectionColumns", blockSelectionColumns)
                .coerceIn(MIN_BLOCK_COLS, MAX_BLOCK_COLS)
            commandSelectionColumns = double(json, "commandSelectionColumns", commandSelectionColumns)
                .coerceIn(MIN_COMMAND_COLS, MAX_COMMAND_COLS)
            // The arrow default of 3.0 already sits at MAX_PROJECTILE_SPEED; the other three
            // projectile speeds share the same 0.5..3.0 range.
            projectileArrowSpeed = double(json, "projectileArrowSpeed", projectileArrowSpeed)
                .coerceIn(MIN_PROJECTILE_SPEED, MAX_PROJECTILE_SPEED)
            projectileTntSpeed = double(json, "projectileTntSpeed", projectileTntSpeed)
                .coerceIn(MIN_PROJECTILE_SPEED, MAX_PROJECTILE_SPEED)
            projectileFoodSpeed = double(json, "projectileFoodSpeed", projectileFoodSpeed)
                .coerceIn(MIN_PROJECTILE_SPEED, MAX_PROJECTILE_SPEED)
            projectileFireballSpeed = double(json, "projectileFireballSpeed", projectileFireballSpeed)
                .coerceIn(MIN_PROJECTILE_SPEED, MAX_PROJECTILE_SPEED)
            showAbilityNumber = bool(json, "showAbilityNumber", showAbilityNumber)
            // X and Y are clamped from zero up to the ABILITY_NUMBER_MAX constants, so the number
            // can never sit left of or above the icon origin.
            abilityNumberX = double(json, "abilityNumberX", abilityNumberX)
                .coerceIn(0.0, ABILITY_NUMBER_MAX_X)
            abilityNumberY = double(json, "abilityNumberY", abilityNumberY)
                .coerceIn(0.0, ABILITY_NUMBER_MAX_Y)
            // Masking with 0xFFFFFF drops any alpha byte a user writes, so 0xFF112233 is stored as
            // 0x112233 and colors stay plain RGB.
            abilityNumberColorSelected = int(json, "abilityNumberColorSelected", abilityNumberColorSelected) and 0xFFFFFF
            abilityNumberColorUnselected = int(json, "abilityNumberColorUnselected", abilityNumberColorUnselected) and 0xFFFFFF
            abilityTitleScale = double(json, "abilityTitleScale", abilityTitleScale)
                .coerceIn(MIN_TITLE_SCALE, MAX_TITLE_SCALE)
            // An unknown anchor name makes valueOf throw; runCatching turns that into LEFT instead
            // of aborting the whole load. This always falls back to LEFT, not to the previous
            // anchor.
            abilityHudAnchor = runCatching {
                AbilityHudAnchor.valueOf(string(json, "abilityHudAnchor", abilityHudAnchor.name))
            }.getOrDefault(AbilityHudAnchor.LEFT)
            abilityBarBottomOffset = double(json, "abilityBarBottomOffset", abilityBarBottomOffset)
                .coerceIn(0.0, 90.0)
            // Same RGB mask as the number colors, so shield and preview colors never carry alpha.
            shieldColor     = int(json, "shieldColor", shieldColor) and 0xFFFFFF
            structurePreviewOutlineColor = int(json, "structurePreviewOutlineColor", structurePreviewOutlineColor) and 0xFFFFFF
            structurePreviewFillColor = int(json, "structurePreviewFillColor", structurePreviewFillColor) and 0xFFFFFF
            quickChoosePlacement = bool(json, "quickChoosePlacement", quickChoosePlacement)
            quickChooseProjectile = bool(json, "quickChooseProjectile", quickChooseProjectile)
            quickChooseCommands = bool(json, "quickChooseCommands", quickChooseCommands)
            showRecentTab = bool(json, "showRecentTab", showRecentTab)
            maxCommandBoxes = double(json, "maxCommandBoxes", maxCommandBoxes)
                .coerceIn(MIN_COMMAND_BOXES, MAX_COMMAND_BOXES)
            blockSelectionRows = double(json, "blockSelectionRows", blockSelectionRows)
                .coerceIn(MIN_BLOCK_ROWS, MAX_BLOCK_ROWS)
            beamGrabPullsToYou = bool(json, "beamGrabPullsToYou", beamGrabPullsToYou)
            // The ride particle settings use inline ranges: count 0..60, speed 0..1, both offsets
            // -3..3 and shoot velocity -2..2.
            rideParticleCount = double(json, "rideParticleCount", rideParticleCount).coerceIn(0.0, 60.0)
            rideParticleSpeed = double(json, "rideParticleSpeed", rideParticleSpeed).coerceIn(0.0, 1.0)
            rideParticleOffset = double(json, "rideParticleOffset", rideParticleOffset).coerceIn(-3.0, 3.0)
            rideParticleOffUp = double(json, "rideParticleOffUp", rideParticleOffUp).coerceIn(-3.0, 3.0)
            rideParticleShoot = double(json, "rideParticleShoot", rideParticleShoot).coerceIn(-2.0, 2.0)
            defenseWallMaxDistance = double(json, "defenseWallMaxDistance", defenseWallMaxDistance)
                .coerceIn(MIN_WALL_DISTANCE, MAX_WALL_DISTANCE)
            allowAbilitiesWhileRiding = bool(json, "allowAbilitiesWhileRiding", allowAbilitiesWhileRiding)
            allFacesBack   = bool(json, "allFacesBack", allFacesBack)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Writes every setting except disabledStaffKeys, so that set only lasts for the session. Any
     * write failure is dropped without a message, and a directory that cannot be created ends the
     * save silently.
     */
    fun save() {
        try {
            // Keys must match the names read in load(); a key renamed on only one side is silently
            // ignored on the next load and that setting falls back to its current value.
            val json = com.google.gson.JsonObject().apply {
                addProperty("showAbilityHud", showAbilityHud)
                addProperty("chatFeedback", chatFeedback)
                addProperty("showBillboardText", showBillboardText)
                addProperty("billboardScale", billboardScale)
                addProperty("billboardSeconds", billboardSeconds)
                addProperty("defaultBeamDistance", defaultBeamDistance)
                addProperty("beamLaunchPower", beamLaunchPower)
                addProperty("defaultDomeRadius", defaultDomeRadius)
                addProperty("shieldDurabilityEnabled", shieldDurabilityEnabled)
                addProperty("shieldMaxDamage", shieldMaxDamage)
                addProperty("shieldWobble", shieldWobble)
                addProperty("maxControlledProjectiles", maxControlledProjectiles)
                addProperty("controlCollectSpeed", controlCollectSpeed)
                addProperty("controlConsumeArrows", controlConsumeArrows)
                addProperty("blockSelectionColumns", blockSelectionColumns)
                addProperty("commandSelectionColumns", commandSelectionColumns)
                addProperty("projectileArrowSpeed", projectileArrowSpeed)
                addProperty("projectileTntSpeed", projectileTntSpeed)
                addProperty("projectileFoodSpeed", projectileFoodSpeed)
                addProperty("projectileFireballSpeed", projectileFireballSpeed)
                addProperty("showAbilityNumber", showAbilityNumber)
                addProperty("abilityNumberX", abilityNumberX)
                addProperty("abilityNumberY", abilityNumberY)
                addProperty("abilityNumberColorSelected", abilityNumberColorSelected)
                addProperty("abilityNumberColorUnselected", abilityNumberColorUnselected)
                addProperty("abilityTitleScale", abilityTitleScale)
                // The anchor is stored by enum name, so renaming an AbilityHudAnchor constant
                // makes old files fall back to LEFT.
                addProperty("abilityHudAnchor", abilityHudAnchor.name)
                addProperty("abilityBarBottomOffset", abilityBarBottomOffset)
                addProperty("shieldColor", shieldColor)
                addProperty("structurePreviewOutlineColor", structurePreviewOutlineColor)
                addProperty("structurePreviewFillColor", structurePreviewFillColor)
                addProperty("quickChoosePlacement", quickChoosePlacement)
                addProperty("quickChooseProjectile", quickChooseProjectile)
                addProperty("quickChooseCommands", quickChooseCommands)
                addProperty("showRecentTab", showRecentTab)
                addProperty("maxCommandBoxes", maxCommandBoxes)
                addProperty("blockSelectionRows", blockSelectionRows)
                addProperty("beamGrabPullsToYou", beamGrabPullsToYou)
                addProperty("rideParticleCount", rideParticleCount)
                addProperty("rideParticleSpeed", rideParticleSpeed)
                addProperty("rideParticleOffset", rideParticleOffset)
                addProperty("rideParticleOffUp", rideParticleOffUp)
                addProperty("rideParticleShoot", rideParticleShoot)
                addProperty("defenseWallMaxDistance", defenseWallMaxDistance)
                addProperty("allowAbilitiesWhileRiding", allowAbilitiesWhileRiding)
                addProperty("allFacesBack", allFacesBack)
                // disabledStaffKeys is not saved here.
            }
            val path = configPath
            // Creates the config folder first, because writeText fails when the parent directory
            // is missing.
            path.parent?.let { Files.createDirectories(it) }
            path.writeText(gson.toJson(json))
        } catch (e: Exception) {
        }
    }

    /** Send a player-facing line, respecting the chat-feedback toggle. */
    fun feedback(player: class_1657, text: class_2561, actionBar: Boolean = true) {
        // When chat feedback is off, nothing is sent at all; it is not redirected elsewhere.
        if (chatFeedback) player.method_7353(text, actionBar)
    }

    /**
     * A key that is present is read with the Gson accessors, which throw on a wrong type. Such a
     * value is replaced by the default here, as a missing key is.
     */
    private fun bool(json: JsonObject, k: String, def: Boolean) = if (json.has(k)) runCatching { json[k].asBoolean }.getOrDefault(def) else def
    private fun double(json: JsonObject, k: String, def: Double) = if (json.has(k)) runCatching { json[k].asDouble }.getOrDefault(def) else def
    private fun int(json: JsonObject, k: String, def: Int) = if (json.has(k)) runCatching { json[k].asInt }.getOrDefault(def) else def
    private fun string(json: JsonObject, k: String, def: String) = if (json.has(k)) runCatching { json[k].asString }.getOrDefault(def) else def

    const val MIN_BEAM_DISTANCE = 2.0
    const val MAX_BEAM_DISTANCE = 15.0
    const val MIN_DOME_RADIUS = 1.5
    const val MAX_DOME_RADIUS = 4.0
    const val MIN_SHIELD_DAMAGE = 5.0
    const val MAX_SHIELD_DAMAGE = 200.0
    const val MIN_SHIELD_WOBBLE = 0.0
    const val MAX_SHIELD_WOBBLE = 3.0
    const val MIN_CONTROLLED = 5.0
    const val MAX_CONTROLLED = 30.0
    const val MIN_COLLECT_SPEED = 0.1
    const val MAX_COLLECT_SPEED = 2.0
    const val MIN_BILLBOARD_SECONDS = 0.1
    const val MAX_BILLBOARD_SECONDS = 1.5
    const val MIN_PROJECTILE_SPEED = 0.5
    const val MAX_PROJECTILE_SPEED = 3.0
    const val MIN_COMMAND_BOXES = 5.0
    const val MAX_COMMAND_BOXES = 40.0
    const val MIN_BLOCK_ROWS = 2.0
    const val MAX_BLOCK_ROWS = 12.0
    const val MIN_WALL_DISTANCE = 3.0
    const val MAX_WALL_DISTANCE = 60.0
    const val MIN_BILLBOARD_SCALE = 0.5
    const val MAX_BILLBOARD_SCALE = 5.0
}
