// Stand-in for Cloth Config's entry builder (me.shedaniel.clothconfig2.impl.ConfigEntryBuilderImpl).
package me.shedaniel.clothconfig2.impl;

import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.ColorFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;
import net.minecraft.class_2561;

/**
 * Starts each builder with only the name and value, whereas Cloth's builder also passes the
 * reset-button text.
 */
public final class ConfigEntryBuilderImpl implements ConfigEntryBuilder {
    @Override
    public TextDescriptionBuilder startTextDescription(class_2561 value) {
        return new TextDescriptionBuilder(value);
    }

    @Override
    public <T extends Enum<?>> EnumSelectorBuilder<T> startEnumSelector(class_2561 fieldName, Class<T> clazz, T value) {
        return new EnumSelectorBuilder<>(fieldName, clazz, value);
    }

    @Override
    public BooleanToggleBuilder startBooleanToggle(class_2561 fieldName, boolean value) {
        return new BooleanToggleBuilder(fieldName, value);
    }

    @Override
    public IntSliderBuilder startIntSlider(class_2561 fieldName, int value, int min, int max) {
        return new IntSliderBuilder(fieldName, value, min, max);
    }

    @Override
    public ColorFieldBuilder startColorField(class_2561 fieldName, int value) {
        return new ColorFieldBuilder(fieldName, value);
    }
}
