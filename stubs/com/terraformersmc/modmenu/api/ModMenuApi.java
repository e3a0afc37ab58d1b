// Stand-in for Mod Menu's ModMenuApi (com.terraformersmc.modmenu.api.ModMenuApi).
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** Mod Menu's default: a factory that makes no screen. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
