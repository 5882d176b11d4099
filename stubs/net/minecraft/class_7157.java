// Stand-in for Minecraft's CommandRegistryAccess (class_7157), which nothing here reads.
package net.minecraft;

public interface class_7157 {
}
