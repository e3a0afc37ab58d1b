// Stand-in for Minecraft 1.21.1's SoundManager (net.minecraft.class_1144), intermediary names; records what plays and ticks moving sounds.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import standin.Recorded;

public class class_1144 {
    public final List<class_1117> playing = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        Recorded.sounds.add("[client] " + sound);
        if (sound instanceof class_1117 tickable && !tickable.method_4793()) playing.add(tickable);
    }

    /** One client tick: each moving sound updates itself; finished ones stop (and are recorded as stopped). */
    public void tick() {
        for (class_1117 sound : new ArrayList<>(playing)) {
            sound.method_16896();
            if (sound.method_4793()) {
                playing.remove(sound);
                Recorded.sounds.add("[client] stopped " + sound);
            }
        }
    }
}
