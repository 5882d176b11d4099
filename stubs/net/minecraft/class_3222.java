// Stand-in for Minecraft's ServerPlayerEntity (class_3222): an offline-mode player; messages it receives are printed.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final String name;

    public class_3222(class_3218 world, String name) {
        // Its entity type is null here, not Minecraft's player type.
        super(null, world);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        setPos(0.5, 64, 0.5);
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public class_1937 method_37908() {
        return world;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    public MinecraftServer method_5682() {
        return method_51469().getServer();
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[to " + name + "] " + message);
    }

    /**
     * Ticking does nothing here.
     */
    public void method_5773() {
    }
}
