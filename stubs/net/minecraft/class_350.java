// Stand-in for Minecraft 1.21.1's EntryListWidget (net.minecraft.class_350), intermediary names; scrolling rows of entries with a selection.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows have a fixed height and a 220-pixel width centred in the widget; a clamped scroll offset
 * shifts row tops, hit tests and the scroll-bar thumb.
 */
public abstract class class_350<E extends class_350.class_351<E>> extends class_339 {
    protected final int field_22741;
    private final List<E> entries = new ArrayList<>();
    private E selected;
    private double scroll;
    private boolean scrolling;
    private int headerHeight;

    public class_350(class_310 client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43473());
        this.field_22741 = itemHeight;
    }

    /** addEntry */
    protected int method_25321(E entry) {
        entries.add(entry);
        entry.field_22752 = this;
        return entries.size() - 1;
    }

    /** setSelected */
    public void method_25313(E entry) { selected = entry; }

    protected void method_25315(boolean renderHeader, int headerHeight) {
        this.headerHeight = renderHeader ? headerHeight : 0;
    }

    public int method_25322() { return 220; }

    /** getRowLeft */
    public int method_25342() { return method_46426() + method_25368() / 2 - method_25322() / 2 + 2; }

    /** getRowTop */
    protected int method_25337(int index) {
        return method_46427() + 4 - (int) scroll + index * field_22741 + headerHeight;
    }

    protected int method_25329() { return method_46426() + method_25368() / 2 + method_25322() / 2 + 6; }

    /** getMaxScroll */
    public int method_25331() {
        return Math.max(0, entries.size() * field_22741 + headerHeight + 4 - (method_25364() - 4));
    }

    /** setScrollAmount */
    public void method_25307(double amount) { scroll = Math.max(0, Math.min(method_25331(), amount)); }

    /** getEntryAtPosition */
    protected E method_25308(double mouseX, double mouseY) {
        int left = method_25342() - 2;
        if (mouseX < left || mouseX > left + method_25322() || mouseY < method_46427() || mouseY > method_46427() + method_25364()) return null;
        int m = (int) Math.floor(mouseY - method_46427()) - headerHeight + (int) scroll - 4;
        int index = Math.floorDiv(m, field_22741);
        return m >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= method_46426() && mouseX <= method_46426() + method_25368()
                && mouseY >= method_46427() && mouseY <= method_46427() + method_25364();
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        E hovered = method_25405(mouseX, mouseY) ? method_25308(mouseX, mouseY) : null;
        int left = method_25342(), width = method_25322();
        for (int i = 0; i < entries.size(); i++) {
            int top = method_25337(i);
            if (top + field_22741 < method_46427() || top > method_46427() + method_25364()) continue;
            E entry = entries.get(i);
            if (entry == selected) context.method_49601(left - 2, top - 2, width, field_22741, 0xFFFFFFFF);
            entry.method_25343(context, i, top, left, width, field_22741 - 4, mouseX, mouseY, entry == hovered, delta);
        }
        if (method_25331() > 0) {
            int bar = method_25329();
            // The thumb is at least 32 pixels tall but, unlike the game's list, is not capped at
            // the list height minus 8.
            int thumb = Math.max(32, method_25364() * method_25364() / (entries.size() * field_22741 + headerHeight + 4));
            int thumbTop = method_46427() + (int) (scroll * (method_25364() - thumb) / method_25331());
            context.method_25294(bar, method_46427(), bar + 6, method_46427() + method_25364(), 0xFF000000);
            context.method_25294(bar, thumbTop, bar + 6, thumbTop + thumb, 0xFF808080);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!method_25405(mouseX, mouseY)) return false;
        scrolling = button == 0 && method_25331() > 0 && mouseX >= method_25329() && mouseX < method_25329() + 6;
        if (scrolling) return true;
        E entry = method_25308(mouseX, mouseY);
        if (entry != null && entry.method_25402(mouseX, mouseY, button)) {
            method_25313(entry);
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button != 0 || !scrolling) return false;
        // This divides by the height minus 32 rather than by the height minus the drawn thumb, as
        // the game does, so a thumb taller than 32 pixels trails the cursor.
        method_25307(scroll + deltaY * Math.max(1, method_25331()) / Math.max(1, method_25364() - 32));
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        scrolling = false;
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        method_25307(scroll - vertical * field_22741 / 2.0);
        return true;
    }

    @Override
    public void method_25354(class_1144 soundManager) { }

    public abstract static class class_351<E extends class_351<E>> implements class_364 {
        class_350<E> field_22752;

        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth, int entryHeight,
                                          int mouseX, int mouseY, boolean hovered, float tickDelta);

        @Override
        public boolean method_25405(double mouseX, double mouseY) {
            return field_22752 != null && field_22752.method_25308(mouseX, mouseY) == this;
        }
    }
}
