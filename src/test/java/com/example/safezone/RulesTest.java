/*
 * Checks the mod's rules one at a time by calling SafeZoneManager, BlockPlacementTracker and
 * SafeZoneData directly inside the game class loader through Game.inGame, on worlds of servers
 * built with no console. One further test runs the console across three runs of a single world
 * folder. Each Callable returns a list of plain values so the test compares them in one assertion.
 */
package com.example.safezone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/** The rules the jobs rest on. */
class RulesTest {
    /**
     * Derived from the name, so the same value on every run and in every class loader.
     */
    private static final UUID STEVE = UUID.nameUUIDFromBytes("Steve".getBytes());

    @Test
    void onlyFourCornersOfOnePlayerAtOneHeightMakeAZone() throws Exception {
        // valid, bounds of the valid one, a point in its last interior block inside (zone, then world) and one past it
        // outside, not one Y, two placers, a line, a repeated position
        assertEquals(List.of(true, List.of(1, 6, -64, 319, 1, 4), true, true, false, false, false, false, false),
                Game.inGame(Validate.class));
    }

    static class Validate implements Callable<List<Object>> {
        @Override
        public List<Object> call() throws Exception {
            class_3218 world = overworld();
            UUID alex = UUID.randomUUID();
            // Corners 0 and 7 on x and 0 and 5 on z give bounds 1 to 6 and 1 to 4, the blocks
            // strictly between them, while Y spans -64 to 319 whatever the corners' height; so 6.5
            // on x lies inside block 6 while 7.0 is already out.
            SafeZoneManager.SafeZone zone = SafeZoneManager.validateAndCreateZone(world,
                    corners(STEVE, STEVE, 64, 0, 0, 7, 0, 0, 5, 7, 5)).orElseThrow();
            // Registered so the isInActiveZone calls below have a zone to find.
            SafeZoneManager.restoreZone(world, zone);
            return List.of(true, List.of(zone.minX, zone.maxX, zone.minY, zone.maxY, zone.minZ, zone.maxZ),
                    zone.contains(6.5, 319.5, 4.5), SafeZoneManager.isInActiveZone(world, 6.5, 319.5, 4.5),
                    SafeZoneManager.isInActiveZone(world, 7.0, 64, 4.5),
                    valid(world, corners(STEVE, STEVE, 65, 0, 0, 7, 0, 0, 5, 7, 5)),
                    valid(world, corners(STEVE, alex, 64, 0, 0, 7, 0, 0, 5, 7, 5)),
                    valid(world, corners(STEVE, STEVE, 64, 0, 0, 0, 5, 0, 7, 0, 9)),
                    valid(world, corners(STEVE, STEVE, 64, 0, 0, 7, 0, 0, 5, 0, 0)));
        }

        private static boolean valid(class_3218 world, List<SafeZoneManager.PlacedBlock> corners) {
            return SafeZoneManager.validateAndCreateZone(world, corners).isPresent();
        }

        /** Three corners at Y 64 by the first player, the last at lastY by the second. */
        private static List<SafeZoneManager.PlacedBlock> corners(UUID first, UUID second, int lastY, int... xz) {
            // xz holds the four x, z pairs in corner order.
            return List.of(new SafeZoneManager.PlacedBlock(new class_2338(xz[0], 64, xz[1]), first),
                    new SafeZoneManager.PlacedBlock(new class_2338(xz[2], 64, xz[3]), first),
                    new SafeZoneManager.PlacedBlock(new class_2338(xz[4], 64, xz[5]), first),
                    new SafeZoneManager.PlacedBlock(new class_2338(xz[6], lastY, xz[7]), second));
        }
    }

    @Test
    void savedDataReadsBackAndSkipsABadKey() throws Exception {
        assertEquals(List.of(true, 5, 1), Game.inGame(DataRoundTrip.class));
    }

    static class DataRoundTrip implements Callable<List<Object>> {
        @Override
        public List<Object> call() throws Exception {
            class_3218 world = overworld();
            Map<class_2338, UUID> placed = new HashMap<>();
            List<SafeZoneManager.PlacedBlock> corners = new java.util.ArrayList<>();
            for (int[] xz : new int[][] {{-20, -20}, {-10, -20}, {-20, -10}, {-10, -10}}) {
                corners.add(new SafeZoneManager.PlacedBlock(new class_2338(xz[0], -64, xz[1]), STEVE));
                placed.put(new class_2338(xz[0], -64, xz[1]), STEVE);
            }
            // Y 319 here and -64 for the corners are the two ends of the Y span that the Validate
            // bounds show.
            class_2338 marked = new class_2338(-30000, 319, 29999);
            placed.put(marked, STEVE);
            SafeZoneData data = new SafeZoneData();
            data.saveWorldData(world, placed, Set.of(marked), List.of(new SafeZoneManager.SafeZone(world, corners)));
            class_2487 nbt = data.method_75(new class_2487(), null);
            // A long under a key no position was saved as; loading has to skip it and still
            // restore every real entry.
            nbt.method_10562("placedBlocks").method_10562("minecraft:overworld").method_10544("bad_most", 1);

            class_3218 restarted = overworld();
            // Blocks stand at every saved position before loading, since a zone whose corner is
            // gone is not restored.
            placed.keySet().forEach(pos -> restarted.method_8652(pos, ModBlocks.SAFE_ZONE_BLOCK.method_9564(), 3));
            SafeZoneData.fromNbt(nbt, null).loadWorldData(restarted);
            // Five used blocks: the one marked position and the four corners of the saved zone,
            // though only one position was passed as marked.
            return List.of(BlockPlacementTracker.getPlacedBlocks(restarted).equals(placed),
                    BlockPlacementTracker.getUsedBlocks(restarted).size(), SafeZoneManager.getActiveZones(restarted).size());
        }
    }

    @Test
    void removalTakesThePlayersZonesInBothWorlds() throws Exception {
        Path world = Files.createTempDirectory("world");
        // Steve builds the square in the_nether and, in a second run, the same square in the
        // overworld, so the third run's removal counts 2 and the nether zone stops refusing.
        Game.run(world, "join Steve the_nether", "place Steve 0 64 0", "place Steve 10 64 0", "place Steve 0 64 10",
                "place Steve 10 64 10", "stop");
        Game.run(world, Game.ZONE);
        String out = Game.run(world, "join Steve", "safezone remove Steve", "summon minecraft:zombie 5 64 5 the_nether");
        assertTrue(out.contains("Removed 2 safe zone(s) for player 'Steve'"));
        assertTrue(out.contains("minecraft:zombie taken"));
    }

    /**
     * Each call builds a new server on its own empty folder and returns the first world it yields,
     * so two calls stand in for a restart.
     */
    private static class_3218 overworld() throws Exception {
        return new MinecraftServer(Files.createTempDirectory("world")).method_3738().iterator().next();
    }
}
