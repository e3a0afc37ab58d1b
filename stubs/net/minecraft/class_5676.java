// Stand-in for Minecraft 1.21.1's CyclingButtonWidget (net.minecraft.class_5676), intermediary names; a button stepping through values.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public class class_5676<T> extends class_339 {
    private final List<T> values;
    private final Function<T, class_2561> valueToText;
    private final class_2561 optionText;
    private final class_5678<T> callback;
    private int index;
    private T value;

    private class_5676(int x, int y, int width, int height, class_2561 optionText, List<T> values, T value,
                       Function<T, class_2561> valueToText, class_5678<T> callback) {
        super(x, y, width, height, optionText);
        this.values = values;
        this.valueToText = valueToText;
        this.optionText = optionText;
        this.callback = callback;
        this.index = Math.max(0, values.indexOf(value));
        this.value = value;
        refreshMessage();
    }

    public static class_5677<Boolean> method_32613(boolean initial) {
        // The values show as the fixed literals ON and OFF, unlike Minecraft, whose on/off builder
        // shows the translatable options.on and options.off texts.
        return new class_5677<Boolean>(b -> class_2561.method_43470(b ? "ON" : "OFF"))
                .method_32620(List.of(Boolean.TRUE, Boolean.FALSE)).method_32619(initial);
    }

    public static <T> class_5677<T> method_32606(Function<T, class_2561> valueToText) {
        return new class_5677<>(valueToText);
    }

    private void refreshMessage() {
        String valueText = valueToText.apply(value).getString();
        String option = optionText == null ? "" : optionText.getString();
        method_25355(class_2561.method_43470(option.isEmpty() ? valueText : option + ": " + valueText));
    }

    private void cycle(int amount) {
        if (values.isEmpty()) return;
        index = Math.floorMod(index + amount, values.size());
        value = values.get(index);
        refreshMessage();
        callback.method_32605(this, value);
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        cycle(class_437.method_25442() ? -1 : 1);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (vertical == 0) return false;
        cycle(vertical > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764 || !isActivateKey(keyCode)) return false;
        method_25354(class_310.method_1551().method_1483());
        method_25348(0, 0);
        return true;
    }

    public static class class_5677<T> {
        private final Function<T, class_2561> valueToText;
        private List<T> values = new ArrayList<>();
        private T initial;

        public class_5677(Function<T, class_2561> valueToText) {
            this.valueToText = valueToText;
        }

        public class_5677<T> method_32620(Collection<T> values) {
            this.values = new ArrayList<>(values);
            return this;
        }

        public class_5677<T> method_32619(T initial) {
            this.initial = initial;
            return this;
        }

        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 optionText, class_5678<T> callback) {
            T start = initial != null || values.isEmpty() ? initial : values.get(0);
            return new class_5676<>(x, y, width, height, optionText, values, start, valueToText, callback);
        }
    }

    public interface class_5678<T> {
        void method_32605(class_5676<T> button, T value);
    }
}
