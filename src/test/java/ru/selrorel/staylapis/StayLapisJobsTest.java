package ru.selrorel.staylapis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Each loader's job runs in a stand-in host process of its own, since Mixin is global to a JVM. */
class StayLapisJobsTest {
    /**
     * Storage keys are the table's packed position, written as decimal text.
     */
    private static final String TABLE_KEY = Long.toString(new BlockPos(0, 64, 0).asLong());
    private static final String NO_MENU = "lapis slot: no menu open, player carries: 0 lapis";

    @TempDir
    Path world;

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void lapisStaysWithTheTableAcrossRestartsAndMirrorsTheSlot(String loader) throws Exception {
        // Index 3 is the line printed after close, and the player carries nothing there, so the 5
        // lapis stayed with the table.
        assertEquals(NO_MENU, play(loader, "place 0 64 0", "open 0 64 0", "put 5", "close").get(3));
        // Gson reads JSON numbers into an untyped map as doubles, hence 5.0 rather than 5.
        assertEquals(Map.of(TABLE_KEY, 5.0), stored());

        // The second process is a restart: opening shows the stored 5 in the slot, and take moves
        // them to the player.
        assertEquals(List.of(NO_MENU, "lapis slot: 5, player carries: 0 lapis", "lapis slot: 0, player carries: 5 lapis"),
                play(loader, "place 0 64 0", "open 0 64 0", "take"));
        // No close ran in this process, so the empty file shows that the slot change alone was
        // written.
        assertEquals(Map.of(), stored());
    }

    @Test
    void forgeFillsTheSlotFromStorageOnOpenAndKeepsItOnClose() throws Exception {
        Files.createDirectories(world.resolve("staylapis"));
        Files.writeString(world.resolve("staylapis/minecraft_overworld.json"), "{\"" + TABLE_KEY + "\": 7}");

        // The last line shows that closing under Forge gives the player nothing back.
        assertEquals(List.of(NO_MENU, "lapis slot: 7, player carries: 0 lapis", NO_MENU),
                play("forge", "place 0 64 0", "open 0 64 0", "close"));
        assertEquals(Map.of(TABLE_KEY, 7.0), stored());
    }

    /** Runs the stand-in host on the world folder; returns what it showed after each command. */
    private List<String> play(String loader, String... commands) throws Exception {
        Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "host.Host", loader, world.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (var input = host.getOutputStream()) {
            // Closing the stream ends the host's read loop, so the host can exit.
            input.write((String.join("\n", commands) + "\n").getBytes());
        }
        List<String> seen = new String(host.getInputStream().readAllBytes()).lines()
                .filter(line -> line.startsWith("lapis slot:")).toList();
        assertEquals(0, host.waitFor());
        return seen;
    }

    private Map<?, ?> stored() throws Exception {
        return new Gson().fromJson(Files.readString(world.resolve("staylapis/minecraft_overworld.json")), Map.class);
    }
}
