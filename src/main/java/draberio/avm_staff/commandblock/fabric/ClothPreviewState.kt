package draberio.avm_staff.commandblock.fabric

/**
 * Holds references to the HUD-preview Cloth Config widgets (written by ClothConfigFactory)
 * so the live preview reflects slider changes before the config is saved.
 */
object ClothPreviewState {
    /**
     * Typed as Any? and read by casting to ValueHolder, so this object needs no Cloth Config
     * types; a null or wrong type makes the preview skip or use defaults.
     */
    @Volatile var show: Any? = null          // BooleanListEntry
    @Volatile var titleScale: Any? = null    // IntegerSliderEntry (value = scale * 10)
    @Volatile var numberX: Any? = null       // IntegerSliderEntry (value = px * 10)
    @Volatile var numberY: Any? = null       // IntegerSliderEntry (value = px * 10)
    @Volatile var selColor: Any? = null      // ColorEntry
    @Volatile var unselColor: Any? = null    // ColorEntry
}
