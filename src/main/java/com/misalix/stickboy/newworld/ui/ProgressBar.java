/*
 * Draws a horizontal bar as a background patch plus a foreground patch whose length is the inner
 * length times a shown fraction between 0 and 1. setDestPercent sets a target that act eases the
 * shown fraction toward on each frame, while setDestPercentNow and the constructor jump straight
 * to it. The anchor overrides copy every anchor change onto both patches so they stay lined up
 * with the actor. draw reads bg and fg without null checks, so setBars has to run before the actor
 * is first drawn.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.AnchorActor;

public class ProgressBar extends AnchorActor {
    /**
     * When true, the foreground is drawn with drawCut, which gets the full inner length and the
     * shown length, instead of being drawn at the shortened length.
     */
    boolean cut;
    Xpatch bg;
    Xpatch fg;
    float x_offset;
    float y_offset;
    /**
     * Added to the actor width to get the foreground's full length, e.g. width 200 and len_offset
     * -10 give 190, so half full draws 95.
     */
    float len_offset;
    float dest_percent;
    float current_percent;
    // 百分比变化过程
    boolean balanced_;
    float epsilon;
    // when balanced_ = false
    // new = old * alpha + (1 - alpha) dest
    float alpha = 0.5f;

    public ProgressBar(float width, float percent) {
        dest_percent = MathUtils.clamp(percent, 0, 1);
        current_percent = dest_percent;
        setWidth(width);
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public ProgressBar setBars(Xpatch bg, Xpatch fg) {
        this.bg = bg;
        this.fg = fg;
        float anchorX = getAnchorX();
        float anchorY = getAnchorY();
        bg.setAnchorXY(anchorX, anchorY);
        fg.setAnchorXY(anchorX, anchorY);
        return this;
    }

    public void setOffset(float x_offset, float y_offset, float len_offset) {
        this.x_offset = x_offset;
        this.y_offset = y_offset;
        this.len_offset = len_offset;
    }

    public Xpatch getBg() {
        return bg;
    }

    public Xpatch getFg() {
        return fg;
    }

    @Override
    public void setAnchor(float anchorX, float anchorY) {
        super.setAnchor(anchorX, anchorY);
        if (bg != null)
            bg.setAnchorXY(anchorX, anchorY);
        if (fg != null)
            fg.setAnchorXY(anchorX, anchorY);
    }

    @Override
    public void setAnchorX(float anchorX) {
        super.setAnchorX(anchorX);
        if (bg != null)
            bg.setAnchorX(anchorX);
        if (fg != null)
            fg.setAnchorX(anchorX);
    }

    @Override
    public void setAnchorY(float anchorY) {
        super.setAnchorY(anchorY);
        if (bg != null)
            bg.setAnchorY(anchorY);
        if (fg != null)
            fg.setAnchorY(anchorY);
    }

    public ProgressBar setDestPercentNow(float percent) {
        dest_percent = MathUtils.clamp(percent, 0, 1);
        current_percent = dest_percent;
        balanced_ = true;
        return this;
    }

    public ProgressBar setDestPercent(float percent) {
        dest_percent = MathUtils.clamp(percent, 0, 1);
        balanced_ = false;
        return this;
    }

    public float getShowPercent() {
        return current_percent;
    }

    public float getDestPercent() {
        return dest_percent;
    }

    ProgressBar setAlpha(float alpha) {
        // With 0 the next update reaches the target at once; with 1 the shown value stays where it
        // is until the gap is under epsilon.
        this.alpha = MathUtils.clamp(alpha, 0, 1);
        return this;
    }

    float getAlpha() {
        return alpha;
    }

    ProgressBar setEpsilon(float epsilon) {
        // 避免过小
        this.epsilon = Math.max(epsilon, 0.1f);
        return this;
    }

    float getEpsilon() {
        return epsilon;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!balanced_) {
            update_percent(delta);
        }
    }

    /**
     * Moves a fixed fraction of the gap per call, ignoring delta, and snaps to the target once the
     * gap drops below epsilon. Example with alpha 0.5, epsilon 0.1, going from 0 to 1: 0.5, 0.75,
     * 0.875, 0.9375, then the gap of 0.0625 is under 0.1, so the value becomes 1 and balanced_
     * stops further updates from act.
     */
    void update_percent(float delta) {
        float diff = current_percent - dest_percent;
        float d = Math.abs(diff);
        if (d < epsilon) {
            current_percent = dest_percent;
            balanced_ = true;
        } else {
            float new_percent = current_percent * alpha + (1 - alpha) * dest_percent;
            current_percent = new_percent;
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        float x = getX();
        float y = getY();
        float width = getWidth();
        batch.setColor(getColor());
        bg.draw(batch, x, y, width);
        if (cut)
            fg.drawCut(batch, x + x_offset, y + y_offset,
                    width + len_offset,
                    (width + len_offset) * current_percent,
                    1, 1, 0);
        else
            fg.draw(batch, x + x_offset, y + y_offset,
                    (width + len_offset) * current_percent);
    }
}
