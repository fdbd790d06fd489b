/*
 * Runs the aim-and-fire gesture that Control2 uses. touchDown claims one pointer, plays gather and
 * shows the path. Drags aim and set speed relative to the touch-down point (touchX in screen x,
 * touchY in stage y). touchUp fires only if the finger moved more than 4 units and fire_emit
 * allows it. player must be assigned before any call.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.EmitterSimulator2;

public class ControlFire {

    PlayerBehavior player;

    /**
     * Shot gate built with 0.1f. touchUp takes from it, and Control2.update advances it.
     */
    final EmitterSimulator2 fire_emit = new EmitterSimulator2(0.1f).setEnabled(true);
    int pointer = -1;

    public boolean touchDown(InputEvent event, int pointer) {
        if (this.pointer != -1) return false;
        this.pointer = pointer;
        return initDownAngle(event, event.getStageX());
    }

    /**
     * Touch-down point, with x in screen coordinates and y in stage coordinates. The angle, the
     * speed and the shot threshold all measure from it.
     */
    float touchX, touchY;

    public void touchDragged(InputEvent event, int pointer) {
        player.gunRotate = calculateAngle(event);

        float sx = toScreenX(event.getStageX());
        player.bullet_speed = calculateSpeed(sx, event.getStageY());
    }

    public void touchUp(InputEvent event, int pointer) {

        float sx = toScreenX(event.getStageX());
        float dx = sx - touchX;
        float dy = touchY - event.getStageY();

        // Fires only when the squared move exceeds 16, meaning more than 4 units. A release 3
        // across and 2 up gives 13, so it does not fire, and tapping in place never shoots.
        final boolean shot = dx * dx + dy * dy > 16;
        if (shot && fire_emit.take())
            player.fire_action();
        cancelFire();
    }

    float initScreenX;

    boolean initDownAngle(InputEvent event, float downX) {

        SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(player.getActor());
        Skeleton skeleton = skeletonComponent.getSkeleton();
        AnimationState animationState = skeletonComponent.getAnimationState();
        skeleton.updateWorldTransform();

        setPathVisible(true);
        animationState.setAnimation(0, player.getSpineData().s("gather"), false);

        this.initScreenX = toScreenX(downX);
        // At touch down, touchX equals initScreenX. calculateAngle uses initScreenX to pick a side
        // and touchX to measure.
        this.touchX = this.initScreenX;
        this.touchY = event.getStageY();
        player.bullet_speed = initSpeed();
        player.gunRotate = calculateAngle(event);

        return true;
    }

    float toScreenX(float x) {
        return x - player.getCamera().position.x + 400;
    }

    void setPathVisible(boolean b) {
        if (player.path_actor != null) {
            player.path_actor.setVisible(b);
        }
    }

    float calculateAngle0(InputEvent event) {

        PlayerBehavior player = this.player;
        ComponentActor actor = player.getActor();
        CharacterData cd = player.getCharacterData();

        float dx = event.getStageX() - actor.getX();
        // Like calculateAngle but measured from the body centre, with hit_height scaled by the
        // actor's scaleY.
        float dy = event.getStageY() - (actor.getY() + cd.hit_height * actor.getScaleY() * 0.5f);
        double cos_theta = Math.atan2(-dy, -dx);

        float angle = (float) (cos_theta * 180d / Math.PI);
        return PlayerBehavior.wrap_degree(angle + 10);
    }

    float calculateAngle(InputEvent event) {


        PlayerBehavior player = this.player;
        float sx = toScreenX(event.getStageX());
        float sy = event.getStageY();
        float x, y;
        // When the finger is left of the start, the vector is reversed so the angle stays in the
        // right half-plane. Dragging from (300, 100) to (250, 130) gives (50, -30), about -31°
        // plus 10. Dragging to (350, 130) gives (50, 30), about 41°.
        if (sx > initScreenX) {
            x = sx - touchX;
            y = sy - touchY;
        } else {
            x = touchX - sx;
            y = touchY - sy;
        }
        double cos_theta = Math.atan2(y, x);

        float angle = (float) (cos_theta * 180d / Math.PI);
        return PlayerBehavior.wrap_degree(angle + 10);
    }

    float calculateSpeed(float sx, float sy) {

        ComponentActor actor = player.getActor();
        if (actor == null) return 0;

        float max_dist = 100;
        // Speed grows from 200 to 1100 with drag length from the down point and is capped at 100
        // units. A drag of (30, 40) is 50 units and gives 650.
        float dx = sx - touchX;
        float dy = sy - touchY;

        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        dist = Math.min(dist / max_dist, 1);

        return initSpeed() + 900 * dist;
    }

    float calculateSpeed0(float sx, float sy) {

        ComponentActor actor = player.getActor();
        if (actor == null) return 0;

        float max_dist = 100;
        // Measures from initScreenX and a point 50 above the actor y instead of from the down
        // point.
        float dx = sx - initScreenX;
        float dy = sy - actor.getY() - 50;

        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        dist = Math.min(dist / max_dist, 1);

        return initSpeed() + 900 * dist;
    }

    /**
     * Hides the path and frees the pointer, leaving the current animation in place.
     */
    void cancelFire() {
        setPathVisible(false);
        pointer = -1;
    }

    float initSpeed() {
        return 200;
    }
}
