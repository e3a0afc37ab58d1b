// Stand-in for Minecraft 1.21.1's AttributeModifiersComponent (net.minecraft.class_9285), intermediary names; modifiers per slot.
package net.minecraft;

import java.util.List;

public record class_9285(List<Entry> modifiers, boolean showInTooltip) {
    /** One modifier of one attribute, active while the item is in the named slot ("mainhand", "offhand", ...). */
    public record Entry(class_6880<class_1320> attribute, class_1322 modifier, String slot) {
    }
}
