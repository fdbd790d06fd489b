package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.Utils;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.SpineData;

/**
 * Scenery of the submarine sea.
 */
public class Effect {
    static final float BUBBLE_INTERVAL = 0.5f;
    static final float[] WEED_X = {60, 250, 560, 740};

    /**
     * Lets a bubble rise from under its actor every BUBBLE_INTERVAL seconds up to the water line,
     * fading out on the way. Bubbles are images, so they go into the playground, not into a
     * PolyGroup.
     */
    public static class Bubble extends BaseBehavior {
        float elapsed;

        @Override
        public void update(float delta) {
            elapsed += delta;
            if (elapsed < BUBBLE_INTERVAL) return;
            elapsed -= BUBBLE_INTERVAL;

            ComponentActor actor = getActor();
            Group parent = actor.getParent();
            if (parent instanceof PolyGroup) parent = parent.getParent();
            if (parent == null) return;

            ComponentActor bubble = ScreenSubmarine.build(Utils.load_get("submarine.atlas"), "bubble");
            bubble.setPosition(actor.getX() + MathUtils.random(-20f, 20f), actor.getY() - 30);
            bubble.addAction(Actions.sequence(
                    Actions.parallel(Actions.moveBy(0, 30, 1f), Actions.fadeOut(1f)),
                    Actions.removeActor()));
            parent.addActor(bubble);
        }
    }

    /**
     * Plants swaying weeds along the sea floor; added first, they stay behind everything else in
     * the group.
     */
    public static void addWaterweed(PolyGroup group) {
        SpineData sd = PlatformDC.get().csv().getSpineData("subWaterweed");
        for (float x : WEED_X) {
            ComponentActor weed = new ComponentActor();
            SkeletonComponent sc = Helper.buildSkeletonComponent(sd);
            weed.addComponent(sc);
            sc.getAnimationState().setAnimation(0, sd.s("animation"), true);
            weed.setPosition(x, 0);
            group.addActor(weed);
        }
    }
}
