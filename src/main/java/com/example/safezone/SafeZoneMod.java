/*
 * Sets up the mod when the loader starts it: it registers blocks, initializes the placement
 * tracker, zone manager and config, then hooks command registration, and its shared logger is also
 * used by the zone manager.
 */
package com.example.safezone;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeZoneMod implements ModInitializer {
    public static final String MOD_ID = "safezone";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Safe Zone Mod");
        
        // Register blocks
        ModBlocks.register();
        
        // Initialize systems
        BlockPlacementTracker.initialize();
        SafeZoneManager.initialize();
        ModConfig.initialize();
        
        // Register commands
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Runs whenever the command registration event fires, not during onInitialize itself.
            SafeZoneCommand.register(dispatcher, registryAccess, environment);
        });
        
        LOGGER.info("Safe Zone Mod initialized successfully");
    }
}
