// Stand-in for Cloth Config's IntegerSliderEntry (me.shedaniel.clothconfig2.gui.entries.IntegerSliderEntry): an int between min and max set with a slider.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import java.util.function.Function;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_357;

public class IntegerSliderEntry extends AbstractConfigListEntry<Integer> {
    private final int min;
    private final int max;
    private final Function<Integer, class_2561> textGetter;

    public IntegerSliderEntry(class_2561 fieldName, int value, int min, int max, Function<Integer, class_2561> textGetter,
                              class_2561[] tooltip, Consumer<Integer> saveConsumer) {
        super(fieldName, value, tooltip, saveConsumer);
        this.min = min;
        this.max = max;
        this.textGetter = textGetter;
    }

    @Override
    public class_339 createWidget(int x, int y, int width, int height) {
        double position = max == min ? 0.0 : (getValue() - min) / (double) (max - min);
        // The slider carries "Name: value" as its own label here, where Cloth draws the name to
        // the left of the slider.
        return new class_357(x, y, width, height, label(textGetter.apply(getValue())), position) {
            @Override
            protected void method_25346() {
                method_25355(label(textGetter.apply(IntegerSliderEntry.this.getValue())));
            }

            @Override
            protected void method_25344() {
                IntegerSliderEntry.this.setValue(min + (int) Math.round(field_22753 * (max - min)));
            }
        };
    }
}
