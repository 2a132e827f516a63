// Stand-in for Mod Menu's ModMenuApi: the interface of a mod's "modmenu" entrypoint.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /**
     * A mod without a config screen keeps this default, which makes none.
     */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
