package com.example.safezone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Keeps detected zones per world in a static map and finds new ones among each player's tracked,
 * not-yet-used blocks. Any four corners that form an axis-aligned rectangle at one Y become one
 * zone.
 */
public class SafeZoneManager {
    
    // Track placed blocks for safe zone detection
    public static class PlacedBlock {
        public final class_2338 pos;
        public final UUID placedBy;
        
        public PlacedBlock(class_2338 pos, UUID placedBy) {
            this.pos = pos;
            this.placedBy = placedBy;
        }
        
        /**
         * Equality and hash use only the position, so entries at the same spot placed by different
         * players count as the same block.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PlacedBlock that = (PlacedBlock) o;
            return Objects.equals(pos, that.pos);
        }
        
        @Override
        public int hashCode() {
            return Objects.hash(pos);
        }
    }
    
    // Track detected safe zones
    public static class SafeZone {
        public final class_3218 world;
        public final List<PlacedBlock> corners; // All 4 corners
        public final int minX, maxX, minY, maxY, minZ, maxZ; // Bounding box
        public boolean active;
        public final UUID ownerUuid; // UUID of the player who owns this zone
        
        /**
         * Expects corners already checked by validateAndCreateZone. The owner is taken from the
         * first corner.
         */
        public SafeZone(class_3218 world, List<PlacedBlock> corners) {
            this.world = world;
            this.corners = new ArrayList<>(corners);
            this.active = true;
            this.ownerUuid = corners.isEmpty() ? null : corners.get(0).placedBy; // All corners placed by same player
            
            // Calculate bounding box
            int[] xs = corners.stream().mapToInt(p -> p.pos.method_10263()).toArray();
            int[] zs = corners.stream().mapToInt(p -> p.pos.method_10260()).toArray();
            
            int minXCorner = Arrays.stream(xs).min().orElse(0);
            int maxXCorner = Arrays.stream(xs).max().orElse(0);
            int minZCorner = Arrays.stream(zs).min().orElse(0);
            int maxZCorner = Arrays.stream(zs).max().orElse(0);
            
            // Offset boundaries inward by one block on X and Z axes
            this.minX = minXCorner + 1;
            this.maxX = maxXCorner - 1;
            this.minZ = minZCorner + 1;
            this.maxZ = maxZCorner - 1;
            
            // Y-axis: use world min and max to cover full height
            this.minY = world.method_31607();
            // maxY is inclusive like every other bound, which contains relies on.
            this.maxY = world.method_31600() - 1;
        }
        
        public boolean contains(class_2338 pos) {
            return pos.method_10263() >= minX && pos.method_10263() <= maxX &&
                   pos.method_10264() >= minY && pos.method_10264() <= maxY &&
                   pos.method_10260() >= minZ && pos.method_10260() <= maxZ;
        }
        
        /**
         * A point counts as inside when it lies in an interior block, so with maxX 19 a point at
         * X 19.5 is inside and 20.0 is not.
         */
        public boolean contains(double x, double y, double z) {
            return x >= minX && x < maxX + 1 &&
                   y >= minY && y < maxY + 1 &&
                   z >= minZ && z < maxZ + 1;
        }
        
        /**
         * Counts interior blocks only, so corners at X 10 and 20 give 9. This is the figure the
         * size limit is checked against.
         */
        public int getWidth() {
            return maxX - minX + 1;
        }
        
        public int getLength() {
            return maxZ - minZ + 1;
        }
    }
    
    // Map of world -> list of active safe zones
    private static final Map<class_3218, List<SafeZone>> activeZones = new HashMap<>();
    
    public static void initialize() {
        SafeZoneMod.LOGGER.info("SafeZoneManager initialized");
    }
    
    /**
     * Limits how many of a player's blocks are combined when searching for a rectangle.
     * 
     * Note: This still won't find connections between blocks placed by different players
     * within the same dimension, as detection is per-player.
     */
    private static final int MAX_BLOCKS_TO_CHECK = 20;
    
    /**
     * Detects zones for a specific player when they place a block.
     * This is more efficient than scanning all blocks in the world.
     * 
     * @param world The server world
     * @param playerUuid The UUID of the player who placed the block
     * @param newlyPlacedBlock The position of the newly placed block (may be null)
     */
    public static void detectZonesForPlayer(class_3218 world, UUID playerUuid, class_2338 newlyPlacedBlock) {
        // The used set is read again when saving below, after the new corners have been marked.
        Map<class_2338, UUID> allPlacedBlocks = BlockPlacementTracker.getPlacedBlocks(world);
        Set<class_2338> usedBlocks = BlockPlacementTracker.getUsedBlocks(world);
        
        // Find all blocks placed by this player that can still be used (not part of a zone)
        List<PlacedBlock> playerBlocks = new ArrayList<>();
        for (Map.Entry<class_2338, UUID> entry : allPlacedBlocks.entrySet()) {
            // A tracked entry whose block has since been replaced is skipped here but stays in the
            // tracker.
            if (entry.getValue().equals(playerUuid) && !usedBlocks.contains(entry.getKey())) {
                // Verify block still exists in world
                if (world.method_8320(entry.getKey()).method_27852(ModBlocks.SAFE_ZONE_BLOCK)) {
                    playerBlocks.add(new PlacedBlock(entry.getKey(), entry.getValue()));
                }
            }
        }
        
        // If player has fewer than 4 blocks, no new zones can be formed
        if (playerBlocks.size() < 4) {
            // With fewer than four usable blocks, no zone is formed, no message is sent and
            // nothing is broken.
            return;
        }
        
        // Limit the number of blocks to check to prevent performance issues
        int n = Math.min(playerBlocks.size(), MAX_BLOCKS_TO_CHECK);
        // With 20 blocks the search below tries at most 4845 quartets (20·19·18·17 / 24). Blocks
        // past the first n, in the tracker map's iteration order, are never tried as corners here.
        if (playerBlocks.size() > MAX_BLOCKS_TO_CHECK) {
            SafeZoneMod.LOGGER.debug("Player has {} blocks, limiting zone detection to first {} blocks", 
                playerBlocks.size(), MAX_BLOCKS_TO_CHECK);
        }
        
        // Collect the corner sets of zones that already exist
        List<SafeZone> newZones = new ArrayList<>();
        Set<Set<class_2338>> existingZoneCorners = new HashSet<>();
        // getOrDefault with a fresh list leaves the map untouched when the world has no zones yet.
        List<SafeZone> existingZones = activeZones.getOrDefault(world, new ArrayList<>());
        for (SafeZone zone : existingZones) {
            Set<class_2338> corners = new HashSet<>();
            for (PlacedBlock corner : zone.corners) {
                corners.add(corner.pos);
            }
            existingZoneCorners.add(corners);
        }
        
        // Find zones - limit to first valid one (only need 4 blocks for one zone)
        SafeZone foundZone = null;
        // Every loop also stops once a zone is found, so at most one zone is created per call even
        // when more quartets would qualify.
        for (int i = 0; i < n && foundZone == null; i++) {
            for (int j = i + 1; j < n && foundZone == null; j++) {
                for (int k = j + 1; k < n && foundZone == null; k++) {
                    for (int l = k + 1; l < n && foundZone == null; l++) {
                        List<PlacedBlock> quartet = Arrays.asList(
                            playerBlocks.get(i), playerBlocks.get(j),
                            playerBlocks.get(k), playerBlocks.get(l)
                        );
                        
                        Optional<SafeZone> zone = validateAndCreateZone(world, quartet);
                        if (zone.isPresent()) {
                            SafeZone z = zone.get();
                            // Check if zone is within configured size limits
                            if (!ModConfig.isZoneSizeValid(z.getWidth(), z.getLength())) {
                                // An oversized rectangle is passed over and the search goes on
                                // with the next quartet.
                                continue; // Zone too large, skip it
                            }
                            // Check if this zone already exists (by comparing corner positions)
                            Set<class_2338> newCorners = new HashSet<>();
                            for (PlacedBlock corner : z.corners) {
                                newCorners.add(corner.pos);
                            }
                            // Compared as position sets, so the order in which the corners were
                            // collected does not matter.
                            if (!existingZoneCorners.contains(newCorners)) {
                                foundZone = z;
                                // We've found one zone - that's enough
                            }
                        }
                    }
                }
            }
        }
        
        if (foundZone != null) {
            newZones.add(foundZone);
            // Activate particle effects
            VisualIndicator.onZoneActivated(world, foundZone);
        }
        
        // Add any newly detected zones
        if (!newZones.isEmpty()) {
            List<SafeZone> worldZones = activeZones.computeIfAbsent(world, w -> new ArrayList<>());
            worldZones.addAll(newZones);
            SafeZoneMod.LOGGER.debug("Detected {} new zone(s) for player {} in world {}", 
                newZones.size(), playerUuid, world.method_27983().method_29177());
            
            // Mark blocks as used for each zone
            for (SafeZone zone : newZones) {
                List<class_2338> cornerPositions = new ArrayList<>();
                for (PlacedBlock corner : zone.corners) {
                    cornerPositions.add(corner.pos);
                }
                // Corners are marked used before saving, so the saved used set includes them and
                // later searches skip them.
                BlockPlacementTracker.markBlocksAsUsed(world, cornerPositions);
            }
            
            // Save zones to persistent data
            SafeZoneData data = SafeZoneData.getOrCreate(world);
            data.saveWorldData(world, 
                BlockPlacementTracker.getPlacedBlocks(world),
                BlockPlacementTracker.getUsedBlocks(world),
                getActiveZones(world));
            
            // Send success message to all players in the world
            String playerName = "Unknown";
            // The name stays "Unknown" when the placing player is not among this world's players,
            // for example during a full rescan of an absent owner's blocks.
            for (class_3222 player : world.method_18456()) {
                if (player.method_5667().equals(playerUuid)) {
                    playerName = player.method_5477().getString();
                    break;
                }
            }
            
            // Send success message for each new zone
            for (SafeZone zone : newZones) {
                SafeZoneMod.LOGGER.debug("Zone corners: {}", zone.corners);
                StringBuilder cornersStr = new StringBuilder();
                for (int i = 0; i < zone.corners.size(); i++) {
                    PlacedBlock corner = zone.corners.get(i);
                    if (i > 0) cornersStr.append(", ");
                    cornersStr.append("(" + corner.pos.method_10263() + ", " + corner.pos.method_10264() + ", " + corner.pos.method_10260() + ")");
                }
                class_2561 successMessage = class_2561.method_43470(
                    "§a[Safe Zone] §r" + playerName + ": ✓ Zone Connected Correctly! All 4 blocks form a valid rectangle."
                ).method_27692(class_124.field_1060);
                
                // Also send corner positions
                class_2561 cornersMessage = class_2561.method_43470(
                    "§7Corners: " + cornersStr.toString()
                ).method_27692(class_124.field_1080);
                
                // Both messages go to every player in this world, not only to the owner.
                for (class_3222 player : world.method_18456()) {
                    player.method_7353(successMessage, false);
                    player.method_7353(cornersMessage, false);
                }
            }
            return; // Found zones, we're done
        }
        
        // No zone found - check if we should break the blocks
        // If player has exactly 4 blocks and they don't form a valid zone, break them
        // If player has 5 blocks (reset case), don't break blocks immediately - just wait
        if (playerBlocks.size() >= 4) {
            // Check whether any combination forms a rectangle at all, ignoring size limits and existing zones
            boolean hasRectangle = false;
            // This search spans all usable blocks, not just the first n, and ignores the size
            // limit and existing zones. A rectangle rejected above only for size or duplication
            // therefore suppresses both the break and the messages.
            for (int i = 0; i < playerBlocks.size() && !hasRectangle; i++) {
                for (int j = i + 1; j < playerBlocks.size() && !hasRectangle; j++) {
                    for (int k = j + 1; k < playerBlocks.size() && !hasRectangle; k++) {
                        for (int l = k + 1; l < playerBlocks.size(); l++) {
                            List<PlacedBlock> quartet = Arrays.asList(
                                playerBlocks.get(i), playerBlocks.get(j),
                                playerBlocks.get(k), playerBlocks.get(l)
                            );
                            
                            Optional<SafeZone> testZone = validateAndCreateZone(world, quartet);
                            if (testZone.isPresent()) {
                                hasRectangle = true;
                                // This leaves only the innermost loop. The outer loops stop
                                // through their hasRectangle condition.
                                break;
                            }
                        }
                    }
                }
            }
            
            // If there's no valid rectangle
            if (!hasRectangle) {
                String playerName = "Unknown";
                for (class_3222 player : world.method_18456()) {
                    if (player.method_5667().equals(playerUuid)) {
                        playerName = player.method_5477().getString();
                        break;
                    }
                }
                
                // Only break blocks if we have exactly 4 blocks (not 5, which was the reset case)
                if (playerBlocks.size() == 4) {
                    // Break all 4 blocks
                    SafeZoneMod.LOGGER.debug("Breaking 4 invalid blocks for player {} - they don't form a valid rectangle", playerUuid);
                    // Reached only with exactly four usable blocks and no rectangle among them.
                    // All four are removed, each dropping one item.
                    List<class_2338> blocksToBreak = new ArrayList<>();
                    for (PlacedBlock pb : playerBlocks) {
                        blocksToBreak.add(pb.pos);
                    }
                    
                    // Break all blocks by actually removing them from the world
                    for (class_2338 pos : blocksToBreak) {
                        // Positions that no longer hold the block are skipped, so nothing drops
                        // for them.
                        class_2680 state = world.method_8320(pos);
                        if (state.method_27852(ModBlocks.SAFE_ZONE_BLOCK)) {
                            // Create the block drop
                            class_1799 itemStack = new class_1799(
                                ModBlocks.SAFE_ZONE_BLOCK.method_8389(), 1);
                            // The +0.5 offsets centre the item in the block. It is spawned only
                            // after the block has been set to air.
                            class_1542 itemEntity = new class_1542(
                                world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, itemStack);
                            itemEntity.method_6988();
                            
                            // Remove from tracking
                            BlockPlacementTracker.removeBlockFromTracking(world, pos);
                            
                            // Actually break the block in the world (set to air)
                            world.method_8652(pos, class_2246.field_10124.method_9564(), 3); // Flag 3 = update + notify clients
                            
                            // Drop the item
                            world.method_8649(itemEntity);
                        }
                    }
                    
                    // Send message about broken blocks
                    class_2561 breakMessage = class_2561.method_43470(
                        "§c[Safe Zone] §r" + playerName + ": Invalid placement! All 4 blocks have been broken and dropped."
                    ).method_27692(class_124.field_1061);
                    for (class_3222 player : world.method_18456()) {
                        player.method_7353(breakMessage, false);
                    }
                } else if (playerBlocks.size() == 5 && newlyPlacedBlock != null) {
                    // After reset (5 blocks), the newly placed block becomes block 1
                    // Mark the other 4 blocks as used so only the newly placed block can form zones
                    List<class_2338> blocksToMark = new ArrayList<>();
                    // Collects every block except the one just placed. If the new position is not
                    // among the five, all five are kept and the size check below marks none.
                    for (PlacedBlock pb : playerBlocks) {
                        if (!pb.pos.equals(newlyPlacedBlock)) {
                            blocksToMark.add(pb.pos);
                        }
                    }
                    
                    // Marked blocks stay tracked but drop out of later searches, leaving the new
                    // block to start a fresh set of four.
                    if (blocksToMark.size() == 4) {
                        // Mark the other 4 blocks as used
                        BlockPlacementTracker.markBlocksAsUsed(world, blocksToMark);
                        SafeZoneMod.LOGGER.debug("Reset block count for player {}: marked 4 old blocks as used (newly placed block is now block 1)", playerUuid);
                    }
                    
                    // Send message about valid reset (block count reset, but no zone formed yet)
                    class_2561 infoMessage = class_2561.method_43470(
                        "§e[Safe Zone] §r" + playerName + ": " + playerBlocks.size() + " blocks placed, but they don't form a valid rectangle."
                    ).method_27692(class_124.field_1054);
                    for (class_3222 player : world.method_18456()) {
                        player.method_7353(infoMessage, false);
                    }
                } else {
                    // Any other block count, or no newly placed block given
                    class_2561 infoMessage = class_2561.method_43470(
                        "§e[Safe Zone] §r" + playerName + ": " + playerBlocks.size() + " blocks placed, but they don't form a valid rectangle."
                    ).method_27692(class_124.field_1054);
                    // Also reached on a full rescan, where no placed block is passed, and with six
                    // or more blocks. Nothing is broken or marked.
                    for (class_3222 player : world.method_18456()) {
                        player.method_7353(infoMessage, false);
                    }
                }
            }
        }
    }
    
    /**
     * Detects zones in the given world by finding 4 blocks that form a rectangle.
     * This is the full scan method, used for initial detection or manual re-detection.
     * Each zone is formed by exactly 4 blocks as its corners, and a block used in a zone
     * is not used for another zone while that zone exists.
     * Zones are rectangular area between those corners at the same Y-level.
     */
    public static void detectZones(class_3218 world) {
        // Rebuilds this world's zones from the tracked blocks, running one search per player who
        // owns any tracked block.
        Map<class_2338, UUID> allBlocks = BlockPlacementTracker.getPlacedBlocks(world);
        
        // Group blocks by player
        Set<UUID> allPlayers = new HashSet<>(allBlocks.values());
        
        List<SafeZone> existingZones = activeZones.get(world);
        // Unmark blocks in existing zones before clearing
        if (existingZones != null) {
            // Corners must be unmarked before the zones are dropped. Otherwise they stay in the
            // used set, the per-player search filters them out, and no zone could be found again.
            for (SafeZone zone : existingZones) {
                List<class_2338> cornerPositions = new ArrayList<>();
                for (PlacedBlock corner : zone.corners) {
                    cornerPositions.add(corner.pos);
                }
                BlockPlacementTracker.unmarkBlocks(world, cornerPositions);
            }
        }
        
        activeZones.remove(world); // Clear existing zones for this world
        
        // Detect zones for each player separately
        for (UUID playerUuid : allPlayers) {
            // With no placed block given, the five-block reset never runs. A player with exactly
            // four usable blocks that form no rectangle still has them broken. Each search adds at
            // most one zone, so it is repeated until it finds no more.
            int zoneCount;
            do {
                zoneCount = getActiveZones(world).size();
                detectZonesForPlayer(world, playerUuid, null);
            } while (getActiveZones(world).size() > zoneCount);
        }
    }
    
    /**
     * Restores a zone from saved data without validation (used when loading persistent data).
     * ASSUMES: The zone is already validated.
     */
    public static void restoreZone(class_3218 world, SafeZone zone) {
        // No duplicate, size or shape check is made, so restoring the same zone twice adds it
        // twice.
        List<SafeZone> worldZones = activeZones.computeIfAbsent(world, w -> new ArrayList<>());
        worldZones.add(zone);
        
        // Mark blocks as used (in case this wasn't already done)
        List<class_2338> cornerPositions = new ArrayList<>();
        for (PlacedBlock corner : zone.corners) {
            cornerPositions.add(corner.pos);
        }
        BlockPlacementTracker.markBlocksAsUsed(world, cornerPositions);
    }
    
    /**
     * Validates that 4 blocks can form a zone and creates the SafeZone if valid.
     * - All must be at the same Y level
     * - All must be placed by the same player
     * - All must form a perfect rectangle at the same Y level
     */
    public static Optional<SafeZone> validateAndCreateZone(class_3218 world, List<PlacedBlock> corners) {
        if (corners.size() != 4) {
            return Optional.empty();
        }
        
        // All corners must be at the same Y level
        int yLevel = corners.get(0).pos.method_10264();
        for (PlacedBlock pb : corners) {
            if (pb.pos.method_10264() != yLevel) {
                return Optional.empty();
            }
        }
        
        // All corners must be placed by the same player
        UUID firstPlayer = corners.get(0).placedBy;
        for (PlacedBlock pb : corners) {
            if (!pb.placedBy.equals(firstPlayer)) {
                SafeZoneMod.LOGGER.debug("Zone validation failed: Blocks placed by different players");
                return Optional.empty();
            }
        }
        
        // Check distinct X and Z values - must have exactly 2 each for rectangle
        Set<Integer> xs = new HashSet<>();
        Set<Integer> zs = new HashSet<>();
        for (PlacedBlock pb : corners) {
            xs.add(pb.pos.method_10263());
            zs.add(pb.pos.method_10260());
        }
        // Two distinct values on each axis also rule out blocks lying in a line.
        if (xs.size() != 2 || zs.size() != 2) {
            return Optional.empty();
        }
        
        // Must form a perfect rectangle (4 corners at the 4 intersections)
        // With 2 distinct X and 2 distinct Z, we have a 2-by-2 grid of possible positions
        // We need exactly 4 corners: all combinations of X and Z
        List<Integer> xList = new ArrayList<>(xs);
        List<Integer> zList = new ArrayList<>(zs);
        Set<class_2338> requiredCorners = new HashSet<>();
        for (int x : xList) {
            for (int z : zList) {
                requiredCorners.add(new class_2338(x, yLevel, z));
            }
        }
        Set<class_2338> actualCorners = new HashSet<>();
        for (PlacedBlock pb : corners) {
            actualCorners.add(pb.pos);
        }
        // Catches a repeated position or a missing corner. For example, (0,64,0), (0,64,5),
        // (7,64,0), (7,64,5) passes, but replacing the last with a second (0,64,0) gives three
        // actual positions against four required.
        if (!actualCorners.equals(requiredCorners)) {
            return Optional.empty();
        }
        
        return Optional.of(new SafeZone(world, corners));
    }
    
    /**
     * Returns the live list held in the map, so changes made through it alter the manager's state.
     * When the world has no zones, it returns an immutable empty list instead.
     */
    public static List<SafeZone> getActiveZones(class_3218 world) {
        return activeZones.getOrDefault(world, Collections.emptyList());
    }
    
    public static boolean isInActiveZone(class_3218 world, class_2338 pos) {
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();
        for (SafeZone zone : getActiveZones(world)) {
            // Zones whose active flag is false are ignored. The bounds are inclusive, the same
            // test as SafeZone.contains.
            if (zone.active &&
                x >= zone.minX && x <= zone.maxX &&
                y >= zone.minY && y <= zone.maxY &&
                z >= zone.minZ && z <= zone.maxZ) {
                return true;
            }
        }
        return false;
    }
    
    public static boolean isInActiveZone(class_3218 world, double x, double y, double z) {
        for (SafeZone zone : getActiveZones(world)) {
            // Uses the double contains, so a fractional position inside the last interior block
            // is inside.
            if (zone.active && zone.contains(x, y, z)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Remove all zones owned by a player.
     */
    public static int removeZonesForPlayer(class_3218 world, UUID playerUuid) {
        // Returns how many zones were removed. Zones without an owner never match. Saves whenever
        // the world has zones, even if none matched.
        List<SafeZone> zones = activeZones.get(world);
        if (zones == null || zones.isEmpty()) {
            return 0;
        }
        
        // Matches are collected first and removed afterwards, since removing from the list while
        // iterating it would throw.
        List<SafeZone> zonesToRemove = new ArrayList<>();
        for (SafeZone zone : zones) {
            // Check if this zone belongs to the player
            if (zone.ownerUuid != null && zone.ownerUuid.equals(playerUuid)) {
                zonesToRemove.add(zone);
            }
        }
        
        // Remove all zones belonging to this player
        for (SafeZone zone : zonesToRemove) {
            // SafeZone does not override equals, so this removes this exact instance.
            zones.remove(zone);
            
            // Unmark blocks in this zone
            List<class_2338> cornerPositions = new ArrayList<>();
            for (PlacedBlock corner : zone.corners) {
                cornerPositions.add(corner.pos);
            }
            BlockPlacementTracker.unmarkBlocks(world, cornerPositions);
        }
        
        // The empty list is dropped before saving, so the save receives the immutable empty list.
        if (zones.isEmpty()) {
            activeZones.remove(world);
        }
        
        // Save to persistent data immediately
        SafeZoneData data = SafeZoneData.getOrCreate(world);
        data.saveWorldData(world, 
            BlockPlacementTracker.getPlacedBlocks(world),
            BlockPlacementTracker.getUsedBlocks(world),
            getActiveZones(world));
        data.method_78(true);
        
        return zonesToRemove.size();
    }
    
    /**
     * Clear all zones for a world.
     */
    public static void cleanupWorld(class_3218 world) {
        // Drops the zones without unmarking their corners, unlike cleanup, and saves nothing. The
        // corners stay in the tracker's used set.
        activeZones.remove(world);
    }
    
    /**
     * Clean up invalid zones that no longer exist.
     */
    public static void cleanup(class_3218 world) {
        // A zone is removed as soon as any one of its corners is no longer a safe zone block. Its
        // corners are then unmarked so they can form new zones. Nothing is saved here.
        List<SafeZone> zones = activeZones.get(world);
        if (zones == null || zones.isEmpty()) {
            return;
        }
        
        List<SafeZone> removedZones = new ArrayList<>();
        // Remove zones whose corners no longer exist
        zones.removeIf(zone -> {
            boolean shouldRemove = false;
            for (PlacedBlock corner : zone.corners) {
                class_2680 state = world.method_8320(corner.pos);
                if (!state.method_27852(ModBlocks.SAFE_ZONE_BLOCK)) {
                    shouldRemove = true;
                    break;
                }
            }
            if (shouldRemove) {
                // removeIf cannot report what it removed, so the zones are gathered here for
                // unmarking.
                removedZones.add(zone);
            }
            return shouldRemove;
        });
        
        // Unmark blocks in removed zones
        for (SafeZone removedZone : removedZones) {
            List<class_2338> cornerPositions = new ArrayList<>();
            for (PlacedBlock corner : removedZone.corners) {
                cornerPositions.add(corner.pos);
            }
            BlockPlacementTracker.unmarkBlocks(world, cornerPositions);
        }
        
        if (zones.isEmpty()) {
            activeZones.remove(world);
        }
    }
}
