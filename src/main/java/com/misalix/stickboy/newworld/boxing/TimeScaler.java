/*
 * doScale sets a 0.6 scale that update returns until 0.8 of accumulated delta passes; elapsed
 * starting at interval means no slowdown initially.
 */
package com.misalix.stickboy.newworld.boxing;

public class TimeScaler {
	private float scale = 1;
	private float elapsed = 0.8f;
	private float interval = 0.8f;

	public void doScale() {
		// reset
		elapsed = 0;
		scale = 0.6f;
	}

	public float getTimeScale() {
		return scale;
	}

	public float update(float delta) {
		if (elapsed >= interval) {
			return 1;
		}
		elapsed += delta;
		if (elapsed >= interval) {
			scale = 1;
		}
		return scale;
	}


}
