package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

/**
 * Draws a region where an image of a scene sits: on its body when it has one, else in scene
 * coordinates. Physics units times phy2pix give pixels.
 */
public class Drawer {

    /**
     * Placement of an image as R.U.B.E. writes it: center and angle (on the body, or in the scene),
     * scale = height in physics units, aspectScale stretches the width the region's own
     * width/height ratio gives, flip mirrors it.
     */
    public static class ImageVertex {
        final Vector2 center = new Vector2();
        float angle;
        float scale = 1;
        float aspectScale = 1;
        boolean flip;
        float opacity = 1;
    }

    float phy2pix = 1;
    private final Vector2 tmp = new Vector2();

    public Drawer setPhy2pix(float phy2pix) {
        this.phy2pix = phy2pix;
        return this;
    }

    public void draw(SpriteBatch batch, TextureRegion region, ImageVertex iv, Body body, float alpha) {
        float h = iv.scale * phy2pix;
        float w = h * iv.aspectScale * region.getRegionWidth() / region.getRegionHeight();
        Vector2 p = tmp.set(iv.center);
        float angle = iv.angle;
        if (body != null) {
            p = body.getWorldPoint(p);
            angle += body.getAngle();
        }
        float x = p.x * phy2pix;
        float y = p.y * phy2pix;
        batch.setColor(1, 1, 1, alpha * iv.opacity);
        batch.draw(region, x - w / 2, y - h / 2, w / 2, h / 2, w, h, iv.flip ? -1 : 1, 1,
                angle * MathUtils.radiansToDegrees);
    }
}
