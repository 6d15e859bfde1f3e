/*
 * When Fabric runs this mod's initializer, it simply delegates to StayLapisCommon.init.
 */
package ru.selrorel.staylapis;

import net.fabricmc.api.ModInitializer;

public final class StayLapisFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        StayLapisCommon.init();
    }
}
