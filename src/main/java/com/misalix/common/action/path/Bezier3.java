package com.misalix.common.action.path;

import com.badlogic.gdx.math.Vector2;

/**
 * Bezier curve of three points: start, one control point, end.
 */
public class Bezier3 {
    float x0, y0, x1, y1, x2, y2;

    public Bezier3 setStart(float x, float y) {
        x0 = x;
        y0 = y;
        return this;
    }

    public Bezier3 setControl(float x, float y) {
        x1 = x;
        y1 = y;
        return this;
    }

    public Bezier3 setEnd(float x, float y) {
        x2 = x;
        y2 = y;
        return this;
    }

    /** the point at t (0 = start, 1 = end), written into out */
    public Vector2 valueAt(Vector2 out, float t) {
        float j = 1 - t;
        float a = j * j, b = 2 * j * t, c = t * t;
        return out.set(a * x0 + b * x1 + c * x2, a * y0 + b * y1 + c * y2);
    }
}
