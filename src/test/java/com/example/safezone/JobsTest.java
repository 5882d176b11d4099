/*
 * Each test types console lines such as join, place, break, setblock, tick and summon into a fresh
 * server through Game, then checks what that run printed, counting repeated lines with Game.count.
 * Tests that must touch mod classes directly pass a static Callable to Game.inGame, which runs it
 * in the game class loader whose static state every run in the JVM shares. Game.ZONE is Steve's
 * square with corners 0 and 10 on x and z at Y 64.
 */
package com.example.safezone;

import static com.example.safezone.Game.count;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1299;
import net.minecraft.class_1588;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/** One test for each job the mod does, each through the console of a server the launcher started. */
class JobsTest {
    /**
     * The exact line Steve gets when a zone forms; tests count it to tell how many zones formed
     * over a whole run.
     */
    private static final String ZONE_MADE = "[to Steve] [green] §a[Safe Zone] §rSteve: ✓ Zone Connected Correctly!";

    @Test
    void modStartRegistersBlockSystemsAndCommand() throws Exception {
        // Game.BOOT holds what the one boot of this JVM printed; the remove line only proves the
        // command exists, as Bob never joined.
        assertTrue(Game.BOOT.contains("Registered Safe Zone blocks and items"));
        assertTrue(Game.BOOT.contains("Safe Zone Mod initialized successfully"));
        assertTrue(Game.run("safezone remove Bob").contains("Player 'Bob' not found or not online"));
    }

    @Test
    void clientStartLogs() {
        assertTrue(Game.BOOT.contains("Safe Zone Mod client initialized"));
    }

    @Test
    void placedBlockIsAnnouncedToThatWorld() throws Exception {
        // Nora joins the_nether, so the message reaching Steve and Alex but not Nora shows
        // placements are announced to the placer's world only.
        String out = Game.run("join Steve", "join Alex", "join Nora the_nether", "place Steve 0 64 0");
        String message = "[yellow] §c[Safe Zone] §rSteve: Block 1 placed at (0, 64, 0)";
        assertTrue(out.contains("[to Steve] " + message));
        assertTrue(out.contains("[to Alex] " + message));
        assertFalse(out.contains("[to Nora]"));
    }

    @Test
    void fourCornersFormAZone() throws Exception {
        // The folder is made here rather than inside Game so the test can look for the saved data
        // file in it after the run.
        Path world = Files.createTempDirectory("world");
        String out = Game.run(world, Game.ZONE);
        assertTrue(out.contains(ZONE_MADE));
        assertTrue(out.contains("[to Steve] [gray] §7Corners: (0, 64, 0), (10, 64, 10), (10, 64, 0), (0, 64, 10)"));
        assertTrue(out.contains("80 particles"));
        assertTrue(Files.exists(world.resolve("overworld/data/safezone_data.dat")));
    }

    @Test
    void fourBlocksInALineAreBrokenAndDropped() throws Exception {
        Path world = Files.createTempDirectory("world");
        String out = Game.run(world, "join Steve", "place Steve 0 64 0", "place Steve 5 64 0", "place Steve 10 64 0", "place Steve 15 64 0");
        // One dropped item per block: none of the four collinear positions is kept, and the empty
        // blocks.txt shows none is left standing.
        assertEquals(4, count(out, "+ minecraft:item at "));
        // 5.5 64.5 0.5 is the block at 5 64 0 plus half a block on each axis, its centre.
        assertTrue(out.contains("+ minecraft:item at 5.5 64.5 0.5"));
        assertTrue(out.contains("[to Steve] [red] §c[Safe Zone] §rSteve: Invalid placement!"));
        assertEquals(List.of(), Files.readAllLines(world.resolve("overworld/blocks.txt")));
    }

    @Test
    void fifthBlockWithoutRectangleMarksTheOlderFourUsed() throws Exception {
        // The cleanup unmarks the three standing corners, so with 30 64 30 four usable blocks stand.
        String out = Game.withZone("place Steve 30 64 30", "setblock 0 64 0 minecraft:air", "tick 100",
                "place Steve 50 64 50", "place Steve 0 64 0");
        assertTrue(out.contains("[to Steve] [yellow] §e[Safe Zone] §rSteve: 5 blocks placed, but they don't form a valid rectangle."));
        // 0 64 0 would complete the old rectangle, but its other corners are used now.
        assertTrue(out.contains("Steve: Block 2 placed at (0, 64, 0)"));
        // Only the zone from the ZONE lines forms in this run; neither the five-block set nor the
        // re-placed 0 64 0 makes another.
        assertEquals(1, count(out, ZONE_MADE));
    }

    @Test
    void zoneWiderThanTheMaximumIsNotMade() throws Exception {
        // Corners 1002 apart on x give no zone, yet no invalid-placement message either, and the
        // zombie in the middle at x 500 spawns; at 1001 apart below, the same square forms.
        String out = Game.run("join Steve", "place Steve 0 64 0", "place Steve 1002 64 0", "place Steve 0 64 5", "place Steve 1002 64 5",
                "summon minecraft:zombie 500 64 2");
        assertFalse(out.contains("Zone Connected"));
        assertFalse(out.contains("Invalid placement"));
        assertTrue(out.contains("minecraft:zombie taken"));
        out = Game.run("join Steve", "place Steve 0 64 0", "place Steve 1001 64 0", "place Steve 0 64 5", "place Steve 1001 64 5");
        assertTrue(out.contains(ZONE_MADE));
    }

    @Test
    void breakingACornerEndsTheZone() throws Exception {
        String out = Game.withZone("break Steve 10 64 10", "summon minecraft:zombie 5 64 5", "place Steve 10 64 10",
                "place Steve 100 64 100", "place Steve 110 64 100", "place Steve 100 64 110", "place Steve 110 64 110",
                "place Steve 30 64 30", "break Steve 30 64 30", "summon minecraft:zombie 5 64 5", "summon minecraft:zombie 105 64 105");
        // This zombie comes right after the break with no tick between, so the zone ends at once
        // rather than at a later cleanup.
        assertTrue(out.contains("minecraft:zombie taken"));
        assertTrue(out.contains("Steve: Block 4 placed at (10, 64, 10)"));
        // the zone made again, a second one, and both found by the rescan after the loose block breaks
        assertEquals(5, count(out, ZONE_MADE));
        assertEquals(2, count(out, "refused"));
    }

    @Test
    void hostileMobsInsideAZoneAreRefused() throws Exception {
        Game.inGame(RegisterCobblemon.class);
        String out = Game.withZone("summon minecraft:zombie 5 64 5", "summon minecraft:zombie 50 64 50",
                "summon minecraft:pig 5 64 5", "summon cobblemon:pokemon 5 64 5", "summon minecraft:zombie 5 64 5 the_nether");
        // One refusal in all: the zombie at 5 64 5 in the_nether is taken, so a zone covers only
        // its own world.
        assertEquals(1, count(out, "refused"));
        // The refused zombie is followed at once by the one at 50 64 50 being added, which lies
        // outside the 0 to 10 square.
        assertTrue(out.contains("minecraft:zombie refused\n+ minecraft:zombie at 50.0 64.0 50.0"));
        assertTrue(out.contains("minecraft:pig taken"));
        // Taken at the same spot where the zombie was refused, though registered as a hostile
        // type.
        assertTrue(out.contains("cobblemon:pokemon taken"));
    }

    /** A hostile entity type of the cobblemon namespace. */
    static class RegisterCobblemon implements Callable<Object> {
        /**
         * Game.inGame loads this class again by name in the game loader and calls its no-argument
         * constructor, so it must stay a static nested class.
         */
        @Override
        public Object call() {
            return class_2378.method_10230(class_7923.ENTITY_TYPE, class_2960.method_60655("cobblemon", "pokemon"),
                    new class_1299<>(class_1588::new));
        }
    }

    @Test
    void enteringAZoneNamesItsOwnerOnceUntilLeaving() throws Exception {
        // One message for eleven ticks inside; the second comes only after leaving to 50 64 50 and
        // coming back at 9.5 70 9.5, inside the square at another height.
        String out = Game.withZone("join Alex", "move Alex 5 64 5", "tick", "tick 10", "move Alex 50 64 50", "tick 5",
                "move Alex 9.5 70 9.5", "tick 5");
        assertEquals(2, count(out, "[to Alex] [yellow] §eSteve's territory"));
    }

    @Test
    void operatorRemovesAPlayersZones() throws Exception {
        String out = Game.withZone("as Steve safezone remove Steve", "safezone remove Bob", "safezone remove \"Steve\"",
                "safezone remove Steve", "summon minecraft:zombie 5 64 5");
        // As Steve the command is reported unknown rather than denied, since the dispatcher hides
        // nodes whose requirement the source fails.
        assertTrue(out.contains("[to Steve] [red] Unknown or incorrect command at 'safezone'"));
        assertTrue(out.contains("[red] Player 'Bob' not found or not online"));
        // The quoted "Steve" is read as Steve, so that line removes the zone and the plain line
        // after it finds none.
        assertTrue(out.contains("[green] Removed 1 safe zone(s) for player 'Steve'"));
        assertTrue(out.contains("[yellow] No safe zones found for player 'Steve'"));
        assertTrue(out.contains("minecraft:zombie taken"));
    }

    @Test
    void cleanupDropsAZoneWhoseCornerIsGone() throws Exception {
        // setblock removes the corner without a player break, so the zone holds until the cleanup:
        // still refusing after tick 98, gone one tick later.
        String out = Game.withZone("setblock 0 64 0 minecraft:air", "tick 98", "summon minecraft:zombie 5 64 5",
                "tick", "summon minecraft:zombie 5 64 5", "place Steve 0 64 0");
        assertTrue(out.contains("minecraft:zombie refused\n+ minecraft:zombie at 5.0 64.0 5.0\nminecraft:zombie taken"));
        assertEquals(2, count(out, ZONE_MADE));
    }

    @Test
    void boundaryBeamsAreDrawnEveryHundredTicksUnlessIndicatorsAreOff() throws Exception {
        // Each 10-block edge gives 68 points of 2 particles; the 100th tick comes with the 99th typed here.
        assertTrue(Game.withZone("tick 98", "tick").contains("80 particles\n544 particles"));
        Game.inGame(ToggleIndicators.class);
        // The setting outlives the run in the shared game class loader, so it is toggled back even
        // when the check fails.
        try {
            // With indicators off, not even the particles printed when the zone forms appear over
            // 200 ticks.
            assertFalse(Game.withZone("tick 200").contains("particles"));
        } finally {
            Game.inGame(ToggleIndicators.class);
        }
    }

    static class ToggleIndicators implements Callable<Object> {
        @Override
        public Object call() {
            ModConfig.setVisualIndicatorsEnabled(!ModConfig.areVisualIndicatorsEnabled());
            return null;
        }
    }

    @Test
    void restartRestoresBlocksZonesAndMarksThatStillStand() throws Exception {
        Path world = Files.createTempDirectory("world");
        Game.run(world, "join Steve", "place Steve 0 64 0", "place Steve 10 64 0", "place Steve 0 64 10", "place Steve 10 64 10",
                "place Steve 100 64 100", "place Steve 110 64 100", "place Steve 100 64 110", "place Steve 110 64 110",
                "place Steve 30 64 30", "setblock 100 64 100 minecraft:air", "stop");
        // The zone whose corner 100 64 100 was set to air does not come back, but the loose 30 64
        // 30 does, so 40 64 40 becomes the fourth block of a new square.
        String out = Game.run(world, "join Steve", "tick", "summon minecraft:zombie 5 64 5", "summon minecraft:zombie 105 64 105",
                "place Steve 40 64 30", "place Steve 30 64 40", "place Steve 40 64 40");
        assertTrue(out.contains("minecraft:zombie refused\n+ minecraft:zombie at 105.0 64.0 105.0"));
        assertTrue(out.contains("Steve: Block 4 placed at (40, 64, 40)"));
        assertTrue(out.contains("[gray] §7Corners: "));
        // The shutdown also saves a world whose last zone is gone, so its corners come back unused.
        world = Files.createTempDirectory("world");
        Game.withZone(world, "break Steve 10 64 10");
        assertTrue(Game.run(world, "join Steve", "place Steve 10 64 10").contains(ZONE_MADE));
    }

    @Test
    void closingAWorldDropsItsTrackingAndZones() throws Exception {
        assertEquals(List.of(true, 1, false, 0), Game.inGame(CloseWorld.class));
    }

    static class CloseWorld implements Callable<List<Object>> {
        @Override
        public List<Object> call() throws Exception {
            class_3218 world = new MinecraftServer(Files.createTempDirectory("world")).method_3738().iterator().next();
            UUID steve = UUID.randomUUID();
            List<SafeZoneManager.PlacedBlock> corners = List.of(new SafeZoneManager.PlacedBlock(new class_2338(0, 64, 0), steve),
                    new SafeZoneManager.PlacedBlock(new class_2338(4, 64, 0), steve), new SafeZoneManager.PlacedBlock(new class_2338(0, 64, 4), steve),
                    new SafeZoneManager.PlacedBlock(new class_2338(4, 64, 4), steve));
            BlockPlacementTracker.restoreBlock(world, new class_2338(0, 64, 0), steve);
            // The zone is built straight from four corners, and only 0 64 0 is tracked, which is
            // all the two queries need.
            SafeZoneManager.restoreZone(world, new SafeZoneManager.SafeZone(world, corners));
            boolean tracked = BlockPlacementTracker.hasBlock(world, new class_2338(0, 64, 0));
            int zones = SafeZoneManager.getActiveZones(world).size();
            // Closing the world drops its entries, so the same two queries afterwards give false
            // and 0.
            world.close();
            return List.of(tracked, zones, BlockPlacementTracker.hasBlock(world, new class_2338(0, 64, 0)),
                    SafeZoneManager.getActiveZones(world).size());
        }
    }
}
