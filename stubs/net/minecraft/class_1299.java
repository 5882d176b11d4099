// Stand-in for Minecraft's EntityType (class_1299): registers minecraft:zombie (hostile), minecraft:pig and minecraft:item.
package net.minecraft;

import java.util.function.BiFunction;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_1588> ZOMBIE = register("zombie", class_1588::new);
    public static final class_1299<class_1309> PIG = register("pig", class_1309::new);
    /**
     * ITEM has no factory here, so create on it throws NullPointerException, unlike Minecraft,
     * which builds an ItemEntity.
     */
    public static final class_1299<class_1542> ITEM = register("item", null);

    private final BiFunction<class_1299<T>, class_1937, T> factory;

    public class_1299(BiFunction<class_1299<T>, class_1937, T> factory) {
        this.factory = factory;
    }

    public T create(class_1937 world) {
        return factory.apply(this, world);
    }

    public static class_1299<?> byId(String id) {
        return class_7923.ENTITY_TYPE.get(class_2960.parse(id));
    }

    private static <T extends class_1297> class_1299<T> register(String id, BiFunction<class_1299<T>, class_1937, T> factory) {
        return class_2378.method_10230(class_7923.ENTITY_TYPE, class_2960.method_60655("minecraft", id), new class_1299<>(factory));
    }
}
