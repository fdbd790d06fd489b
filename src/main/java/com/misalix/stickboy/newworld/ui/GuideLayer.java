/*
 * A tutorial overlay that dims the screen with a touch-absorbing tinted mask and shows a
 * Spine-animated finger that loops tap, hold or circle hints. The constructor loads the guide
 * atlas and builds both the mask and the finger skeleton once. prepare puts only the mask back on
 * the layer, and hintTapPoint adds the finger on top at a given point. dispose unloads the finger
 * and guide atlases. Static helpers rebuild an actor or button from another one's region, sound
 * and transform.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Disposable;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.SpineData;

public class GuideLayer extends LayerGroup implements Disposable {

    ScalableAnchorActor mask;

    SpineData finger_spine_data;
    SkeletonData skeletonData;
    SkeletonComponent skeletonComponent;
    ComponentActor finger;

    public GuideLayer() {
        setup(Utils.load_get("guide.atlas"));
    }

    void setup(TextureAtlas guideAtl) {
        TextureAtlas.AtlasRegion rawReg = guideAtl.findRegion("maskPlane");
        // Takes a single texel at offset (1,1) inside the maskPlane region; the actor stretches it
        // over the full 800x480 area, so only that pixel's colour, times the mask colour, is
        // visible.
        TextureRegion reg = new TextureRegion(rawReg, 1, 1, 1, 1);
        mask = new ScalableAnchorActor(reg);
        // With touch enabled, touches that land on the mask hit it instead of the actors drawn
        // beneath the layer.
        mask.setTouchable(Touchable.enabled);
        mask.setSize(800, 480);
        mask.setAnchor(0, 0);
        mask.setColor(Const.mask_color);

        finger_spine_data = PlatformDC.get().csv().getSpineData("finger");
        skeletonData = PlatformDC.get().getSkeletonData(finger_spine_data, true);
        skeletonComponent = new SkeletonComponent();
        skeletonComponent.setup(skeletonData);

        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        finger = new ComponentActor();
        finger.addComponent(skeletonComponent);
        // Keeps the finger in its rest pose until one of the animation methods picks a track.
        skeletonComponent.getSkeleton().setToSetupPose();
    }

    public ScalableAnchorActor getMask() {
        return mask;
    }

    public void prepare() {
        // clear() removes every child, the finger included, so a hint shown before this call must
        // be added again through hintTapPoint.
        clear();
        addActor(mask);
    }

    /**
     * Fades the mask in from alpha 0 to the alpha it had at call time; with a mask alpha of 0.6
     * and duration 0.5 it reaches 0.6 after half a second.
     */
    public void prepare(float duration) {
        prepare();
        Color c = mask.getColor();
        float a = c.a;
        mask.setColor(c.r, c.g, c.b, 0);
        mask.addAction(Actions.alpha(a, duration));
    }

    public ComponentActor getFinger() {
        return finger;
    }

    public void circle() {
        String aniName = finger_spine_data.s("circle");
        skeletonComponent.getAnimationState().setAnimation(0, aniName, true);
        // Resets slot attachments and colours that the previous animation may have changed, so the
        // new loop starts from a clean look.
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
    }

    public void holdFinger() {
        String aniName = finger_spine_data.s("hold");
        skeletonComponent.getAnimationState().setAnimation(0, aniName, true);
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
    }

    /**
     * Returns the length of one loop of the tap animation so callers can time follow-up actions;
     * the tap name from the spine data must exist in the skeleton.
     */
    public float hintTapPoint(float x, float y) {
        addActor(finger);
        finger.setPosition(x, y);
        String aniName = finger_spine_data.s("tap");
        skeletonComponent.getAnimationState().setAnimation(0, aniName, true);
        skeletonComponent.getSkeleton().setSlotsToSetupPose();

        return skeletonComponent.getSkeleton().getData().findAnimation(aniName).getDuration();
    }

    /**
     * The first action starts a non-looping tap and returns true at once, so the sequence moves
     * straight to the delay; the finger must already be on stage to be seen.
     */
    public Action tapAction(float duration) {
        return Actions.sequence(new Action() {
            @Override
            public boolean act(float delta) {
                skeletonComponent.getAnimationState().setAnimation(0, finger_spine_data.s("tap"), false);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                return true;
            }
        }, Actions.delay(duration));
    }

    public void slideFinger(float sx, float sy, float tx, float ty, float duration, float delay) {
    }

    /**
     * Clearing the tracks after the setup pose leaves the finger static, with nothing left to
     * animate it.
     */
    public void setSlideFinger() {
        skeletonComponent.getSkeleton().setToSetupPose();
        skeletonComponent.getAnimationState().clearTracks();
    }

    /**
     * Only acts while the finger is attached, so repeated calls are harmless.
     */
    public void clearFingure() {
        if (finger != null && finger.getParent() != null) {
            finger.remove();
            skeletonComponent.getSkeleton().setToSetupPose();
        }
    }

    @Override
    public void dispose() {
        // Once this runs, getFinger returns null and clearFingure does nothing.
        finger = null;
        Utils.unload(finger_spine_data.spineAtlas());
        Utils.unload("guide.atlas");
    }

    public static ScalableAnchorActor cloneActor(ScalableAnchorActor other) {
        ScalableAnchorActor actor = new ScalableAnchorActor(other.getTextureRegion());
        copyActor(other, actor);
        return actor;
    }

    public static TexStringActor cloneActor(TexStringActor other) {
        TexStringActor actor = new TexStringActor(other.getMap(), other.getString());
        copyActor(other, actor);
        return actor;
    }

    /**
     * Only MySimpleButton and MyScaleButton are rebuilt, and MySimpleButton is checked first; any
     * other subclass yields null and nothing is copied.
     */
    public static MyBaseButton cloneButton(MyBaseButton other) {
        MyBaseButton actor = null;
        if (other instanceof MySimpleButton) {
            actor = new MySimpleButton(other.getTextureRegion());
        } else if (other instanceof MyScaleButton) {
            MyScaleButton temp = (MyScaleButton) other;
            MyScaleButton button = new MyScaleButton(other.getTextureRegion());
            button.setScaleFactor(temp.getScaleFactor());
            actor = button;
        }

        if (actor != null) {
            actor.setSoundID(other.getSoundID());
            copyActor(other, actor);
        }
        return actor;
    }

    /**
     * Copies transform and geometry only; colour, visibility, listeners and clickers stay at the
     * new actor's defaults.
     */
    static void copyActor(AnchorActor other, AnchorActor actor) {
        actor.setPosition(other.getX(), other.getY());
        actor.setSize(other.getWidth(), other.getHeight());
        actor.setAnchor(other.getAnchorX(), other.getAnchorY());
        actor.setOrigin(other.getOriginX(), other.getOriginY());
        actor.setPosition(other.getX(), other.getY());
        actor.setScale(other.getScaleX(), other.getScaleY());
        actor.setRotation(other.getRotation());
    }
}
