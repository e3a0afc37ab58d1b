/*
 * Sets up the client side of the staff in one pass. It loads three stores, gives item
 * class_1802.field_8866 a CommandBlockStaffItemRenderer built over class_2246.field_10525, adds
 * six overlays to RENDER_HUD and adds three listeners to CLIENT_POST. CommandBlockInitializer
 * binds CommandBlockHandler to that same item key.
 */
package draberio.avm_staff.commandblock

import dev.architectury.event.events.client.ClientGuiEvent
import dev.architectury.event.events.client.ClientTickEvent

import net.minecraft.class_1802
import net.minecraft.class_2246

import opekope2.avm_staff.api.item.renderer.StaffItemRenderer

import draberio.avm_staff.commandblock.client.CommandBlockStaffItemRenderer
import draberio.avm_staff.internal.command.CommandFavoritesStore
import draberio.avm_staff.internal.command.CustomCommandStore
import draberio.avm_staff.internal.command.CustomProjectileStore
import draberio.avm_staff.internal.event_handler.CommandBlockKeyBindingHandler
import draberio.avm_staff.internal.event_handler.HudRenderer

object CommandBlockClientInitializer {

    /**
     * Meant to run once: each register call adds another listener, so a second call would draw
     * every overlay and run every tick hook twice.
     */
    fun initialize() {
        CustomCommandStore.load()
        CustomProjectileStore.load()
        CommandFavoritesStore.load()

        // Register staff item renderer
        StaffItemRenderer.register(class_1802.field_8866, CommandBlockStaffItemRenderer(class_2246.field_10525))

        // Make sure the HUD renderer object is initialized
        HudRenderer

        // HUD overlays
        ClientGuiEvent.RENDER_HUD.register { ctx, _ -> QuickCommandHud.render(ctx) }
        ClientGuiEvent.RENDER_HUD.register { ctx, _ -> QuickProjectileHud.render(ctx) }
        ClientGuiEvent.RENDER_HUD.register { ctx, _ -> QuickBlockHud.render(ctx) }
        ClientGuiEvent.RENDER_HUD.register { ctx, _ -> ControlProjectileHud.render(ctx) }
        ClientGuiEvent.RENDER_HUD.register { ctx, _ -> StructurePreviewClient.renderHud(ctx) }
        ClientGuiEvent.RENDER_HUD.register { ctx, _ -> ShaperHudHint.render(ctx) }

        // Dynamic keybind handler
        ClientTickEvent.CLIENT_POST.register(CommandBlockKeyBindingHandler)
        // The lambda is wrapped in ClientTickEvent.Client to match the event's listener interface,
        // while CommandBlockKeyBindingHandler is passed in directly as an object.
        ClientTickEvent.CLIENT_POST.register(ClientTickEvent.Client { StructurePreviewClient.tick() })
        ClientTickEvent.CLIENT_POST.register(ClientTickEvent.Client { StaffTipTracker.tickSync() })
    }
}
