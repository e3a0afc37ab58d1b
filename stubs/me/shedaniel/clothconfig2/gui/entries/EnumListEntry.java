// Stand-in for Cloth Config's EnumListEntry (me.shedaniel.clothconfig2.gui.entries.EnumListEntry): a button cycling through the enum's constants.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_5676;

public class EnumListEntry<T extends Enum<?>> extends AbstractConfigListEntry<T> {
    private final Class<T> clazz;
    private final Function<Enum, class_2561> enumNameProvider;

    public EnumListEntry(class_2561 fieldName, Class<T> clazz, T value, Function<Enum, class_2561> enumNameProvider,
                         class_2561[] tooltip, Consumer<T> saveConsumer) {
        super(fieldName, value, tooltip, saveConsumer);
        this.clazz = clazz;
        this.enumNameProvider = enumNameProvider;
    }

    @Override
    public class_339 createWidget(int x, int y, int width, int height) {
        // The field name is shown inside the cycling button's label here, where Cloth draws it to
        // the left of the button.
        return class_5676.<T>method_32606(enumNameProvider::apply)
                .method_32620(List.of(clazz.getEnumConstants()))
                .method_32619(getValue())
                .method_32617(x, y, width, height, getFieldName(), (button, value) -> setValue(value));
    }
}
