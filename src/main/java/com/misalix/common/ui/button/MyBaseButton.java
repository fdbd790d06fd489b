package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.platform.PlatformDC;

/**
 * A sprite that takes taps. A tap (down, then up on the button) plays the sound id (none while it
 * is below 0), calls onClick() and then the clicker with the tag. While pressed the button is
 * scaled by the scale factor. The touch stops at the button unless bubble is set.
 */
public abstract class MyBaseButton extends ScalableAnchorActor {

    public interface Clicker {
        void click(MyBaseButton button, int tag);
    }

    Clicker clicker;
    int tag;
    int soundID = -1;
    float scaleFactor = 1f;
    boolean active = true;
    boolean bubble;
    boolean pressed;
    float upScaleX, upScaleY;

    public MyBaseButton() {
        this(null);
    }

    public MyBaseButton(TextureRegion region) {
        super(region);
        setTouchable(Touchable.enabled);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!active || pressed || !onTouchDown(event, x, y))
                    return false;
                if (!bubble)
                    event.stop();
                pressed = true;
                upScaleX = getScaleX();
                upScaleY = getScaleY();
                setScale(upScaleX * scaleFactor, upScaleY * scaleFactor);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                onTouchMove(event, x, y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!pressed)
                    return;
                pressed = false;
                setScale(upScaleX, upScaleY);
                if (active && onTouchUp(event, x, y))
                    click();
            }
        });
    }

    void click() {
        if (soundID >= 0)
            PlatformDC.get().getPlayer().play(soundID);
        onClick();
        if (clicker != null)
            clicker.click(this, tag);
    }

    /** Whether to take the touch; true by default. */
    protected boolean onTouchDown(InputEvent event, float x, float y) {
        return true;
    }

    protected void onTouchMove(InputEvent event, float x, float y) {
    }

    /** Whether the release is a tap: by default, when it is still over the button. */
    protected boolean onTouchUp(InputEvent event, float x, float y) {
        return hit(x, y, false) != null;
    }

    public void onClick() {
    }

    public MyBaseButton setClicker(Clicker clicker, int tag) {
        this.clicker = clicker;
        this.tag = tag;
        return this;
    }

    public MyBaseButton setSoundID(int soundID) {
        this.soundID = soundID;
        return this;
    }

    public int getSoundID() {
        return soundID;
    }

    public MyBaseButton setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        return this;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    /** An inactive button ignores touches. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Lets the touch go on to the parents too (for a button on a dragged layer). */
    public void setBubble(boolean bubble) {
        this.bubble = bubble;
    }
}
