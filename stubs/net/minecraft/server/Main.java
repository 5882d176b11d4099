// Stand-in for the dedicated server's console: reads lines and drives the stand-in server (see README).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1747;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Unlike the real server entry point, which takes program arguments, this reads console lines from
 * the given reader; words such as join, place, break, summon and setblock act on the worlds
 * directly, and any other line goes to the command manager as the console.
 */
public class Main {
    private static final class_2960 SAFE_ZONE_BLOCK = class_2960.method_60655("safezone", "safe_zone_block");

    public static void run(Path directory, BufferedReader in) throws IOException {
        MinecraftServer server = new MinecraftServer(directory);
        class_2168 console = new class_2168(server, "Server", 4, null);
        server.method_3748(() -> true); // as a real server, it ticks before anyone joins
        for (String line; (line = in.readLine()) != null; ) {
            String[] arg = line.trim().split("\\s+");
            try {
                switch (arg[0]) {
                    case "" -> { }
                    case "join" -> {
                        class_3218 world = world(server, arg, 2);
                        class_3222 player = new class_3222(world, arg[1]);
                        server.playerManager.method_14571().add(player);
                        world.method_18456().add(player);
                        System.out.println(arg[1] + " joined " + world.method_27983().method_29177());
                    }
                    case "place" -> {
                        class_3222 player = server.player(arg[1]);
                        ((class_1747) class_7923.field_41178.get(SAFE_ZONE_BLOCK)).place(player.method_51469(), pos(arg, 2), player);
                    }
                    case "break" -> {
                        class_3222 player = server.player(arg[1]);
                        class_3218 world = player.method_51469();
                        class_2338 pos = pos(arg, 2);
                        class_2680 state = world.method_8320(pos);
                        state.block().method_9576(world, pos, state, player);
                        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
                    }
                    case "move" -> server.player(arg[1]).setPos(Double.parseDouble(arg[2]), Double.parseDouble(arg[3]), Double.parseDouble(arg[4]));
                    case "summon" -> {
                        class_3218 world = world(server, arg, 5);
                        class_1297 entity = class_1299.byId(arg[1]).create(world);
                        entity.setPos(Double.parseDouble(arg[2]), Double.parseDouble(arg[3]), Double.parseDouble(arg[4]));
                        System.out.println(arg[1] + (world.method_8649(entity) ? " taken" : " refused"));
                    }
                    case "tick" -> {
                        for (int i = arg.length > 1 ? Integer.parseInt(arg[1]) : 1; i > 0; i--) {
                            server.method_3748(() -> true);
                        }
                    }
                    case "setblock" -> world(server, arg, 5).method_8652(pos(arg, 1),
                            class_7923.field_41175.get(class_2960.parse(arg[4])).method_9564(), 3);
                    case "as" -> {
                        class_3222 player = server.player(arg[1]);
                        server.runCommand(new class_2168(server, arg[1], 0, player), line.trim().split("\\s+", 3)[2]);
                    }
                    case "stop" -> {
                        server.method_3782();
                        return;
                    }
                    default -> server.runCommand(console, line.trim());
                }
            } catch (RuntimeException e) {
                System.out.println("Could not run '" + line.trim() + "': " + e);
            }
            int particles = server.worlds.values().stream().mapToInt(world -> world.particles).sum();
            if (particles > 0) {
                System.out.println(particles + " particles");
                server.worlds.values().forEach(world -> world.particles = 0);
            }
        }
        // Running out of input shuts down just as stop does, saving and closing every world.
        server.method_3782();
    }

    /** The block position given by the three arguments from index {@code from}. */
    private static class_2338 pos(String[] arg, int from) {
        return new class_2338(Integer.parseInt(arg[from]), Integer.parseInt(arg[from + 1]), Integer.parseInt(arg[from + 2]));
    }

    /** The world named at {@code index}, the overworld when none is given. */
    private static class_3218 world(MinecraftServer server, String[] arg, int index) {
        return server.worlds.get(arg.length > index ? arg[index] : "overworld");
    }
}
