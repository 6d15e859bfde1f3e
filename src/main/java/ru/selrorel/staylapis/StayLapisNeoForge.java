/*
 * NeoForge constructs this mod class, which runs the shared initialization.
 */
package ru.selrorel.staylapis;

import net.neoforged.fml.common.Mod;

@Mod(StayLapisCommon.MOD_ID)
public final class StayLapisNeoForge {
    public StayLapisNeoForge() {
        StayLapisCommon.init();
    }
}
