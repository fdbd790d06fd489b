/*
 * Countdown where update adds delta until elapsed reaches time; isTimeUp then holds until reset
 * zeroes elapsed.
 */
package com.misalix.stickboy.newworld.boxing;

public class Timer {

	Timer(float time, float elapsed) {
		this.elapsed = elapsed;
		this.time = time;
	}

	float elapsed;
	float time;

	void update(float t) {
		if (elapsed < time) {
			elapsed += t;
		}
	}

	boolean isTimeUp() {
		return elapsed >= time;
	}

	void reset() {
		elapsed = 0;
	}
}
