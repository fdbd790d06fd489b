/*
 * Runs the wrapped action over and over, restarting it each time it completes, until duration has
 * passed or finish() was called. Both stop checks are made only when the inner action completes a
 * pass, so a pass already under way is never cut short. Once elapsed reaches duration, the next
 * call returns true without acting the inner action again.
 */
package com.misalix.common.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.DelegateAction;

/**
 * 在duration时间内重复执行行为 <br>
 * 只有到达指定的时间，或用户调用了{@link #finish()}才会结束
 *
 */
public class RepeatTimeAction extends DelegateAction {

    private float duration;
    /**
     * 已经执行了的时间
     */
    private float elapsed;
    /**
     * 用户在行为执行过程中，手动结束
     */
    private boolean finished;

    public RepeatTimeAction(Action action, float duration) {
        setAction(action);
        this.duration = duration;
        this.elapsed = 0;
        this.finished = false;
    }

    @Override
    protected boolean delegate(float delta) {
        if (elapsed >= duration) {
            // 时间已到，直接结束
            return true;
        } else {
            // Counted before acting, so the frame that fills the duration ends the action if the
            // inner pass also completes then.
            elapsed += delta;
            if (action.act(delta)) {
                // finish() only takes effect at the end of the current inner pass.
                if (finished) {
                    return true;
                }
                if (elapsed >= duration) {
                    return true;
                }
                if (action != null) {
                    // Starts the next pass; its first act is on the next frame.
                    action.restart();
                }
            }
            return false;
        }
    }

    /**
     * 用来手动结束的重复行为的执行
     */
    public void finish() {
        finished = true;
    }

    @Override
    public void restart() {
        super.restart();
        elapsed = 0;
        finished = false;
    }
}
