// Stand-in for Minecraft 1.21.1's PositionedSoundInstance (net.minecraft.class_1109), intermediary names; a one-shot sound.
package net.minecraft;

public class class_1109 extends class_1102 {
    private class_1109(class_3414 sound, class_3419 category, float volume, float pitch, boolean relative) {
        super(sound, category, class_5819.method_43047());
        this.field_5442 = volume;
        this.field_5441 = pitch;
        this.field_18936 = relative;
    }

    /** master: a UI sound on the master channel at a quarter volume, not positioned in the world. */
    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return new class_1109(sound, class_3419.field_15250, 0.25F, pitch, true);
    }

    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return method_4758(sound.comp_349(), pitch);
    }
}
