// Stand-in for Fabric Loader: reads fabric.mod.json, sets up the real Mixin with the mod's mixin configs, loads the
// game and the mod through a class loader that passes them through Mixin's transformer, calls the entrypoints, then
// starts the stand-in server's console. Arguments: [world folder] [--client].
package net.fabricmc.loader.launch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public class Launcher {
    static GameClassLoader loader;

    public static void main(String[] args) throws Exception {
        List<String> arguments = List.of(args);
        String directory = arguments.stream().filter(a -> !a.startsWith("--")).findFirst().orElse("world");
        ClassLoader game = boot(arguments.contains("--client"));
        game.loadClass("net.minecraft.server.Main").getMethod("run", Path.class, BufferedReader.class)
                .invoke(null, Path.of(directory), new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Loads the mod once per JVM and returns the class loader of the game and the mod. */
    public static synchronized ClassLoader boot(boolean client) throws Exception {
        // A later call returns the first loader and runs no entrypoints again, even if client
        // differs; the first call alone decides whether client entrypoints ran.
        if (loader != null) {
            return loader;
        }
        JsonObject mod;
        // Only the first fabric.mod.json the system class loader finds is read, so one mod is
        // loaded, where Fabric Loader discovers every mod.
        try (Reader reader = new InputStreamReader(ClassLoader.getSystemResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = new JsonParser().parse(reader).getAsJsonObject();
        }
        List<String> kinds = client ? List.of("main", "client") : List.of("main");
        List<String> entrypoints = new ArrayList<>();
        List<String> packages = new ArrayList<>(List.of("net.minecraft.", "net.fabricmc.fabric."));
        for (String kind : kinds) {
            for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                String name = entrypoint.getAsString();
                entrypoints.add(name);
                // Only the packages of the entrypoint classes and their subpackages, plus
                // net.minecraft. and net.fabricmc.fabric., go through Mixin; a mod class elsewhere
                // is loaded by the parent untransformed, unlike Fabric Loader, whose loader passes
                // every mod class through Mixin.
                packages.add(name.substring(0, name.lastIndexOf('.') + 1));
            }
        }
        loader = new GameClassLoader(packages);

        MixinBootstrap.init();
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        Thread.currentThread().setContextClassLoader(loader);
        for (String name : entrypoints) {
            Object entrypoint = loader.loadClass(name).getConstructor().newInstance();
            if (entrypoint instanceof ModInitializer initializer) {
                initializer.onInitialize();
            } else {
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }
        return loader;
    }

    /** Child-first for the game's and the mod's packages, each class through Mixin; parent-first for the rest. */
    static class GameClassLoader extends URLClassLoader {
        private final List<String> packages;

        GameClassLoader(List<String> packages) throws MalformedURLException {
            super(classPath(), Launcher.class.getClassLoader());
            this.packages = packages;
        }

        private static URL[] classPath() throws MalformedURLException {
            List<URL> urls = new ArrayList<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                urls.add(new File(entry).toURI().toURL());
            }
            return urls.toArray(new URL[0]);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (packages.stream().noneMatch(name::startsWith)) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> type = findLoadedClass(name);
                if (type == null) {
                    byte[] bytes;
                    try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
                        if (in == null) {
                            throw new ClassNotFoundException(name);
                        }
                        bytes = MixinService.transformer.transformClassBytes(name, name, in.readAllBytes());
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    type = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) {
                    resolveClass(type);
                }
                return type;
            }
        }
    }
}
