// Stand-in for Cloth Config's EnumSelectorBuilder (me.shedaniel.clothconfig2.impl.builders.EnumSelectorBuilder).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Function;
import me.shedaniel.clothconfig2.gui.entries.EnumListEntry;
import net.minecraft.class_2561;

public class EnumSelectorBuilder<T extends Enum<?>> extends FieldBuilder<T, EnumListEntry<T>, EnumSelectorBuilder<T>> {
    private final Class<T> clazz;
    /**
     * The default shows toString as literal text; Cloth Config's default treats it as a
     * translation key.
     */
    private Function<Enum, class_2561> enumNameProvider = e -> class_2561.method_43470(e.toString());

    public EnumSelectorBuilder(class_2561 fieldName, Class<T> clazz, T value) {
        super(fieldName, value);
        this.clazz = clazz;
    }

    public EnumSelectorBuilder<T> setEnumNameProvider(Function<Enum, class_2561> enumNameProvider) {
        this.enumNameProvider = enumNameProvider;
        return this;
    }

    public EnumListEntry<T> build() {
        return new EnumListEntry<>(fieldName, clazz, value, enumNameProvider, tooltip, saveConsumer);
    }
}
