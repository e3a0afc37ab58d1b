// Stand-in for Cloth Config's screen builder (me.shedaniel.clothconfig2.impl.ConfigBuilderImpl).
package me.shedaniel.clothconfig2.impl;

import java.util.ArrayList;
import java.util.List;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public final class ConfigBuilderImpl implements ConfigBuilder {
    private final List<ConfigCategoryImpl> categories = new ArrayList<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilderImpl();
    private class_437 parent;
    /**
     * Defaults to the literal text "Config", where Cloth uses a translated title.
     */
    private class_2561 title = class_2561.method_43470("Config");
    private boolean transparentBackground;
    private Runnable savingRunnable;

    @Override
    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    @Override
    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    @Override
    public ConfigBuilder transparentBackground() {
        this.transparentBackground = true;
        return this;
    }

    @Override
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    @Override
    public ConfigEntryBuilder entryBuilder() {
        return entryBuilder;
    }

    /** Categories are matched by their text, as Cloth does. */
    @Override
    public ConfigCategory getOrCreateCategory(class_2561 categoryKey) {
        for (ConfigCategoryImpl category : categories) {
            if (category.getCategoryKey().getString().equals(categoryKey.getString())) {
                return category;
            }
        }
        ConfigCategoryImpl category = new ConfigCategoryImpl(categoryKey);
        categories.add(category);
        return category;
    }

    @Override
    public class_437 build() {
        return new ClothConfigScreen(parent, title, categories, savingRunnable, transparentBackground);
    }
}
