/*
 * Holds a region, flip flags and an anchor; setRegion and enter size the actor to the region, and
 * draw sets the batch colour from the actor before drawRegion places the region around the anchor.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Draws a region as its actor: the actor takes the region's size, its position is the anchor
 * point (the centre by default), and the actor's colour, scale and rotation apply.
 */
public class Image extends RenderComponent {
    TextureRegion region;
    boolean flipX, flipY;
    float anchorX = 0.5f, anchorY = 0.5f;

    public TextureRegion getRegion() {
        return region;
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
        fitActor();
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    /**
     * Does nothing until the component is on an actor and has a region, so enter calls it again to
     * size the actor for a region set before attaching.
     */
    void fitActor() {
        ComponentActor actor = getActor();
        if (actor != null && region != null)
            actor.setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    @Override
    public void enter() {
        super.enter();
        fitActor();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        ComponentActor actor = getActor();
        if (actor == null || region == null)
            return;
        Color c = actor.getColor();
        // Multiplying by parentAlpha makes this image fade along with its parent.
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        drawRegion(batch, parentAlpha);
        debugDraw(batch, parentAlpha);
    }

    /** Draws the region; the batch colour is already set. */
    public void drawRegion(SpriteBatch batch, float parentAlpha) {
        ComponentActor actor = getActor();
        float w = actor.getWidth(), h = actor.getHeight();
        // Example: a 64x32 actor with the default anchor gives origin 32,16, so the region is
        // drawn from x-32, y-16 and scales and rotates about the actor's position.
        float ox = w * anchorX, oy = h * anchorY;
        boolean flip = flipX || flipY;
        // TextureRegion.flip changes the region in place, so it is flipped only for this draw and
        // flipped back after, keeping other users of the region unaffected.
        if (flip)
            region.flip(flipX, flipY);
        batch.draw(region, actor.getX() - ox, actor.getY() - oy, ox, oy, w, h,
                actor.getScaleX(), actor.getScaleY(), actor.getRotation());
        if (flip)
            region.flip(flipX, flipY);
    }

    @Override
    public void reset() {
        super.reset();
        region = null;
        flipX = flipY = false;
        anchorX = anchorY = 0.5f;
    }
}
