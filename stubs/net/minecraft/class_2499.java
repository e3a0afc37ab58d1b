// Stand-in for Minecraft 1.21.1's NbtList (net.minecraft.class_2499), intermediary names; a list of NBT elements.
package net.minecraft;

import java.util.ArrayList;

public class class_2499 extends ArrayList<class_2520> implements class_2520 {
    public class_2499() {
    }

    /** getCompound(index): the compound at that index, or an empty one. */
    public class_2487 method_10602(int index) {
        return index >= 0 && index < size() && get(index) instanceof class_2487 c ? c : new class_2487();
    }

    /** getFloat(index): the number at that index, or 0. */
    public float method_10604(int index) {
        if (index < 0 || index >= size()) return 0f;
        class_2520 e = get(index);
        return e instanceof class_2494 f ? f.method_10700()
                : e instanceof Scalar s && s.value() instanceof Number n ? n.floatValue() : 0f;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < size(); i++) out.append(i == 0 ? "" : ",").append(get(i));
        return out.append(']').toString();
    }
}
