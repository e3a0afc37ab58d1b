// Stand-in for Cloth Config's IntSliderBuilder (me.shedaniel.clothconfig2.impl.builders.IntSliderBuilder).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;
import me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry;
import net.minecraft.class_2561;

public class IntSliderBuilder extends FieldBuilder<Integer, IntegerSliderEntry, IntSliderBuilder> {
    private final int min;
    private final int max;
    private Function<Integer, class_2561> textGetter = v -> class_2561.method_43470(String.format("Value: %d", v));

    public IntSliderBuilder(class_2561 fieldName, int value, int min, int max) {
        super(fieldName, value);
        this.min = min;
        this.max = max;
    }

    public IntSliderBuilder setTextGetter(Function<Integer, class_2561> textGetter) {
        this.textGetter = textGetter;
        return this;
    }

    public IntegerSliderEntry build() {
        return new IntegerSliderEntry(fieldName, value, min, max, textGetter, tooltip, saveConsumer);
    }
}
