package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.FixtureDef;

/**
 * One fixture of a body: a circle (center, radius) or, when vertices is set, a polygon (x0,y0,
 * x1,y1,...), in body coordinates.
 */
public class FixtureData {
    /** the fixture as read, without shape */
    final FixtureDef def = new FixtureDef();
    final Vector2 center = new Vector2();
    float radius;
    float[] vertices;
}
