package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.physics.box2d.Body;
import com.misalix.rube.ObjectData;
import com.misalix.rube.Properties;
import com.misalix.rube.WorldData;

/**
 * Moves the pin of a gear object to and fro: from where it was loaded, "range" units along
 * ("speedX", "speedY") units per second, then back. The pin should be a kinematic body.
 */
public class GearUpdater {
    Body body;
    float speed_x, speed_y;
    /** seconds for one way */
    float period;
    float elapsed;

    public GearUpdater(WorldData worldData, ObjectData gear, Body body) {
        Properties ppt = gear.getProperties();
        this.body = body;
        speed_x = Properties.getInt(ppt, "speedX", 0);
        speed_y = Properties.getInt(ppt, "speedY", 0);
        float speed = (float) Math.sqrt(speed_x * speed_x + speed_y * speed_y);
        period = speed > 0 ? Properties.getInt(ppt, "range", 0) / speed : 0;
        body.setLinearVelocity(speed_x, speed_y);
    }

    public void update(float dt) {
        if (period <= 0) return;
        elapsed += dt;
        if (elapsed >= period) {
            elapsed -= period;
            speed_x = -speed_x;
            speed_y = -speed_y;
            body.setLinearVelocity(speed_x, speed_y);
        }
    }
}
