/*
 * Hooks the enchantment menu so that lapis left in its enchanting slots is handed to
 * EnchantingMenuLapisHooks when the menu closes and put back when a menu is built. Both hooks look
 * up the menu's level access and slot container through EnchantingMenuAccess.
 */
package ru.selrorel.staylapis.mixin;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.selrorel.staylapis.menu.EnchantingMenuAccess;
import ru.selrorel.staylapis.menu.EnchantingMenuLapisHooks;

@Mixin(EnchantmentMenu.class)
public abstract class ForgeEnchantmentMenuMixin {
    /**
     * Injecting at TAIL runs after the whole constructor body, so the access and slot container
     * read below are already assigned.
     */
    @Inject(method = "<init>(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/inventory/ContainerLevelAccess;)V", at = @At("TAIL"))
    private void staylapis$restoreLapis(int id, Inventory inventory, ContainerLevelAccess access, CallbackInfo ci) {
        // The double cast through Object is needed because, at compile time, this mixin class is
        // not an EnchantmentMenu.
        EnchantingMenuLapisHooks.restoreStoredLapis(
                EnchantingMenuAccess.getAccess((EnchantmentMenu)(Object)this),
                EnchantingMenuAccess.getEnchantSlots((EnchantmentMenu)(Object)this));
    }

    // SRG name of the menu's close handler, so the lapis is stored before the slots are emptied
    @Inject(method = "m_6877_", at = @At("HEAD"), remap = false)
    private void staylapis$storeLapis(Player player, CallbackInfo ci) {
        // This runs at HEAD, before any of the original close handler's code.
        EnchantingMenuLapisHooks.saveRemainingLapis(
                EnchantingMenuAccess.getAccess((EnchantmentMenu)(Object)this),
                EnchantingMenuAccess.getEnchantSlots((EnchantmentMenu)(Object)this));
    }
}
