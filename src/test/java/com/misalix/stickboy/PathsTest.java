/*
 * Checks the points that the Paths types return from at(t) at chosen times, how resetOrigin shifts
 * a line, and the start pose from xyr0. x and y are compared to within 0.001.
 */
package com.misalix.stickboy;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

public class PathsTest {
    static final float E = 1e-3f;

    static void assertAt(PathHelper p, float t, float x, float y) {
        Vector3 v = p.at(t, new Vector3());
        assertEquals(x, v.x, E);
        assertEquals(y, v.y, E);
    }

    @Test
    public void positionsAlongEachPath() {
        PathHelper line = new Paths.Line(0, 0, 100, 50, 2);
        // The line runs from (0,0) to (100,50) over 2 s, so at t = 1 it is halfway, at (50,25).
        // After resetOrigin(10,10) its end at t = 2 is (110,60).
        assertAt(line, 1, 50, 25);
        line.resetOrigin(10, 10);
        assertAt(line, 2, 110, 60);

        // thrown straight up at 20 with gravity -10: back down at t = 4
        PathHelper para = new Paths.ParaCurve(0, 0, 20, 90, -10);
        // y = 20t - 0.5*10*t*t, so t = 2 gives 40 - 20 = 20 at the top, and t = 4 gives 80 - 80 =
        // 0.
        assertAt(para, 2, 0, 20);
        assertAt(para, 4, 0, 0);

        PathHelper quad = new Paths.BezierQuad(0, 0, 50, 100, 100, 0, 2);
        // With control point (50,100) over 2 s, t = 1 gives x = (0 + 2*50 + 100)/4 = 50 and y = (0
        // + 2*100 + 0)/4 = 50. At t = 5, past the end, it stays on (100,0).
        assertAt(quad, 1, 50, 50);
        assertAt(quad, 5, 100, 0);

        // a path without its own start pose starts where at(0) is
        PathHelper fixed = new Paths.I(7, 8);
        Vector3 start = fixed.xyr0(new Vector3(1, 1, 1));
        assertEquals(new Vector3(7, 8, 0), start);
        // z is the start angle in radians: pi/2 for the straight-up throw.
        assertEquals((float) Math.PI / 2, para.xyr0(new Vector3()).z, E);
    }
}
