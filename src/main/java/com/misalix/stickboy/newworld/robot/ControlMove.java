/*
 * Runs the move gesture that Control2 uses, and one pointer claims it at a time. While held, it
 * switches the character between a looping back animation and idle, depending on whether the
 * touch's screen x is above 400. showMoveAnimation records which one is playing, and
 * Control2.update reads it to decide whether to slide the actor. A release switches to idle and
 * resets the setup pose, while cancelMove only clears the state. player must be assigned before
 * any call.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;

public class ControlMove {

    PlayerBehavior player;

    int pointer = -1;
    boolean showMoveAnimation;

    public boolean touchDown(InputEvent event, int pointer) {

        // A second finger is rejected while a pointer owns the move.
        if (this.pointer != -1) return false;
        this.pointer = pointer;
        this.showMoveAnimation = false;
        move(event);
        return true;
    }

    float toScreenX(float x) {

        return x - player.getCamera().position.x + 400;
    }

    void move(InputEvent event) {
        move(event, false);
    }

    void move(InputEvent event, boolean release) {
        if (pointer < 0) return;

        float tx = toScreenX(event.getStageX());
        // XOR limits animation changes to real transitions. With the camera at 1000, stage x 1450
        // gives 450 and starts back, and stage x 1350 gives 350 and returns to idle. A release
        // forces back whatever x is.
        boolean shouldMoving = release || tx > 400;
        if (shouldMoving ^ showMoveAnimation) {

            if (!showMoveAnimation) {
                showMoveAnimation = true;

                SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(player.getActor());
                AnimationState animationState = skeletonComponent.getAnimationState();
                Skeleton skeleton = skeletonComponent.getSkeleton();

                animationState.setAnimation(0, player.getSpineData().s("back"), true);
                // Resets slots only, so bones keep their current pose.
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
     * Clears the state only. Used when the player dies or the controls are cancelled, so no
     * animation is set.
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
        // Resets bones as well as slots, unlike the slot-only reset in move.
        skeleton.setToSetupPose();
    }
}
