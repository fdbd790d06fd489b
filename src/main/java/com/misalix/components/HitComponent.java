package com.misalix.components;

import com.badlogic.gdx.scenes.scene2d.Actor;

/** The actor's hit test (ComponentActor.hit asks it, in the actor's local coordinates). */
public abstract class HitComponent extends SystemComponent {

    @Override
    public final Subsystem subsystem() {
        return Subsystem.HIT;
    }

    public abstract Actor hit(float x, float y, boolean touchable);
}
