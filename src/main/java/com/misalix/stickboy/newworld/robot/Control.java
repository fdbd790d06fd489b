/*
 * Turns scene2d touch events into two player gestures: a move gesture that starts where the screen
 * x is above 300, and an aim-and-fire gesture that starts near the character. The inner
 * ControlMove and ControlFire classes each hold the pointer id that owns them, with -1 meaning
 * free, and touchDragged and touchUp send each event to whichever gesture owns its pointer. Aiming
 * writes player.gunRotate and player.bullet_speed, and releasing the fire pointer fires if
 * fire_emit allows it. Moving switches between the back and idle animations, and update must run
 * every frame to advance fire_emit and slide the actor while back is showing.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.EmitterSimulator2;

@Deprecated
public class Control extends InputListener {

    /**
     * Every gesture reads and writes this player's actor, camera, health, Spine data and firing
     * fields, so it must be non-null before any event arrives.
     */
    PlayerBehavior player;

    Control(PlayerBehavior player) {
        this.player = player;
    }

    ControlMove controlMove = new ControlMove();
    ControlFire controlFire = new ControlFire();

    void setPathVisible(boolean b) {
        if (player.path_actor != null) {
            player.path_actor.setVisible(b);
        }
    }

    /**
     * When false, touchDown refuses new gestures, but gestures already under way still receive
     * drag and up events.
     */
    boolean enable = true;

    /**
     * Gives x relative to the camera plus 400. For example, with the camera at 1000, a stage x of
     * 900 gives 300.
     */
    float toScreenX(float x) {

        return x - player.getCamera().position.x + 400;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

        // Returning false tells scene2d the touch was not handled, so this listener gets no drag
        // or up events for that pointer.
        if (!enable || !player.health.isAlive()) return false;
        return down2(event, pointer);
    }

    /**
     * 触摸点是否在角色附近的开火区域内
     *
     * @param event 触摸容器
     * @return 触摸状态
     */
    boolean isTouchingFire(InputEvent event) {
        // The fire area is a box 160 wide, centred on the actor x, running from the actor y up to
        // hit_height. For an actor at (500, 100) with hit_height 120, stage points with x from 420
        // to 580 and y from 100 to 220 qualify. Without an actor, it returns false.
        ComponentActor actor = player.getActor();
        if (actor == null) return false;
        CharacterData cd = player.getCharacterData();
        float fire_threshold = 80;
        float mx = actor.getX();
        float my = actor.getY();
        float sx = event.getStageX();
        float sy = event.getStageY();
        return mx - fire_threshold <= sx && sx <= mx + fire_threshold && sy >= my && sy <= my + cd.hit_height;
    }

    boolean isTouchBack(InputEvent event) {
        // The back zone is every screen x above 300. down2 tests it first, so a touch that is
        // inside both zones starts a move.
        float tx = toScreenX(event.getStageX());
        return tx > 300;
    }

    boolean down2(InputEvent event, int pointer) {

        // A new move cancels any running fire gesture. A new fire gesture keeps the move pointer
        // held but clears showMoveAnimation, so update stops sliding the actor while aiming. A
        // touch in neither zone returns false.
        boolean handled = false;
        if (isTouchBack(event)) {
            handled = controlMove.touchDown(event, pointer);
            if (handled && controlFire.pointer != -1) {
                controlFire.cancelFire();
            }
        } else if (isTouchingFire(event)) {
            handled = controlFire.touchDown(event, pointer);
            if (handled && controlMove.pointer != -1) {
                controlMove.showMoveAnimation = false;
            }
        }
        return handled;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {

        // A dead player's drag only frees the gesture that owns this pointer. It fires nothing and
        // changes no animation.
        if (!player.health.isAlive()) {
            if (pointer == controlMove.pointer) {
                controlMove.cancelMove();
            } else if (pointer == controlFire.pointer) {
                controlFire.cancelFire();
            }
            return;
        }
        if (pointer == controlFire.pointer) {
            controlFire.touchDragged(event, pointer);
        } else if (pointer == controlMove.pointer) {
            // While a fire pointer is active, move drags are ignored, so the back animation cannot
            // switch back on in the middle of an aim.
            if (controlFire.pointer == -1) {
                controlMove.touchDragged(event, pointer);
            }
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

        if (!player.health.isAlive()) {
            if (pointer == controlMove.pointer) {
                controlMove.cancelMove();
            } else if (pointer == controlFire.pointer) {
                controlFire.cancelFire();
            }
            return;
        }

        // Releasing the move pointer returns the character to idle. Releasing the fire pointer may
        // fire. After that, a move pointer that is still held resumes through move(event, true),
        // because release forces moving whatever this event's x is.
        if (pointer == controlMove.pointer) {
            controlMove.touchUp(event, pointer);

        } else if (pointer == controlFire.pointer) {

            controlFire.touchUp(event, pointer);

            if (controlMove.pointer != -1)
                controlMove.move(event, true);
        }
    }

    /**
     * Gates shots: touchUp fires only when take() returns true, and update passes it the frame
     * time.
     */
    EmitterSimulator2 fire_emit = new EmitterSimulator2(1.0f).setEnabled(true);

    void update(float dt) {

        fire_emit.update(dt);

        // 调用跑动动画时的方式进行移动
        if (controlFire.pointer == -1 && controlMove.pointer != -1 && controlMove.showMoveAnimation) {
            Actor actor = player.getActor();

            // Slides the actor left by move_speed times dt, wrapped through player.wrapX. For
            // example, a move_speed of 120 and dt of 0.016 shift x by -1.92.
            float dx = -player.move_speed * dt;
            actor.setX(player.wrapX(actor.getX() + dx));
        }
    }

    /**
     * Frees both gestures without touching animations, unlike upMove, which also switches to idle.
     */
    void cancel() {

        if (controlMove.pointer != -1)
            controlMove.cancelMove();

        if (controlFire.pointer != -1)
            controlFire.cancelFire();
    }


    /**
     * An aim-and-fire gesture: touchDown claims the pointer and plays gather, drags update the aim
     * angle and speed, and touchUp may fire before freeing the pointer.
     */
    class ControlFire {

        int pointer = -1;

        public boolean touchDown(InputEvent event, int pointer) {
            // Only one fire pointer at a time, so a second finger is rejected here.
            if (this.pointer != -1) return false;
            this.pointer = pointer;
            return initDownAngle(event, event.getStageX());
        }

        public void touchDragged(InputEvent event, int pointer) {
            player.gunRotate = calculateAngle(event);

            float sx = toScreenX(event.getStageX());
            player.bullet_speed = calculateSpeed(sx, event.getStageY());
        }

        public void touchUp(InputEvent event, int pointer) {

            // The shot depends only on fire_emit, not on drag distance. The pointer is freed
            // either way.
            if (fire_emit.take())
                player.fire_action();
            cancelFire();
        }

        /**
         * Screen x at touch down, which calculateSpeed measures the drag from.
         */
        float initScreenX;

        boolean initDownAngle(InputEvent event, float downX) {

            SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(player.getActor());
            Skeleton skeleton = skeletonComponent.getSkeleton();
            AnimationState animationState = skeletonComponent.getAnimationState();
            // Brings bone world transforms up to date with the current pose before the gather
            // animation replaces it.
            skeleton.updateWorldTransform();

            setPathVisible(true);
            animationState.setAnimation(0, player.getSpineData().s("gather"), false);

            initScreenX = toScreenX(downX);
            // Each aim starts at initSpeed and at an angle taken from the touch-down point.
            player.bullet_speed = initSpeed();
            player.gunRotate = calculateAngle(event);

            return true;
        }

        float calculateAngle(InputEvent event) {

            PlayerBehavior player = Control.this.player;
            ComponentActor actor = player.getActor();
            CharacterData cd = player.getCharacterData();

            // Measures from the body centre (actor x, actor y plus half of hit_height). Negating
            // both deltas aims the gun away from the touch. For a touch 100 left of and level with
            // the centre, dx is -100 and dy is 0, atan2(0, 100) is 0°, and adding 10 gives 10°
            // before wrap_degree.
            float dx = event.getStageX() - actor.getX();
            float dy = event.getStageY() - (actor.getY() + cd.hit_height * 0.5f);
            double cos_theta = Math.atan2(-dy, -dx);

            float angle = (float) (cos_theta * 180d / Math.PI);
            return PlayerBehavior.wrap_degree(angle + 10);
        }

        float calculateSpeed(float sx, float sy) {

            ComponentActor actor = player.getActor();
            if (actor == null) return 0;

            // Speed rises linearly from 200 to 1100 as the distance to (initScreenX, actor y + 50)
            // reaches 100 and stays there beyond it. A distance of 50 gives 200 + 900 * 0.5 = 650.
            float max_dist = 100;
            float dx = sx - initScreenX;
            float dy = sy - actor.getY() - 50;

            float dist = (float) Math.sqrt(dx * dx + dy * dy);
            dist = Math.min(dist / max_dist, 1);

            return initSpeed() + 900 * dist;
        }

        /**
         * Hides the trajectory path and frees the pointer. The current animation keeps playing.
         */
        void cancelFire() {
            setPathVisible(false);
            pointer = -1;
        }

        /**
         * Speed for a fresh aim, and the lowest value calculateSpeed returns.
         */
        float initSpeed() {
            return 200;
        }
    }


    /**
     * A move gesture. showMoveAnimation records whether the back animation is playing and is also
     * the flag update checks before sliding the actor.
     */
    class ControlMove {


        int pointer = -1;
        boolean showMoveAnimation;

        public boolean touchDown(InputEvent event, int pointer) {

            if (this.pointer != -1) return false;
            this.pointer = pointer;
            // Cleared before move() so the first call always compares against the not-moving
            // state.
            this.showMoveAnimation = false;
            move(event);
            return true;
        }

        void move(InputEvent event) {
            move(event, false);
        }

        void move(InputEvent event, boolean release) {
            if (pointer < 0) return;

            float tx = toScreenX(event.getStageX());
            // Moving is wanted when release forces it or when the screen x is above 400. The XOR
            // means the animation changes only when that differs from showMoveAnimation. With the
            // camera at 1000, stage x 1450 gives 450 and switches to back, and dragging to 1350
            // gives 350 and returns to idle.
            boolean shouldMoving = release || tx > 400;
            if (shouldMoving ^ showMoveAnimation) {

                if (!showMoveAnimation) {
                    showMoveAnimation = true;

                    SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(player.getActor());
                    AnimationState animationState = skeletonComponent.getAnimationState();
                    Skeleton skeleton = skeletonComponent.getSkeleton();

                    animationState.setAnimation(0, player.getSpineData().s("back"), true);
                    // setSlotsToSetupPose resets only slots, so bones keep their current pose.
                    skeleton.setSlotsToSetupPose();
                } else {
                    showMoveAnimation = false;

                    SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(player.getActor());
                    AnimationState animationState = skeletonComponent.getAnimationState();
                    Skeleton skeleton = skeletonComponent.getSkeleton();

                    animationState.setAnimation(0, player.getSpineData().s("idle"), true);
                    skeleton.setSlotsToSetupPose();
                }
            }
        }


        public void touchDragged(InputEvent event, int pointer) {
            move(event);
        }

        public void touchUp(InputEvent event, int pointer) {
            upMove();
        }

        /**
         * Frees the pointer without switching animation, as used when the player dies or on
         * cancel.
         */
        void cancelMove() {
            showMoveAnimation = false;
            pointer = -1;
        }

        void upMove() {
            pointer = -1;
            showMoveAnimation = false;

            SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(player.getActor());
            AnimationState animationState = skeletonComponent.getAnimationState();
            Skeleton skeleton = skeletonComponent.getSkeleton();

            animationState.setAnimation(0, player.getSpineData().s("idle"), true);
            // setToSetupPose resets both bones and slots, unlike the slot-only reset in move.
            skeleton.setToSetupPose();
        }
    }
}
