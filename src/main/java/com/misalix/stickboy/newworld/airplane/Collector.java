package com.misalix.stickboy.newworld.airplane;

import com.misalix.components.ComponentActor;

/**
 * Counts the enemies taken off the air field, killed or escaped past the base. Coins for kills are
 * paid by PlaygroundAir.on_enemy_hurt itself.
 */
public class Collector {
    int collectCount;

    void collect(PlaygroundAir pg, ComponentActor actor) {
        collectCount++;
    }
}
