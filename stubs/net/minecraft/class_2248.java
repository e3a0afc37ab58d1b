// Stand-in for Minecraft 1.21.1's Block (net.minecraft.class_2248), intermediary names; hardness, luminance, sounds, property states,
// whether it has a block entity.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2248 implements class_1935 {
    final Settings settings;
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();
    private final class_2680 defaultState;
    private String translationKey;

    public class_2248(Settings settings) {
        this(settings, Map.of());
    }

    /** A block whose states are the combinations of the given properties, starting from the given values. */
    protected class_2248(Settings settings, Map<class_2769<?>, Comparable<?>> defaults) {
        this.settings = settings;
        this.defaultState = stateFor(new LinkedHashMap<>(defaults));
    }

    synchronized class_2680 stateFor(Map<class_2769<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> new class_2680(this, v));
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    /** getPlacementState: the default state, as for any block without orientation. */
    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    /** getTranslationKey: block.namespace.path from the registry id. */
    public String method_9539() {
        if (translationKey == null) translationKey = class_7923.field_41175.method_10221(this).method_42094("block");
        return translationKey;
    }

    public class_5250 method_9518() {
        return class_2561.method_43471(method_9539());
    }

    @Override
    public class_1792 method_8389() {
        return class_1792.forBlock(this);
    }

    int getLuminance(class_2680 state) {
        // Every state shares one luminance here; in the game luminance is a function of the state.
        return settings.luminance;
    }

    @Override
    public String toString() {
        return "Block{" + class_7923.field_41175.method_10221(this) + "}";
    }

    /** Stand-in for AbstractBlock.Settings: the plain properties every state of the block shares. */
    public static final class Settings {
        /**
         * Defaults to 1.0 here; the game's settings default hardness to 0.
         */
        float hardness = 1.0f;
        int luminance;
        boolean replaceable;
        boolean air;
        boolean blockEntity;
        class_2498 sounds = class_2498.STONE;

        public Settings hardness(float hardness) {
            this.hardness = hardness;
            return this;
        }

        public Settings luminance(int luminance) {
            this.luminance = luminance;
            return this;
        }

        public Settings replaceable() {
            this.replaceable = true;
            return this;
        }

        public Settings air() {
            this.air = true;
            this.replaceable = true;
            this.hardness = 0f;
            return this;
        }

        public Settings blockEntity() {
            this.blockEntity = true;
            return this;
        }

        public Settings sounds(class_2498 sounds) {
            this.sounds = sounds;
            return this;
        }
    }
}
