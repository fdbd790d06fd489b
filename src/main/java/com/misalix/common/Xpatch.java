package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A region stretched along x only: the left and right caps keep their width, the middle takes
 * the rest. (x, y) is the anchor point; the anchor is a fraction of the drawn size.
 */
public class Xpatch {
    final TextureRegion region;
    final int left, right;
    float anchorX = 0.5f, anchorY = 0.5f;
    final TextureRegion tmp = new TextureRegion();

    Xpatch(TextureRegion region, int left, int right) {
        this.region = region;
        this.left = left;
        this.right = right;
    }

    public static Xpatch create(TextureRegion region, int left, int right) {
        return new Xpatch(region, left, right);
    }

    public void setAnchorX(float anchorX) {
        this.anchorX = anchorX;
    }

    public void setAnchorY(float anchorY) {
        this.anchorY = anchorY;
    }

    public void setAnchorXY(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public float getHeight() {
        return region.getRegionHeight();
    }

    public void draw(SpriteBatch batch, float x, float y, float width) {
        drawCut(batch, x, y, width, width, 1, 1, 0);
    }

    /**
     * Lays the patch out at the given width, but draws only its first cutWidth pixels, scaled
     * and turned about the anchor point.
     */
    public void drawCut(SpriteBatch batch, float x, float y, float width, float cutWidth,
                        float scaleX, float scaleY, float rotation) {
        float h = region.getRegionHeight();
        float l = left, r = right;
        if (l + r > width) {
            // too narrow for both caps: they share the width
            l = width * left / (left + right);
            r = width - l;
        }
        float rw = region.getRegionWidth();
        float ox = anchorX * width, oy = anchorY * h;
        float x0 = x - ox, y0 = y - oy;
        // source [s0, s1] of the region goes to [d0, d1] of the layout
        float[] src = {0, left, rw - right, rw};
        float[] dst = {0, l, width - r, width};
        for (int i = 0; i < 3; ++i) {
            float d0 = dst[i], d1 = Math.min(dst[i + 1], cutWidth);
            if (d1 <= d0)
                continue;
            float s0 = src[i], s1 = src[i] + (src[i + 1] - src[i]) * (d1 - d0) / (dst[i + 1] - d0);
            float u = region.getU(), u2 = region.getU2();
            tmp.setRegion(region);
            tmp.setU(u + (u2 - u) * s0 / rw);
            tmp.setU2(u + (u2 - u) * s1 / rw);
            batch.draw(tmp, x0 + d0, y0, ox - d0, oy, d1 - d0, h, scaleX, scaleY, rotation);
        }
    }
}
