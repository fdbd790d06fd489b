/*
 * An actor that previews a throw as a chain of dots while it is visible, from on_press until
 * on_release. Each act makes the downward pull ay weaker over time. draw_ball then replays the
 * flight from the actor's position with the current velocity and pull. PlayerBehavior reads vx,
 * vy, ax and ay through the accessors to launch a missile along the curve shown.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.common.Utils;

public class PathLine extends Actor {

	final float VX = -300;
	final float VY = 0;
	final float ACC_X = 0;
	final float ACC_Y = -500;

	float elapsed_;
	float vx, vy;	// 速度
	float ax, ay;	// 加速度
	TextureRegion region;
	float offsetX = 0;
	float offsetY = 0;

	ShapeRenderer renderer;

	public PathLine() {
		region = Utils.load_get("ca.atlas").findRegion("spot3");
		// Starts the dots 10 units left of the actor's position.
		offsetX = -10;

		// Starts hidden with the initial motion values; on_press shows it.
		reset();
		setVisible(false);
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	// ..........................................................
	// events

	public void reset() {
		vx = VX;
		vy = VY;
		ax = ACC_X;
		ay = ACC_Y;
		elapsed_ = 0;

		setColor(Color.WHITE);
	}

	public void on_press() {
		reset();
		setVisible(true);
	}

	public void on_release() {
		reset();
		setVisible(false);
	}

	public float accy() {
		return ay;
	}

	public float accx() {
		return ax;
	}

	public float vx() {
		return vx;
	}

	public float vy() {
		return vy;
	}

	// ..........................................................
	// draw

	public void act(float delta) {
		super.act(delta);

		if (!isVisible()) {
			return;
		}

		update_path(delta);
	}

	void update_path(float delta) {
		// Once ay reaches zero it stays there until reset, so the curve stops changing.
		if (ay == 0) return; // already

		// the curve uses the time before this step
		float f = elapsed_ + 0.5f;
		elapsed_ += delta * 1.5f;
		float st = f * f;
		// The pull shrinks with the cube of f below 1 and its fourth power above; both give 1 at f
		// = 1. Example: just after on_press f = 0.5, so ay = -500/0.125 + 0.8 = -3999.2; at f = 2,
		// ay = -500/16 + 0.8 = -30.45.
		ay = -500 / (f > 1 ? st * st : st * f) + 0.8f;

		// Snaps to zero once 500/f^4 ≤ 0.9, about f ≥ 4.86.
		if (ay >= -0.1f) ay = 0;
	}

	void draw_ball(SpriteBatch batch, float parentAlpha) {
		float w = region.getRegionWidth();
		float h = region.getRegionHeight();
		float cw = w/2;
		float ch = h/2;
		float x = getX() + offsetX;
		float y = getY() + offsetY;
		float vx = this.vx;
		float vy = this.vy;

		// Each dot is 0.06 s of simulated flight. With vx = -300 and ax = 0 the dots sit 18 units
		// apart, so x always falls below 0 and the loop ends. A dot below y = 0 is drawn before
		// the loop stops.
		while (x >= 0) {
			// 逻辑坐标中，图片的大小始终在变化
			// 世界坐标(上树逻辑)中，调用batch.draw图片的大小始终不变！ => 屏幕像素大小
			batch.draw(region, x, y, cw, ch, w, h, 1f, 1f, 0);
			if (y < 0) break;

			// move ball
			float dt = 0.06f;
			x += vx * dt;
			y += vy * dt;

			vx += ax * dt;
			vy += ay * dt;
		}
	}

	void draw_shape(SpriteBatch batch, float parentAlpha) {
		// draw with ShapeRenderer
		batch.end();
		if (renderer == null) {
			renderer = new ShapeRenderer();
		}
		renderer.setProjectionMatrix(batch.getProjectionMatrix());
		renderer.setTransformMatrix(batch.getTransformMatrix());
		renderer.begin(ShapeRenderer.ShapeType.Line);
		renderer.end();
		batch.begin();
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		if (!isVisible()) {
			return;
		}
		batch.setColor(getColor());
		draw_ball(batch, parentAlpha);
	}
}
