/*
 * Each server-side player tick, decides whether to run a zone check and then tracks whether the
 * player is inside an active safe zone. A check runs on every fifth tick, on the first tick, or
 * sooner after a horizontal move of more than two blocks. When the player goes from outside to
 * inside a zone that has an owner, the owner's name is looked up among online players and sent to
 * the player as a territory message. Leaving a zone clears the remembered owner, so the next entry
 * announces again.
 */
package com.example.safezone.mixin;

import com.example.safezone.SafeZoneManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side player mixin that announces the zone owner when a player enters a zone
 */
@Mixin(class_3222.class)
public class ServerPlayerEntityMixin {
    
    @Unique
    private UUID safezone$lastZoneOwner = null;
    @Unique
    private boolean safezone$wasInZone = false;
    @Unique
    private int safezone$tickCounter = 0;
    @Unique
    private double safezone$lastX = Double.NaN;
    @Unique
    private double safezone$lastZ = Double.NaN;
    
    @Inject(method = "tick", at = @At("HEAD"))
    private void onPlayerTick(CallbackInfo ci) {
        class_3222 player = (class_3222)(Object)this;
        // Nothing runs while this world flag is set, so the throttling state below only advances
        // on ticks that pass this check.
        if (player.method_37908().field_9236) return;
        double x = player.method_23317();
        double z = player.method_23321();
        boolean shouldCheck = false;
        safezone$tickCounter++;
        // The counter forces a check at least every five ticks, even for a player standing still.
        if (safezone$tickCounter >= 5) {
            safezone$tickCounter = 0;
            shouldCheck = true;
        } else if (!Double.isNaN(safezone$lastX)) {
            double dx = x - safezone$lastX;
            double dz = z - safezone$lastZ;
            // The threshold is a squared distance, so it is a radius of two blocks; for example dx
            // = 1.5 and dz = 1.5 give 4.5, which triggers an early check.
            if (dx*dx + dz*dz > 4.0) shouldCheck = true;
        } else {
            // The last position is NaN only before the first check, so the first tick always
            // checks.
            shouldCheck = true;
        }
        if (!shouldCheck) return;
        // The position is only stored when a check runs, so each movement test measures from the
        // last checked spot, not from the previous tick.
        safezone$lastX = x;
        safezone$lastZ = z;
        
        double y = player.method_23318();
        SafeZoneManager.SafeZone currentZone = null;
        for (SafeZoneManager.SafeZone zone : SafeZoneManager.getActiveZones(player.method_51469())) {
            // Anywhere within an interior block counts as inside, and when zones overlap the first
            // matching zone in list order wins.
            if (zone.active && zone.contains(x, y, z)) {
                currentZone = zone;
                break;
            }
        }
        
        boolean isInZone = (currentZone != null);
        
        // Only the outside-to-inside transition announces, so walking straight from one zone into
        // an adjacent one stays silent.
        if (isInZone && !safezone$wasInZone) {
            UUID currentOwner = currentZone.ownerUuid;
            if (currentOwner != null && !currentOwner.equals(safezone$lastZoneOwner)) {
                String ownerName = "Unknown";
                for (class_3222 worldPlayer : player.method_51469().method_18456()) {
                    if (worldPlayer.method_5667().equals(currentOwner)) {
                        ownerName = worldPlayer.method_5477().getString();
                        break;
                    }
                }
                // When the owner is not in the player's own world, the search widens to every
                // online player on the server; an offline owner stays "Unknown".
                if (ownerName.equals("Unknown") && player.method_5682() != null) {
                    class_3324 playerManager = player.method_5682().method_3760();
                    List<class_3222> playerList = playerManager.method_14571();
                    for (class_3222 worldPlayer : playerList) {
                        if (worldPlayer.method_5667().equals(currentOwner)) {
                            ownerName = worldPlayer.method_5477().getString();
                            break;
                        }
                    }
                }
                class_2561 territoryMessage = class_2561.method_43470("\u00a7e" + ownerName + "'s territory")
                    .method_27692(class_124.field_1054);
                player.method_7353(territoryMessage, false);
                safezone$lastZoneOwner = currentOwner;
            }
        } else if (!isInZone && safezone$wasInZone) {
            // Clearing the owner on exit lets re-entering the same owner's zone announce again.
            safezone$lastZoneOwner = null;
        }
        safezone$wasInZone = isInZone;
    }
}
