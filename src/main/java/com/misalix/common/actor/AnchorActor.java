package com.misalix.common.actor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * An actor whose position is its anchor point: the point at the fractions (anchorX, anchorY) of
 * its size, (0.5, 0.5) by default. Local coordinates start at that point. The origin (from the
 * bottom-left corner, as libGDX draws) follows the anchor point on every size or anchor change,
 * so scale and rotation turn about the anchor unless setOrigin says otherwise.
 */
public class AnchorActor extends Actor {
    float anchorX = 0.5f, anchorY = 0.5f;

    public AnchorActor() {
        setTouchable(Touchable.disabled);
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        updateOrigin();
    }

    public void setAnchorX(float anchorX) {
        setAnchor(anchorX, anchorY);
    }

    public void setAnchorY(float anchorY) {
        setAnchor(anchorX, anchorY);
    }

    @Override
    protected void sizeChanged() {
        updateOrigin();
    }

    void updateOrigin() {
        setOrigin(anchorX * getWidth(), anchorY * getHeight());
    }

    /** The bottom-left corner of the unscaled box, in parent coordinates. */
    protected float left() {
        return getX() - anchorX * getWidth();
    }

    protected float bottom() {
        return getY() - anchorY * getHeight();
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && getTouchable() != Touchable.enabled)
            return null;
        float x0 = -anchorX * getWidth(), y0 = -anchorY * getHeight();
        return x >= x0 && x < x0 + getWidth() && y >= y0 && y < y0 + getHeight() ? this : null;
    }

    @Override
    public Vector2 parentToLocalCoordinates(Vector2 p) {
        // the pivot, relative to the anchor point
        float ox = getOriginX() - anchorX * getWidth(), oy = getOriginY() - anchorY * getHeight();
        float dx = p.x - getX() - ox, dy = p.y - getY() - oy;
        float r = getRotation();
        if (r != 0) {
            float cos = MathUtils.cosDeg(r), sin = MathUtils.sinDeg(r);
            float tx = dx * cos + dy * sin;
            dy = -dx * sin + dy * cos;
            dx = tx;
        }
        return p.set(dx / getScaleX() + ox, dy / getScaleY() + oy);
    }

    @Override
    public Vector2 localToParentCoordinates(Vector2 p) {
        float ox = getOriginX() - anchorX * getWidth(), oy = getOriginY() - anchorY * getHeight();
        float dx = (p.x - ox) * getScaleX(), dy = (p.y - oy) * getScaleY();
        float r = getRotation();
        if (r != 0) {
            float cos = MathUtils.cosDeg(r), sin = MathUtils.sinDeg(r);
            float tx = dx * cos - dy * sin;
            dy = dx * sin + dy * cos;
            dx = tx;
        }
        return p.set(dx + getX() + ox, dy + getY() + oy);
    }
}
