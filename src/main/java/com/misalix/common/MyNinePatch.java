package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A nine-patch placed by an anchor: (x, y) is the point at the fractions (anchorX, anchorY) of
 * the drawn size.
 */
public class MyNinePatch {
    final NinePatch patch;
    float anchorX = 0.5f, anchorY = 0.5f;

    public MyNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
        patch = new NinePatch(region, left, right, top, bottom);
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        patch.draw(batch, x - anchorX * width, y - anchorY * height, width, height);
    }
}
