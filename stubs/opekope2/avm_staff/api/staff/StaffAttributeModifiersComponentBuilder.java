// Stand-in for the staff mod's StaffAttributeModifiersComponentBuilder (opekope2.avm_staff.api.staff): the attribute modifiers a staff gives in the main hand.
package opekope2.avm_staff.api.staff;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_9285;

public class StaffAttributeModifiersComponentBuilder {
    private static final class_2960 MODIFIER_ID = class_2960.method_60655("avm_staff", "staff_default");
    private final List<class_9285.Entry> entries = new ArrayList<>();

    /** A staff's own default for the attribute, added to the holder's base value: +4 attack damage, -3 attack speed, 0 otherwise. */
    public StaffAttributeModifiersComponentBuilder addDefault(class_6880<class_1320> attribute) {
        double amount = attribute == class_5134.field_23721 ? 4.0 : attribute == class_5134.field_23723 ? -3.0 : 0.0;
        entries.add(new class_9285.Entry(attribute, new class_1322(MODIFIER_ID, amount, class_1322.class_1323.field_6328), "mainhand"));
        return this;
    }

    public class_9285 build() {
        return new class_9285(List.copyOf(entries), true);
    }
}
