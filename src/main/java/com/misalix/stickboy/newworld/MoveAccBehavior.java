/*
 * Moves an actor each tick under constant acceleration, using the velocity fields it inherits from
 * MoveBehavior, and can turn the actor to face its current direction of travel.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;

import net.misalix.behavior.tree.core.ReturnCode;

public class MoveAccBehavior extends MoveBehavior{
    float ax, ay;
    boolean update_rotation_;

    public MoveAccBehavior(ComponentActor actor) {
        super(actor);
    }

    public MoveAccBehavior setAcc(float ax, float ay) {
        this.ax = ax;
        this.ay = ay;
        return this;
    }

    public boolean updateRotation(boolean b) {
        boolean old = update_rotation_;
        update_rotation_ = b;
        return old;
    }

    public boolean updateRotation() {
        return update_rotation_;
    }

    @Override
    public ReturnCode behave(float delta) {
        // Position advances with the velocity from before this tick, and only then is the velocity
        // increased; e.g. vx 0, ax 10, delta 0.5 leaves x unchanged now, makes vx 5, and moves x
        // by 2.5 on the next tick.
        float x = actor.getX() + vx * delta;
        float y = actor.getY() + vy * delta;

        vx += ax * delta;
        vy += ay * delta;

        actor.setPosition(x, y);
        if (update_rotation_) {
            // atan2 gives radians from the +x axis, computed from the velocity just updated;
            // multiplying by 180/PI turns that into the degrees setRotation takes.
            float r = (float) (Math.atan2(vy, vx) * 180.0 / Math.PI);
            actor.setRotation(r);
        }
        return ReturnCode.Running;
    }
}
