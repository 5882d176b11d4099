// Stand-in for Minecraft's dedicated server (MinecraftServer): two worlds, players, commands, ticking and shutdown.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer {
    final Map<String, class_3218> worlds = new LinkedHashMap<>();
    final class_3324 playerManager = new class_3324();
    final class_2170 commandManager = new class_2170(class_2170.class_5364.DEDICATED);

    /**
     * Only the overworld and the nether are made, while a real server also loads the end.
     */
    public MinecraftServer(Path directory) {
        addWorld(directory, "overworld", -64, 320);
        addWorld(directory, "the_nether", 0, 256);
    }

    private void addWorld(Path directory, String name, int bottomY, int topY) {
        class_5321<class_1937> key = new class_5321<>(class_2960.method_60655("minecraft", "dimension"), class_2960.method_60655("minecraft", name));
        worlds.put(name, new class_3218(this, key, bottomY, topY, directory.resolve(name)));
    }

    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    /**
     * Only the worlds are ticked, in the order they were added; the real tick also handles
     * players, networking and autosaves.
     */
    public void method_3748(BooleanSupplier shouldKeepTicking) {
        for (class_3218 world : worlds.values()) {
            world.method_18765(shouldKeepTicking);
        }
    }

    /** Saves every world's dirty persistent states and blocks, then closes the worlds. */
    public void method_3782() {
        for (class_3218 world : worlds.values()) {
            try {
                world.save();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            world.close();
        }
    }

    public void runCommand(class_2168 source, String command) {
        commandManager.execute(source, command);
    }

    class_3222 player(String name) {
        return playerManager.method_14571().stream().filter(p -> p.method_5477().getString().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player named " + name));
    }
}
