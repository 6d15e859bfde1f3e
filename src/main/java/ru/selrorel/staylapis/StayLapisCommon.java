package ru.selrorel.staylapis;

public final class StayLapisCommon {
    public static final String MOD_ID = "staylapis";
    public static final String MOD_NAME = "StayLapis";

    private StayLapisCommon() {
    }

    /**
     * Shared entry point, called once from the Fabric and NeoForge entry points; its body is empty.
     */
    public static void init() {
    }
}
