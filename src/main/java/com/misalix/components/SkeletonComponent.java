package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * Renders a Spine skeleton as its actor. While on an actor it keeps a behaviour there that, on
 * every act (so with the actor's time scale, and not while the actor is not acted), advances the
 * animation state, applies it and then runs the hook. draw puts the skeleton at the actor's
 * position with the actor's scale on the root bone, updates the world transform and renders,
 * through the polygon batch when one is set.
 */
public class SkeletonComponent extends RenderComponent {

    /** Adjusts bones after the animation is applied, before the world transform is computed. */
    public interface Hook {
        void update(Skeleton skeleton);
    }

    static final SkeletonRenderer renderer = new SkeletonRenderer();

    Skeleton skeleton;
    AnimationState state;
    PolygonSpriteBatch polygonSpriteBatch;
    Hook hook;

    final BaseBehavior animator = new BaseBehavior() {
        @Override
        public void update(float dt) {
            SkeletonComponent.this.update(dt);
        }
    };

    public SkeletonComponent setup(SkeletonData data) {
        skeleton = new Skeleton(data);
        state = new AnimationState(new AnimationStateData(data));
        return this;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public AnimationState getAnimationState() {
        return state;
    }

    public AnimationState.TrackEntry setAnimation(int trackIndex, String animationName, boolean loop) {
        return state.setAnimation(trackIndex, animationName, loop);
    }

    public void setPolygonSpriteBatch(PolygonSpriteBatch polygonSpriteBatch) {
        this.polygonSpriteBatch = polygonSpriteBatch;
    }

    public Hook getHook() {
        return hook;
    }

    public void setHook(Hook hook) {
        this.hook = hook;
    }

    void update(float dt) {
        if (state == null)
            return;
        state.update(dt);
        state.apply(skeleton);
        if (hook != null)
            hook.update(skeleton);
    }

    @Override
    public void enter() {
        super.enter();
        getActor().addBehavior(animator);
    }

    @Override
    public void exit() {
        ComponentActor a = animator.getActor();
        if (a != null)
            a.removeComponent(animator);
        super.exit();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        ComponentActor actor = getActor();
        if (actor == null || skeleton == null)
            return;
        skeleton.setPosition(actor.getX(), actor.getY());
        skeleton.getRootBone().setScale(actor.getScaleX(), actor.getScaleY());
        skeleton.updateWorldTransform();
        Color c = actor.getColor();
        PolygonSpriteBatch poly = polygonSpriteBatch;
        if (poly != null) {
            batch.end();
            poly.setProjectionMatrix(batch.getProjectionMatrix());
            poly.setTransformMatrix(batch.getTransformMatrix());
            poly.begin();
            poly.setColor(c.r, c.g, c.b, c.a * parentAlpha);
            renderer.draw(poly, skeleton);
            poly.end();
            batch.begin();
        } else {
            batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
            renderer.draw(batch, skeleton);
        }
        debugDraw(batch, parentAlpha);
    }

    @Override
    public void reset() {
        super.reset();
        skeleton = null;
        state = null;
        polygonSpriteBatch = null;
        hook = null;
    }
}
