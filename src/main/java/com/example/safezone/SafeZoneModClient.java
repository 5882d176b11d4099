/*
 * Client-side entry point that only writes one log line through the logger from SafeZoneMod.
 */
package com.example.safezone;

import net.fabricmc.api.ClientModInitializer;

public class SafeZoneModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Client-side initialization
        SafeZoneMod.LOGGER.info("Safe Zone Mod client initialized");
    }
}
