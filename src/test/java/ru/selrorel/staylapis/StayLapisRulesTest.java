package ru.selrorel.staylapis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.selrorel.staylapis.forge1192.Forge1192Hooks;
import ru.selrorel.staylapis.menu.EnchantingMenuLapisHooks;
import ru.selrorel.staylapis.storage.EnchantingTableLapisStorage;

/** The public Forge hook, then the rules of the storage and of the menu hooks, on the plain stand-in game. */
class StayLapisRulesTest {
    private static final BlockPos TABLE = new BlockPos(3, 70, -9);

    @TempDir
    Path world;

    @Test
    void forgeHookStoresTheSlotsLapisAndEmptiesTheSlot() {
        ServerLevel level = levelWithTable("minecraft:overworld");
        EnchantmentMenu menu = new EnchantmentMenu(1, new Inventory(), ContainerLevelAccess.create(level, TABLE));
        // Restoring first makes this menu the table's first open one, so what the Forge hook
        // stores from it is expected to reach storage.
        EnchantingMenuLapisHooks.restoreStoredLapis(ContainerLevelAccess.create(level, TABLE), menu.getSlots());
        menu.getSlots().setItem(1, lapis(3));

        Forge1192Hooks.storeLapisBeforeMenuClose(menu);

        assertTrue(menu.getSlots().getItem(1).isEmpty());
        assertEquals(3, EnchantingTableLapisStorage.get(level, TABLE).getCount());
    }

    @Test
    void storageClampsToTheStackSizeAndDropsEmptyStacksAndPositionsWithoutATable() {
        ServerLevel level = levelWithTable("minecraft:overworld");
        EnchantingTableLapisStorage.store(level, TABLE, lapis(80));
        // 80 is more than lapis's stack size of 64, so only 64 are kept.
        assertEquals(64, EnchantingTableLapisStorage.get(level, TABLE).getCount());

        // Storing an empty stack removes the table's entry.
        EnchantingTableLapisStorage.store(level, TABLE, ItemStack.EMPTY);
        assertTrue(EnchantingTableLapisStorage.get(level, TABLE).isEmpty());

        EnchantingTableLapisStorage.store(level, TABLE, lapis(5));
        // With the table gone, storing at that position keeps nothing, and the 5 stored earlier
        // are gone too.
        level.setBlock(TABLE, Blocks.AIR.defaultBlockState());
        EnchantingTableLapisStorage.store(level, TABLE, lapis(5));
        assertTrue(EnchantingTableLapisStorage.get(level, TABLE).isEmpty());
    }

    @Test
    void storageKeepsAFilePerDimensionAndLoadsNoNonPositiveCount() throws Exception {
        Files.createDirectories(world.resolve("staylapis"));
        // A count of -2 in the overworld file must load as no lapis.
        Files.writeString(world.resolve("staylapis/minecraft_overworld.json"), "{\"" + TABLE.asLong() + "\": -2}");
        // The nether keeps its own file, so the 9 stored here must not show up in the overworld.
        EnchantingTableLapisStorage.store(levelWithTable("minecraft:the_nether"), TABLE, lapis(9));

        assertTrue(EnchantingTableLapisStorage.get(levelWithTable("minecraft:overworld"), TABLE).isEmpty());
        assertEquals(9, EnchantingTableLapisStorage.get(levelWithTable("minecraft:the_nether"), TABLE).getCount());
    }

    @Test
    void menuHooksRestoreNoLapisOverTheSlotsOwnAndNothingOffTheServer() {
        ServerLevel level = levelWithTable("minecraft:overworld");
        EnchantingTableLapisStorage.store(level, TABLE, lapis(5));
        SimpleContainer slots = new SimpleContainer(2);
        slots.setItem(1, lapis(2));
        EnchantingMenuLapisHooks.restoreStoredLapis(ContainerLevelAccess.create(level, TABLE), slots);
        // The slot already held 2, so the stored 5 are not put over them.
        assertEquals(2, slots.getItem(1).getCount());

        // A plain Level is not a ServerLevel, so this save must change neither the slot nor
        // storage, and storage keeps its 5.
        EnchantingMenuLapisHooks.saveRemainingLapis(ContainerLevelAccess.create(new Level(), TABLE), slots);
        assertEquals(2, slots.getItem(1).getCount());
        assertEquals(5, EnchantingTableLapisStorage.get(level, TABLE).getCount());
    }

    @Test
    void onlyTheFirstMenuOpenOnATableGetsAndKeepsItsStoredLapis() {
        ServerLevel level = levelWithTable("minecraft:overworld");
        EnchantingTableLapisStorage.store(level, TABLE, lapis(5));
        ContainerLevelAccess access = ContainerLevelAccess.create(level, TABLE);
        SimpleContainer first = new SimpleContainer(2);
        SimpleContainer second = new SimpleContainer(2);
        EnchantingMenuLapisHooks.restoreStoredLapis(access, first);
        EnchantingMenuLapisHooks.restoreStoredLapis(access, second);
        // The second menu on the same table gets nothing while the first one holds the lapis.
        assertTrue(second.getItem(1).isEmpty());

        second.setItem(1, lapis(2));
        // Neither the sync nor the save from the second menu may write its 2. Storage ends with
        // the first menu's 5, and the 2 stay in the second menu's slot.
        EnchantingMenuLapisHooks.syncStoredLapis(access, second);
        EnchantingMenuLapisHooks.saveRemainingLapis(access, first);
        EnchantingMenuLapisHooks.saveRemainingLapis(access, second);
        assertEquals(5, EnchantingTableLapisStorage.get(level, TABLE).getCount());
        assertEquals(2, second.getItem(1).getCount());
    }

    private ServerLevel levelWithTable(String dimension) {
        // Each call makes a new server and level on this test's world folder, with an enchanting
        // table at TABLE, so data that two levels share must pass through that folder.
        ServerLevel level = new ServerLevel(new MinecraftServer(world), dimension);
        level.setBlock(TABLE, Blocks.ENCHANTING_TABLE.defaultBlockState());
        return level;
    }

    private static ItemStack lapis(int count) {
        return new ItemStack(Items.LAPIS_LAZULI, count);
    }
}
