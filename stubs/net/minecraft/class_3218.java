// Stand-in for Minecraft's ServerWorld (class_3218): block states (kept in blocks.txt), players, entities taken,
// particles counted, persistent states, ticking and closing. No chunks, no natural spawner.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements AutoCloseable {
    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final int bottomY;
    private final int topY;
    private final Path directory;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final List<class_3222> players = new ArrayList<>();
    private final class_26 persistentStates;
    private final class_5455 registries = new class_5455();
    public int particles;

    public class_3218(MinecraftServer server, class_5321<class_1937> key, int bottomY, int topY, Path directory) {
        super(false);
        this.server = server;
        this.key = key;
        this.bottomY = bottomY;
        this.topY = topY;
        this.directory = directory;
        this.persistentStates = new class_26(directory.resolve("data"));
        try {
            Path file = directory.resolve("blocks.txt");
            for (String line : Files.exists(file) ? Files.readAllLines(file) : List.<String>of()) {
                String[] part = line.split(" ");
                class_2248 block = class_7923.field_41175.get(class_2960.parse(part[3]));
                blocks.put(new class_2338(Integer.parseInt(part[0]), Integer.parseInt(part[1]), Integer.parseInt(part[2])), block.method_9564());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<class_3222> method_18456() {
        return players;
    }

    /**
     * Unset positions read as air, even out of range, whereas Minecraft gives void air there.
     */
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    /**
     * The flags are ignored and true is always returned, even out of range or for an unchanged
     * state, whereas Minecraft returns false in those cases.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (state == AIR) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        return true;
    }

    /**
     * The entity is only printed and never added to the world, unlike Minecraft.
     */
    public boolean method_8649(class_1297 entity) {
        System.out.println("+ " + class_7923.ENTITY_TYPE.method_10221(entity.method_5864()) + " at "
                + entity.method_23317() + " " + entity.method_23318() + " " + entity.method_23321());
        return true;
    }

    /**
     * Only the total is counted here, whereas Minecraft sends the particles to players and returns
     * how many received them.
     */
    public int method_14199(class_2390 particle, double x, double y, double z, int count,
            double deltaX, double deltaY, double deltaZ, double speed) {
        particles += count;
        return count;
    }

    public class_26 method_17983() {
        return persistentStates;
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_5455 method_30349() {
        return registries;
    }

    public int method_31607() {
        return bottomY;
    }

    /** Exclusive, as in Minecraft. */
    public int method_31600() {
        return topY;
    }

    public void method_18765(BooleanSupplier shouldKeepTicking) {
        for (class_3222 player : new ArrayList<>(players)) {
            player.method_5773();
        }
    }

    /** Writes the dirty persistent states and the blocks. */
    public void save() throws IOException {
        persistentStates.save();
        Files.createDirectories(directory);
        List<String> lines = new ArrayList<>();
        blocks.forEach((pos, state) -> lines.add(pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260()
                + " " + class_7923.field_41175.method_10221(state.block())));
        Files.write(directory.resolve("blocks.txt"), lines);
    }

    @Override
    public void close() {
        players.clear();
    }
}
