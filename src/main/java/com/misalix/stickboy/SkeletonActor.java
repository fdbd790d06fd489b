/*
 * Wraps a Spine skeleton and its animation state in a scene2d actor. Each act advances the
 * animation state, applies it to the skeleton, then runs the adjustBones hook. Each draw copies
 * the actor's position, color, scale and rotation onto the skeleton before rendering. Both draw
 * paths overwrite the root bone's scale with the actor's scale and restore the saved scale
 * afterwards, but leave the actor's rotation on the root bone. drawPoly renders with a
 * caller-supplied renderer and PolygonSpriteBatch, for use by PolyGroup.
 */
package com.misalix.stickboy;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.SpineData;

public class SkeletonActor extends Actor implements PolyGroup.PolyDrawable {
    SkeletonRenderer renderer = new SkeletonRenderer();
    SpineData spineData;
    Skeleton skeleton;
    AnimationState state;

    /**
     * Replaces the renderer created by the field initializer with the one passed in, so all three
     * parts come from the caller.
     */
    public SkeletonActor(Skeleton skeleton, AnimationState state, SkeletonRenderer renderer) {
        this.skeleton = skeleton;
        this.state = state;
        this.renderer = renderer;
    }

    /**
     * Builds a fresh skeleton and an animation state over default mix data from the same skeleton
     * data; spineData stays null until setSpineData is called.
     */
    public SkeletonActor(SkeletonData data) {
        this.skeleton = new Skeleton(data);
        AnimationStateData stateData = new AnimationStateData(data);
        state = new AnimationState(stateData);
    }

    public SkeletonRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(SkeletonRenderer renderer) {
        this.renderer = renderer;
    }

    public SpineData getSpineData() {
        return spineData;
    }

    public void setSpineData(SpineData spineData) {
        this.spineData = spineData;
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

    public void setAnimationState(AnimationState state) {
        this.state = state;
    }

    /**
     * The state is advanced by delta before apply poses the skeleton, and adjustBones runs last so
     * any bone changes it makes sit on top of the applied animation.
     */
    public void updateSpine(float delta) {
        state.update(delta);
        state.apply(skeleton);
        adjustBones(delta);
    }

    @Override
    public void act(float delta) {
        updateSpine(delta);
        super.act(delta);

    }

    /**
     * Empty hook for subclasses, called at the end of every updateSpine after the animation is
     * applied.
     */
    public void adjustBones(float delta) {}

    public void drawSpineSkeleton(SpriteBatch batch) {
        renderer.draw(batch, skeleton);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        skeleton.setPosition(getX(), getY());
        batch.setColor(getColor());
        Bone root = skeleton.getRootBone();
        // The root scale is saved so the actor's scale only lasts for this draw; e.g. root scale 1
        // with actor scale 2 renders at 2 and is set back to 1 afterwards.
        float sx = root.getScaleX(), sy = root.getScaleY();
        root.setScale(getScaleX(), getScaleY());
        root.setRotation(getRotation());
        // World transforms are recomputed after changing position, scale and rotation, otherwise
        // the renderer would draw bones at their previous transforms.
        skeleton.updateWorldTransform();
        drawSpineSkeleton(batch);
        root.setScale(sx, sy);
    }


    /**
     * Same steps as draw, but renders with the renderer argument rather than this actor's renderer
     * field.
     */
    @Override
    public void drawPoly(PolygonSpriteBatch batch, SkeletonRenderer renderer) {
        skeleton.setPosition(getX(), getY());
        batch.setColor(getColor());
        Bone root = skeleton.getRootBone();
        float sx = root.getScaleX(), sy = root.getScaleY();
        root.setScale(getScaleX(), getScaleY());
        root.setRotation(getRotation());
        skeleton.updateWorldTransform();
        renderer.draw(batch, skeleton);
        root.setScale(sx, sy);
    }
}
