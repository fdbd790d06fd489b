/*
 * Waits for a random time between t0 and t1 and then reports done. The length is drawn on the
 * first act, and reset or restart set elapsed back to -1 so the next run draws a new one.
 */
package com.misalix.common.action;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;

/***
 * 执行行为[t0, t1]时间之间的某个随机时刻
 *
 */
public class RandomTimeAction extends Action {

    float elapsed = -1;
    float t0, t1;
    float duration;

    public RandomTimeAction(float t0, float t1) {
        this.t0 = t0;
        this.t1 = t1;
    }

    @Override
    public boolean act(float delta) {
        boolean finished = false;
        // The first act only picks the duration and ignores its delta, so the action ends on the
        // second act at the earliest.
        if (elapsed < 0) {
            elapsed = 0;
            // With t0 >= t1 there is no range, so t0 is used as is: (2, 1) waits 2.
            duration = t0 >= t1 ? t0 : MathUtils.random(t0, t1);
            return finished;
        }
        this.elapsed += delta;
        finished = this.elapsed >= duration;
        return finished;
    }

    public float getDuration() {
        return duration;
    }

    @Override
    public void reset() {
        super.reset();
        this.elapsed = -1;
    }

    @Override
    public void restart() {
        super.restart();
        this.elapsed = -1;
    }


}
