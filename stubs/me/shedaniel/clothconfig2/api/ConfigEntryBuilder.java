// Stand-in for Cloth Config's ConfigEntryBuilder (me.shedaniel.clothconfig2.api.ConfigEntryBuilder).
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.ColorFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;
import net.minecraft.class_2561;

/**
 * Offers only five entry kinds; Cloth's builder also has string, number and list fields.
 */
public interface ConfigEntryBuilder {
    TextDescriptionBuilder startTextDescription(class_2561 value);

    <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(class_2561 fieldName, Class<T> clazz, T value);

    BooleanToggleBuilder startBooleanToggle(class_2561 fieldName, boolean value);

    IntSliderBuilder startIntSlider(class_2561 fieldName, int value, int min, int max);

    ColorFieldBuilder startColorField(class_2561 fieldName, int value);
}
