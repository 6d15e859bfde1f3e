// Stand-in for Minecraft's player Inventory, not the real one.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final List<ItemStack> items = new ArrayList<>();

    /**
     * Keeps any non-empty stack whole, without the game's slot limits or its refusal when the
     * inventory is full.
     */
    public boolean add(ItemStack stack) {
        return !stack.isEmpty() && items.add(stack);
    }

    public int countItem(Item item) {
        return items.stream().filter(stack -> stack.getItem() == item).mapToInt(ItemStack::getCount).sum();
    }
}
