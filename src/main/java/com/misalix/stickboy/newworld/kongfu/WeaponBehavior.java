/*
 * Drives a weapon actor. The constructor takes a pooled ComponentActor and attaches itself.
 * setRegion adds or reuses an Image and a HitBoxComponent and sizes the hit box from the region.
 * Each update spins the actor by rotation_speed and then runs the drop movement, if one is set.
 * make_drop, make_drop2 and make_speed_x each replace drop with, in turn, a gravity arc, a gravity
 * arc that fades by height, or a horizontal slide that eases toward destY.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.Image;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.MoveAccBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.ParallelSequence;

public class WeaponBehavior extends BaseBehavior {
    // weapon belong to player
    public static final int WEAPON_PLAYER = 1;
    // weapon belong to enemy
    public static final int WEAPON_ENEMY = 2;
    // weapon drop from enemy
    public static final int WEAPON_DROP = 3;

    // movement run on each update
    BehaviorComponent drop;
    /**
     * Horizontal speed recorded only by make_speed_x; getSpeedX reports it.
     */
    float speed;

    public WeaponBehavior(String name) {
        this.name = name;
        // The actor must be attached here, because every setter below starts from getActor.
        init();
    }

    private void init() {
        ComponentActor actor = Objects.getCA();
        actor.addComponent(this);
    }

    public WeaponBehavior setRegion(TextureRegion region) {
        // reuse the old if contains
        ComponentActor actor = getActor();
        // Reusing the existing Image and hit box keeps one of each per actor when setRegion is
        // called again.
        Image img = actor.getComponentByType(Image.class);
        if (img == null) {
            img = Objects.getComponent(Image.class);
            actor.addComponent(img);
        }
        img.setRegion(region);

        // reuse the old if contains
        HitBoxComponent hb = actor.getComponentByType(HitBoxComponent.class);
        if (hb == null) {
            hb = Objects.getComponent(HitBoxComponent.class);
            actor.addComponent(hb);
        }

        adjustSize(img, hb);

        return this;
    }

    public void setFlipX(boolean flipX) {
        ComponentActor actor = getActor();
        Image img = actor.getComponentByType(Image.class);
        if (img == null) {
            // Without an image yet, a new one without a region is added to hold the flag, and a
            // later setRegion reuses that image.
            img = new Image();
            actor.addComponent(img);
        }
        img.setFlipX(flipX);
    }

    public void setFlipY(boolean flipY) {
        ComponentActor actor = getActor();
        Image img = actor.getComponentByType(Image.class);
        if (img == null) {
            img = new Image();
            actor.addComponent(img);
        }
        img.setFlipY(flipY);
    }

    public void setFlip(boolean flipX, boolean flipY) {
        ComponentActor actor = getActor();
        Image img = actor.getComponentByType(Image.class);
        if (img == null) {
            img = new Image();
            actor.addComponent(img);
        }
        img.setFlipX(flipX);
        img.setFlipY(flipY);
    }
// weapon which type
    int type;
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    public WeaponBehavior setPower(int power) {
        this.power = power;
        return this;
    }

    int power;

    public WeaponBehavior setRotateSpeed(float rotate_speed) {
        this.rotation_speed = rotate_speed;
        return this;
    }

    float rotation_speed;

    /**
     * @param hb a hit box which corresponding to a image
     */
    void adjustSize(Image img, HitBoxComponent hb) {
        ComponentActor actor = img.getActor();
        TextureRegion region = img.getRegion();
        // With no region it returns before touching the hit box, which keeps its previous size.
        if (region == null) return;
        // Region pixel size times actor scale, capped at 65 per side and centered on the actor.
        // For example, a 100 by 40 region at scale 0.7 gives 70 by 28. The width is capped to 65,
        // so the box is (-32, -14, 65, 28).
        float w = region.getRegionWidth() * actor.getScaleX();
        float h = region.getRegionHeight() * actor.getScaleY();

        if (w > 65) {
            w = 65;
        }

        if (h > 65) {
            h = 65;
        }

        hb.set(-(int) (w / 2), -(int) (h / 2), (int) (w), (int) (h));
    }

    /**
     * Recomputes the hit box from the actor's current scale, for example after setScale.
     */
    void adjust() {
        ComponentActor a = getActor();
        HitBoxComponent hb = a.getComponentByType(HitBoxComponent.class);

        Image img = a.getComponentByType(Image.class);
        adjustSize(img, hb);
    }

    /**
     * @return weapon name
     */
    public String getName() {
        return name;
    }

    String name;

    public int getPower() {
        return power;
    }

    public float getSpeedX() {
        // A dropped weapon reports no horizontal speed even if make_speed_x set one earlier.
        if (type == WEAPON_DROP) return 0;
        return speed;
    }

    void make_drop() {
        ComponentActor actor = getActor();
        MoveAccBehavior move = new MoveAccBehavior(actor);

        // x is measured from 400, and 20 / 2 is the integer 10. Below 370 the weapon moves +10,
        // from 370 to 400 it moves -10, from 400 to 430 it moves +10, and from 430 up it moves
        // -10. So weapons far from 400 drift toward it and near ones drift away.
        float dx = actor.getX() - 400;
        float vx;
        if (dx < -30) vx = 20 / 2;
        else if (dx < 0) vx = -20 / 2;
        else if (dx < 30) vx = 20 / 2;
        else vx = -20 / 2;

        // Gravity of -400 on y, starting upward at 150 to 320.
        move.setAcc(0, -400);
        move.setVelocity(vx, MathUtils.random(150f, 320f));

        drop = move;
    }

    void make_drop2(float fadeBegin, float fadeEnd) {
        ComponentActor actor = getActor();
        MoveAccBehavior move = new MoveAccBehavior(actor);

        float dx = actor.getX() - 400;
        float vx;
        if (dx < -30) vx = 20 / 2;
        else if (dx < 0) vx = -20 / 2;
        else if (dx < 30) vx = 20 / 2;
        else vx = -20 / 2;

        move.setAcc(0, -400);
        // Same arc as make_drop but with a narrower upward speed of 240 to 280.
        move.setVelocity(vx, MathUtils.random(240f, 280f));



        // fade out while falling between fadeEnd and fadeBegin
        BehaviorComponent bc = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                float y = actor.getY();
                Color col = actor.getColor();
                // Alpha is linear in y. With the defaults of 120 and 240, y = 180 gives 0.5. At
                // 240 or above it is fully visible, and at 120 or below it is invisible.
                if (y >= fadeEnd) {
                    col.a = 1;
                } else if (y <= fadeBegin) {
                    col.a = 0;
                } else {
                    col.a = (y - fadeBegin) / (fadeEnd - fadeBegin);
                }
                actor.setColor(col);
                // Always Running, so the fade never ends the combined movement on its own.
                return ReturnCode.Running;
            }
        };

        drop = new ParallelSequence(move, bc);
    }
    void make_drop2() { make_drop2(120, 240); }

    void make_speed_x(float vx) {
        speed = vx;

        ComponentActor actor = getActor();
        MoveBehavior move = new MoveBehavior(actor).setVelocity(vx, 0);

        BehaviorComponent bc = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                // Each call closes 5% of the gap to destY, per call rather than per second: from y
                // = 100 toward 200 the next y is 105. destY is read on every call, so changing it
                // later retargets the slide.
                float y = actor.getY() * 0.95f + WeaponBehavior.this.destY * 0.05f;
                actor.setY(y);
                return ReturnCode.Running;
            }
        };

        drop = new ParallelSequence(move, bc);
    }

    void fade() {
        // Fades to transparent over 0.1 and then removes the actor.
        getActor().addAction(Actions.sequence(Actions.alpha(0, 0.1f), Actions.removeActor()));
    }

    float destY;

    /**
     * Fills the given rectangle with the actor's scaled size, centered on its position, and
     * returns that same rectangle.
     */
    Rectangle toRectangle(Rectangle rect) {
        ComponentActor actor = getActor();
        float w = actor.getWidth() * actor.getScaleX();
        float h = actor.getHeight() * actor.getScaleY();

        float x = actor.getX() - w * 0.5f;
        float y = actor.getY() - h * 0.5f;

        rect.x = x;
        rect.y = y;
        rect.width = w;
        rect.height = h;

        return rect;
    }

    @Override
    public void update(float delta) {
        ComponentActor actor = getActor();
        // Returns early when no actor is attached.
        if (actor == null) return;
        actor.setRotation(actor.getRotation() + delta * rotation_speed);

        if (drop != null) {
            drop.behave(delta);
        }
    }

}
