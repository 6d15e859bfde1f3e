// Stand-in for the game's side, run by the stand-in host: one player in the overworld of the world folder, acting
// through commands read from standard input, one a line; after each it prints what the player sees.
package host.game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;

public final class Game {
    private static final int LAPIS_SLOT = 1;

    private Game() {
    }

    public static void play(Path worldFolder) throws Exception {
        ServerLevel level = new ServerLevel(new MinecraftServer(worldFolder), "minecraft:overworld");
        Player player = new Player();
        EnchantmentMenu menu = null;
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] words = line.trim().split("\\s+");
            try {
                if (menu == null && words[0].matches("put|take|close")) {
                    System.out.println("No menu is open.");
                } else if (words[0].matches("place|remove")) {
                    level.setBlock(pos(words), (words[0].equals("place") ? Blocks.ENCHANTING_TABLE : Blocks.AIR).defaultBlockState());
                } else if (words[0].equals("open")) {
                    if (menu != null) {
                        menu.removed(player);
                    }
                    menu = new EnchantmentMenu(1, player.getInventory(), ContainerLevelAccess.create(level, pos(words)));
                    // Posting reaches handlers only in forge mode, since the host collects
                    // handlers only there, so fabric and neoforge runs see no Open event.
                    Host.post(new PlayerContainerEvent.Open(menu));
                } else if (words[0].equals("put")) {
                    // The lapis is made as it is put, so the player starts with none.
                    menu.getSlots().setItem(LAPIS_SLOT, new ItemStack(Items.LAPIS_LAZULI, Integer.parseInt(words[1])));
                } else if (words[0].equals("take")) {
                    player.getInventory().add(menu.getSlots().getItem(LAPIS_SLOT));
                    menu.getSlots().setItem(LAPIS_SLOT, ItemStack.EMPTY);
                } else if (words[0].equals("close")) {
                    menu.removed(player);
                    menu = null;
                } else {
                    throw new IllegalArgumentException();
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException exception) {
                System.out.println("Commands: place X Y Z, remove X Y Z, open X Y Z, put N, take, close.");
            }
            System.out.println("lapis slot: " + (menu == null ? "no menu open" : menu.getSlots().getItem(LAPIS_SLOT).getCount())
                    + ", player carries: " + player.getInventory().countItem(Items.LAPIS_LAZULI) + " lapis");
        }
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }
}
