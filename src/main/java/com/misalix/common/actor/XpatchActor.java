package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.misalix.common.Xpatch;

/**
 * Draws an Xpatch at the actor's width (0 until setWidth); the height is the patch's.
 */
public class XpatchActor extends AnchorActor {
    final Xpatch xpatch;

    public XpatchActor(Xpatch xpatch) {
        this.xpatch = xpatch;
        setHeight(xpatch.getHeight());
    }

    public Xpatch getXpatch() {
        return xpatch;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        // the patch may be shared, so it takes this actor's anchor on every draw
        xpatch.setAnchorXY(getAnchorX(), getAnchorY());
        xpatch.drawCut(batch, getX(), getY(), getWidth(), getWidth(), getScaleX(), getScaleY(), getRotation());
    }
}
