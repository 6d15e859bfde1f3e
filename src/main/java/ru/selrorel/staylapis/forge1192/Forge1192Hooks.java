package ru.selrorel.staylapis.forge1192;

import net.minecraft.world.inventory.EnchantmentMenu;

import ru.selrorel.staylapis.menu.EnchantingMenuAccess;
import ru.selrorel.staylapis.menu.EnchantingMenuLapisHooks;

/**
 * Forge 1.19.2 hook entry points: storeLapisBeforeMenuClose() saves the lapis left in an enchantment menu
 * before it closes.
 */
public final class Forge1192Hooks {
	private Forge1192Hooks() {}

	/**
	 * Must run while the slots still hold the lapis; restoreStoredLapis puts it back when an
	 * enchantment menu next opens.
	 */
	public static void storeLapisBeforeMenuClose(EnchantmentMenu menu) {
		EnchantingMenuLapisHooks.saveRemainingLapis(EnchantingMenuAccess.getAccess(menu), EnchantingMenuAccess.getEnchantSlots(menu));
	}
}
