package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;

public class StickBuilder {

    /** a stick boy with its upper torso at (x, y), its parts as dense as data says */
    public static StickBoy build(World world, float x, float y, StickData data) {
        StickBoy boy = new StickBoy(world);
        boy.setup(x, y);
        for (Body b : boy.map.values()) {
            for (Fixture f : b.getFixtureList()) {
                f.setDensity(data.density);
            }
            b.resetMassData();
        }
        return boy;
    }
}
