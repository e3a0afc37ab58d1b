// Stand-in for Minecraft 1.21.1's StatusEffectInstance (net.minecraft.class_1293), intermediary names; effect, duration, amplifier, flags.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;
    private final boolean showIcon;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.type = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = visible;
        this.showIcon = showIcon;
    }

    /** A copy of another instance. */
    public class_1293(class_1293 that) {
        this(that.type, that.duration, that.amplifier, that.ambient, that.showParticles, that.showIcon);
    }

    public class_6880<class_1291> getEffectType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean shouldShowParticles() {
        return showParticles;
    }

    public boolean shouldShowIcon() {
        return showIcon;
    }

    public boolean isInfinite() {
        return duration == -1;
    }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        // Only the duration changes here, with no entity given; Minecraft's update also applies
        // the effect to its entity.
        if (isInfinite()) {
            return true;
        }
        if (duration > 0) {
            duration--;
        }
        return duration > 0;
    }

    @Override
    public String toString() {
        return type.comp_349() + " x" + (amplifier + 1) + (isInfinite() ? " (infinite)" : " (" + duration + " ticks)");
    }
}
