package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

/**
 * A Stickman ragdoll of the prototype screen, parts keyed in map by their Stickman ids.
 */
public class StickBoy extends Stickman {

    public StickBoy(World world) {
        super(world);
    }

    public float getMass() {
        float mass = 0;
        for (Body b : map.values()) {
            mass += b.getMass();
        }
        return mass;
    }

    /** the player's parts never collide with each other */
    public void initPlayer() {
        for (Body b : map.values()) {
            for (Fixture f : b.getFixtureList()) {
                Filter filter = f.getFilterData();
                filter.groupIndex = StickPlayer.PLAYER_GROUP_INDEX;
                f.setFilterData(filter);
            }
        }
    }
}
