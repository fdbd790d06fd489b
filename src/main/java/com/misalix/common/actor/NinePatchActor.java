/*
 * Tints the batch with the actor's colour, faded by the parent alpha, and then has the patch draw
 * itself at the actor's position and size.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.common.MyNinePatch;

/** Draws a MyNinePatch at the actor's position and size. */
public class NinePatchActor extends Actor {
    final MyNinePatch patch;

    public NinePatchActor(MyNinePatch patch) {
        this.patch = patch;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        // (x, y) is the patch's anchor point, its centre by default, not the actor's bottom-left
        // corner; scale and rotation are not drawn.
        patch.draw(batch, getX(), getY(), getWidth(), getHeight());
    }
}
