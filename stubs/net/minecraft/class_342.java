// Stand-in for Minecraft 1.21.1's TextFieldWidget (net.minecraft.class_342), intermediary names; an editable line of text with a cursor.
package net.minecraft;

import java.util.function.Consumer;

/**
 * There is no selection, text predicate or scrolling here, and keys cover only editing and cursor
 * moves, without the real widget's copy, paste or word-wise deletion and jumps.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
        this.textRenderer = textRenderer;
    }

    public String method_1882() { return text; }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = this.text.length();
        changed();
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            cursor = Math.min(cursor, text.length());
            changed();
        }
    }

    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    public void method_47404(class_2561 placeholder) { this.placeholder = placeholder; }

    private void changed() {
        if (changedListener != null) changedListener.accept(text);
    }

    private boolean editing() {
        return field_22764 && field_22763 && method_25370();
    }

    private void insert(String s) {
        int room = maxLength - text.length();
        if (room <= 0) return;
        if (s.length() > room) s = s.substring(0, room);
        text = text.substring(0, cursor) + s + text.substring(cursor);
        cursor += s.length();
        changed();
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!editing() || chr < 32 || chr == 127 || chr == '\u00a7') return false;
        insert(String.valueOf(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!editing()) return false;
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    text = text.substring(0, cursor - 1) + text.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> { // delete
                if (cursor < text.length()) {
                    text = text.substring(0, cursor) + text.substring(cursor + 1);
                    changed();
                }
            }
            case 262 -> cursor = Math.min(text.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = text.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // The cursor is measured from the start of the text, where the real widget adds its scroll
        // offset.
        String shown = textRenderer.method_27523(text, (int) mouseX - method_46426() - 4);
        cursor = shown.length();
    }

    @Override
    public void method_25354(class_1144 soundManager) { }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427();
        context.method_25294(x - 1, y - 1, x + method_25368() + 1, y + method_25364() + 1, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.method_25294(x, y, x + method_25368(), y + method_25364(), 0xFF000000);
        int ty = y + (method_25364() - 8) / 2;
        if (text.isEmpty() && !method_25370() && placeholder != null) {
            context.method_51439(textRenderer, placeholder, x + 4, ty, 0x707070, true);
        } else {
            // The text is always shown from its start and no cursor is drawn, unlike the real
            // widget, which scrolls to keep the cursor in view and draws it.
            context.method_51433(textRenderer, textRenderer.method_27523(text, method_25368() - 8), x + 4, ty, 0xE0E0E0, true);
        }
    }
}
