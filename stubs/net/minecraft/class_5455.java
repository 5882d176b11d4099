// Stand-in for Minecraft's DynamicRegistryManager (class_5455): finds a registry by its key.
package net.minecraft;

public class class_5455 {
    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return (class_2378<E>) class_2378.REGISTRIES.get(key.method_29177());
    }
}
