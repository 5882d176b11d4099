/*
 * Creates one block instance as a static constant. register adds it under class_7923.field_41175,
 * and adds a class_1747 item built from it under class_7923.field_41178, using the same MOD_ID and
 * "safe_zone_block" arguments for both. SAFE_ZONE_BLOCK is the instance SafeZoneData compares
 * world block states against.
 */
package com.example.safezone;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public class ModBlocks {
    /**
     * The settings chain runs once when the class loads, before register is called.
     */
    public static final class_2248 SAFE_ZONE_BLOCK = new RedstoneBrickSafeZoneBlock(
            class_4970.class_2251.method_9637().method_9629(1.5f, 6.0f)
                    .method_9626(class_2498.field_11544)
                    .method_29292());

    public static void register() {
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60655(SafeZoneMod.MOD_ID, "safe_zone_block"),
                SAFE_ZONE_BLOCK);

        class_1747 safeZoneBlockItem = new class_1747(SAFE_ZONE_BLOCK, new class_1792.class_1793());
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(SafeZoneMod.MOD_ID, "safe_zone_block"),
                safeZoneBlockItem);

        SafeZoneMod.LOGGER.info("Registered Safe Zone blocks and items");
    }
}
