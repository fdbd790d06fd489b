package com.misalix.components;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * A box offset from the actor's position, in the parent's units: the actor's scale and rotation
 * do not apply to it (callers scale the numbers themselves).
 */
public class HitBoxComponent extends HitComponent {
    public float offX, offY, width, height;
    static final Vector2 tmp = new Vector2();

    public HitBoxComponent set(int x, int y, int width, int height) {
        this.offX = x;
        this.offY = y;
        this.width = width;
        this.height = height;
        return this;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        ComponentActor actor = getActor();
        if (actor == null)
            return null;
        Vector2 p = actor.localToParentCoordinates(tmp.set(x, y));
        float dx = p.x - actor.getX(), dy = p.y - actor.getY();
        return dx >= offX && dx < offX + width && dy >= offY && dy < offY + height ? actor : null;
    }

    @Override
    public void reset() {
        super.reset();
        offX = offY = width = height = 0;
    }
}
