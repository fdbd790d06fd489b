package com.misalix.stickboy.newworld.submarine;

import com.misalix.components.ComponentActor;

/**
 * Counts the enemies taken off the sea, blown up or escaped. Coins and score are handled by
 * PlaygroundSubmarine itself.
 */
public class Collector {
    int count;

    void collect(ComponentActor actor, EnemyBehavior eb) {
        count++;
    }
}
