/*
 * Connects each server world's lifecycle to the safe zone state. On the world's first tick, its
 * saved data is loaded once into memory. When the world closes, that world's placement tracking
 * and zone state are dropped.
 */
package com.example.safezone.mixin;

import com.example.safezone.BlockPlacementTracker;
import com.example.safezone.SafeZoneData;
import com.example.safezone.SafeZoneManager;
import com.example.safezone.SafeZoneMod;

import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to handle SERVER-SIDE safe zone operations
 * Manages data loading and cleanup
 */
@Mixin(class_3218.class)
public class ServerWorldMixin {
    
    @Unique
    private boolean safezone$dataLoaded = false;
    
    @Inject(method = "tick", at = @At("HEAD"))
    private void onWorldTick(CallbackInfo ci) {
        class_3218 world = (class_3218)(Object)this;
        
        // Load all data for this world when it ticks for the first time
        if (!safezone$dataLoaded) {
            // The flag is set before loading, so a load that throws is not retried on every later
            // tick.
            safezone$dataLoaded = true;
            SafeZoneMod.LOGGER.debug("Loading safe zone data for world: {}", world.method_27983().method_29177());
            SafeZoneData data = SafeZoneData.getOrCreate(world);
            data.loadWorldData(world);
            
            // Log loaded data
            SafeZoneMod.LOGGER.debug("Safe zone data loaded. Active zones: {}",
                SafeZoneManager.getActiveZones(world).size());
        }
    }
    
    @Inject(method = "close", at = @At("HEAD"))
    private void onWorldClose(CallbackInfo ci) {
        class_3218 world = (class_3218)(Object)this;
        SafeZoneMod.LOGGER.debug("Cleaning up safe zone data for world: {}", world.method_27983().method_29177());
        
        // Clean up world data
        BlockPlacementTracker.cleanupWorld(world);
        // Both trackers are cleared, so a world reopened with a new instance starts empty and
        // reloads from saved data on its first tick.
        SafeZoneManager.cleanupWorld(world);
    }
}
