/*
 * Keeps in-memory records for each world: where tracked blocks were placed and by whom, which of
 * those positions zones already use, and a count map for each player. onBlockPlaced records a
 * placement and counts the placer's positions not yet used. It then sends that count to the
 * world's players and passes the position to SafeZoneManager.detectZonesForPlayer. onBlockBroken
 * drops the position and reruns detectZones for the whole world, while markBlocksAsUsed and
 * unmarkBlocks edit the used set and drop the affected players' count entries. All state is
 * static, shared by every caller and keyed by the world instance.
 */
package com.example.safezone;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class BlockPlacementTracker {
    /**
     * Maps each position to its placer's UUID, per world. The inner map is created on the first
     * placement and removed once its last position is removed.
     */
    private static final Map<class_3218, Map<class_2338, UUID>> placedBlocks = new HashMap<>();
    /**
     * Holds the positions a zone has marked as used, per world. A position in this set is left out
     * of its placer's available count.
     */
    private static final Map<class_3218, Set<class_2338>> usedBlocksInZones = new HashMap<>();
    
    // Cache for performance
    private static final Map<class_3218, Map<UUID, Integer>> blockCountCache = new HashMap<>();
    
    public static void initialize() {
        SafeZoneMod.LOGGER.info("BlockPlacementTracker initialized");
    }
    
    /**
     * The position is stored before counting, so the new block is included in the count it
     * reports. Zone detection runs last, after the maps and the count reflect this placement.
     */
    public static void onBlockPlaced(class_3218 world, class_2338 pos, UUID playerUuid) {
        // Add to placed blocks map
        placedBlocks.computeIfAbsent(world, w -> new HashMap<>()).put(pos, playerUuid);
        
        // Update cache
        Map<UUID, Integer> playerCounts = blockCountCache.computeIfAbsent(world, w -> new HashMap<>());
        playerCounts.put(playerUuid, playerCounts.getOrDefault(playerUuid, 0) + 1);
        
        // Get player's available blocks
        Map<class_2338, UUID> worldBlocks = placedBlocks.get(world);
        Set<class_2338> usedBlocks = usedBlocksInZones.getOrDefault(world, Collections.emptySet());
        
        // Counts by scanning every placed position in the world and keeping those owned by
        // playerUuid that are not in the used set. Example: the player has 5 positions and a zone
        // uses 4 of them, so the count is 1 and the message reads "Block 1 placed at (x, y, z)".
        int playerBlockCount = 0;
        if (worldBlocks != null) {
            for (Map.Entry<class_2338, UUID> entry : worldBlocks.entrySet()) {
                if (entry.getValue().equals(playerUuid) && !usedBlocks.contains(entry.getKey())) {
                    playerBlockCount++;
                }
            }
        }
        
        // Update cache with unused blocks count
        playerCounts.put(playerUuid, playerBlockCount);
        
        // Find player name for feedback
        String playerName = "Unknown";
        // Searches the world's players linearly by UUID. The name stays "Unknown" when none
        // matches.
        for (class_3222 player : world.method_18456()) {
            if (player.method_5667().equals(playerUuid)) {
                playerName = player.method_5477().getString();
                break;
            }
        }
        
        // Send feedback to all players
        class_2561 message = class_2561.method_43470("§c[Safe Zone] §r" + playerName + ": Block " + playerBlockCount + 
            " placed at (" + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260() + ")")
            .method_27692(class_124.field_1054);
        for (class_3222 player : world.method_18456()) {
            player.method_7353(message, false);
        }
        
        // Check for zones associated with the placing player
        SafeZoneManager.detectZonesForPlayer(world, playerUuid, pos);
    }
    
    /**
     * Tracking is cleared before detection, so detectZones no longer sees the broken position.
     */
    public static void onBlockBroken(class_3218 world, class_2338 pos) {
        // Remove block from tracking
        removeBlockFromTracking(world, pos);
        
        // Re-detect zones to ensure consistency
        SafeZoneManager.detectZones(world);
    }

    /**
     * Does nothing for worlds or positions that were never tracked. When the world's placement map
     * becomes empty, both that map and the world's count map are dropped, so a later placement
     * starts both fresh.
     */
    public static void removeBlockFromTracking(class_3218 world, class_2338 pos) {
        UUID removedPlayerUuid = null;
        Map<class_2338, UUID> worldBlocks = placedBlocks.get(world);
        if (worldBlocks != null) {
            removedPlayerUuid = worldBlocks.remove(pos);
            if (worldBlocks.isEmpty()) {
                placedBlocks.remove(world);
                blockCountCache.remove(world);
            }
        }
        
        Set<class_2338> usedBlocks = usedBlocksInZones.get(world);
        if (usedBlocks != null) {
            usedBlocks.remove(pos);
            // Clean up if empty to prevent memory leak
            if (usedBlocks.isEmpty()) {
                usedBlocksInZones.remove(world);
            }
        }
        
        // Invalidate cache for the specific player
        if (removedPlayerUuid != null) {
            // Only the former placer's count is dropped. A position with no recorded placer leaves
            // the counts unchanged.
            Map<UUID, Integer> playerCounts = blockCountCache.get(world);
            if (playerCounts != null) {
                playerCounts.remove(removedPlayerUuid);
            }
        }
    }
    
    /**
     * Positions join the used set even if they have no recorded placer. Only the placers found
     * among the given positions lose their count entry, and duplicates in the list collapse in the
     * sets.
     */
    public static void markBlocksAsUsed(class_3218 world, List<class_2338> blockPositions) {
        usedBlocksInZones.computeIfAbsent(world, w -> new HashSet<>()).addAll(blockPositions);
        
        // Invalidate cache for affected players
        Map<class_2338, UUID> worldBlocks = placedBlocks.get(world);
        if (worldBlocks != null) {
            Set<UUID> affectedPlayers = new HashSet<>();
            for (class_2338 pos : blockPositions) {
                UUID playerUuid = worldBlocks.get(pos);
                if (playerUuid != null) {
                    affectedPlayers.add(playerUuid);
                }
            }
            
            // Clear cache for affected players
            Map<UUID, Integer> playerCounts = blockCountCache.get(world);
            if (playerCounts != null) {
                for (UUID playerUuid : affectedPlayers) {
                    playerCounts.remove(playerUuid);
                }
            }
        }
    }
    
    /**
     * Works in reverse of markBlocksAsUsed: it removes the positions from the used set and drops
     * the set when it empties. It then removes the count entries of their placers. Positions that
     * are not in the set are ignored.
     */
    public static void unmarkBlocks(class_3218 world, List<class_2338> blockPositions) {
        Set<class_2338> usedBlocks = usedBlocksInZones.get(world);
        if (usedBlocks != null) {
            usedBlocks.removeAll(blockPositions);
            if (usedBlocks.isEmpty()) {
                usedBlocksInZones.remove(world);
            }
        }
        
        // Invalidate cache for affected players
        Map<class_2338, UUID> worldBlocks = placedBlocks.get(world);
        if (worldBlocks != null) {
            Set<UUID> affectedPlayers = new HashSet<>();
            for (class_2338 pos : blockPositions) {
                UUID playerUuid = worldBlocks.get(pos);
                if (playerUuid != null) {
                    affectedPlayers.add(playerUuid);
                }
            }
            
            // Clear cache for affected players
            Map<UUID, Integer> playerCounts = blockCountCache.get(world);
            if (playerCounts != null) {
                for (UUID playerUuid : affectedPlayers) {
                    playerCounts.remove(playerUuid);
                }
            }
        }
    }
    
    /**
     * Returns the tracker's own map for the world, not a copy, so a caller's changes alter
     * tracking. A world with nothing tracked gets an immutable empty map.
     */
    public static Map<class_2338, UUID> getPlacedBlocks(class_3218 world) {
        return placedBlocks.getOrDefault(world, Collections.emptyMap());
    }
    
    /**
     * Returns null both when the world is untracked and when the position has no placer.
     */
    public static UUID getPlacer(class_3218 world, class_2338 pos) {
        Map<class_2338, UUID> worldBlocks = placedBlocks.get(world);
        return worldBlocks != null ? worldBlocks.get(pos) : null;
    }
    
    public static boolean hasBlock(class_3218 world, class_2338 pos) {
        Map<class_2338, UUID> worldBlocks = placedBlocks.get(world);
        return worldBlocks != null && worldBlocks.containsKey(pos);
    }
    
    /**
     * Like getPlacedBlocks, returns the live set, or an immutable empty one when the world has
     * none.
     */
    public static Set<class_2338> getUsedBlocks(class_3218 world) {
        return usedBlocksInZones.getOrDefault(world, Collections.emptySet());
    }
    
    // Method for restoring tracked blocks from saved data
    public static void restoreBlock(class_3218 world, class_2338 pos, UUID playerUuid) {
        // Touches only the placement map: there is no count, message or zone detection. Zones
        // therefore have to be restored separately, as SafeZoneData.loadWorldData does.
        placedBlocks.computeIfAbsent(world, w -> new HashMap<>()).put(pos, playerUuid);
    }
    
    /**
     * Drops all three records for the world at once, so later queries on it see empty results.
     */
    public static void cleanupWorld(class_3218 world) {
        placedBlocks.remove(world);
        usedBlocksInZones.remove(world);
        blockCountCache.remove(world);
    }
}
