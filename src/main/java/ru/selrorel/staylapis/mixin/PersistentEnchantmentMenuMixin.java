/*
 * Hooks the vanilla enchanting menu at three points. After construction it restores stored lapis.
 * After a change to its enchant slots it syncs the lapis count. At the start of the close-time
 * callback it saves whatever lapis remains. Each hook reads the menu's private slot container and
 * level access through EnchantingMenuAccess and passes them to EnchantingMenuLapisHooks.
 */
package ru.selrorel.staylapis.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.selrorel.staylapis.menu.EnchantingMenuAccess;
import ru.selrorel.staylapis.menu.EnchantingMenuLapisHooks;

@Mixin(EnchantmentMenu.class)
public abstract class PersistentEnchantmentMenuMixin {
    /**
     * Injects at TAIL, so the fields read by reflection are already set by the constructor when
     * the restore runs.
     */
    @Inject(method = "<init>(ILnet/minecraft/world/entity/player/Inventory;Lnet/minecraft/world/inventory/ContainerLevelAccess;)V", at = @At("TAIL"))
    private void staylapis$restoreLapis(int containerId, Inventory inventory, ContainerLevelAccess access, CallbackInfo callbackInfo) {
        EnchantingMenuLapisHooks.restoreStoredLapis(readAccess(), readEnchantSlots());
    }

    @Inject(method = "slotsChanged", at = @At("TAIL"))
    private void staylapis$syncLapis(Container container, CallbackInfo callbackInfo) {
        // Changes reported for any other container are ignored.
        if (container == readEnchantSlots()) {
            EnchantingMenuLapisHooks.syncStoredLapis(readAccess(), container);
        }
    }

    /**
     * This callback already receives the level and position, so the overload used here needs no
     * level access.
     */
    @Inject(
            method = "lambda$removed$0",
            at = @At("HEAD")
    )
    private void staylapis$storeLapis(Player player, Level level, BlockPos blockPos, CallbackInfo callbackInfo) {
        EnchantingMenuLapisHooks.saveRemainingLapis(level, blockPos, readEnchantSlots());
    }

    private Container readEnchantSlots() {
        return EnchantingMenuAccess.getEnchantSlots((EnchantmentMenu) (Object) this);
    }

    private ContainerLevelAccess readAccess() {
        return EnchantingMenuAccess.getAccess((EnchantmentMenu) (Object) this);
    }
}
