/*
 * Hooks the vanilla enchanting menu at three points so that EnchantingMenuLapisHooks sees its
 * level access and enchant-slot container: once after construction, after each change to those
 * slots, and when the menu is closed. Both values come from EnchantingMenuAccess accessors.
 */
package ru.selrorel.staylapis.mixin;

import net.minecraft.world.Container;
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
public abstract class EnchantmentMenuMixin {
    /**
     * TAIL runs after the constructor has assigned the access and slot container that this hook
     * reads.
     */
    @Inject(
            method = "<init>(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/inventory/ContainerLevelAccess;)V",
            at = @At("TAIL")
    )
    private void staylapis$restoreLapis(int containerId, Inventory inventory, ContainerLevelAccess access, CallbackInfo ci) {
        EnchantingMenuLapisHooks.restoreStoredLapis(this.readAccess(), this.readEnchantSlots());
    }

    @Inject(method = "slotsChanged", at = @At("TAIL"))
    private void staylapis$syncLapis(Container container, CallbackInfo ci) {
        // slotsChanged may be given other containers, so only changes to the enchant slots are
        // forwarded, compared by identity.
        if (container == this.readEnchantSlots()) {
            EnchantingMenuLapisHooks.syncStoredLapis(this.readAccess(), container);
        }
    }

    /**
     * HEAD runs before vanilla removed() hands the slot contents back to the player, so the lapis
     * is still present here.
     */
    @Inject(method = "removed", at = @At("HEAD"))
    private void staylapis$storeLapis(Player player, CallbackInfo ci) {
        EnchantingMenuLapisHooks.saveRemainingLapis(this.readAccess(), this.readEnchantSlots());
    }

    private Container readEnchantSlots() {
        // Casting through Object is the mixin idiom for treating this mixin instance as the target
        // menu.
        return EnchantingMenuAccess.getEnchantSlots((EnchantmentMenu)(Object)this);
    }

    private ContainerLevelAccess readAccess() {
        return EnchantingMenuAccess.getAccess((EnchantmentMenu)(Object)this);
    }
}
