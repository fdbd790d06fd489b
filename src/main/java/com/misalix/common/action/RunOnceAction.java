/*
 * Runs its runnable on the first act and reports done at once; a null runnable is skipped.
 */
package com.misalix.common.action;

import com.badlogic.gdx.scenes.scene2d.Action;

/***
 * 只运行一次的行为
 *
 */
public class RunOnceAction extends Action {
    Runnable fn;

    public RunOnceAction(Runnable fn) {
        this.fn = fn;
    }

    @Override
    public boolean act(float delta) {
        if (fn != null) {
            fn.run();
        }
        return true;
    }
}
