package com.misalix.platform.desktop;

/** Stands in for the phone's network state and game server time: always online, time from this machine's clock. */
public class Network {
    public static boolean isOpen() {
        return true;
    }

    /** Server time in seconds. */
    public static long serverTime() {
        return System.currentTimeMillis() / 1000L;
    }
}
