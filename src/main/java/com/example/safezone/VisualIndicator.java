package com.example.safezone;

import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_3218;

import org.joml.Vector3f;

/**
 * Visual feedback system for safe zones
 * Uses particles to show zone boundaries and activation state
 */
public class VisualIndicator {
    
    /**
     * Show activation effect when zone is created
     */
    public static void onZoneActivated(class_3218 world, SafeZoneManager.SafeZone zone) {
        // When indicators are disabled the method returns before the log line, so no activation
        // message is logged either.
        if (!ModConfig.areVisualIndicatorsEnabled()) return;
        
        // Minimal visual indication - just mark corners briefly
        for (SafeZoneManager.PlacedBlock corner : zone.corners) {
            class_2338 pos = corner.pos;
            
            class_2390 dustEffect = new class_2390(
                new Vector3f(1.0f, 0.0f, 0.0f), // Red
                1.0f
            );
            
            // Each corner gets 20 particles centred on its block and one block above it. For
            // example, a corner at 10, 64, -3 spreads around 10.5, 65.0, -2.5.
            world.method_14199(dustEffect,
                pos.method_10263() + 0.5,
                pos.method_10264() + 1.0,
                pos.method_10260() + 0.5,
                20, 0.3, 0.5, 0.3, 0.0
            );
        }
        
        SafeZoneMod.LOGGER.info("Safe zone activated with corners at: {}", zone.corners);
    }
    
    /**
     * Spawn particle beams along the boundary edges of an active safe zone
     */
    public static void spawnBeamParticles(class_3218 world, SafeZoneManager.SafeZone zone) {
        if (!ModConfig.areVisualIndicatorsEnabled()) return;
        // Edges are drawn only when there are exactly four corners. Any other count draws nothing.
        if (zone.corners.size() != 4) {
            return;
        }

        // Get corner positions
        class_2338[] corners = new class_2338[4];
        for (int i = 0; i < 4; i++) {
            corners[i] = zone.corners.get(i).pos;
        }

        // Calculate bounds for this zone
        int minX = corners[0].method_10263();
        int maxX = corners[0].method_10263();
        int minZ = corners[0].method_10260();
        int maxZ = corners[0].method_10260();

        // Restrict particles to zone's Y level (no vertical spread)
        int y = corners[0].method_10264();

        // Find min/max coordinates
        for (class_2338 corner : corners) {
            minX = Math.min(minX, corner.method_10263());
            maxX = Math.max(maxX, corner.method_10263());
            minZ = Math.min(minZ, corner.method_10260());
            maxZ = Math.max(maxZ, corner.method_10260());
        }

        // Identify corner positions
        class_2338 bottomLeft = null;
        class_2338 bottomRight = null;
        class_2338 topLeft = null;
        class_2338 topRight = null;

        // A corner that matches none of the four min/max pairs leaves its slot null, and a later
        // corner with the same pair overwrites an earlier one. With corners 0,0 5,0 0,5 3,7, maxZ
        // is 7, so topRight stays null and both edges touching it are skipped. If all corners
        // share one X, minX equals maxX and the else-if order fills only bottomLeft and topLeft.
        for (class_2338 corner : corners) {
            if (corner.method_10263() == minX && corner.method_10260() == minZ) {
                bottomLeft = corner;
            } else if (corner.method_10263() == maxX && corner.method_10260() == minZ) {
                bottomRight = corner;
            } else if (corner.method_10263() == minX && corner.method_10260() == maxZ) {
                topLeft = corner;
            } else if (corner.method_10263() == maxX && corner.method_10260() == maxZ) {
                topRight = corner;
            }
        }

        // Red particle effect for beams
        class_2390 dustEffect = new class_2390(
            new Vector3f(1.0f, 0.0f, 0.0f), // Red
            2.0f
        );

        // Spawn particle line on the ground at the zone's Y level only
        if (bottomLeft != null && bottomRight != null) {
            // All four edges use the first corner's y plus 0.5, so corners at other heights still
            // produce one flat outline.
            spawnParticlesAlongLine(world, dustEffect,
                bottomLeft.method_10263() + 0.5, y + 0.5, bottomLeft.method_10260() + 0.5,
                bottomRight.method_10263() + 0.5, y + 0.5, bottomRight.method_10260() + 0.5,
                0.15);
        }
        if (bottomRight != null && topRight != null) {
            spawnParticlesAlongLine(world, dustEffect,
                bottomRight.method_10263() + 0.5, y + 0.5, bottomRight.method_10260() + 0.5,
                topRight.method_10263() + 0.5, y + 0.5, topRight.method_10260() + 0.5,
                0.15);
        }
        if (topRight != null && topLeft != null) {
            spawnParticlesAlongLine(world, dustEffect,
                topRight.method_10263() + 0.5, y + 0.5, topRight.method_10260() + 0.5,
                topLeft.method_10263() + 0.5, y + 0.5, topLeft.method_10260() + 0.5,
                0.15);
        }
        if (topLeft != null && bottomLeft != null) {
            spawnParticlesAlongLine(world, dustEffect,
                topLeft.method_10263() + 0.5, y + 0.5, topLeft.method_10260() + 0.5,
                bottomLeft.method_10263() + 0.5, y + 0.5, bottomLeft.method_10260() + 0.5,
                0.15);
        }

        SafeZoneMod.LOGGER.debug("Spawned beam particles for zone with corners: {}", zone.corners);
    }
    
    /**
     * Helper to spawn particles along a line
     */
    private static void spawnParticlesAlongLine(class_3218 world, class_2390 effect,
                                               double x1, double y1, double z1,
                                               double x2, double y2, double z2,
                                               double spacing) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        
        // Edges shorter than 0.1, such as two coinciding corners, draw nothing.
        if (distance < 0.1) return; // Too short
        
        // Ensure minimum particle density along edges
        double actualSpacing = Math.min(spacing, 0.15); // Max spacing of 0.15 blocks
        // Spacing is capped at 0.15 even if a larger value is passed. A 10-block edge gives
        // (int)(10 / 0.15) + 1 = 67 steps, and the inclusive loop emits 68 points, both endpoints
        // included.
        int numParticles = (int)(distance / actualSpacing) + 1; // Add 1 to ensure we always have particles
        for (int i = 0; i <= numParticles; i++) {
            double t = i / (double) numParticles;
            double x = x1 + dx * t;
            double y = y1 + dy * t;
            double z = z1 + dz * t;
            
            world.method_14199(effect, x, y, z, 2, 0.05, 0.05, 0.05, 0.0);
        }
    }
    
    /**
     * Spawns no particles inside the zone - only boundary beams are used
     */
    public static void spawnBoundaryParticles(class_3218 world, SafeZoneManager.SafeZone zone) {
        if (!ModConfig.areVisualIndicatorsEnabled()) return;
        // No particles in the middle - only beams on boundaries
    }
}
