package com.misalix.stickboy.newworld.kongfu;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.StickScreen;

/**
 * Collect coins for kill enemy.
 */
public class Collector {
    int collectCount;

    /**
     * collectCount counts every kill, including those worth no coins. The coin update is sent
     * before the screen check, so coins are still added when no screen is available.
     */
    void collect(ComponentActor actor, EnemyBehavior bc) {
        collectCount++;

        // coin value
        int coin = bc.getCoinValue();
        if (coin <= 0) {
            return;
        }

        // update coin value to system
        StickScreen.add_send_CoinUpdate(coin);

        // flying text to tell player how many coins are obtained.
        StickScreen screen = StickScreen.tryGet();
        if (screen == null) return;
        float y = actor.getY() + bc.getCharacterData().hit_height * actor.getScaleY();
        screen.collect_coin_animation(actor.getX(), y, coin);
    }
}
