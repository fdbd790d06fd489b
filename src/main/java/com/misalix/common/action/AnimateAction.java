package com.misalix.common.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.actor.ScalableAnchorActor;

/**
 * Plays the frames once over the duration, each for an equal share of it, on a
 * ScalableAnchorActor.
 */
public class AnimateAction extends TemporalAction {
    final Array<TextureRegion> frames;

    public AnimateAction(float duration, Array<TextureRegion> frames) {
        super(duration);
        this.frames = frames;
    }

    @Override
    protected void update(float percent) {
        int n = frames.size;
        if (n == 0)
            return;
        int i = Math.min((int) (percent * n), n - 1);
        ((ScalableAnchorActor) actor).setTextureRegion(frames.get(i));
    }
}
