// Stand-in host's transforming class loader (plays Fabric Loader's Knot): the stand-ins and the mod load here, child-first, through
// sponge-mixin's transformer with the mod's mixin config; the mixin classes themselves stay with the parent.
package standin.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class GameLoader extends ClassLoader {
    private static final String[] GAME_PACKAGES = {"net.minecraft.", "com.mojang.", "net.fabricmc.", "dev.architectury.", "me.shedaniel.",
            "com.terraformersmc.", "software.bernie.", "opekope2.", "draberio.", "standin.", "architectury_inject_"};
    /** Transformed bytes by class name: the transformer applies mixins once per JVM, every fresh loader defines the same bytes. */
    private static final Map<String, byte[]> TRANSFORMED = new ConcurrentHashMap<>();
    private static boolean mixinsReady;

    /** A fresh loader (fresh static state for every game class); sponge-mixin is started on first use. */
    public GameLoader() {
        super("standin-game", GameLoader.class.getClassLoader());
        startMixin();
    }

    /** Whether the class loads here: the game's packages, except the mixin classes and this loader's own side. */
    static boolean isGameClass(String name) {
        if (name.startsWith("draberio.avm_staff.mixin.") || name.startsWith("standin.loader.") || name.equals("standin.Start")) return false;
        for (String prefix : GAME_PACKAGES) if (name.startsWith(prefix)) return true;
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes = transformed(name);
                if (bytes == null) return super.loadClass(name, resolve);
                type = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(type);
            return type;
        }
    }

    private byte[] transformed(String name) throws ClassNotFoundException {
        byte[] bytes = TRANSFORMED.get(name);
        if (bytes != null) return bytes;
        ClassLoader previous = MixinService.gameLoader;
        MixinService.gameLoader = this;
        try {
            byte[] raw = MixinService.classBytes(name);
            if (raw == null) return null;
            bytes = MixinService.transformer.transformClassBytes(name, name, raw);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        } finally {
            MixinService.gameLoader = previous;
        }
        TRANSFORMED.put(name, bytes);
        return bytes;
    }

    /** MixinBootstrap.init, the mod's mixin configs from fabric.mod.json, then the INIT and DEFAULT phases (as Fabric does). */
    private static synchronized void startMixin() {
        if (mixinsReady) return;
        MixinBootstrap.init();
        // The side is always client in this stub, while Fabric Loader sets it from the launch
        // environment.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // This reads only the one fabric.mod.json the parent loader finds. Fabric Loader gathers
        // mixin configs from every loaded mod.
        try (Reader in = new InputStreamReader(GameLoader.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            for (JsonElement config : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("mixins")) {
                // An object entry's environment key is ignored here, so configs limited to one
                // side are added too.
                Mixins.addConfiguration(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start sponge-mixin", e);
        }
        if (MixinService.transformer == null) throw new IllegalStateException("sponge-mixin offered no transformer");
        mixinsReady = true;
    }
}
