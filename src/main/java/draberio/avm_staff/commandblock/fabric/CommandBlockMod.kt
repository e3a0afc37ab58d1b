/*
 * Sets up the server side of the staff mod in onInitialize. It registers the beam-dot particle
 * type and runs CommandBlockInitializer. It then hooks Fabric events: server start loads
 * WorldDisableStore, damage to class_3222 entities can be cancelled, and death, disconnect, world
 * change and join each clear that player's staff state. Every entity load is handed to
 * CommandBlockJanitor. It also registers /commandstaff: the settings branch sends current
 * CommandBlockConfig values to the player through openControlScreen, and the undo branch calls
 * undoLastStaffCommand.
 */
package draberio.avm_staff.commandblock.fabric

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes
import net.minecraft.class_2170
import net.minecraft.class_2378
import net.minecraft.class_3222
import net.minecraft.class_7923
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.CommandBlockInitializer
import draberio.avm_staff.commandblock.CommandBlockJanitor
import draberio.avm_staff.commandblock.WorldDisableStore
import draberio.avm_staff.content.ModParticles
import draberio.avm_staff.internal.networking.s2c.play.DisabledKeysS2CPacket
import draberio.avm_staff.internal.networking.s2c.play.OpenServerSettingsS2CPacket
import draberio.avm_staff.internal.staff.handler.absorbShieldDamageForPlayer
import draberio.avm_staff.internal.staff.handler.clearStaffStateOnDeath
import draberio.avm_staff.internal.staff.handler.clearStaffStateOnDisconnect
import draberio.avm_staff.internal.staff.handler.clearStaffStateOnJoin
import draberio.avm_staff.internal.staff.handler.clearStaffStateOnWorldChange
import draberio.avm_staff.internal.staff.handler.isControlledProjectileHarmToController
import draberio.avm_staff.internal.staff.handler.undoLastStaffCommand

object CommandBlockMod : ModInitializer {

    override fun onInitialize() {
        // The new particle type is stored in ModParticles.BEAM_DOT. The client initializer reads
        // that field when it registers the particle factory, so it must be set before then.
        ModParticles.BEAM_DOT = class_2378.method_10230(
            class_7923.field_41180,
            ModParticles.BEAM_DOT_IDENTIFIER,
            FabricParticleTypes.simple()
        )

        CommandBlockInitializer.initialize()

        // WorldDisableStore is loaded only once the server has fully started, and the server
        // instance is passed to it.
        ServerLifecycleEvents.SERVER_STARTED.register { server ->
            WorldDisableStore.load(server)
        }

        ServerLivingEntityEvents.ALLOW_DAMAGE.register { entity, source, amount ->
            if (entity is class_3222) {
                // Returning false cancels the damage. The controlled-projectile check runs first,
                // so when it matches, the shield is never asked to absorb anything. Entities that
                // are not class_3222 always fall through to true here.
                if (isControlledProjectileHarmToController(entity, source)) return@register false
                if (absorbShieldDamageForPlayer(entity, amount)) return@register false
            }
            true
        }

        ServerLivingEntityEvents.AFTER_DEATH.register { entity, _ ->
            if (entity is class_3222) clearStaffStateOnDeath(entity)
        }

        ServerPlayConnectionEvents.DISCONNECT.register { handler, _ ->
            clearStaffStateOnDisconnect(handler.field_14140)
        }

        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register { player, origin, _ ->
            clearStaffStateOnWorldChange(player, origin)
        }

        // Each entity loaded into any server world is passed to CommandBlockJanitor together with
        // that world.
        ServerEntityEvents.ENTITY_LOAD.register { entity, world ->
            CommandBlockJanitor.onEntityLoad(entity, world)
        }

        // On join the player's staff state is cleared first, and only then is the disabled key list
        // sent. The client therefore receives it after the cleanup.
        ServerPlayConnectionEvents.JOIN.register { handler, _, _ ->
            clearStaffStateOnJoin(handler.field_14140)

            DisabledKeysS2CPacket.sendTo(handler.field_14140)
        }

        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            dispatcher.register(
                class_2170.method_9247("commandstaff")

                    .then(
                        class_2170.method_9247("settings")
                            .requires { it.method_9259(2) }
                            .executes { context ->
                                val player = context.source.method_9207()
                                // Only sources that pass the method_9259(2) check reach this. The
                                // screen always opens on tab 0, and 1 is returned as the command's
                                // success count.
                                openControlScreen(player, initialTab = 0)
                                1
                            }
                    )

                    .then(
                        class_2170.method_9247("undo")
                            .executes { context ->

                                val player = context.source.method_9207()

                                // Unlike settings, undo has no requires check, so any source that
                                // resolves to a player can run it.
                                undoLastStaffCommand(player)

                                1
                            }
                    )
            )
        }
    }

    /**
     * Builds the packet from the values CommandBlockConfig holds at the moment of the call. Later
     * config changes only reach the player when the command is run again. disabledStaffKeys is
     * copied into a new list with toList() before it is sent.
     */
    private fun openControlScreen(player: class_3222, initialTab: Int) {
        OpenServerSettingsS2CPacket(
            shieldDurability = CommandBlockConfig.shieldDurabilityEnabled,
            shieldMaxDamage = CommandBlockConfig.shieldMaxDamage,
            maxControlledProjectiles = CommandBlockConfig.maxControlledProjectiles,
            controlCollectSpeed = CommandBlockConfig.controlCollectSpeed,
            quickChoosePlacement = CommandBlockConfig.quickChoosePlacement,
            quickChooseProjectile = CommandBlockConfig.quickChooseProjectile,
            quickChooseCommands = CommandBlockConfig.quickChooseCommands,
            showRecentTab = CommandBlockConfig.showRecentTab,
            maxCommandBoxes = CommandBlockConfig.maxCommandBoxes,
            defenseWallMaxDistance = CommandBlockConfig.defenseWallMaxDistance,
            allowAbilitiesWhileRiding = CommandBlockConfig.allowAbilitiesWhileRiding,
            controlConsumeArrows = CommandBlockConfig.controlConsumeArrows,
            disabledKeys = CommandBlockConfig.disabledStaffKeys.toList(),
            initialTab = initialTab,
        ).sendTo(player)
    }
}
