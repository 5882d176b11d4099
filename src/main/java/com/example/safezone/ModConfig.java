/*
 * Holds zone settings in static fields with in-code defaults. Nothing here reads them from disk or
 * writes them back, so a setter's change lasts only while the process runs and every caller sees
 * it.
 */
package com.example.safezone;

public class ModConfig {
    private static int maxZoneSize = 1000;
    private static boolean enableVisualIndicators = true;
    private static boolean fullHeightProtection = true;
    
    public static void initialize() {
        SafeZoneMod.LOGGER.info("ModConfig initialized with maxZoneSize={}", maxZoneSize);
    }
    
    /**
     * Both sides must lie in 1..maxZoneSize inclusive. With the default 1000, a 1000 by 1 zone
     * passes, while 0 or 1001 on either side fails.
     */
    public static boolean isZoneSizeValid(int width, int length) {
        return width > 0 && width <= maxZoneSize && length > 0 && length <= maxZoneSize;
    }
    
    public static int getMaxZoneSize() {
        return maxZoneSize;
    }
    
    /**
     * Clamps the size to at least 1, so setMaxZoneSize(0) or setMaxZoneSize(-5) stores 1 and
     * isZoneSizeValid still accepts a 1 by 1 zone.
     */
    public static void setMaxZoneSize(int size) {
        maxZoneSize = Math.max(1, size);
    }
    
    public static boolean areVisualIndicatorsEnabled() {
        return enableVisualIndicators;
    }
    
    public static void setVisualIndicatorsEnabled(boolean enabled) {
        enableVisualIndicators = enabled;
    }
    
    public static boolean isFullHeightProtection() {
        return fullHeightProtection;
    }
    
    public static void setFullHeightProtection(boolean enabled) {
        fullHeightProtection = enabled;
    }
}
