package com.misalix.stickboy;

import com.badlogic.gdx.math.Vector3;

public class Paths {
	
	/**
	 * A single shared instance. Every caller overwrites it, so its contents must not be kept
	 * across another v3() caller.
	 */
	private static final Vector3 sharedVector = new Vector3();
	public static Vector3 v3() {
		return sharedVector;
	}

	/** return {x, y, 0} at a fixed position */
	public static class I extends PathHelper {
		float x0, y0;

		public I(float x, float y) {
			x0 = x;
			y0 = y;
		}

		@Override
		public Vector3 at(float lifecycle, Vector3 output) {
			output.x = this.x0;
			output.y = this.y0;
			output.z = 0;

			return output;
		}

		@Override
		public void resetOrigin(float x0, float y0) {
			this.x0 = x0;
			this.y0 = y0;
		}

	}

	/** 匀速直线路径 */
	public static class Line extends PathHelper {
		float x0, y0;
		float speedx, speedy;
		/**
		 * The heading is fixed, so every at() reports the same angle in z.
		 */
		float rad;

		/** given a direction and a speed construct a line */
		public Line(float ax, float ay, float velocityX, float velocityY) {
			x0 = ax;
			y0 = ay;
			speedx = velocityX;
			speedy = velocityY;
			rad = (float) Math.atan2(velocityY, velocityX);
		}

		/** given two point compute a line with average speed to reach there */
		public Line(float ax, float ay, float bx, float by, float t) {
			// t must be non-zero. From (0,0) to (100,50) in t=2 the velocity is (50, 25).
			this(ax, ay, (bx - ax) / t, (by - ay) / t);
		}

		@Override
		public void resetOrigin(float x0, float y0) {
			this.x0 = x0;
			this.y0 = y0;
		}

		/**
		 * @param output
		 *            if its null, return null; set start position
		 *            if t = 0
		 */
		public Vector3 at(float t, Vector3 output) {
			if (output == null) return null;

			output.x = this.x0 + speedx * t;
			output.y = this.y0 + speedy * t;
			output.z = rad;

			return output;
		}

		@Override
		public Vector3 xyr0(Vector3 output) {
			output.x = x0;
			output.y = y0;
			output.z = rad;

			return output;
		}

	}

	/** 抛物线路径：起点(x0, y0)，初速度(vx0, vy0)，加速度(Gx, Gy) */
	public static class ParaCurve extends PathHelper {
		protected float x0, y0;
		protected float vx0, vy0;
		protected float Gx, Gy;

		/** create a parabola by x0,y0 start point, and vx, vy as speed component and Gx, Gy as acceleration component */
		public ParaCurve(float x, float y, float vx0, float vy0, float gx, float gy) {
			x0 = x;
			y0 = y;
			this.vx0 = vx0;
			this.vy0 = vy0;
			Gx = gx;
			Gy = gy;
		}

		/** create a bullet from (x, y) in direction deg (degrees) at velocity speed, with vertical gravity */
		public ParaCurve(float x, float y, float speed, float deg, float gravity) {
			x0 = x;
			y0 = y;
			// Degrees to radians. A deg of 90 fires straight up with vx near 0 and vy = speed.
			double rad = Math.PI * deg / 180;
			vx0 = (float) (speed * Math.cos(rad));
			vy0 = (float) (speed * Math.sin(rad));
			Gx = 0;
			Gy = gravity;
		}

		@Override
		public void resetOrigin(float x0, float y0) {
			this.x0 = x0;
			this.y0 = y0;
		}

		/**
		 * @param output
		 *            if its null, return null; set start position
		 *            if t = 0
		 */
		public final Vector3 at(float t, Vector3 output) {
			if (output == null) return null;

			// Position is p0 + v0*t + G*t²/2. For example, with t=2, Gy=-10 and vy0=20, y rises by
			// 20.
			float gt2 = (float) (0.5 * t * t);
			output.x = this.Gx * gt2 + this.vx0 * t + this.x0;
			output.y = this.Gy * gt2 + this.vy0 * t + this.y0;
			// z is the direction of the velocity at t.
			output.z = (float) Math.atan2(Gy * t + vy0, Gx * t + vx0);

			return output;
		}

		@Override
		public final Vector3 xyr0(Vector3 output) {
			output.x = this.x0;
			output.y = this.y0;
			output.z = (float) Math.atan2(vy0, vx0);
			return output;
		}
	}

	public static class BezierQuad extends PathHelper {
		float x0, x1, x2, y0, y1, y2;
		float duration;

		/** create a bezier curve with P0(x0, y0), P1(x1, y1), P2(x2, y2) , total duration seconds */
		public BezierQuad(float x0, float y0, float x1, float y1, float x2, float y2, float duration) {
			this.x0 = x0;
			this.x1 = x1;
			this.x2 = x2;

			this.y0 = y0;
			this.y1 = y1;
			this.y2 = y2;

			this.duration = duration;
		}

		@Override
		public void resetOrigin(float x0, float y0) {
			// Only P0 moves; P1 and P2 stay, so the curve's shape changes.
			this.x0 = x0;
			this.y0 = y0;
		}

		public Vector3 at(float t, Vector3 output) {
			float k = t / this.duration;
			// Past the duration the point stays at P2. Negative t is not clamped.
			if (k > 1) k = 1;
			// Equals (1-k)².
			float A = (float) (k * k + 1 - (k + k));
			float B = (float) (2 * (k - k * k));
			float C = (float) (k * k);
			output.x = A * x0 + B * x1 + C * x2;
			output.y = A * y0 + B * y1 + C * y2;

			// Tangent direction. The derivative's positive factor is dropped, since atan2 ignores
			// it.
			float a = (1 - k) * (y1 - y0) + k * (y2 - y1);
			float b = (1 - k) * (x1 - x0) + k * (x2 - x1);
			output.z = (float) Math.atan2(a, b);
			return output;
		}

		@Override
		public Vector3 xyr0(Vector3 output) {

			output.x = x0;
			output.y = y0;
			// The start heading points from P0 to P1. If they coincide, atan2(0, 0) gives 0.
			float a = (y1 - y0);
			float b = (x1 - x0);
			output.z = (float) Math.atan2(a, b);
			return output;
		}
	}

	/** 三次贝塞尔路径，控制点P0(x0, y0), P1(x1, y1), P2(x2, y2), P3(x3, y3)，总时长duration */
	public static class BezierCubic extends PathHelper {
		float x0, x1, x2, x3, y0, y1, y2, y3;

		@Override
		public void resetOrigin(float x0, float y0) {
			this.x0 = x0;
			this.y0 = y0;
		}

		float duration;

		public Vector3 at(float t, Vector3 output) {
			float k = t / duration;
			if (k > 1) k = 1;
			float j = 1 - k;
			float k2 = k * k;
			float j2 = j * j;
			float A = j * j2;
			float B = j2 * 3 * k;
			float C = j * 3 * k2;
			float D = k * k2;
			output.x = A * x0 + B * x1 + C * x2 + D * x3;
			output.y = A * y0 + B * y1 + C * y2 + D * y3;

			// 切线方向
			float m = (k - k2) * 2;
			output.z = (float) Math.atan2(j2 * (y1 - y0) + m * (y2 - y1) + k2 * (y3 - y2),
					(x1 - x0) * j2 + (x2 - x1) * m + (x3 - x2) * k2);

			return output;
		}

		@Override
		public Vector3 xyr0(Vector3 output) {
			output.x = x0;
			output.y = y0;
			float a = (y1 - y0);
			float b = (x1 - x0);
			output.z = (float) Math.atan2(a, b);
			return output;
		}

	}
}
