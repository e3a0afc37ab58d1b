// Stand-in for Minecraft 1.21.1's ClientPlayNetworkHandler (net.minecraft.class_634), intermediary names; hands chat commands to the server the host wired in.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_634 {
    public final List<String> sentCommands = new ArrayList<>();
    private final Consumer<String> commandSink;

    /** commandSink receives each command (without the slash) on its way to the server. */
    public class_634(Consumer<String> commandSink) {
        this.commandSink = commandSink;
    }

    public void method_45730(String command) {
        sentCommands.add(command);
        commandSink.accept(command);
    }
}
