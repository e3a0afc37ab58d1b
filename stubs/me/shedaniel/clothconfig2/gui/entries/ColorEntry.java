// Stand-in for Cloth Config's ColorEntry (me.shedaniel.clothconfig2.gui.entries.ColorEntry): an RGB colour typed as #RRGGBB.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;

public class ColorEntry extends AbstractConfigListEntry<Integer> {
    public ColorEntry(class_2561 fieldName, int value, class_2561[] tooltip, Consumer<Integer> saveConsumer) {
        super(fieldName, value, tooltip, saveConsumer);
    }

    /** The text is kept while it is not a valid colour; the value changes only when it is. */
    @Override
    public class_339 createWidget(int x, int y, int width, int height) {
        class_342 field = new class_342(class_310.method_1551().field_1772, x, y, width, height, getFieldName());
        field.method_1880(7);
        field.method_1852(String.format("#%06X", getValue() & 0xFFFFFF));
        field.method_1863(text -> {
            String hex = text.startsWith("#") ? text.substring(1) : text;
            if (hex.matches("[0-9a-fA-F]{6}")) {
                setValue(Integer.parseInt(hex, 16));
            }
        });
        return field;
    }
}
