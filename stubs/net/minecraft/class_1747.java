// Stand-in for Minecraft's BlockItem (class_1747): places its block as a player does.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        BLOCK_ITEMS.put(block, this);
    }

    /** The state is set, then the block's own placement hook runs. */
    public void place(class_3218 world, class_2338 pos, class_3222 player) {
        class_2680 state = block.method_9564();
        world.method_8652(pos, state, 11);
        block.method_9567(world, pos, state, player, new class_1799(this, 1));
    }
}
