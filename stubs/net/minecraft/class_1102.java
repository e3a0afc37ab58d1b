// Stand-in for Minecraft 1.21.1's AbstractSoundInstance (net.minecraft.class_1102), intermediary names; a sound with volume, pitch and position.
package net.minecraft;

import java.util.Locale;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 field_5448;
    protected final class_3419 field_5447;
    protected float field_5442 = 1.0F;
    protected float field_5441 = 1.0F;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    protected boolean field_5446;
    protected int field_5451;
    protected boolean field_18936;

    /**
     * The random argument is ignored in this stub, whereas Minecraft's constructor keeps it.
     */
    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        this.field_5448 = sound;
        this.field_5447 = category;
    }

    @Override
    public String toString() {
        String where = field_18936 ? "" : String.format(Locale.ROOT, " at (%.2f, %.2f, %.2f)", field_5439, field_5450, field_5449);
        return String.format(Locale.ROOT, "%s %s vol %.2f pitch %.2f%s%s", field_5448,
                field_5447.method_14840(),
                field_5442, field_5441, where, field_5446 ? " repeating" : "");
    }
}
