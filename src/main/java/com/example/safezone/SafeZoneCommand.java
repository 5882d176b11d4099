/*
 * Registers the command "safezone remove <playername>", allowed only for sources that pass
 * method_9259(2). The handler finds the online player with that name by searching each world's
 * players and takes their UUID. It then has SafeZoneManager remove that player's zones in every
 * world and reports the total to the source and the log.
 */
package com.example.safezone;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

public class SafeZoneCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess, class_2170.class_5364 environment) {
        // StringArgumentType.string() accepts either a single word or a quoted string.
        dispatcher.register(class_2170.method_9247("safezone")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("playername", StringArgumentType.string())
                                .executes(SafeZoneCommand::removeZones))));
    }

    /**
     * Returns the number of zones removed, which Brigadier uses as the command's result. A result
     * of 0 means either no online player matched or that player had no zones.
     */
    private static int removeZones(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        String playerName = StringArgumentType.getString(context, "playername");
        
        class_3222 targetPlayer = null;
        
        // Find player by name across all worlds
        for (class_3218 world : source.method_9211().method_3738()) {
            for (class_3222 player : world.method_18456()) {
                if (player.method_5477().getString().equalsIgnoreCase(playerName)) {
                    targetPlayer = player;
                    break;
                }
            }
            if (targetPlayer != null) break;
        }
        
        if (targetPlayer == null) {
            source.method_9213(class_2561.method_43470("Player '" + playerName + "' not found or not online")
                    .method_27692(class_124.field_1061));
            return 0;
        }
        
        // Removal runs in all worlds, not only the world where the player was found.
        UUID playerUuid = targetPlayer.method_5667();
        int removedCount = 0;
        
        // Remove zones in all worlds for this player
        for (class_3218 world : source.method_9211().method_3738()) {
            removedCount += SafeZoneManager.removeZonesForPlayer(world, playerUuid);
        }
        
        if (removedCount > 0) {
            // The lambda may capture only effectively final locals, and removedCount is reassigned
            // in the loop, so a final copy is needed.
            final int finalRemovedCount = removedCount;
            source.method_9226(() -> class_2561.method_43470("Removed " + finalRemovedCount + " safe zone(s) for player '" + playerName + "'")
                    .method_27692(class_124.field_1060), true);
            
            SafeZoneMod.LOGGER.info("Operator {} removed {} safe zone(s) for player {} ({})", 
                source.method_9214(), removedCount, playerName, playerUuid);
        } else {
            source.method_9226(() -> class_2561.method_43470("No safe zones found for player '" + playerName + "'")
                    .method_27692(class_124.field_1054), true);
        }
        
        return removedCount;
    }
}
