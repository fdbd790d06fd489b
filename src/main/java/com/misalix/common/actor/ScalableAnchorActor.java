package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A sprite: draws its region stretched to its size, scaled and turned about its origin. The size
 * is the region's own until setSize. Not touchable unless set so.
 */
public class ScalableAnchorActor extends AnchorActor {
    protected TextureRegion region;
    boolean flipX, flipY;

    public ScalableAnchorActor(TextureRegion region) {
        setTextureRegion(region);
    }

    public TextureRegion getTextureRegion() {
        return region;
    }

    /** Takes the region's size as well. */
    public void setTextureRegion(TextureRegion region) {
        this.region = region;
        if (region != null)
            setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public void setAlpha(float alpha) {
        getColor().a = alpha;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        drawMe(batch, parentAlpha);
    }

    /** Draws the region; the batch colour is already set. */
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        TextureRegion region = this.region;
        if (region == null)
            return;
        boolean flip = flipX || flipY;
        if (flip)
            region.flip(flipX, flipY);
        batch.draw(region, left(), bottom(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation());
        if (flip)
            region.flip(flipX, flipY);
    }
}
