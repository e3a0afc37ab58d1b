// Stand-in for Minecraft 1.21.1's BlockModels (net.minecraft.class_773), intermediary names; the model id of a block state ("block id#prop=value,...").
package net.minecraft;

import java.util.StringJoiner;

public class class_773 {
    public static class_1091 method_3340(class_2680 state) {
        StringJoiner variant = new StringJoiner(",");
        state.getValues().forEach((property, value) -> variant.add(property.method_11899() + "=" + value));
        return new class_1091(class_7923.field_41175.method_10221(state.method_26204()), variant.toString());
    }
}
