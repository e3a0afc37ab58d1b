// Stand-in host's start (plays the launcher's part): runs the host (standin.Host) behind a fresh mixin loader, with the player's
// input from standard input (main) or from given lines (run, for tests: fresh game state every call).
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import standin.loader.GameLoader;

public final class Start {
    private Start() {
    }

    /** Flags: --cloth-config (Cloth Config counts as loaded), --dir=PATH (config/ and world/ there instead of fresh temp dirs). */
    public static void main(String[] args) throws Exception {
        play(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().iterator(), System.out, args);
    }

    /** Plays the lines in a fresh game and returns everything it printed. */
    public static String run(List<String> lines, String... flags) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            play(lines.iterator(), out, flags);
        } catch (Exception e) {
            throw new IllegalStateException("the host failed; it printed:\n" + bytes.toString(StandardCharsets.UTF_8), e);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void play(Iterator<String> lines, PrintStream out, String[] flags) throws Exception {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        GameLoader loader = new GameLoader();
        thread.setContextClassLoader(loader);
        try {
            Class.forName("standin.Host", true, loader).getMethod("play", Iterator.class, PrintStream.class, String[].class)
                    .invoke(null, lines, out, flags);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
