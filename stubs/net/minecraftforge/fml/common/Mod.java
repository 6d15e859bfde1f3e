// Stand-in for Forge's @Mod and its EventBusSubscriber, not the real one.
package net.minecraftforge.fml.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public @interface Mod {
    @Retention(RetentionPolicy.RUNTIME)
    @interface EventBusSubscriber {
        String modid();

        Bus bus();

        enum Bus {
            FORGE
        }
    }
}
