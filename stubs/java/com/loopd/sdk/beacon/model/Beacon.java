package com.loopd.sdk.beacon.model;

/**
 * Stand-in for Loopd's Bluetooth badge SDK beacon (com.loopd.sdk.beacon.model.Beacon), a device SDK
 * that is not served: a badge seen nearby, with its id ({@link #b()}) and whether it carries
 * exchange data ({@link #d()}), under the SDK's own (obfuscated) member names.
 */
public class Beacon {
    private final String id;
    private final boolean hasData;

    public Beacon(String id, boolean hasData) {
        this.id = id;
        this.hasData = hasData;
    }

    /** The badge id. */
    public String b() {
        return id;
    }

    /** Whether the badge holds contact exchange data. */
    public boolean d() {
        return hasData;
    }
}
