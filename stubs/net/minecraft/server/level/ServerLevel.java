// Stand-in for Minecraft's ServerLevel, not the real one.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final String dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    /** The dimension is its id, such as minecraft:overworld. */
    public ServerLevel(MinecraftServer server, String dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    /**
     * The dimension is a plain id string here, while the game's dimension() gives a ResourceKey.
     */
    public String dimension() {
        return dimension;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }
}
