/*
 * Spins an image from the kongfu atlas around a pivot far above it. update advances the rotation
 * by degree_speed times delta and wraps the angle back into 0 to 360. The overridden drawRegion
 * uses rotate_radius as the vertical origin, so the image sweeps a wide arc. Once setDead has been
 * called, the actor removes itself when its angle is between 100 and 260 degrees.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.stickboy.data.Objects;

public class Jz extends BaseBehavior {
    boolean flipX;
    float degree_speed;
    boolean dead;

    @Override
    public void update(float delta) {
        ComponentActor actor = getActor();
        float degree = actor.getRotation();
        degree += degree_speed * delta;
        // The wrap fixes a single turn per frame, for example 350 + 20 = 370 becomes 10. A
        // negative degree_speed is caught by the lower branch.
        if (degree >= 360) {
            degree -= 360;
        } else if (degree < 0) {
            degree += 360;
        }

        actor.setRotation(degree);
        // For example, a dead Jz at 180 degrees is removed, while at 30 degrees it keeps turning
        // until it reaches the lower arc.
        if (dead && degree > 100 && degree < 260) {
            actor.addAction(Actions.removeActor());
        }
        ClassLoader cl = Thread.currentThread().getContextClassLoader();

    }

    Jz(float degree_speed) {
        this.degree_speed = degree_speed;
        dead = false;

        ComponentActor actor = Objects.getCA();
        actor.addComponent(this);
        Image img = new Image() {
            @Override
            public void drawRegion(SpriteBatch batch, float parentAlpha) {
                TextureRegion region = getRegion();
                ComponentActor actor = getActor();
                float width = actor.getWidth();
                float height = actor.getHeight();
                float ax = width * getAnchorX();
                // rotate around a point far above the image
                float ay = Jz.this.rotate_radius;

                float x = actor.getX() - ax;
                float y = actor.getY() - height * getAnchorY();

                // TextureRegion.flip changes the region itself, so it is flipped back right after
                // drawing; otherwise the next frame would toggle it again.
                if (Jz.this.flipX) region.flip(true, false);
                batch.draw(region, x, y, ax, ay, width, height, actor.getScaleX(), actor.getScaleY(), actor.getRotation());
                if (Jz.this.flipX) region.flip(true, false);

            }
        };

        img.setRegion(com.misalix.common.Utils.load_get("kongfu.atlas").findRegion("gouzi2"));
        img.setAnchor(0.5f, 0f);
        actor.addComponent(img);
        // Fixed start point and a 0.7 scale.
        actor.setPosition(400, 14);
        actor.setScale(0.7f);
    }

    boolean isDead() {
        return dead;
    }

    void setDead() {
        dead = true;
    }

    float rotate_radius = 620f;
}
