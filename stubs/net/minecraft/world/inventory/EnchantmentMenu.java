// Stand-in for Minecraft's EnchantmentMenu, not the real one.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class EnchantmentMenu extends AbstractContainerMenu {
    /** Slot 0 holds the item to enchant, slot 1 the lapis. */
    private final Container enchantSlots = new SimpleContainer(2) {
        @Override
        public void setChanged() {
            super.setChanged();
            EnchantmentMenu.this.slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;

    public EnchantmentMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        this.access = access;
    }

    /** The slots a player's clicks act on; the stand-in host's way to click. */
    public Container getSlots() {
        return enchantSlots;
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.access.execute((level, pos) -> this.clearContainer(player, this.enchantSlots));
    }
}
