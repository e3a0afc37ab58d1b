// Stand-in for Cloth Config's AbstractConfigListEntry (me.shedaniel.clothconfig2.api.AbstractConfigListEntry): one option with its value, tooltip and save consumer.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import net.minecraft.class_2561;
import net.minecraft.class_339;

public abstract class AbstractConfigListEntry<T> implements ValueHolder<T> {
    private final class_2561 fieldName;
    private final class_2561[] tooltip;
    private final Consumer<T> saveConsumer;
    private T value;

    protected AbstractConfigListEntry(class_2561 fieldName, T value, class_2561[] tooltip, Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.tooltip = tooltip == null ? new class_2561[0] : tooltip;
        this.saveConsumer = saveConsumer;
    }

    public class_2561 getFieldName() {
        return fieldName;
    }

    @Override
    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public class_2561[] getTooltip() {
        return tooltip;
    }

    /** Hands the current value to the save consumer, as the screen does for every entry when it saves. */
    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }

    /** The widget that edits this entry on the config screen, or null for an entry that only shows text. */
    public abstract class_339 createWidget(int x, int y, int width, int height);

    /** "Name: value" for widget labels. */
    protected class_2561 label(class_2561 valueText) {
        return class_2561.method_43470(fieldName.getString() + ": " + valueText.getString());
    }
}
