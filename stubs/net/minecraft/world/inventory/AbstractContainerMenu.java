// Stand-in for Minecraft's AbstractContainerMenu, not the real one.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    public void slotsChanged(Container container) {
    }

    public void removed(Player player) {
    }

    /** Gives whatever is left in the container back to the player. */
    protected void clearContainer(Player player, Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            player.getInventory().add(container.removeItemNoUpdate(slot));
        }
    }
}
