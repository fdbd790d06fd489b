/*
 * Static shortcuts that forward each sound call to the platform's player.
 */
package com.misalix.stickboy.newworld;

import com.misalix.platform.PlatformDC;

public class S {
    public static void play(int id) {
        PlatformDC.get().getPlayer().play(id);
    }

    public static void play(int id, int soundTag, boolean loops) {
        PlatformDC.get().getPlayer().play(id, soundTag, loops);
    }

    /**
     * Returns the tag of the looping sound; pass it to stopByTag to end that loop, as
     * SoundComponent does.
     */
    public static int playLoop(int id) {
        return PlatformDC.get().getPlayer().playLoopSound(id);
    }

    public static void stop(int id) {
        PlatformDC.get().getPlayer().stopSound(id);
    }

    public static void stopByTag(int tag) {
        PlatformDC.get().getPlayer().stopByTag(tag);
    }
}
