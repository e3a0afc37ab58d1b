// Stand-in for Architectury's Platform (dev.architectury.platform.Platform): the config folder the host sets (default ./config), created on demand.
package dev.architectury.platform;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Platform {
    public static Path configFolder = Path.of("config");

    private Platform() {
    }

    public static Path getConfigFolder() {
        Path folder = configFolder.toAbsolutePath();
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return folder;
    }
}
