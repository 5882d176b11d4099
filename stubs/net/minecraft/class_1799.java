// Stand-in for Minecraft's ItemStack (class_1799).
package net.minecraft;

public class class_1799 {
    public final class_1792 item;
    /**
     * Unlike Minecraft's stack, the count here cannot change.
     */
    public final int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }
}
