package com.misalix.common.utils;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;

/**
 * The back-key stack of a screen (BaseScreen.backOp): the screen gives the back key to the last
 * pushed BackKeyOp, which pops itself when it is done.
 */
public class BackKeyObject {

    public interface BackKeyOp {
        void onBack(BaseScreen screen);
    }

    public static void push(BaseScreen screen, BackKeyOp op) {
        screen.backOp.add(op);
    }

    public static void pop(BaseScreen screen, BackKeyOp op) {
        screen.backOp.removeValue(op, true);
    }

    /**
     * A layer that takes the back key while it is up: it pushes itself on the current screen at
     * its first act, and onBack pops it.
     */
    public abstract static class BackKeyLayer extends Group implements BackKeyOp {

        public BackKeyLayer() {
            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    push(Utils.getBaseGame().getBaseScreen(), BackKeyLayer.this);
                    return true;
                }
            });
        }

        @Override
        public void onBack(BaseScreen screen) {
            pop(screen, this);
        }
    }
}
