package com.example.safezone.mixin;

import com.example.safezone.BlockPlacementTracker;
import com.example.safezone.SafeZoneData;
import com.example.safezone.SafeZoneManager;
import com.example.safezone.SafeZoneMod;
import com.example.safezone.VisualIndicator;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side mixin to save safe zone data periodically AND on shutdown
 */
@Mixin(MinecraftServer.class)
public class MinecraftServerMixin {
    
    /**
     * The counters live only in memory, so a restart begins a fresh cycle.
     */
    private int saveCounter = 0;
    private int cleanupCounter = 0;
    
    @Inject(method = "tick", at = @At("TAIL"))
    private void onServerTick(CallbackInfo ci) {
        // The double cast is needed because the mixin class does not extend MinecraftServer. At
        // runtime this is the server instance.
        MinecraftServer server = (MinecraftServer)(Object)this;
        
        // Every 100 ticks (5 seconds), drop zones whose corners are gone and draw the boundaries
        cleanupCounter++;
        // The first cleanup happens on the 100th tick, not the first.
        if (cleanupCounter >= 100) {
            cleanupCounter = 0;
            
            for (class_3218 world : server.method_3738()) {
                SafeZoneManager.cleanup(world);
                for (SafeZoneManager.SafeZone zone : SafeZoneManager.getActiveZones(world)) {
                    VisualIndicator.spawnBeamParticles(world, zone);
                    VisualIndicator.spawnBoundaryParticles(world, zone);
                }
            }
        }
        
        // Auto-save every 600 ticks (30 seconds)
        // This prevents data loss if server crashes
        if (saveCounter % 600 == 0) {
            for (class_3218 world : server.method_3738()) {
                // Every world is saved here, even one with no active zones. zoneCount only gates
                // the log line.
                int zoneCount = safezone$saveWorld(world);
                if (zoneCount > 0) {
                    SafeZoneMod.LOGGER.debug("Saved {} active zones for world {}", 
                        zoneCount, world.method_27983().method_29177());
                }
            }
        }
        // Incrementing after the check makes the very first tick, with the counter at 0, save
        // immediately, then ticks 600, 1200 and so on.
        saveCounter++;
    }
    
    /**
     * Save all data when server shuts down gracefully
     */
    @Inject(method = "shutdown", at = @At("HEAD"))
    private void onServerShutdown(CallbackInfo ci) {
        MinecraftServer server = (MinecraftServer)(Object)this;
        SafeZoneMod.LOGGER.info("Server shutting down - saving all safe zone data");
        
        // Save all worlds' data immediately
        for (class_3218 world : server.method_3738()) {
            // As in the periodic save, every world is saved, even one with no active zones.
            // zoneCount only gates the log line.
            int zoneCount = safezone$saveWorld(world);
            if (zoneCount > 0) {
                SafeZoneMod.LOGGER.info("Saved {} zones for world {} on shutdown", 
                    zoneCount, world.method_27983().method_29177());
            }
        }
    }
    
    /**
     * Hands the world's tracked blocks, used marks and zones to its saved data and marks it dirty,
     * so the next save writes them. Returns the number of active zones.
     */
    @Unique
    private static int safezone$saveWorld(class_3218 world) {
        SafeZoneData data = SafeZoneData.getOrCreate(world);
        int zoneCount = SafeZoneManager.getActiveZones(world).size();
        data.saveWorldData(
            world,
            BlockPlacementTracker.getPlacedBlocks(world),
            BlockPlacementTracker.getUsedBlocks(world),
            SafeZoneManager.getActiveZones(world)
        );
        
        // Mark dirty to ensure changes are written to disk
        data.method_78(true);
        return zoneCount;
    }
}
