// Stand-in for Minecraft's Container, not the real one.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    /** Like the game's, setting a slot marks the container changed. */
    void setItem(int slot, ItemStack stack);

    /** Empties the slot without marking the container changed. */
    ItemStack removeItemNoUpdate(int slot);

    void setChanged();
}
