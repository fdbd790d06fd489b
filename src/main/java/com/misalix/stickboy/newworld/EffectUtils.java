package com.misalix.stickboy.newworld;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.ui.UI;

/**
 * One-shot effects. The caller positions the returned actor and adds it to a group; it removes
 * itself when done.
 */
public class EffectUtils {

    public static ComponentActor play(String spineKey, String animationKey) {
        return play(PlatformDC.get().csv().getSpineData(spineKey), animationKey);
    }

    /**
     * Plays the row's animation under animationKey once on track 0, then removes the actor after
     * the animation's duration.
     */
    public static ComponentActor play(SpineData spineData, String animationKey) {
        Utils.load_get(spineData.spineAtlas());
        SkeletonComponent sc = Helper.buildSkeletonComponent(spineData);
        ComponentActor actor = Objects.getCA();
        actor.addComponent(sc);

        String name = spineData.s(animationKey);
        Skeleton skeleton = sc.getSkeleton();
        skeleton.setSlotsToSetupPose();
        sc.getAnimationState().setAnimation(0, name, false);
        Animation animation = skeleton.getData().findAnimation(name);
        actor.addAction(Actions.delay(animation.getDuration(), Actions.removeActor()));
        return actor;
    }

    /**
     * A label that rises by height pixels while fading out over duration seconds, then removes
     * itself.
     */
    public static Actor float_up(String fontPath, CharSequence text, int height, float duration) {
        Actor label = UI.makeLabel(fontPath, text);
        label.addAction(Actions.sequence(
                Actions.parallel(Actions.moveBy(0, height, duration), Actions.fadeOut(duration)),
                Actions.removeActor()));
        return label;
    }
}
