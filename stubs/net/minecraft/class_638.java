// Stand-in for Minecraft 1.21.1's ClientWorld (net.minecraft.class_638), intermediary names; the client's copy of a world (a World with isClient set).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) {
        super(true, key);
    }

    @Override
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : getEntities()) {
            if (entity instanceof class_742 player && !player.method_31481()) players.add(player);
        }
        return players;
    }
}
