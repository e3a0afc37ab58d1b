/*
 * Sets up the client side: after CommandBlockClientInitializer runs, it wires connection, tick,
 * particle, model, screen and world-render events. Disconnect wipes the client shield, beam and
 * ride state, and join sends the local shield visual settings to the server. Each client tick
 * updates RideGeoState and then emits jet particles from the staff tip of every player currently
 * riding, using ride-particle values read from CommandBlockConfig on that tick. After translucent
 * world rendering, four renderers draw using a shared camera position and tick value.
 */
package draberio.avm_staff.commandblock.fabric

import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.minecraft.class_2398
import net.minecraft.class_2960
import draberio.avm_staff.commandblock.BeamLineRenderer
import draberio.avm_staff.commandblock.ClientBeamState
import draberio.avm_staff.commandblock.ClientRideState
import draberio.avm_staff.commandblock.ClientShieldState
import draberio.avm_staff.commandblock.CommandBlockClientInitializer
import draberio.avm_staff.commandblock.CommandBlockConfig
import draberio.avm_staff.commandblock.ShieldDomeRenderer
import draberio.avm_staff.commandblock.StructurePreviewRenderer
import draberio.avm_staff.commandblock.client.BeamDotParticle
import draberio.avm_staff.commandblock.fabric.ride.RideGeoRenderer
import draberio.avm_staff.commandblock.fabric.ride.RideGeoState
import draberio.avm_staff.content.ModParticles
import draberio.avm_staff.internal.event_handler.CommandBlockUseHoldHandler
import draberio.avm_staff.internal.event_handler.RideHandler
import draberio.avm_staff.internal.networking.c2s.play.SyncShieldVisualsC2SPacket

object CommandBlockModClient : ClientModInitializer {
    override fun onInitializeClient() {
        CommandBlockClientInitializer.initialize()

        // Clearing these on disconnect keeps shield, beam and ride data, and the beam-mode flag,
        // from carrying over into the next server joined.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ ->
            ClientShieldState.clear()
            ClientBeamState.clear()
            ClientRideState.clear()
            CommandBlockUseHoldHandler.beamModeBound = false
        }

        // send the client's shield visual settings to the server
        ClientPlayConnectionEvents.JOIN.register { _, _, _ ->
            SyncShieldVisualsC2SPacket(
                color = CommandBlockConfig.shieldColor,
                wobble = CommandBlockConfig.shieldWobble,
            ).sendToServer()
        }

        ClientTickEvents.END_CLIENT_TICK.register { client ->
            RideGeoState.update()

            // RideGeoState.update runs before this check, so it still runs when no world is
            // loaded. Only the particle work below is skipped then.
            val world = client.field_1687 ?: return@register

            val cfg = CommandBlockConfig
            // The count is truncated to an Int on every tick. A value of zero or less makes repeat
            // below spawn nothing.
            val count = cfg.rideParticleCount.toInt()
            val speed = cfg.rideParticleSpeed
            val off = cfg.rideParticleOffset
            val up = cfg.rideParticleOffUp
            val shoot = cfg.rideParticleShoot

            // Each tip is matched to a loaded player by UUID with a linear search. Tips whose
            // owner is not in the current world are skipped.
            for ((uuid, tip) in RideGeoRenderer.staffTips) {
                val rider = world.method_18456()
                    .find { it.method_5667() == uuid }
                    ?: continue

                // The local player's riding status comes from RideHandler.mounted, while every
                // other player relies on ClientRideState. A player failing both checks gets no
                // particles.
                val localRiding = uuid == client.field_1724?.method_5667() && RideHandler.mounted
                if (!(localRiding || ClientRideState.isRiding(uuid))) continue

                val look = rider.method_5720()
                // The spawn point is pushed out along the look direction by off, and raised by up
                // on y only. Example: tip (0, 64, 0), look (0, 0, 1), off 0.5 and up 0.2 give (0,
                // 64.2, 0.5).
                val sx = tip.field_1352 + look.field_1352 * off
                val sy = tip.field_1351 + look.field_1351 * off + up
                val sz = tip.field_1350 + look.field_1350 * off

                // Subtracting 0.25 means shoot 1.0 sends particles forward at 0.75 times the look
                // vector. Shoot 0.25 gives no forward push, and smaller values push particles
                // backwards.
                val jet = shoot - 0.25
                repeat(count) {
                    // Each particle's position is jittered around the spawn point by a random term
                    // scaled by 0.15. Its velocity is jittered around the jet by a random term
                    // scaled by speed.
                    world.method_8406(
                        class_2398.field_11248,
                        sx + (world.field_9229.method_43058() - 0.5) * 0.15,
                        sy + (world.field_9229.method_43058() - 0.5) * 0.15,
                        sz + (world.field_9229.method_43058() - 0.5) * 0.15,
                        look.field_1352 * jet + (world.field_9229.method_43058() - 0.5) * speed,
                        look.field_1351 * jet + (world.field_9229.method_43058() - 0.5) * speed,
                        look.field_1350 * jet + (world.field_9229.method_43058() - 0.5) * speed,
                    )
                }
            }
        }

        // The factory builds BeamDotParticle instances from the sprite set for
        // ModParticles.BEAM_DOT, the field the server-side initializer assigned.
        ParticleFactoryRegistry.getInstance().register(
            ModParticles.BEAM_DOT
        ) { sprites -> BeamDotParticle.Factory(sprites) }

        // Load the extra back-cube item model.
        ModelLoadingPlugin.register { ctx ->
            ctx.addModels(class_2960.method_60655("avm_staff", "item/cb_back_cube"))
        }

        // Draw the live preview on top of any screen titled "Command Block Staff".
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen.method_25440()?.string == "Command Block Staff") {
                // The check compares the title text exactly, so a renamed or translated title
                // stops the preview from being drawn.
                ScreenEvents.afterRender(screen).register { s, ctx, _, _, _ ->
                    ClothConfigPreview.render(s, ctx)
                }
            }
        }

        // Nothing is drawn when the context has no matrix stack. Otherwise the four renderers run
        // in this order, each given the camera position and the tick counter's method_60637(false)
        // value.
        WorldRenderEvents.AFTER_TRANSLUCENT.register { context ->
            val matrices = context.matrixStack() ?: return@register

            ShieldDomeRenderer.render(
                matrices,
                context.camera().method_19326(),
                context.tickCounter().method_60637(false),
            )
            StructurePreviewRenderer.render(
                matrices,
                context.camera().method_19326(),
                context.tickCounter().method_60637(false),
            )
            BeamLineRenderer.render(
                matrices,
                context.camera().method_19326(),
                context.tickCounter().method_60637(false),
            )
            RideGeoRenderer.render(
                matrices,
                context.camera().method_19326(),
                context.tickCounter().method_60637(false),
            )
        }
    }
}
