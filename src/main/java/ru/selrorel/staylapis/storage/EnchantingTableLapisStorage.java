/*
 * Keeps a per-dimension map from enchanting table position to lapis count. Each map is cached in
 * memory per storage file and saved as JSON in a folder under the world directory. get reads the
 * count for a position, while store updates or removes it and then rewrites that dimension's whole
 * file. A file is loaded on first use for its dimension and stays cached, since nothing here
 * evicts it. Counts of zero or less are dropped on load, skipped on save and never turned into a
 * stack.
 */
package ru.selrorel.staylapis.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;

public final class EnchantingTableLapisStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * JSON object keys are strings, so each position is saved as the decimal text of
     * BlockPos.asLong and parsed back into a long on load.
     */
    private static final Type STORAGE_TYPE = new TypeToken<Map<String, Integer>>() {
    }.getType();
    /**
     * Keyed by storage file path, so each dimension of each world gets its own inner map.
     */
    private static final Map<Path, Map<Long, Integer>> CACHE = new ConcurrentHashMap<>();

    private EnchantingTableLapisStorage() {
    }

    public static ItemStack get(ServerLevel level, BlockPos pos) {
        Map<Long, Integer> storedEntries = getEntries(level);
        long key = pos.asLong();
        Integer count = storedEntries.get(key);

        if (count == null || count <= 0) {
            return ItemStack.EMPTY;
        }

        return new ItemStack(Items.LAPIS_LAZULI, count);
    }

    public static void store(ServerLevel level, BlockPos pos, ItemStack stack) {
        Map<Long, Integer> storedEntries = getEntries(level);
        long key = pos.asLong();

        // The entry is removed when the block is no longer an enchanting table or the stack is
        // empty, so stale positions do not keep lapis.
        if (!isValidTable(level, pos) || stack.isEmpty()) {
            storedEntries.remove(key);
        } else {
            // The count is capped at the stack's maximum size; for example, a stack of 70 lapis is
            // stored as 64.
            storedEntries.put(key, Math.min(stack.getCount(), stack.getMaxStackSize()));
        }

        // Every store writes the full map to disk synchronously, even when only one entry changed.
        persist(level, storedEntries);
    }

    private static Map<Long, Integer> getEntries(ServerLevel level) {
        Path storageFile = getStorageFile(level);
        // computeIfAbsent reads the file only the first time this path is requested. Later calls
        // return the same map that store mutates.
        return CACHE.computeIfAbsent(storageFile, EnchantingTableLapisStorage::loadEntries);
    }

    private static Map<Long, Integer> loadEntries(Path storageFile) {
        // A missing file counts as an empty map, which is only written to disk on the first store.
        if (!Files.exists(storageFile)) {
            return new HashMap<>();
        }

        try (Reader reader = Files.newBufferedReader(storageFile)) {
            // Gson returns null for an empty file, and toLongMap turns that into an empty map.
            return toLongMap(GSON.fromJson(reader, STORAGE_TYPE));
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to read StayLapis storage from " + storageFile, exception);
        }
    }

    private static void persist(ServerLevel level, Map<Long, Integer> entries) {
        Path storageFile = getStorageFile(level);

        try {
            // Creates the storage folder if it is absent, before the first write.
            Files.createDirectories(storageFile.getParent());

            try (Writer writer = Files.newBufferedWriter(storageFile)) {
                GSON.toJson(toStringMap(entries), writer);
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to save StayLapis storage to " + storageFile, exception);
        }
    }

    private static Path getStorageFile(ServerLevel level) {
        String dimensionId = level.dimension().toString();
        // Colons and slashes in the dimension key's text are replaced with underscores, so the
        // result is one file name and not nested folders.
        String sanitizedDimensionId = dimensionId.replace(':', '_').replace('/', '_');
        String fileName = sanitizedDimensionId + ".json";
        return level.getServer().getWorldPath(LevelResource.ROOT)
                .resolve("staylapis")
                .resolve(fileName);
    }

    private static boolean isValidTable(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).is(Blocks.ENCHANTING_TABLE);
    }

    private static Map<Long, Integer> toLongMap(Map<String, Integer> rawEntries) {
        Map<Long, Integer> result = new HashMap<>();

        if (rawEntries == null) {
            return result;
        }

        rawEntries.forEach((key, value) -> {
            if (value != null && value > 0) {
                // Long.parseLong throws on a key that is not a whole number, and that exception
                // ends the whole load.
                result.put(Long.parseLong(key), value);
            }
        });

        return result;
    }

    private static Map<String, Integer> toStringMap(Map<Long, Integer> entries) {
        Map<String, Integer> result = new HashMap<>();

        entries.forEach((key, value) -> {
            // A null or non-positive count is left out of the saved JSON.
            if (value != null && value > 0) {
                result.put(Long.toString(key), value);
            }
        });

        return result;
    }
}
