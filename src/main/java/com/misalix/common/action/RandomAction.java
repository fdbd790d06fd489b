package com.misalix.common.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class RandomAction {

    /**
     * A shake: each run moves the actor over the duration to a random point of a width x height
     * rectangle centred on where it stood when the action first ran.
     */
    public static class RandomRectAction extends TemporalAction {
        final float width, height;
        boolean started;
        float centerX, centerY, startX, startY, endX, endY;

        public RandomRectAction(float width, float height, float duration) {
            super(duration);
            this.width = width;
            this.height = height;
        }

        @Override
        protected void begin() {
            if (!started) {
                started = true;
                centerX = actor.getX();
                centerY = actor.getY();
            }
            startX = actor.getX();
            startY = actor.getY();
            endX = centerX + MathUtils.random(-width / 2, width / 2);
            endY = centerY + MathUtils.random(-height / 2, height / 2);
        }

        @Override
        protected void update(float percent) {
            actor.setPosition(startX + (endX - startX) * percent, startY + (endY - startY) * percent);
        }
    }
}
