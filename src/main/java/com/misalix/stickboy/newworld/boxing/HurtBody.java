/*
 * Draws a fading red overlay over one StickHuman part: reHurt zeroes the timer, act advances it,
 * and draw paints that part's hurt regions over its images, looked up by bodyIndex in sm's lists.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.misalix.rube.Drawer;

/**
 * Red overlay on a hit part: the part's images drawn with their "red" regions, fading out in
 * DURATION seconds. reHurt starts it again.
 */
public class HurtBody {
    static final float DURATION = 0.5f;

    final StickHuman sm;
    final int bodyIndex;
    /**
     * Starting at DURATION keeps the overlay hidden until the first reHurt.
     */
    float elapsed = DURATION;

    public HurtBody(StickHuman sm, int bodyIndex) {
        this.sm = sm;
        this.bodyIndex = bodyIndex;
    }

    public void reHurt() {
        elapsed = 0;
    }

    public void act(float delta) {
        elapsed += delta;
    }

    public void draw(SpriteBatch batch) {
        if (elapsed >= DURATION) return;
        Array<Drawer.ImageVertex> images = sm.vertices.get(bodyIndex);
        if (images == null) return;
        Array<TextureRegion> regions = sm.hurtRegions.get(bodyIndex);
        Body body = sm.bodies.get(bodyIndex);
        // Alpha falls linearly: at 0.2 s it is 1 - 0.2 / 0.5 = 0.6.
        float alpha = 1 - elapsed / DURATION;
        for (int i = 0; i < images.size; i++) {
            // Regions pair with images by index; a null region skips that image.
            TextureRegion region = regions.get(i);
            if (region != null) {
                sm.drawerHurt.draw(batch, region, images.get(i), body, alpha);
            }
        }
    }
}
