package com.misalix.stickboy.newworld.boxing;

/**
 * The prototype's two stick boys; the enemy is twice as heavy as the player.
 */
public class StickRawData {

    public static StickData getPlayerData() {
        return new StickData(1);
    }

    public static StickData getPlayerEnemy2() {
        return new StickData(2);
    }
}
