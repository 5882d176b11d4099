package com.example.safezone;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import net.fabricmc.loader.launch.Launcher;

/**
 * Loads the mod once per JVM as the launcher does (mixins woven, client entrypoint included) and
 * drives a new stand-in server per run, returning what its console printed.
 */
final class Game {
    static final String[] ZONE = {"join Steve", "place Steve 0 64 0", "place Steve 10 64 0", "place Steve 0 64 10", "place Steve 10 64 10"};
    static final String BOOT;
    private static ClassLoader loader;

    static {
        BOOT = capture(() -> loader = Launcher.boot(true));
    }

    interface Action {
        void run() throws Exception;
    }

    static String run(Path directory, String... lines) {
        return capture(() -> loader.loadClass("net.minecraft.server.Main").getMethod("run", Path.class, BufferedReader.class)
                .invoke(null, directory, new BufferedReader(new StringReader(String.join("\n", lines)))));
    }

    static String run(String... lines) throws Exception {
        return run(Files.createTempDirectory("world"), lines);
    }

    /** Runs the zone of {@link #ZONE}, then the lines. */
    static String withZone(String... lines) throws Exception {
        return withZone(Files.createTempDirectory("world"), lines);
    }

    /** Runs the zone of {@link #ZONE}, then the lines, in the world folder given. */
    static String withZone(Path directory, String... lines) {
        return run(directory, Stream.concat(Stream.of(ZONE), Stream.of(lines)).toArray(String[]::new));
    }

    /** Runs a test's own code inside the game's class loader, beside the woven game and mod classes. */
    @SuppressWarnings("unchecked")
    static <T> T inGame(Class<? extends Callable<T>> probe) throws Exception {
        var constructor = loader.loadClass(probe.getName()).getDeclaredConstructor();
        constructor.setAccessible(true);
        return ((Callable<T>) constructor.newInstance()).call();
    }

    static int count(String output, String text) {
        return output.split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    private static synchronized String capture(Action action) {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            System.setOut(original);
        }
        String output = buffer.toString(StandardCharsets.UTF_8);
        original.print(output);
        return output;
    }
}
