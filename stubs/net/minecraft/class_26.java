// Stand-in for Minecraft's PersistentStateManager (class_26): states by id, each in <id>.dat under the world's data folder.
package net.minecraft;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class class_26 {
    private final Map<String, class_18> states = new HashMap<>();
    private final Path directory;

    public class_26(Path directory) {
        this.directory = directory;
    }

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        return (T) states.computeIfAbsent(id, key -> {
            Path file = directory.resolve(id + ".dat");
            if (!Files.exists(file)) {
                return type.constructor().get();
            }
            try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                // The registry lookup is null here.
                return type.deserializer().apply((class_2487) in.readObject(), null);
            } catch (IOException | ClassNotFoundException e) {
                // A file that cannot be read throws here, whereas Minecraft logs the error and
                // starts from a new state.
                throw new IllegalStateException("Could not read " + file, e);
            }
        });
    }

    /** Writes every dirty state. */
    public void save() {
        states.forEach((id, state) -> {
            if (!state.method_79()) {
                return;
            }
            try {
                Files.createDirectories(directory);
                try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(directory.resolve(id + ".dat")))) {
                    out.writeObject(state.method_75(new class_2487(), null));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            state.method_78(false);
        });
    }
}
