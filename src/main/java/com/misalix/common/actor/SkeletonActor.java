/*
 * Actor that plays a Spine skeleton animation. act advances the AnimationState, applies it to the
 * skeleton, then calls the adjustBones hook. draw puts the skeleton at the actor's position and
 * briefly copies the actor's rotation and scale onto the root bone to draw it. Only the
 * three-argument constructor and setRenderer set a renderer, and draw needs one.
 */
package com.misalix.common.actor;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * 骨骼图形
 *
 */
public class SkeletonActor extends Actor {

    Skeleton skeleton;
    AnimationState state;
    SkeletonRenderer renderer;
    PolygonSpriteBatch polygonSpriteBatch;

    /**
     * Leaves renderer null; call setRenderer before the actor is drawn.
     */
    public SkeletonActor(SkeletonData skeletonData) {
        skeleton = new Skeleton(skeletonData);
        AnimationStateData stateData =
                new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);
    }

    public SkeletonActor(AnimationStateData animStateData) {
        skeleton = new Skeleton(animStateData.getSkeletonData());
        state = new AnimationState(animStateData);
    }

    public SkeletonActor(Skeleton sk, AnimationState animState,
                         SkeletonRenderer renderer) {
        skeleton=sk;
        state=animState;
        this.renderer=renderer;
    }

    public SkeletonRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(SkeletonRenderer renderer) {
        this.renderer = renderer;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public void setSkeleton(Skeleton skeleton) {
        this.skeleton = skeleton;
    }

    public AnimationState getAnimationState() {
        return state;
    }

    public void setAnimationState(AnimationState animationState) {
        state = animationState;
    }

    public void updateSpine(float dt) {
        // Order matters: update advances time, apply poses the skeleton, and adjustBones then runs
        // on the posed bones.
        state.update(dt);
        state.apply(skeleton);
        adjustBones(dt);
    }


    @Override
    public void act(float dt) {
        // The animation is advanced before the actor's own actions run.
        updateSpine(dt);
        super.act(dt);
    }


    public void drawSpineSkeleton(SpriteBatch sb) {
        renderer.draw(sb, skeleton);
    }

    public void drawPolygonSkeleton(PolygonSpriteBatch sb) {
        renderer.draw(sb, skeleton);
    }

    void drawSkeleton(SpriteBatch sb) {
        renderer.draw(sb, skeleton);
    }

    @Override
    public void draw(SpriteBatch batch, float alpha) {
        // Position is only copied here, at draw time.
        skeleton.setPosition(getX(), getY());
        Bone root = skeleton.getRootBone();
        // The root's animated rotation and scale are saved and put back after drawing, so the
        // actor transform does not carry into the next apply.
        float R = root.getRotation();
        float scaleX = root.getScaleX();
        float scaleY = root.getScaleY();
        root.setRotation(getRotation());
        root.setScale(getScaleX(), getScaleY());
        // Recomputed after the root change so the drawn bones include the actor's rotation and
        // scale.
        skeleton.updateWorldTransform();
        drawSkeleton(batch);
        root.setScale(scaleX, scaleY);
        root.setRotation(R);
    }

    /**
     * 微调骨骼绑定
     */
    public void adjustBones(float dt) {
    }


}
