/*
 * Supplies Mod Menu's config screen. When the cloth-config mod is loaded, the factory builds the
 * screen through ClothConfigFactory; otherwise it falls back to CommandBlockSettingsScreen,
 * passing the parent screen to either.
 */
package draberio.avm_staff.commandblock.fabric

import com.terraformersmc.modmenu.api.ConfigScreenFactory
import com.terraformersmc.modmenu.api.ModMenuApi
import net.fabricmc.loader.api.FabricLoader
import draberio.avm_staff.internal.screen.CommandBlockSettingsScreen

class CommandBlockModMenu : ModMenuApi {
    override fun getModConfigScreenFactory(): ConfigScreenFactory<*> {
        return if (FabricLoader.getInstance().isModLoaded("cloth-config")) {
            ConfigScreenFactory { parent -> ClothConfigFactory.create(parent) }
        } else {
            ConfigScreenFactory { parent -> CommandBlockSettingsScreen(parent) }
        }
    }
}
