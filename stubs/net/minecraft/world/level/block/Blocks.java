// Stand-in for Minecraft's Blocks, not the real one.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block ENCHANTING_TABLE = new Block();

    private Blocks() {
    }
}
