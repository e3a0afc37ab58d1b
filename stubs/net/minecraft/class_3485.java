// Stand-in for Minecraft 1.21.1's StructureTemplateManager (net.minecraft.class_3485), intermediary names; templates by identifier.
package net.minecraft;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class class_3485 {
    private final Map<class_2960, class_3499> templates = new LinkedHashMap<>();

    public Stream<class_2960> method_44226() {
        return templates.keySet().stream().sorted(Comparator.comparing(Object::toString));
    }

    /** getTemplate */
    public Optional<class_3499> method_15094(class_2960 id) {
        // Reads only this map; Minecraft also loads from files and resources.
        return Optional.ofNullable(templates.get(id));
    }

    /** The template with this id, created empty if there is none yet. */
    public class_3499 getTemplateOrBlank(class_2960 id) {
        return templates.computeIfAbsent(id, k -> new class_3499());
    }

    /** Saves a world region as the template with this id (the host's "save structure"). */
    public class_3499 saveRegion(class_2960 id, class_1937 world, class_2338 start, class_2382 size) {
        class_3499 template = getTemplateOrBlank(id);
        template.saveFromWorld(world, start, size);
        return template;
    }
}
