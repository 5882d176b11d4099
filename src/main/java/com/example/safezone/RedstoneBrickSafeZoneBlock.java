/*
 * A block type that reports itself to BlockPlacementTracker: on placement it passes the world, the
 * position and the placer's method_5667 value, and on breaking only the world and the position.
 * Both calls happen only in a class_3218 world.
 */
package com.example.safezone;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * The safe zone block. Placing it by a player, on the server, tracks it for that player; breaking
 * it untracks it.
 */
public class RedstoneBrickSafeZoneBlock extends class_2248 {
    public RedstoneBrickSafeZoneBlock(class_2251 settings) {
        super(settings);
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 itemStack) {
        super.method_9567(world, pos, state, placer, itemStack);
        // Both checks must pass, so a placement by a placer that is not a class_3222 is never
        // tracked.
        if (world instanceof class_3218 serverWorld && placer instanceof class_3222 player) {
            BlockPlacementTracker.onBlockPlaced(serverWorld, pos, player.method_5667());
        }
    }

    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        if (world instanceof class_3218 serverWorld) {
            BlockPlacementTracker.onBlockBroken(serverWorld, pos);
        }
        return super.method_9576(world, pos, state, player);
    }
}
