/*
 * Keeps safe zone state in a class_18 subclass, per world key: placer UUIDs by position, used
 * positions and each zone's corner positions. saveWorldData takes a snapshot of one world's
 * tracker maps and SafeZoneManager zones and flags the object through method_78(true). method_75
 * writes every snapshot to NBT, and fromNbt reads them back. loadWorldData then replays one
 * world's snapshot into BlockPlacementTracker and SafeZoneManager, keeping only entries whose
 * positions still hold SAFE_ZONE_BLOCK.
 */
package com.example.safezone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2503;
import net.minecraft.class_2520;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public class SafeZoneData extends class_18 {
    public static final String DATA_KEY = "safezone_data";

    /**
     * The keys are the world key strings built in saveWorldData, not world instances, so they can
     * be written to NBT and matched again after a reload.
     */
    private final Map<String, Map<class_2338, UUID>> savedPlacedBlocks = new HashMap<>();
    private final Map<String, Set<class_2338>> savedUsedBlocks = new HashMap<>();
    /**
     * Each inner list holds one zone's corner positions in the order of zone.corners. Placer UUIDs
     * are not stored here and are looked up in savedPlacedBlocks on load.
     */
    private final Map<String, List<List<class_2338>>> savedZones = new HashMap<>(); // Zone corners per world
    
    public SafeZoneData() {}
    
    /**
     * putAll copies only the outer entries, so the inner maps, sets and lists stay shared with the
     * caller.
     */
    public SafeZoneData(Map<String, Map<class_2338, UUID>> placedBlocks, 
                       Map<String, Set<class_2338>> usedBlocks,
                       Map<String, List<List<class_2338>>> zones) {
        this();
        this.savedPlacedBlocks.putAll(placedBlocks);
        this.savedUsedBlocks.putAll(usedBlocks);
        this.savedZones.putAll(zones);
    }

    /**
     * TYPE pairs the empty constructor with fromNbt. getOrCreate passes it, together with
     * DATA_KEY, to the manager's method_17924.
     */
    public static final class_18.class_8645<SafeZoneData> TYPE = new class_18.class_8645<>(
        SafeZoneData::new,
        SafeZoneData::fromNbt,
        null
    );

    public static SafeZoneData getOrCreate(class_3218 world) {
        class_26 manager = world.method_17983();
        return manager.method_17924(TYPE, DATA_KEY);
    }

    /**
     * Reads the layout that method_75 writes. Each placed position appears as two long entries
     * named after the position's long form, "<pos>_most" and "<pos>_least", so the loop acts only
     * on "_most" keys and fetches the matching "_least" entry.
     */
    public static SafeZoneData fromNbt(class_2487 nbt, class_7225.class_7874 lookup) {
        SafeZoneData data = new SafeZoneData();
        
        // Load placed blocks
        class_2487 placedBlocksNbt = nbt.method_10562("placedBlocks");
        for (String worldKey : placedBlocksNbt.method_10541()) {
            class_2487 worldBlocks = placedBlocksNbt.method_10562(worldKey);
            Map<class_2338, UUID> blocks = new HashMap<>();
            
            // Positions already handled, keyed by the "_most" entry
            Set<String> processedKeys = new HashSet<>();
            
            for (String key : worldBlocks.method_10541()) {
                if (key.endsWith("_most")) {
                    // Drops the five characters of "_most": the key "12345_most" gives the
                    // position key "12345", which Long.parseLong then turns back into a number.
                    String posKey = key.substring(0, key.length() - 5);
                    if (!processedKeys.contains(posKey)) {
                        processedKeys.add(posKey);
                        
                        try {
                            long posLong = Long.parseLong(posKey);
                            class_2338 pos = class_2338.method_10092(posLong);
                            
                            // Read both UUID parts
                            long uuidMost = worldBlocks.method_10537(key);
                            long uuidLeast = worldBlocks.method_10537(posKey + "_least");
                            
                            blocks.put(pos, new UUID(uuidMost, uuidLeast));
                        } catch (NumberFormatException e) {
                            SafeZoneMod.LOGGER.error("Failed to parse BlockPos from key '{}' in world '{}': {}", 
                                posKey, worldKey, e.getMessage());
                        }
                    }
                }
            }
            
            // The world key is stored even if none of its entries parsed, which leaves it with an
            // empty map.
            data.savedPlacedBlocks.put(worldKey, blocks);
        }
        
        // Load used blocks
        class_2487 usedBlocksNbt = nbt.method_10562("usedBlocks");
        for (String worldKey : usedBlocksNbt.method_10541()) {
            class_2499 blockList = usedBlocksNbt.method_10554(worldKey, 4); // 4 = long tag
            Set<class_2338> blocks = new HashSet<>();
            
            for (int i = 0; i < blockList.size(); i++) {
                class_2520 element = blockList.method_10534(i);
                // List elements that are not class_2503 are skipped rather than failing the load.
                if (element instanceof class_2503 nbtLong) {
                    blocks.add(class_2338.method_10092(nbtLong.method_10699()));
                }
            }
            
            data.savedUsedBlocks.put(worldKey, blocks);
        }
        
        // Load zones
        class_2487 zonesNbt = nbt.method_10562("zones");
        for (String worldKey : zonesNbt.method_10541()) {
            class_2499 zoneList = zonesNbt.method_10554(worldKey, 10); // 10 = compound tag
            List<List<class_2338>> zones = new ArrayList<>();
            
            for (int i = 0; i < zoneList.size(); i++) {
                class_2487 zoneNbt = zoneList.method_10602(i);
                class_2499 corners = zoneNbt.method_10554("corners", 4); // 4 = long tag
                List<class_2338> cornerList = new ArrayList<>();
                
                for (int j = 0; j < corners.size(); j++) {
                    class_2520 element = corners.method_10534(j);
                    if (element instanceof class_2503 nbtLong) {
                        cornerList.add(class_2338.method_10092(nbtLong.method_10699()));
                    }
                }
                // A zone is kept even if its corner list comes out short. loadWorldData later
                // rejects any list that does not have exactly four corners.
                zones.add(cornerList);
            }
            
            data.savedZones.put(worldKey, zones);
        }
        
        return data;
    }

    /**
     * Writes three sections: "placedBlocks", "usedBlocks" and "zones". Positions are stored as the
     * long from method_10063, the same form fromNbt decodes with method_10092. Each UUID is split
     * into its most and least significant halves.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
        // Save placed blocks
        class_2487 placedBlocksNbt = new class_2487();
        for (Map.Entry<String, Map<class_2338, UUID>> worldEntry : savedPlacedBlocks.entrySet()) {
            class_2487 worldBlocks = new class_2487();
            
            for (Map.Entry<class_2338, UUID> blockEntry : worldEntry.getValue().entrySet()) {
                String posKey = String.valueOf(blockEntry.getKey().method_10063());
                
                // Store UUID as two separate longs
                worldBlocks.method_10544(posKey + "_most", blockEntry.getValue().getMostSignificantBits());
                worldBlocks.method_10544(posKey + "_least", blockEntry.getValue().getLeastSignificantBits());
            }
            
            placedBlocksNbt.method_10566(worldEntry.getKey(), worldBlocks);
        }
        nbt.method_10566("placedBlocks", placedBlocksNbt);
        
        // Save used blocks
        class_2487 usedBlocksNbt = new class_2487();
        for (Map.Entry<String, Set<class_2338>> worldEntry : savedUsedBlocks.entrySet()) {
            class_2499 blockList = new class_2499();
            for (class_2338 pos : worldEntry.getValue()) {
                blockList.add(class_2503.method_23251(pos.method_10063()));
            }
            usedBlocksNbt.method_10566(worldEntry.getKey(), blockList);
        }
        nbt.method_10566("usedBlocks", usedBlocksNbt);
        
        // Save zones
        class_2487 zonesNbt = new class_2487();
        for (Map.Entry<String, List<List<class_2338>>> worldEntry : savedZones.entrySet()) {
            class_2499 zoneList = new class_2499();
            for (List<class_2338> zone : worldEntry.getValue()) {
                class_2487 zoneNbt = new class_2487();
                class_2499 corners = new class_2499();
                for (class_2338 corner : zone) {
                    corners.add(class_2503.method_23251(corner.method_10063()));
                }
                zoneNbt.method_10566("corners", corners);
                zoneList.add(zoneNbt);
            }
            // Worlds with no zones are left out of the zones compound, so on read such a world has
            // no entry.
            if (!zoneList.isEmpty()) {
                zonesNbt.method_10566(worldEntry.getKey(), zoneList);
            }
        }
        if (!zonesNbt.method_33133()) {
            nbt.method_10566("zones", zonesNbt);
        }
        
        return nbt;
    }
    
    /**
     * Replaces this world's entries whole. The placement map and used set are copied, so later
     * tracker changes do not alter the snapshot until the next save.
     */
    public void saveWorldData(class_3218 world, 
                             Map<class_2338, UUID> placedBlocks,
                             Set<class_2338> usedBlocks,
                             List<SafeZoneManager.SafeZone> zones) {
        // The key is the string form of world.method_27983().method_29177(). loadWorldData derives
        // it the same way, which is what lets the lookups match.
        String worldKey = world.method_27983().method_29177().toString();
        
        // Save a copy of the block placements
        savedPlacedBlocks.put(worldKey, new HashMap<>(placedBlocks));
        
        // Save used blocks
        savedUsedBlocks.put(worldKey, new HashSet<>(usedBlocks));
        
        // Save zones - convert zones to corner lists
        List<List<class_2338>> zoneCorners = new ArrayList<>();
        for (SafeZoneManager.SafeZone zone : zones) {
            List<class_2338> corners = new ArrayList<>();
            for (SafeZoneManager.PlacedBlock corner : zone.corners) {
                corners.add(corner.pos);
            }
            zoneCorners.add(corners);
        }
        savedZones.put(worldKey, zoneCorners);
        
        // Mark as dirty to save
        this.method_78(true);
    }
    
    /**
     * Runs three passes in order: placements, then zones, then used marks. That order lets zone
     * restoration find placer UUIDs and lets the used pass see whatever zones are active by then.
     * A world with no snapshot gets empty defaults and restores nothing.
     */
    public void loadWorldData(class_3218 world) {
        String worldKey = world.method_27983().method_29177().toString();
        SafeZoneMod.LOGGER.info("Loading safe zone data for world: {}", worldKey);
        
        // Restore placed blocks
        Map<class_2338, UUID> placedBlocks = savedPlacedBlocks.getOrDefault(worldKey, new HashMap<>());
        int restoredBlocks = 0;
        for (Map.Entry<class_2338, UUID> entry : placedBlocks.entrySet()) {
            // Skips saved placements whose position no longer holds SAFE_ZONE_BLOCK, so those
            // positions are not tracked again.
            if (world.method_8320(entry.getKey()).method_27852(ModBlocks.SAFE_ZONE_BLOCK)) {
                BlockPlacementTracker.restoreBlock(world, entry.getKey(), entry.getValue());
                restoredBlocks++;
            }
        }
        SafeZoneMod.LOGGER.info("Restored {} placed blocks for world {}", restoredBlocks, worldKey);
        
        // Restore zones
        List<List<class_2338>> zoneCorners = savedZones.getOrDefault(worldKey, new ArrayList<>());
        SafeZoneMod.LOGGER.info("Found {} saved zones to restore for world {}", zoneCorners.size(), worldKey);
        
        int restoredZones = 0;
        for (List<class_2338> corners : zoneCorners) {
            // Verify all corners still exist and are safe zone blocks
            boolean allExist = true;
            // One missing corner rejects the whole zone, and the check stops at the first failure.
            for (class_2338 corner : corners) {
                if (!world.method_8320(corner).method_27852(ModBlocks.SAFE_ZONE_BLOCK)) {
                    allExist = false;
                    SafeZoneMod.LOGGER.warn("Zone corner block missing at {} in world {}", corner, worldKey);
                    break;
                }
            }
            
            // Example: a saved list of 3 corners that all still exist fails the size test and logs
            // the "expected 4" warning below. A 4-corner list with a missing block logs only the
            // missing-corner warning above.
            if (allExist && corners.size() == 4) {
                // Reconstruct PlacedBlock list with correct placer UUIDs
                List<SafeZoneManager.PlacedBlock> placedCorners = new ArrayList<>();
                for (class_2338 corner : corners) {
                    // Placers come from this world's saved placement map.
                    UUID placer = placedBlocks.get(corner);
                    if (placer != null) {
                        placedCorners.add(new SafeZoneManager.PlacedBlock(corner, placer));
                    } else {
                        SafeZoneMod.LOGGER.warn("Missing placer UUID for corner {} in world {}", corner, worldKey);
                    }
                }
                
                if (placedCorners.size() == 4) {
                    // Recreate the zone
                    Optional<SafeZoneManager.SafeZone> zone = SafeZoneManager.validateAndCreateZone(world, placedCorners);
                    if (zone.isPresent()) {
                        SafeZoneManager.restoreZone(world, zone.get());
                        restoredZones++;
                        SafeZoneMod.LOGGER.info("Successfully restored zone with corners: {}", corners);
                    } else {
                        SafeZoneMod.LOGGER.warn("Failed to validate zone with corners: {} in world {}", corners, worldKey);
                    }
                } else {
                    SafeZoneMod.LOGGER.warn("Could not reconstruct zone - only found {} of 4 placer UUIDs for corners: {} in world {}", 
                        placedCorners.size(), corners, worldKey);
                }
            } else if (corners.size() != 4) {
                SafeZoneMod.LOGGER.warn("Invalid zone - expected 4 corners but found {}: {} in world {}", 
                    corners.size(), corners, worldKey);
            }
        }
        SafeZoneMod.LOGGER.info("Restored {} zones out of {} saved zones for world {}", restoredZones, zoneCorners.size(), worldKey);
        
        // Restore used block marks
        Set<class_2338> usedBlocks = savedUsedBlocks.getOrDefault(worldKey, new HashSet<>());
        // A used position is marked again only if it still holds SAFE_ZONE_BLOCK and is not a
        // corner of any active zone.
        for (class_2338 pos : usedBlocks) {
            if (world.method_8320(pos).method_27852(ModBlocks.SAFE_ZONE_BLOCK)) {
                // Check if this block is still part of a zone
                boolean inZone = false;
                for (SafeZoneManager.SafeZone zone : SafeZoneManager.getActiveZones(world)) {
                    for (SafeZoneManager.PlacedBlock corner : zone.corners) {
                        if (corner.pos.equals(pos)) {
                            inZone = true;
                            break;
                        }
                    }
                    if (inZone) break;
                }
                
                if (!inZone) {
                    // Marks one position per call, and each call also drops that position's placer
                    // count entry in the tracker.
                    BlockPlacementTracker.markBlocksAsUsed(world, Collections.singletonList(pos));
                }
            }
        }
    }
}
