// Stand-in for Minecraft's BlockPos, not the real one.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    /** Packs x and z into 26 bits each and y into 12 bits, so each position in the world has its own long. */
    public long asLong() {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }
}
