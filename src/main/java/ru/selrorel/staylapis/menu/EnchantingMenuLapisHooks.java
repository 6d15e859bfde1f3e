/*
 * Moves lapis between an open enchanting menu's slot 1 and per-world storage at three points.
 * Stored lapis is restored when a menu is built, synced back on each enchant-slot change, and
 * saved and then cleared when the menu closes. Each step resolves the table's level and position
 * and acts only in a server level. It also acts only for the menu that OPEN_MENUS records as the
 * table's owner.
 */
package ru.selrorel.staylapis.menu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import ru.selrorel.staylapis.storage.EnchantingTableLapisStorage;

/**
 * Keeps the lapis in slot 1 with the table between menu sessions by mirroring it into per-world
 * storage. Only the first menu open on a table holds its stored lapis; the others work as without the mod.
 */
public final class EnchantingMenuLapisHooks {
    private static final int LAPIS_SLOT = 1;
    /**
     * Per-thread nesting count of suppressed writes. While it is above zero, syncStoredLapis
     * returns at once, so slot writes made by these hooks are not copied back into storage.
     */
    private static final ThreadLocal<Integer> SUPPRESSED_SYNC_DEPTH = ThreadLocal.withInitial(() -> 0);
    /** The enchant slots of the menu holding each table's stored lapis, by level and position. */
    private static final Map<List<Object>, Container> OPEN_MENUS = new HashMap<>();

    private EnchantingMenuLapisHooks() {
    }

    public static void restoreStoredLapis(ContainerLevelAccess access, Container enchantSlots) {
        access.execute((level, pos) -> tryRestore(level, pos, enchantSlots));
    }

    public static void syncStoredLapis(ContainerLevelAccess access, Container enchantSlots) {
        if (isSyncSuppressed()) {
            return;
        }

        access.execute((level, pos) -> trySync(level, pos, enchantSlots));
    }

    public static void saveRemainingLapis(ContainerLevelAccess access, Container enchantSlots) {
        access.execute((level, pos) -> tryStore(level, pos, enchantSlots));
    }

    public static void saveRemainingLapis(Level level, BlockPos blockPos, Container enchantSlots) {
        tryStore(level, blockPos, enchantSlots);
    }

    private static void tryRestore(Level level, BlockPos blockPos, Container enchantSlots) {
        if (!(level instanceof ServerLevel serverLevel)
                || OPEN_MENUS.putIfAbsent(List.of(level, blockPos), enchantSlots) != null) {
            return;
        }

        // Lapis already in the slot is kept and not replaced by the stored stack.
        if (!enchantSlots.getItem(LAPIS_SLOT).isEmpty()) {
            return;
        }

        ItemStack restoredLapis = EnchantingTableLapisStorage.get(serverLevel, blockPos);
        if (restoredLapis.isEmpty()) {
            return;
        }

        // Suppression stops the slot write below from syncing straight back into storage while the
        // restore is still in progress.
        runWithSuppressedSync(() -> {
            enchantSlots.setItem(LAPIS_SLOT, restoredLapis);
            enchantSlots.setChanged();
        });
    }

    private static void trySync(Level level, BlockPos blockPos, Container enchantSlots) {
        // The identity check means only the owning menu's container updates storage. Changes in
        // any other menu on the same table are ignored.
        if (!(level instanceof ServerLevel serverLevel) || OPEN_MENUS.get(List.of(level, blockPos)) != enchantSlots) {
            return;
        }

        // Reads the current slot count after every change, including an empty slot. Storage
        // removes the entry in that case.
        ItemStack lapis = enchantSlots.getItem(LAPIS_SLOT).copy();
        EnchantingTableLapisStorage.store(serverLevel, blockPos, lapis);
    }

    private static void tryStore(Level level, BlockPos blockPos, Container enchantSlots) {
        // The two-argument remove succeeds only for the owning menu and frees the table in the
        // same step. The next menu opened there can then claim it and restore the lapis.
        if (!(level instanceof ServerLevel serverLevel) || !OPEN_MENUS.remove(List.of(level, blockPos), enchantSlots)) {
            return;
        }

        ItemStack remainingLapis = enchantSlots.getItem(LAPIS_SLOT).copy();
        EnchantingTableLapisStorage.store(serverLevel, blockPos, remainingLapis);

        // The slot is emptied after its count is saved, so the lapis stays with the table instead
        // of the closing menu. Suppression keeps this write from reaching syncStoredLapis.
        runWithSuppressedSync(() -> enchantSlots.setItem(LAPIS_SLOT, ItemStack.EMPTY));
    }

    private static boolean isSyncSuppressed() {
        return SUPPRESSED_SYNC_DEPTH.get() > 0;
    }

    private static void runWithSuppressedSync(Runnable action) {
        SUPPRESSED_SYNC_DEPTH.set(SUPPRESSED_SYNC_DEPTH.get() + 1);
        try {
            action.run();
        } finally {
            // This runs in finally, so the count drops back even if the action throws. The
            // per-thread value is removed once every nested call has finished.
            int depth = SUPPRESSED_SYNC_DEPTH.get() - 1;
            if (depth <= 0) {
                SUPPRESSED_SYNC_DEPTH.remove();
            } else {
                SUPPRESSED_SYNC_DEPTH.set(depth);
            }
        }
    }
}
