/*
 * Listens on the Forge event bus for player container openings and, for enchantment menus only,
 * has the shared lapis hooks put stored lapis back into the menu's slots.
 */
package ru.selrorel.staylapis;

import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import ru.selrorel.staylapis.menu.EnchantingMenuAccess;
import ru.selrorel.staylapis.menu.EnchantingMenuLapisHooks;

@Mod.EventBusSubscriber(modid = StayLapisCommon.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Forge1192EnchantingEvents {
	private Forge1192EnchantingEvents() {}

	@SubscribeEvent
	public static void onMenuOpen(PlayerContainerEvent.Open event) {
		if (event.getContainer() instanceof EnchantmentMenu menu) {
			// The restore works on the menu's access and enchant slots, read through
			// EnchantingMenuAccess, rather than on the menu object itself.
			EnchantingMenuLapisHooks.restoreStoredLapis(EnchantingMenuAccess.getAccess(menu), EnchantingMenuAccess.getEnchantSlots(menu));
		}
	}
}
