package com.example.safezone.mixin;

import com.example.safezone.SafeZoneManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1588;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7924;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3218.class)
public class NaturalSpawnerMixin {
    
    // Cache of Cobblemon entity types (thread-safe)
    private static final Set<class_1299<?>> cobblemonEntityTypes = Collections.synchronizedSet(new HashSet<>());
    
    private static boolean isCobblemonEntity(class_1297 entity, class_3218 world) {
        class_1299<?> entityType = entity.method_5864();
        
        // Check cache first
        if (cobblemonEntityTypes.contains(entityType)) {
            return true;
        }
        
        // Any exception makes the entity count as Cobblemon, which lets it spawn even inside a
        // zone. That result is not cached, so the check runs again next time.
        try {
            // Get the registry and entity ID
            class_2378<class_1299<?>> registry = world.method_30349().method_30530(class_7924.field_41266);
            
            class_2960 id = registry.method_10221(entityType);
            if (id != null) {
                String namespace = id.method_12836();
                
                // If it's from Cobblemon namespace, it's definitely Cobblemon
                if ("cobblemon".equalsIgnoreCase(namespace)) {
                    cobblemonEntityTypes.add(entityType);
                    return true;
                }
            }
            
            // Additional check - look at the entity class name
            String className = entity.getClass().getName().toLowerCase();
            // This catches entities registered under other namespaces whose class names contain
            // either word, in any letter case.
            if (className.contains("cobblemon") || className.contains("pokemon")) {
                cobblemonEntityTypes.add(entityType);
                return true;
            }
            
            return false;
        } catch (Exception e) {
            // If we can't determine, err on the side of caution
            return true; // Treat uncertain entities as potentially Cobblemon
        }
    }
    
    @Inject(method = "spawnEntity", at = @At("HEAD"), cancellable = true)
    private void preventSpawnInSafeZone(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        class_3218 world = (class_3218)(Object)this;
        
        // FIRST: Check if this is a Cobblemon entity - if so, allow it through
        if (isCobblemonEntity(entity, world)) {
            return;
        }
        
        // Only prevent hostile mobs (monsters)
        if (!(entity instanceof class_1588)) {
            return;
        }
        
        class_2338 spawnPos = entity.method_24515();
        
        // Check if spawning in an active safe zone
        if (SafeZoneManager.isInActiveZone(world, spawnPos)) {
            // A false return cancels the original call, so the entity is not added and the caller
            // sees false.
            cir.setReturnValue(false);
        }
    }
}
