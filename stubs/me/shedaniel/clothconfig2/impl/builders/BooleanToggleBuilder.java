// Stand-in for Cloth Config's BooleanToggleBuilder (me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder).
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import net.minecraft.class_2561;

/**
 * Has no yes/no text supplier setter, unlike Cloth's builder.
 */
public class BooleanToggleBuilder extends FieldBuilder<Boolean, BooleanListEntry, BooleanToggleBuilder> {
    public BooleanToggleBuilder(class_2561 fieldName, boolean value) {
        super(fieldName, value);
    }

    public BooleanListEntry build() {
        return new BooleanListEntry(fieldName, value, tooltip, saveConsumer);
    }
}
