package com.misalix.stickboy.newworld.tower;

import com.misalix.components.ComponentActor;

/**
 * Counts the enemies taken off the tower field, by a kill or by a bomber blowing itself up. Coins
 * for kills are paid by PlaygroundTower.on_enemy_hurt itself.
 */
public class Collector {
    int collectCount;

    void collect(PlaygroundTower pg, ComponentActor actor) {
        collectCount++;
    }
}
