/*
 * Builds a jointed stick figure in a Box2D World from code: a three-box torso, a round head, two
 * three-box arms and two four-box legs, all dynamic and linked by limited revolute joints. setup
 * takes the centre of the top torso box; the order of its calls matters because the head and arms
 * attach to BODY0 and the legs to BODY2, both made by setup_body. One BodyDef, FixtureDef and
 * RevoluteJointDef are shared and mutated by every helper, so each sets the fields it needs and
 * clears bullet afterwards; map records each body under the int ids.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import java.util.HashMap;
import java.util.Map;

public class Stickman {
	World world;

	/**
	 * Keys into map; arms fill ids 0 to 2 of their range and legs 0 to 3, so map.get on the other
	 * ids gives null.
	 */
	public static final int HEAD = 1;
	public static final int BODY0 = 2;
	public static final int BODY1 = 3;
	public static final int BODY2 = 4;

	public static final int LEG_L0 = 5;
	public static final int LEG_L1 = 6;
	public static final int LEG_L2 = 7;
	public static final int LEG_L3 = 8;
	public static final int LEG_L4 = 9;

	public static final int LEG_R0 = 10;
	public static final int LEG_R1 = 11;
	public static final int LEG_R2 = 12;
	public static final int LEG_R3 = 13;
	public static final int LEG_R4 = 14;

	public static final int ARM_L0 = 15;
	public static final int ARM_L1 = 16;
	public static final int ARM_L2 = 17;
	public static final int ARM_L3 = 18;
	public static final int ARM_L4 = 19;

	public static final int ARM_R0 = 20;
	public static final int ARM_R1 = 21;
	public static final int ARM_R2 = 22;
	public static final int ARM_R3 = 23;
	public static final int ARM_R4 = 24;

	/**
	 * Centre of BODY0, stored by setup; every part is placed relative to it.
	 */
	float x, y;

	Map<Integer, Body> map = new HashMap<>();
	private final Vector2 v2 = new Vector2();

	public Stickman(World world) {
		this.world = world;
	}

	void setup(float x, float y) {
		this.x = x;
		this.y = y;

		BodyDef bodyDef = new BodyDef();
		FixtureDef fixtureDef = new FixtureDef();
		RevoluteJointDef revoluteJointDef = new RevoluteJointDef();

		// Set once here, so every part is dynamic; collideConnected false keeps directly jointed
		// parts from colliding.
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		revoluteJointDef.collideConnected = false;

		setup_body(bodyDef, fixtureDef, revoluteJointDef);
		setup_head(bodyDef, fixtureDef, revoluteJointDef);
		setup_arms(bodyDef, fixtureDef, revoluteJointDef);
		setup_legs(bodyDef, fixtureDef, revoluteJointDef);
	}

	public static float deg2rad(float deg) {
		return (float) (deg * Math.PI / 180.0f);
	}

	/**
	 * Stacks the torso downward from BODY0: setAsBox takes half extents, so each box is 0.4 wide
	 * and 0.6 tall, and with zero offsets gap is -0.6, putting centres at y, y - 0.6 and y - 1.2
	 * with ends touching.
	 */
	void setup_body(BodyDef bodyDef, FixtureDef fixtureDef, RevoluteJointDef revoluteJointDef) {
        // 骨骼定义: 长度
        float[] hs = {0.3f, 0.3f, 0.3f};
        // 关节定义: 活动范围
        float[] angles = {5, 5};
        // 关节定义: 锚点偏移量
        float[] joints = {0.0f, 0.0f, 0.0f};

		bodyDef.angle = 0;

		// 该段骨骼的位置
		float y = this.y;
		bodyDef.position.set(x, y);

		Body prevBody;
		prevBody = world.createBody(bodyDef);

		fixtureDef.density = 1.0f;
		PolygonShape shape = new PolygonShape();
		shape.setAsBox(0.2f, hs[0]);
		fixtureDef.shape = shape;
		prevBody.createFixture(fixtureDef);

		map.put(BODY0, prevBody);

		Body lastBody = prevBody;
		y = this.y;

		revoluteJointDef.referenceAngle = 0;
		// 设定关节旋转范围
		revoluteJointDef.enableMotor = false;
		revoluteJointDef.enableLimit = true;

		// 主体骨骼在上，从上往下画
		for (int i = 1; i < hs.length; i++) {
			float gap = joints[i - 1] + joints[i] - hs[i - 1] - hs[i];
			y += gap;
			bodyDef.position.set(x, y);

			prevBody = world.createBody(bodyDef);
			shape.setAsBox(0.2f, hs[i]);
			prevBody.createFixture(fixtureDef);

			map.put(BODY0 + i, prevBody);

			revoluteJointDef.bodyA = lastBody;
			revoluteJointDef.bodyB = prevBody;

			// The anchors meet at the shared edge, bottom of the upper box and top of the lower
			// one; each torso joint bends ±5°.
			revoluteJointDef.localAnchorA.set(0, -(hs[i - 1] - joints[i - 1]));
			revoluteJointDef.localAnchorB.set(0, +hs[i] - joints[i]);
			// 可接受的范围
			float a = deg2rad(angles[i - 1]);
			revoluteJointDef.lowerAngle = -a;
			revoluteJointDef.upperAngle = +a;

			world.createJoint(revoluteJointDef);

			lastBody = prevBody;
		}

		// Fixtures copy the shape when created, so the native shape can be disposed once all of
		// them exist.
		shape.dispose();
	}

	void setup_head(BodyDef bodyDef, FixtureDef fixtureDef, RevoluteJointDef jointDef) {
		// Centre sits 0.3 above BODY0's centre (its top edge) plus the 0.35 radius, so the circle
		// rests on the torso.
		float y = this.y + 0.300f + 0.350f;

		bodyDef.angle = 0;
		bodyDef.position.set(x, y);

		Body prevBody = world.createBody(bodyDef);

		fixtureDef.density = 1.0f;
		CircleShape circle = new CircleShape();
		circle.setPosition(v2.set(0, 0));
		circle.setRadius(0.350f);
		fixtureDef.shape = circle;

		prevBody.createFixture(fixtureDef);
		map.put(HEAD, prevBody);

		jointDef.bodyA = prevBody;
		jointDef.bodyB = map.get(BODY0);
		jointDef.localAnchorA.set(0, -0.350f);
		jointDef.localAnchorB.set(0, 0.300f);
		jointDef.referenceAngle = 0;

		jointDef.enableLimit = true;
		// Equal zero limits lock the neck, so the head turns only with BODY0.
		jointDef.lowerAngle = 0;
		jointDef.upperAngle = 0;
		jointDef.enableMotor = false;
		world.createJoint(jointDef);

		circle.dispose();
	}

	/**
	 * Builds one horizontal arm of three 0.6-long boxes; side +1 fills the ARM_L ids toward +x, -1
	 * the ARM_R ids toward -x.
	 */
	void setup_arm(BodyDef bodyDef, FixtureDef fixtureDef, RevoluteJointDef jointDef, int side) {
        float[] hs = {0.3f, 0.3f, 0.3f};  // 长度
        float[] js = {0.0f, 0.0f, 0.0f, 0.0f};   // 接头偏移量
        float[] lowerAngle = {-20, -10, -10, -10};   // 可接受范围
        float[] upAngle = {20, 10, 10, 10};

		Body lastBody = map.get(BODY0);
		int startPartId = 0;
		if (side > 0) startPartId = ARM_L0;
		else startPartId = ARM_R0;

		float y = this.y + 0.100f;
		// The first centre is 0.4 × side from BODY0, so its inner end at 0.1 × side meets anchor
		// A; later centres step 0.6, reaching 1.0 and 1.6.
		float x = this.x + (-js[0] + hs[0] + 0.1f) * side;

		bodyDef.position.set(x, y);
		bodyDef.angle = 0;
		Body prevBody;
		prevBody = world.createBody(bodyDef);

		PolygonShape shape = new PolygonShape();
		fixtureDef.shape = shape;
		fixtureDef.density = 1.0f;
		shape.setAsBox(hs[0], 0.2f);
		prevBody.createFixture(fixtureDef);

		map.put(startPartId, prevBody);

		jointDef.bodyA = lastBody;
		jointDef.bodyB = prevBody;

		jointDef.localAnchorA.set(0.1f * side, 0.100f);
		jointDef.localAnchorB.set(-(hs[0] - js[0]) * side, 0);
		jointDef.referenceAngle = 0;
		jointDef.enableLimit = true;
		// The first joint bends ±20°, the later ones ±10°.
		jointDef.lowerAngle = deg2rad(lowerAngle[0]);
		jointDef.upperAngle = deg2rad(upAngle[0]);
		jointDef.enableMotor = false;
		world.createJoint(jointDef);

		lastBody = prevBody;

		for (int i = 1; i < hs.length; i++) {
			float gap = (hs[i - 1] + hs[i]) - (js[i - 1] + js[i]);
			x += gap * side;
			bodyDef.position.set(x, y);

			// 末端使用 bullet 防止穿透
			if (i == hs.length - 1) {
				bodyDef.bullet = true;
			} else {
				bodyDef.bullet = false;
			}

			prevBody = world.createBody(bodyDef);
			shape.setAsBox(hs[i], 0.2f);
			prevBody.createFixture(fixtureDef);

			map.put(startPartId + i, prevBody);

			// 连接关节
			jointDef.bodyA = lastBody;
			jointDef.bodyB = prevBody;

			jointDef.localAnchorA.set((hs[i - 1] - js[i - 1]) * side, 0);
			jointDef.localAnchorB.set(-(hs[i] - js[i]) * side, 0);

			// 关节可动范围
			jointDef.lowerAngle = deg2rad(lowerAngle[i]);
			jointDef.upperAngle = deg2rad(upAngle[i]);

			world.createJoint(jointDef);

			lastBody = prevBody;
		}

		// Cleared so the shared BodyDef does not pass bullet on to bodies built later.
		bodyDef.bullet = false;
		shape.dispose();
	}

	void setup_arms(BodyDef bodyDef, FixtureDef fixtureDef, RevoluteJointDef jointDef) {
		setup_arm(bodyDef, fixtureDef, jointDef, 1);
		setup_arm(bodyDef, fixtureDef, jointDef, -1);
	}

	/**
	 * Builds one four-box leg slanting 45° outward from BODY2's bottom edge; side +1 fills the
	 * LEG_L ids toward +x, -1 the LEG_R ids toward -x.
	 */
	void setup_leg(BodyDef bodyDef, FixtureDef fixtureDef, RevoluteJointDef jointDef, int side) {
        float[] hs = {0.3f, 0.3f, 0.3f, 0.3f};
        float[] js = {0.0f, 0.0f, 0.0f, 0.0f};
        float[] lowerAngle = {-15, -20, -20, -20};
        float[] upAngle = {15, 20, 20, 20};

		Body lastBody = map.get(BODY2);
		int startPartId = 0;
		if (side > 0) startPartId = LEG_L0;
		else startPartId = LEG_R0;

		// 腿的倾斜角度
		float t = deg2rad(45);
		double o = t;

		// Example: 0.3 * sin 45 + 0.1 is about 0.312, and -0.3 * cos 45 - 0.3 is about -0.512.
		float dx = (hs[0] - js[0]) * (float) Math.sin(o) + 0.100f;
		float dy = -(hs[0] - js[0]) * (float) Math.cos(o) - 0.300f;
		// Check for side 1: rotated 45°, the local top anchor (0, 0.3) lies at (-0.212, 0.212)
		// from the centre, and (0.312, -0.512) plus that is (0.1, -0.3), exactly anchor A on
		// BODY2.
		float x = lastBody.getPosition().x + dx * side;
		float y = lastBody.getPosition().y + dy;
		bodyDef.position.set(x, y);

		bodyDef.angle = t * side;
		Body prevBody;
		prevBody = world.createBody(bodyDef);

		PolygonShape shape = new PolygonShape();
		fixtureDef.shape = shape;
		fixtureDef.density = 1.0f;
		shape.setAsBox(0.2f, hs[0]);
		prevBody.createFixture(fixtureDef);

		map.put(startPartId, prevBody);

		jointDef.bodyA = lastBody;
		jointDef.bodyB = prevBody;

		jointDef.localAnchorA.set(0.1f * side, -0.300f);
		jointDef.localAnchorB.set(0, hs[0] - js[0]);
		// rotation of prevBody W.R.T lastBody
		jointDef.referenceAngle = (jointDef.bodyB.getAngle() - jointDef.bodyA.getAngle());

		// 关节转动范围
		jointDef.enableLimit = true;
		jointDef.lowerAngle = deg2rad(lowerAngle[0]);
		jointDef.upperAngle = deg2rad(upAngle[0]);
		jointDef.enableMotor = false;
		world.createJoint(jointDef);

		lastBody = prevBody;

		for (int i = 1; i < hs.length; i++) {
			// Each later centre steps 0.6 along the slant, about 0.424 outward and 0.424 down;
			// both bodies share the 45° angle, so referenceAngle is 0.
			x += ((hs[i - 1] + hs[i]) - js[i - 1] - js[i]) * (float) Math.sin(o) * side;
			y -= ((hs[i - 1] + hs[i]) - js[i - 1] - js[i]) * (float) Math.cos(o);
			bodyDef.position.set(x, y);

			if (i == hs.length - 1) {
				bodyDef.bullet = true;
			} else {
				bodyDef.bullet = false;
			}

			prevBody = world.createBody(bodyDef);
			shape.setAsBox(0.2f, hs[i]);
			prevBody.createFixture(fixtureDef);

			map.put(startPartId + i, prevBody);

			jointDef.bodyA = lastBody;
			jointDef.bodyB = prevBody;

			jointDef.localAnchorA.set(0, -(hs[i - 1] - js[i - 1]));
			jointDef.localAnchorB.set(0, hs[i] - js[i]);

			jointDef.referenceAngle = (jointDef.bodyB.getAngle() - jointDef.bodyA.getAngle());

			// 关节转动范围
			jointDef.lowerAngle = deg2rad(lowerAngle[i]);
			jointDef.upperAngle = deg2rad(upAngle[i]);

			world.createJoint(jointDef);

			lastBody = prevBody;
		}

		bodyDef.bullet = false;
		shape.dispose();
	}

	void setup_legs(BodyDef bodyDef, FixtureDef fixtureDef, RevoluteJointDef jointDef) {
		setup_leg(bodyDef, fixtureDef, jointDef, -1);
		setup_leg(bodyDef, fixtureDef, jointDef, 1);
	}
}
