// Stand-in for Minecraft's Items, not the real one.
package net.minecraft.world.item;

public final class Items {
    public static final Item LAPIS_LAZULI = new Item(64);

    private Items() {
    }
}
