package com.misalix.stickboy;

import com.badlogic.gdx.math.Vector3;

/**
 * A path in time: at(t) gives {x, y, heading in radians}.
 */
public abstract class PathHelper {

	/** moves the start point of the path to (x0, y0) */
	public abstract void resetOrigin(float x0, float y0);

	/** position and heading at lifecycle seconds, written into output */
	public abstract Vector3 at(float lifecycle, Vector3 output);

	/** position and heading at the start */
	public Vector3 xyr0(Vector3 output) {
		return at(0, output);
	}
}
