// Stand-in host's recorder: sounds, particles, chat and action-bar messages the stand-in game would show.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Recorded {
    public static final List<String> sounds = new ArrayList<>();
    public static final List<String> particles = new ArrayList<>();
    public static final List<String> messages = new ArrayList<>();
    public static final List<String> actionBar = new ArrayList<>();

    private Recorded() {
    }

    public static void clear() {
        sounds.clear();
        particles.clear();
        messages.clear();
        actionBar.clear();
    }
}
