// Stand-in for Forge's PlayerContainerEvent, not the real one.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.inventory.AbstractContainerMenu;

public class PlayerContainerEvent {
    private final AbstractContainerMenu container;

    public PlayerContainerEvent(AbstractContainerMenu container) {
        this.container = container;
    }

    public AbstractContainerMenu getContainer() {
        return container;
    }

    /** Posted when a player opens a menu. */
    public static class Open extends PlayerContainerEvent {
        public Open(AbstractContainerMenu container) {
            super(container);
        }
    }
}
