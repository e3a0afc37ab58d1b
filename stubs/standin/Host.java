// Stand-in host's player at the keyboard: reads input lines, one verb each, drives the game through its mouse, keys, chat and
// screens (and a few world-side verbs), and prints what the game shows back. Loaded by standin.Start behind the mixin loader.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.terraformersmc.modmenu.api.ModMenuApi;
import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.platform.Platform;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1007;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_312;
import net.minecraft.class_3218;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_9331;
import net.minecraft.class_286;
import net.minecraft.class_918;
import net.minecraft.class_703;
import net.minecraft.class_9801;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public final class Host {
    static final String HELP = """
            verbs, one a line (# starts a comment):
              /COMMAND                        a chat command, e.g. /commandstaff undo
              key NAME [TICKS|down|up]        a key by GLFW name (Z, V, G, U, LEFT_ALT, GRAVE_ACCENT, W, SPACE, ENTER, ESCAPE...) or a
                                              key binding (key.avm_staff.undo_command), held TICKS ticks (1), or only pressed or released
              mouse left|right|middle [TICKS|down|up]   a mouse button through the game's mouse handler, likewise
              wheel CLICKS [X Y]              the mouse wheel (positive = up); on an open screen at X Y
              tick [N]                        let N ticks pass (1)
              look YAW PITCH                  turn the player (degrees; pitch 90 = straight down)
              move DX DY DZ                   move the player by the offset
              button LABEL                    press the open screen's button with that label
              click X Y [right]               click the open screen at X Y
              type TEXT                       type into the screen's focused field
              modmenu                         open the mod's config screen from Mod Menu
              staff                           a staff holding a command block in the main hand
              ability N                       the held staff's selected ability (1-6)
              place BLOCK X Y Z               set a block, e.g. place stone 2 64 0
              spawn TYPE X Y Z [TAG...]       spawn an entity (zombie, pig, ...) with command tags
              structure ID X1 Y1 Z1 X2 Y2 Z2  save the region as a structure template
              permission LEVEL                the player's permission level (0-4)
              hurt AMOUNT                     hurt the player
              explode X Y Z POWER             an explosion
              dimension overworld|the_nether|the_end
              disconnect, join                leave the server, join it again
              print                           the screen, the HUD, the players, geo models and held items drawn, changed blocks, entities,
                                              the item in use, and the messages, sounds and particles since the last print
            """;

    private final Game game;
    private final PrintStream out;

    private Host(Game game, PrintStream out) {
        this.game = game;
        this.out = out;
    }

    /** Starts the game (flags: --cloth-config; --dir=PATH keeps config/ and world/ there, else in fresh temp dirs), then plays the lines. */
    public static void play(Iterator<String> lines, PrintStream out, String[] flags) throws Exception {
        List<String> given = Arrays.asList(flags);
        Path dir = null;
        for (String flag : given) if (flag.startsWith("--dir=")) dir = Path.of(flag.substring(6));
        Platform.configFolder = dir != null ? dir.resolve("config") : Files.createTempDirectory("standin-config");
        String saveDir = System.getProperty("standin.saveDir");
        // The save folder reaches the Game through a system property, which is restored or cleared
        // in the finally block once the Game is built, so a caller's own setting survives.
        System.setProperty("standin.saveDir", (dir != null ? dir.resolve("world") : Files.createTempDirectory("standin-world")).toString());
        FabricLoaderImpl.INSTANCE.loadedMods.addAll(modsPresent());
        if (given.contains("--cloth-config")) FabricLoaderImpl.INSTANCE.loadedMods.add("cloth-config");
        Host host;
        try {
            host = new Host(new Game("Steve"), out);
        } finally {
            if (saveDir == null) System.clearProperty("standin.saveDir");
            else System.setProperty("standin.saveDir", saveDir);
        }
        while (lines.hasNext()) {
            String line = lines.next().trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            try {
                host.run(line);
            } catch (Exception | LinkageError e) {
                out.println("! " + e);
                for (StackTraceElement frame : Arrays.copyOf(e.getStackTrace(), Math.min(3, e.getStackTrace().length))) out.println("!   at " + frame);
            }
        }
    }

    /** The mod, Mod Menu and what fabric.mod.json says the mod depends on. */
    private static List<String> modsPresent() throws Exception {
        try (var in = new InputStreamReader(Host.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            var json = JsonParser.parseReader(in).getAsJsonObject();
            List<String> mods = new ArrayList<>(json.getAsJsonObject("depends").keySet());
            mods.add(json.get("id").getAsString());
            mods.add("modmenu");
            return mods;
        }
    }

    private void run(String line) throws Exception {
        String[] w = line.split("\\s+");
        class_312 mouse = game.client.field_1729;
        long window = game.client.method_22683().method_4490();
        if (line.startsWith("/")) game.clientPlayer.field_3944.method_45730(line.substring(1));
        else switch (w[0]) {
            case "key" -> press(w, keyCode(w[1]));
            // Mouse buttons get negative codes: left is -1, right is -2 and middle is -3, which
            // set turns back into a button index for the mouse handler.
            case "mouse" -> press(w, -1 - List.of("left", "right", "middle").indexOf(w[1]));
            case "wheel" -> {
                if (w.length > 3) mouse.setCursor(num(w[2]), num(w[3]));
                game.send();
                mouse.method_1598(window, 0.0, num(w[1]));
                game.send();
            }
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick();
            }
            case "look" -> {
                game.clientPlayer.method_36456((float) num(w[1]));
                game.clientPlayer.method_36457((float) num(w[2]));
                game.send();
            }
            case "move" -> {
                game.clientPlayer.setPosition(game.clientPlayer.method_23317() + num(w[1]), game.clientPlayer.method_23318() + num(w[2]),
                        game.clientPlayer.method_23321() + num(w[3]));
                game.send();
            }
            case "button" -> clickButton(line.substring(line.indexOf(' ') + 1).trim());
            case "click" -> click(num(w[1]), num(w[2]), w.length > 3 && w[3].equals("right") ? 1 : 0);
            case "type" -> {
                game.client.drawScreen((int) mouse.getX(), (int) mouse.getY()); // a frame first, as the game draws between inputs
                line.substring(5).chars().forEach(c -> game.client.onChar((char) c));
            }
            case "modmenu" -> game.client.method_1507(((ModMenuApi) entrypoint("modmenu")).getModConfigScreenFactory().create(game.client.field_1755));
            case "staff" -> game.holdStaff();
            case "ability" -> setComponent(game.player.method_6047(), "avm_staff:selected_ability", new JsonPrimitive(Integer.parseInt(w[1])));
            case "place" -> world().method_8501(pos(w, 2), class_7923.field_41175.method_10223(class_2960.method_60654(w[1])).method_9564());
            case "spawn" -> spawn(w);
            case "structure" -> {
                class_2338 a = pos(w, 2);
                class_2338 b = pos(w, 5);
                class_2338 start = new class_2338(Math.min(a.method_10263(), b.method_10263()), Math.min(a.method_10264(), b.method_10264()),
                        Math.min(a.method_10260(), b.method_10260()));
                game.server.getStructureTemplateManager().saveRegion(class_2960.method_60654(w[1]), world(), start,
                        new class_2382(Math.abs(a.method_10263() - b.method_10263()) + 1, Math.abs(a.method_10264() - b.method_10264()) + 1,
                                Math.abs(a.method_10260() - b.method_10260()) + 1));
            }
            case "permission" -> game.player.setPermissionLevel(Integer.parseInt(w[1]));
            case "hurt" -> game.player.method_5643(world().method_48963().generic(), (float) num(w[1]));
            case "explode" -> world().explode(null, num(w[1]), num(w[2]), num(w[3]), (float) num(w[4]), true);
            case "dimension" -> game.server.changeDimension(game.player,
                    class_5321.method_29179(class_5321.method_29180(class_2960.method_60656("dimension")), class_2960.method_60654(w[1])));
            case "disconnect" -> game.disconnect();
            case "join" -> game.join();
            case "print" -> print();
            case "help" -> out.print(HELP);
            default -> out.print("unknown verb " + w[0] + "\n" + HELP);
        }
        game.receive();
        game.client.updateCrosshairTarget();
    }

    /** A frame (the crosshair target follows the look), then a game tick. */
    private void tick() {
        game.client.updateCrosshairTarget();
        game.tick();
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }

    private static class_2338 pos(String[] w, int from) {
        return class_2338.method_49637(num(w[from]), num(w[from + 1]), num(w[from + 2]));
    }

    private class_3218 world() {
        return game.player.method_51469();
    }

    /**
     * A key code for a key binding's translation key or a GLFW key name (read from GLFW's constants without loading its natives);
     * mouse buttons come out as -1 - button.
     */
    private static int keyCode(String name) throws IOException {
        class_304 binding = class_304.byTranslationKey(name);
        if (binding != null) return binding.isMouse() ? -1 - binding.getCode() : binding.getCode();
        String field = "GLFW_KEY_" + name.toUpperCase(Locale.ROOT);
        // The code starts at -1, so a name with no integer GLFW_KEY_ constant reaches the throw
        // below. SKIP_CODE reads only the constant values, and GLFW's static initializer never
        // runs.
        int[] code = {-1};
        try (InputStream in = GLFW.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                    if (name.equals(field) && value instanceof Integer constant) code[0] = constant;
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        }
        if (code[0] < 0) throw new IllegalArgumentException("no key " + name);
        return code[0];
    }

    /** key/mouse NAME [TICKS|down|up]: down, held for TICKS ticks, then up; the movement packet goes first, as the game sends it each tick. */
    private void press(String[] w, int code) {
        // The mode defaults to one tick. "down" only presses and "up" only releases. A number such
        // as "key W 3" presses, runs three ticks, then releases.
        String how = w.length > 2 ? w[2] : "1";
        game.send();
        if (!how.equals("up")) set(code, true);
        if (how.equals("down") || how.equals("up")) {
            if (how.equals("up")) set(code, false);
            return;
        }
        for (int i = Integer.parseInt(how); i > 0; i--) tick();
        set(code, false);
    }

    private void set(int code, boolean down) {
        if (code < 0) game.client.field_1729.method_1601(game.client.method_22683().method_4490(), -1 - code, down ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
        else game.client.onKey(code, down);
    }

    /** A frame of the open screen at the cursor (laying out what it draws), then the press and release there. */
    private void click(double x, double y, int button) {
        game.client.field_1729.setCursor(x, y);
        if (game.client.field_1755 != null) game.client.drawScreen((int) x, (int) y);
        set(-1 - button, true);
        set(-1 - button, false);
    }

    private void clickButton(String label) {
        class_332 frame = game.client.drawScreen((int) game.client.field_1729.getX(), (int) game.client.field_1729.getY());
        for (class_332.DrawnWidget widget : frame.widgets) {
            if (plain(widget.label()).equals(label)) {
                click(widget.x() + widget.width() / 2.0, widget.y() + widget.height() / 2.0, 0);
                return;
            }
        }
        out.println("no button \"" + label + "\" on the screen");
    }

    private Object entrypoint(String kind) throws Exception {
        try (var in = new InputStreamReader(Host.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            JsonElement first = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray(kind).get(0);
            return Game.entrypoint(first, Host.class.getClassLoader());
        }
    }

    /** Sets a registered data component on the stack from its saved (codec) form. */
    @SuppressWarnings("unchecked")
    private static void setComponent(class_1799 stack, String id, JsonElement value) {
        class_9331<Object> type = (class_9331<Object>) class_7923.DATA_COMPONENT_TYPE.method_10223(class_2960.method_60654(id));
        stack.method_57379(type, type.codec().decode(value));
    }

    /** Spawns the entity in the player's world (its load event fires), with its command tags. */
    private void spawn(String[] w) {
        class_1299<?> type = class_7923.field_41177.method_10223(class_2960.method_60654(w[1]));
        class_1297 entity = type.method_5883(world());
        entity.method_5808(num(w[2]), num(w[3]), num(w[4]), 0.0F, 0.0F);
        for (int i = 5; i < w.length; i++) entity.method_5780(w[i]);
        world().method_8649(entity);
    }

    /** The open screen, a HUD frame, changed blocks and entities of every world, and what was recorded since the last print. */
    private void print() {
        game.client.field_1773.playerRenderer.rendered.clear();
        game.client.method_1480().rendered.clear();
        class_286.drawn.clear();
        GeoObjectRenderer.drawn.clear();
        game.client.field_1773.renderWorld(1.0F);
        class_437 screen = game.client.field_1755;
        out.println("screen: " + (screen == null ? "none" : "\"" + screen.method_25440().getString() + "\" (" + screen.getClass().getSimpleName() + ")"));
        if (screen != null) frame(game.client.drawScreen((int) game.client.field_1729.getX(), (int) game.client.field_1729.getY()));
        class_332 hud = new class_332();
        ClientGuiEvent.RENDER_HUD.invoker().renderHud(hud, tickDelta -> 1.0F);
        out.println("hud:");
        frame(hud);
        out.println("world frame and screen drew:");
        for (class_1007.RenderedPlayer p : game.client.field_1773.playerRenderer.rendered) out.println("  player " + p.player().getNameString());
        for (GeoObjectRenderer.Drawn g : GeoObjectRenderer.drawn) {
            out.println("  geo " + g.model() + ", texture " + g.texture() + ", tick " + g.tick() + ", playing " + String.join(", ", g.animations()));
        }
        for (class_918.RenderedItem i : game.client.method_1480().rendered) out.println("  held " + i.stack() + (i.model() == null ? "" : " with model " + i.model()));
        for (class_9801 buffer : class_286.drawn) out.println("  buffer " + buffer);
        for (class_703 particle : game.client.field_1773.drawnParticles) out.println("  particle " + particle);
        for (class_3218 world : game.server.getWorlds()) {
            Map<class_2338, class_2680> changed = world.changedBlocks();
            List<class_1297> entities = world.getEntities();
            if (changed.isEmpty() && entities.isEmpty()) continue;
            out.println("world " + world.getRegistryKey().method_29177() + " (time " + world.method_8510() + "):");
            changed.forEach((pos, state) -> out.println("  block " + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + " "
                    + class_7923.field_41175.method_10221(state.method_26204())));
            for (class_1297 entity : entities) out.println("  " + entity.describe());
        }
        class_1799 hand = game.player.method_6047();
        out.println("player: slot " + game.player.method_31548().selectedSlot + ", main hand " + hand + (hand.getChanges().isEmpty() ? "" : " " + hand.getChanges())
                + (game.player.isUsingItem() ? ", using " + game.player.getActiveItem() : "") + ", looking at " + game.client.field_1765);
        section("chat", Recorded.messages);
        section("action bar", Recorded.actionBar);
        section("sounds", Recorded.sounds);
        section("particles", Recorded.particles);
        Recorded.clear();
    }

    private void frame(class_332 frame) {
        for (class_332.DrawnWidget w : frame.widgets) {
            out.println("  [" + plain(w.label()) + "] at " + w.x() + "," + w.y() + " " + w.width() + "x" + w.height() + (w.widget().field_22763 ? "" : " inactive"));
        }
        for (class_332.DrawnText t : frame.texts) {
            // A text whose string equals a widget's label and whose origin lies inside that widget
            // is its caption, so it is not printed a second time.
            boolean label = frame.widgets.stream().anyMatch(w -> w.label().equals(t.text()) && t.x() >= w.x() && t.y() >= w.y()
                    && t.x() < w.x() + w.width() && t.y() < w.y() + w.height());
            if (!label) out.println("  \"" + plain(t.text()) + "\" at " + t.x() + "," + t.y());
        }
        for (class_332.DrawnItem i : frame.items) out.println("  item " + i.stack() + " at " + i.x() + "," + i.y());
    }

    private void section(String name, List<String> lines) {
        if (lines.isEmpty()) return;
        out.println(name + ":");
        for (String line : lines) out.println("  " + plain(line));
    }

    /** Text without its § formatting codes. */
    private static String plain(String text) {
        // Removes each § together with the character after it, so "§aOn" prints as "On".
        return text.replaceAll("§.", "");
    }
}
