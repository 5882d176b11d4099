// Stand-in for Minecraft's ServerCommandSource (class_2168): the console (level 4) or a player (level 0).
package net.minecraft;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public record class_2168(MinecraftServer method_9211, String method_9214, int level, class_3222 player) {
    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public void method_9213(class_2561 message) {
        send(message);
    }

    /**
     * broadcastToOps is ignored here, whereas Minecraft also relays the feedback to online
     * operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send(feedback.get());
    }

    private void send(class_2561 message) {
        if (player != null) {
            player.method_7353(message, false);
        } else {
            System.out.println(message);
        }
    }
}
