/*
 * UI panel with pop-in and pop-out scale animations and enter and exit hooks. Each constructor
 * queues a one-shot action, so onEnter runs on the first act after the panel is on a stage rather
 * than during construction. scale_in keeps the panel untouchable until it reaches 0.9 scale, and
 * scale_out fades and shrinks it, removes it, then calls onExit.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;

public class UIEffect extends UI {
    public UIEffect()
    {
        super(0);
        // Returning true ends the action after a single call, so onEnter runs once.
        addAction(new Action() {

            @Override
            public boolean act(float delta) {
                onEnter();
                return true;
            }
        });
    }

    public UIEffect(int glv)
    {
        super(glv);
        addAction(new Action() {

            @Override
            public boolean act(float delta) {
                onEnter();
                return true;
            }
        });
    }
    public UIEffect scale_in(float duration, Interpolation interpolation)
    {
        // Transform must be on for the scale to reach children; scaling happens around the center
        // origin set by UI.
        setTransform(true);
        setTouchable(Touchable.disabled);
        setScale(0.1f);
        // The panel ends at 0.9 rather than 1, and touch comes back only through onScaleInDone, so
        // overrides of that hook should call super.
        addAction(Actions.sequence(Actions.scaleTo(0.9f, 0.9f, duration, interpolation), new Action() {
            @Override
            public boolean act(float delta) {

                onScaleInDone();
                return true;
            }
        }));
        return this;
    }
    public UIEffect scale_in(float duration)
    {
        Interpolation interpolation = null;
        return scale_in(duration, interpolation);
    }
    public UIEffect scale_in()
    {
        return scale_in(0.4f, Interpolation.bounceOut);
    }
    public UIEffect scale_out(float duration)
    {
        setTransform(true);
        setTouchable(Touchable.disabled);
        ScaleToAction scaleToAction = Actions.scaleTo(0.1f, 0.1f, duration);
        AlphaAction alphaAction = Actions.alpha(0f, duration);

        Action action = new Action() {

            @Override
            public boolean act(float delta) {
                // Removal comes before onExit, so onExit sees the panel already detached from its
                // parent.
                remove();
                onExit();
                return true;
            }
        };
        // Scale and fade run together for the same duration before removal.
        addAction(Actions.sequence(Actions.parallel(scaleToAction, alphaAction), action));
        return this;
    }
    public UIEffect scale_out( )
    {
        return scale_out(0.2f);
    }
    protected void onScaleInDone()
    {
        setTouchable(Touchable.enabled);
    }
    protected void onEnter(){}
    protected void onExit(){}
}
