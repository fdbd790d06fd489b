/*
 * Player-driven stick fighter whose act runs applyControl and then the superclass act. A press
 * starts with begin, which records the control point and zeroes the smoothed force; drag moves
 * that point and spins centerBody, and end clears pressControl, after which applyControl calls
 * makeBalance2 instead of steering. While pressed, hitBody is pushed toward the direction of
 * last_control_point by a force that fades as speed nears getDesignV and that damps sideways
 * drift. reborn destroys the current bodies, reloads the rig from worldData at a new position and
 * rebinds hitBody, head and centerBody.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.rube.Box2dLoader;

public class StickPlayer extends StickHuman {

	// negative group index: fixtures of the player never collide with each other
	public static final short PLAYER_GROUP_INDEX = -2;

	// 手感调节参数
	float imH = 20.0f;  // adjustment coefficient of moment of inertia
	float imL = imH;
	float wFoot = 6.0f; // angle velocity of foot float

	Body head;

	float elapseFoot = 0;

	// control signals
	boolean pressControl;

	double theta;

	/**
	 * Set by begin and drag; applyControl normalises it as a vector from the origin, so it
	 * supplies only the steering direction, not a target point.
	 */
	final Vector2 last_control_point = new Vector2();
	/**
	 * Carried between frames by the alpha blend; begin zeroes it so each press starts fresh.
	 */
	final Vector2 force = new Vector2();
	final Vector2 tmp = new Vector2();
	/**
	 * Kept between calls so updateForce2 can reuse the last direction given to updateForce.
	 */
	final Vector2 v_norm = new Vector2();
	// smoothing factor of the control force
	float alpha = 0.6f;

	private float powerFactor = 1.0f;

	public StickPlayer() {
		super();
		firstType = 2;
		// 根据游戏设定合适的速度
		V = 40;
		// Listener setup waits for the first act because a freshly constructed actor has no stage
		// yet; returning true makes the action run once.
		addAction(new Action() {
			@Override
			public boolean act(float delta) {
				onEnter();
				return true;
			}
		});
	}

	@Override
	public float getPowerFactor() {
		return powerFactor;
	}

	void resetPowerFactor() {
		powerFactor = 1.0f;
	}

	void setPowerFactor(float factor) {
		powerFactor = factor;
	}

	@Override
	void setupFixtures() {
		setupFixtures(PLAYER_GROUP_INDEX);
	}

	boolean updateForce;

	void begin(float x, float y) {
		last_control_point.set(x, y);
		force.set(0, 0);
		pressControl = true;
	}

	static float deg2rad(float deg) {
		return (float) (deg * Math.PI / 180.0f);
	}

	/**
	 * Utils.cross of the point and its motion gives a signed amount whose sign picks the turn;
	 * values within ±2 are ignored, larger ones become an angular impulse of amount × getMass() /
	 * 2, so 4 with mass 3 gives 6.
	 */
	void drag(float x, float y) {
		float dx = x - last_control_point.x;
		float dy = y - last_control_point.y;
		last_control_point.set(x, y);

		float sin = Utils.cross(x, y, dx, dy); // <0 ? rotate clockwize : rotate counter clockwize
		// 面向左旋转
		if (Math.abs(sin) > 2) {
			final float imL = 2.0f;
			float torque = sin * (getMass() / imL);
			centerBody.applyAngularImpulse(torque, true);
		}
	}

	void end(float x, float y) {
		pressControl = false;
	}

	/**
	 * Same blend as applyControl, but the direction comes from the arguments and the velocity from
	 * hitBody; the updateForce flag tells the next applyForce to use this result as is.
	 */
	void updateForce(float x, float y) {
		v_norm.set(x, y).nor();

		Vector2 vel = hitBody.getLinearVelocity();
		float vp = vel.dot(v_norm);

		float vMx = vel.x - v_norm.x * vp;
		float vMy = vel.y - v_norm.y * vp;

		float vFront = MathUtils.clamp(vp / getDesignV(), 0, 1);
		float forceZ = (1 - vFront) * maxForce();

		tmp.set(v_norm).scl(forceZ).add(-vMx, -vMy);
		force.x = (1 - alpha) * force.x + alpha * tmp.x;
		force.y = (1 - alpha) * force.y + alpha * tmp.y;

		updateForce = true;
	}

	void updateForce2() {
		Vector2 vel = hitBody.getLinearVelocity();
		float vp = vel.dot(v_norm);

		float vMx = vel.x - v_norm.x * vp;
		float vMy = vel.y - v_norm.y * vp;

		float vFront = MathUtils.clamp(vp / getDesignV(), 0, 1);
		float forceZ = (1 - vFront) * maxForce();

		tmp.set(v_norm).scl(forceZ).add(-vMx, -vMy);
		force.x = (1 - alpha) * force.x + alpha * tmp.x;
		force.y = (1 - alpha) * force.y + alpha * tmp.y;
	}

	void debugHandL0() {
		System.out.println("debug Hand L");
		float imA = MathUtils.randomBoolean() ? imH : -imH;
		float torque = imA * getMass();
		Array<Body> handsL = getHandsL();
		for (int i = 1; i < handsL.size; i++) {
			handsL.get(i).applyAngularImpulse(torque, true);
		}
	}

	void debugHandR0() {
		System.out.println("debug Hand R");
		float imA = MathUtils.randomBoolean() ? imH : -imH;
		float torque = imA * getMass();
		Array<Body> handsR = getHandsR();
		for (int i = 1; i < handsR.size; i++) {
			handsR.get(i).applyAngularImpulse(torque, true);
		}
	}

	public void onEnter() {
		debugListener();
	}

	void debugRotate(float torque) {
		hitBody.applyAngularImpulse(torque, true);
	}

	void debugHandL() {
		debugRotate(getMass() * 20);
	}

	void debugHandR() {
		debugRotate(-getMass() * 20);
	}

	void debugLegL() {

	}

	void debugLegR() {

	}

	void debugListener() {
		StickPlayer stickPlayer = this;
		stickPlayer.getStage().getRoot().addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				switch (keycode) {
					case Keys.A:
						debugHandL();
						break;
					case Keys.D:
						debugHandR();
						break;
					case Keys.W:
						debugLegL();
						break;
					case Keys.S:
						debugLegR();
						break;
				}
				return true;
			}

			@Override
			public boolean keyUp(InputEvent event, int keycode) {
				return super.keyUp(event, keycode);
			}
		});
	}

	/**
	 * Acts only while pressed; a force fresh from updateForce is used once and the flag cleared,
	 * otherwise updateForce2 recomputes it from the stored direction.
	 */
	void applyForce(float t) {
		if (pressControl) {
			if (updateForce) {
				updateForce = false;
			} else {

				updateForce2();
			}
			hitBody.applyForceToCenter(force.x, force.y, true);
		}
	}

	/**
	 * Torque is 50 × getMass() × sin(wFoot × time), so with wFoot 6 one cycle takes about 1.05 s;
	 * hands skip their first two bodies and legs their first, right limbs get the opposite sign,
	 * and legs get 60%.
	 */
	void makeFloat(float t) {
		elapseFoot += t;
		float dec = (float) (50 * Math.sin(wFoot * elapseFoot));
		float torque = getMass() * dec;

		Array<Body> handsL = getHandsL();
		Array<Body> handsR = getHandsR();
		Array<Body> legsL = getLegsL();
		Array<Body> legsR = getLegsR();

		for (int i = 2; i < handsL.size; i++) {
			handsL.get(i).applyTorque(torque, true);
		}

		for (int i = 2; i < handsR.size; i++) {
			handsR.get(i).applyTorque(-torque, true);
		}

		torque *= 0.6f;
		for (int i = 1; i < legsL.size; i++) {
			legsL.get(i).applyTorque(torque, true);
		}

		for (int i = 1; i < legsR.size; i++) {
			legsR.get(i).applyTorque(-torque, true);
		}
	}

	void makeBalance3(float t) {

	}

	void makeBalance2(float t) {
		Vector2 headPos = head.getPosition();
		Vector2 bodyPos = hitBody.getPosition();
		float rx = headPos.x - bodyPos.x;
		float ry = headPos.y - bodyPos.y;
		double a = Math.atan2(ry, rx);
		// Subtracting π/2 makes a head straight above the body read as 0; the loops then wrap the
		// angle into [-π, π].
		a -= Math.PI / 2;
		while (a > Math.PI) {
			a -= 2 * Math.PI;
		}
		while (a < -Math.PI) {
			a += 2 * Math.PI;
		}

		float va = Math.max(head.getAngularVelocity(), hitBody.getAngularVelocity());

		float impulse = -(float) (va * head.getInertia());
	}

	void makeBalance(float t) {
		double a = hitBody.getAngle();
		a -= Math.PI / 2;  // 面向左，角度与重力平衡
		while (a > Math.PI) {
			a -= 2 * Math.PI;
		}
		while (a < -Math.PI) {
			a += 2 * Math.PI;
		}

		// impulse=PU
		// PU = I * W = IdA / dt
		if (Math.abs(a) < Math.PI) {
			// An impulse of -I × a / dt changes angular velocity by -a / dt; at 60 fps an offset
			// of 0.1 rad gives a 6 rad/s correction.
			float impulse = -(float) (hitBody.getInertia() * a / Gdx.graphics.getDeltaTime());
			hitBody.applyAngularImpulse(impulse, true);
			System.out.printf("angle = %f, angle impulse = %f\n", a, impulse);
		}
	}

	// 设置一个最大值，使速度很自然的接近 desginV
	float maxForce() {
		// Dividing by mass, the acceleration cap is 10 × getDesignV() per second for any body, so
		// design speed is reached from rest in about 0.1 s at full force.
		return getMass() * getDesignV() * 10;
	}

	void applyControl(float t) {
		if (!pressControl) {
			makeBalance2(t);
			return;
		}

		// 只需控制速度方向
		v_norm.set(last_control_point).nor();
		// Speed is read from head while the force goes to hitBody; vp is its part along the
		// steering direction.
		Vector2 vel = head.getLinearVelocity();
		float vp = vel.dot(v_norm);

		// 正交于 v_norm 的速度
		float vMx = vel.x - v_norm.x * vp;
		float vMy = vel.y - v_norm.y * vp;

		// At or above design speed the forward push is 0, at half design speed it is half of
		// maxForce, and backward motion clamps to 0 for full push. A zero control point normalises
		// to zero, leaving the target at -vel, a pure brake.
		float vFront = MathUtils.clamp(vp / getDesignV(), 0, 1);
		float forceZ = (1 - vFront) * maxForce();

		tmp.set(v_norm).scl(forceZ).add(-vMx, -vMy);
		// Each frame keeps 40% of the old force and takes 60% of the target, so from zero it
		// reaches 60% and then 84% of a steady target.
		force.x = (1 - alpha) * force.x + alpha * tmp.x;
		force.y = (1 - alpha) * force.y + alpha * tmp.y;

		hitBody.applyForceToCenter(force, true);
	}

	@Override
	public void act(float t) {
		applyControl(t);

		super.act(t);
	}

	void applyControl2(float t) {

	}

	void check() {
		for (Contact c : world.getContactList()) {

		}
	}

	@Override
	void setDefaultHitBody() {
		// Parts are found by name through index; this must rerun after a reload, since the old
		// Body objects were destroyed.
		hitBody = bodies.get(index.get("body0"));
		head = bodies.get(index.get("head"));
		centerBody = getCenterBody();
	}

	void postSetup() {
		setDefaultHitBody();
	}

	public void reborn(Vector2 position) {
		resetJoints_(position);
		postSetup();
	}

	private void resetJoints_(Vector2 p) {
		for (Body b : bodies) {
			// Every current body is removed from the world before the fresh rig is loaded.
			world.destroyBody(b);
		}
		if (bodies != null) {
			bodies.clear();
		}
		if (joints != null) {
			joints.clear();
		}

		Box2dLoader load = new Box2dLoader();
		load.setHook(this);
		load.load(world, worldData, p);

		this.bodies = load.getBodies();
		this.joints = load.getJoints();
		this.bodyDataList = worldData.getBodyList();

		// The drawer is handed the new bodies list, so this must come after the reassignment
		// above.
		this.setupAttachment();
		this.hurtRecord.clear();
		this.drawer.setup(worldData.getImageList(), bodies, mapper);
	}

	public static void main(String[] args) {
	}
}
