// Stand-in for Minecraft 1.21.1's CommandManager (net.minecraft.class_2170), intermediary names; the dispatcher, registration and execution.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** Creates the dispatcher and lets every mod register its commands, as Fabric does. */
    public class_2170(class_5364 environment, class_7157 registryAccess) {
        // Only mod commands are registered here; the game also registers its built-in commands.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, environment);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /**
     * Runs one command line (a leading "/" is dropped). A parse error is answered as the game does: the message,
     * then the last ten characters before the error, the rest of the input and "<--[HERE]".
     */
    public int execute(class_2168 source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendMessage(class_2561.method_43470(e.getRawMessage()));
            String context = e.getContext();
            if (context != null) {
                source.sendMessage(class_2561.method_43470(context));
            }
            return 0;
        } catch (RuntimeException e) {
            source.sendMessage(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }

    /** executeWithPrefix: runs the line from the source, answering errors to it. */
    public void method_44252(class_2168 source, String command) {
        execute(source, command);
    }

    public enum class_5364 {
        ALL,
        DEDICATED,
        INTEGRATED
    }
}
