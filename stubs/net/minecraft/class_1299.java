// Stand-in for Minecraft 1.21.1's EntityType (net.minecraft.class_1299), intermediary names; id path, factory and size.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_1299<T extends class_1297> {
    public interface Factory<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /** Every type below, in declaration order, for the registry to register by {@link #id}. */
    public static final List<class_1299<?>> ALL = new ArrayList<>();

    public static final class_1299<class_1657> PLAYER = new class_1299<>("player", null, 0.6F, 1.8F);
    public static final class_1299<class_8113.class_8123> field_42457 = new class_1299<>("text_display", class_8113.class_8123::new, 0.0F, 0.0F);
    public static final class_1299<class_1667> ARROW = new class_1299<>("arrow", class_1667::new, 0.5F, 0.5F);
    public static final class_1299<class_1677> SMALL_FIREBALL = new class_1299<>("small_fireball", class_1677::new, 0.3125F, 0.3125F);
    static {
        new class_1299<class_1684>("ender_pearl", class_1684::new, 0.25F, 0.25F);
    }
    public static final class_1299<class_1541> TNT = new class_1299<>("tnt", class_1541::new, 0.98F, 0.98F);
    public static final class_1299<class_1542> ITEM = new class_1299<>("item", class_1542::new, 0.25F, 0.25F);
    static {
        new class_1299<class_1308>("zombie", (type, world) -> new class_1308(type, world) { }, 0.6F, 1.95F);
    }
    public static final class_1299<class_1308> PIG = new class_1299<>("pig", (type, world) -> new class_1308(type, world) { }, 0.9F, 0.9F);

    /** Identifier path in the "minecraft" namespace, e.g. "text_display". */
    public final String id;
    private final Factory<T> factory;
    private final class_4048 dimensions;

    public class_1299(String id, Factory<T> factory, float width, float height) {
        this.id = id;
        this.factory = factory;
        this.dimensions = new class_4048(width, height);
        ALL.add(this);
    }

    /** A new entity of this type in the world (not yet spawned), or null for types that cannot be created this way. */
    public T method_5883(class_1937 world) {
        return factory == null ? null : factory.create(this, world);
    }

    public class_4048 getDimensions() {
        return dimensions;
    }

    /** "Text Display" for "text_display". */
    public String getDisplayName() {
        // Minecraft names a type by the translation key entity.minecraft.<id>; here the id is
        // title-cased, so "text_display" gives "Text Display".
        StringBuilder name = new StringBuilder();
        for (String word : id.split("_")) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
