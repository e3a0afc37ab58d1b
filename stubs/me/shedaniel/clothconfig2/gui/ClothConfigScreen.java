// Stand-in for Cloth Config's ClothConfigScreen (me.shedaniel.clothconfig2.gui.ClothConfigScreen): category tabs, one widget per entry, Cancel and Save & Quit.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.ColorEntry;
import me.shedaniel.clothconfig2.gui.entries.TextListEntry;
import me.shedaniel.clothconfig2.impl.ConfigCategoryImpl;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ClothConfigScreen extends class_437 {
    private static final int TOP = 50;
    private static final int ROW = 24;
    private final class_437 parent;
    private final List<ConfigCategoryImpl> categories;
    private final Runnable savingRunnable;
    private final boolean transparentBackground;
    private final List<Row> rows = new ArrayList<>();
    private int selected;
    private int scroll;

    public ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategoryImpl> categories, Runnable savingRunnable, boolean transparentBackground) {
        super(title);
        this.parent = parent;
        this.categories = categories;
        this.savingRunnable = savingRunnable;
        this.transparentBackground = transparentBackground;
    }

    public class_2561 getSelectedCategory() {
        return categories.isEmpty() ? null : categories.get(selected).getCategoryKey();
    }

    @Override
    protected void method_25426() {
        rows.clear();
        int tabWidth = categories.isEmpty() ? 0 : Math.min(100, (field_22789 - 20) / categories.size());
        int tabX = (field_22789 - tabWidth * categories.size()) / 2;
        for (int i = 0; i < categories.size(); i++) {
            int index = i;
            class_4185 tab = class_4185.method_46430(categories.get(i).getCategoryKey(), b -> selectCategory(index))
                    .method_46434(tabX + i * tabWidth, 24, tabWidth, 20).method_46431();
            tab.field_22763 = i != selected;
            method_37063(tab);
        }
        int left = field_22789 / 2 - 155;
        int y = TOP - scroll;
        if (!categories.isEmpty()) {
            for (AbstractConfigListEntry<?> entry : categories.get(selected).getEntries()) {
                boolean textOnly = entry instanceof TextListEntry;
                boolean labelled = entry instanceof ColorEntry;
                // Widgets stand alone, with no reset button beside each row as Cloth draws one.
                class_339 widget = textOnly ? null : labelled
                        ? entry.createWidget(left + 160, y, 150, 20)
                        : entry.createWidget(left, y, 310, 20);
                if (widget != null) {
                    method_37063(widget);
                }
                rows.add(new Row(entry, y, textOnly || labelled));
                y += ROW;
            }
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(field_22789 / 2 - 155, field_22790 - 26, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Save & Quit"), b -> saveAndQuit())
                .method_46434(field_22789 / 2 + 5, field_22790 - 26, 150, 20).method_46431());
    }

    private void selectCategory(int index) {
        selected = index;
        scroll = 0;
        method_41843();
    }

    /** Every entry of every category hands its value to its save consumer, then the saving runnable runs. */
    public void saveAll() {
        for (ConfigCategoryImpl category : categories) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                entry.save();
            }
        }
        if (savingRunnable != null) {
            savingRunnable.run();
        }
    }

    private void saveAndQuit() {
        saveAll();
        method_25419();
    }

    @Override
    public void method_25419() {
        // Returns straight to the parent and drops edits, without the confirmation Cloth shows
        // when there are unsaved changes.
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (super.method_25401(mouseX, mouseY, horizontal, vertical)) {
            return true;
        }
        int contentHeight = rows.size() * ROW;
        int visible = field_22790 - 32 - TOP;
        int newScroll = Math.max(0, Math.min(Math.max(0, contentHeight - visible), scroll - (int) Math.signum(vertical) * ROW));
        if (newScroll == scroll) {
            return false;
        }
        scroll = newScroll;
        method_41843();
        return true;
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, transparentBackground ? 0xC0101010 : 0xFF202020);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 8, 0xFFFFFF);
        int left = field_22789 / 2 - 155;
        Row hovered = null;
        for (Row row : rows) {
            if (row.drawsName) {
                // Text entries are drawn as one line here, whereas Cloth wraps description text
                // over several lines.
                context.method_27535(field_22793, row.entry.getFieldName(), left, row.y + 6, 0xFFFFFF);
            }
            if (mouseX >= left && mouseX < left + 310 && mouseY >= row.y && mouseY < row.y + 20) {
                hovered = row;
            }
        }
        if (hovered != null) {
            int lineY = mouseY - 12;
            for (class_2561 line : hovered.entry.getTooltip()) {
                // Tooltip lines are drawn as bare text beside the cursor, not in the tooltip box
                // Cloth draws.
                context.method_27535(field_22793, line, mouseX + 12, lineY, 0xFFFFFF);
                lineY += 10;
            }
        }
    }

    private record Row(AbstractConfigListEntry<?> entry, int y, boolean drawsName) {
    }
}
