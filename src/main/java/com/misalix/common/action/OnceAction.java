/*
 * Base scene2d action that ends by itself: on the first act it runs begin, then update, and on the
 * act where isComplete turns true it calls end once and returns true. TAction, NAction and
 * PercentAction only supply isComplete and update: they run a callback each frame for a time span,
 * for n frames, or with a 0..1 progress value.
 */
package com.misalix.common.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * 完成时，自动结束的行为
 * <pre>
 * TAction: 仅执行一段时间的runnable
 * NAction: 仅执行n步的runnable
 * </pre>
 *
 */
abstract public class OnceAction extends Action {

    private boolean began = false;

    protected boolean isBegan() {
        return began;
    }

    protected void setBegan(boolean began) {
        this.began = began;
    }


    @Override
    public boolean act(float delta) {
        // Checked before begin, so an action that is already complete (n <= 0, duration <= 0)
        // returns true with no begin, update or end.
        if (isComplete()) {
            return true;
        }
        if (!isBegan()) {
            setBegan(true);
            begin();
        }
        // Runs in the same frame as begin, so the first frame already does work.
        update(delta);
        if (isComplete()) {
            end();
            return true;
        }
        return false;
    }

    protected void begin() {

    }

    protected void update(float delta) {

    }

    protected void end() {

    }

    protected abstract boolean isComplete();

    /**
     * 在duration时间内执行runnable
     */
    public static class TAction extends OnceAction {

        private float time = 0;
        private float duration = 0;

        private Runnable fn;

        public TAction(float duration, Runnable fn) {
            super();
            this.duration = duration;
            this.fn = fn;
        }

        @Override
        protected boolean isComplete() {
            return time >= duration;
        }


        public float getTime() {
            return time;
        }

        @Override
        protected void update(float delta) {
            if (fn != null) {
                fn.run();
            }
            this.time += delta;
        }

    }

    /**
     * 仅执行n步的runnable
     */
    public static class NAction extends OnceAction {
        private int n = 0;
        private Runnable fn;

        public NAction(int n, Runnable fn) {
            this.n = n;
            this.fn = fn;
        }

        @Override
        protected boolean isComplete() {
            return n <= 0;
        }

        @Override
        protected void update(float delta) {
            if (fn != null) {
                fn.run();
            }
            n--;
        }

    }

    public static class PercentAction extends OnceAction {
        float time;
        float dt;
        Interpolation inter;

        @Override
        protected void update(float delta) {
            time += delta;
            // Clamped: dt 1 reaching time 1.2 passes 1. With dt <= 0 the action is complete at
            // once, so this is never reached.
            float percent = Math.min(1, time / dt);
            run(inter != null ? inter.apply(percent) : percent);
        }

        @Override
        protected boolean isComplete() {
            return time >= dt;
        }

        public PercentAction(float dt) {
            this.dt = dt;
        }

        public PercentAction(float dt, Interpolation inter){
            this.dt = dt;
            this.inter = inter;
        }

        /**
         * Hook for subclasses; gets the eased progress each frame.
         */
        protected void run(float percent) {
        }
    }

}
