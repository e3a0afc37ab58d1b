// Stand-in for Cloth Config's BooleanListEntry (me.shedaniel.clothconfig2.gui.entries.BooleanListEntry): a Yes/No toggle.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.function.Consumer;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_5676;

public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    public BooleanListEntry(class_2561 fieldName, Boolean value, class_2561[] tooltip, Consumer<Boolean> saveConsumer) {
        super(fieldName, value, tooltip, saveConsumer);
    }

    @Override
    public class_339 createWidget(int x, int y, int width, int height) {
        // The field name goes into the button's own label here, where Cloth draws it beside a
        // Yes/No button.
        return class_5676.<Boolean>method_32606(b -> class_2561.method_43470(b ? "Yes" : "No"))
                .method_32620(List.of(Boolean.TRUE, Boolean.FALSE))
                .method_32619(getValue())
                .method_32617(x, y, width, height, getFieldName(), (button, value) -> setValue(value));
    }
}
