// Stand-in for Cloth Config's TextDescriptionBuilder (me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder).
package me.shedaniel.clothconfig2.impl.builders;

import me.shedaniel.clothconfig2.gui.entries.TextListEntry;
import net.minecraft.class_2561;

public class TextDescriptionBuilder {
    private final class_2561 value;

    public TextDescriptionBuilder(class_2561 value) {
        this.value = value;
    }

    public TextListEntry build() {
        return new TextListEntry(value);
    }
}
