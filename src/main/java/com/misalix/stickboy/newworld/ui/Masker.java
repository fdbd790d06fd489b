/*
 * Draws a filled pie wedge, plus its outline, around the actor's position as a repeating
 * countdown. act lowers elapsed every frame and turns it into percent of an 8 s period. draw
 * pauses the SpriteBatch, renders both arcs with a ShapeRenderer, then resumes the batch. A
 * renderer created by the radius-only constructor is owned by the masker and disposed on remove.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * 遮罩
 *
 */
public class Masker extends Actor {

	ShapeRenderer renderer;
	boolean ownsRenderer;
	float percent;
	float radius;
	float elapsed;
	float period = 8;
	
	public Masker(ShapeRenderer renderer, float radius) {
		this.renderer = renderer;
		this.radius = radius;
	}
	
	public Masker(float radius) {
		this(new ShapeRenderer(), radius);
		ownsRenderer = true;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		elapsed -= delta;
		// When the timer reaches zero the wedge vanishes and the timer restarts, so percent falls
		// from 1 toward 0 over each period.
		if (elapsed <= 0) {
			percent = 0;
			elapsed = period;
		} else {
			percent = elapsed / period;
		}
	}

	@Override
	public boolean remove() {
		if (ownsRenderer && renderer != null) {
			renderer.dispose();
			renderer = null;
		}
		return super.remove();
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// The batch must be ended before the ShapeRenderer draws, and begun again before
		// returning.
		batch.end();
		
		Color color = getColor();
		
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		
		// A masker that draws after remove has disposed its renderer gets a fresh one.
		if (renderer == null) renderer = new ShapeRenderer();
		renderer.begin(ShapeType.Filled);
		renderer.setColor(color);
		float p = percent;
		int size = Math.max((int)(p * 900), 20);
		// The arc starts at 90 degrees and sweeps 360·percent degrees: at half the period it
		// sweeps 180 degrees with 450 segments, and never uses fewer than 20 segments.
		renderer.arc(getX(), getY(), radius, 90, 360 * p, size);
		renderer.end();
		
		Gdx.gl.glDisable(GL20.GL_BLEND);
		
		renderer.begin(ShapeType.Line);
		renderer.arc(getX(), getY(), radius, 90, 360 * p, size);
		renderer.end();
		
		batch.begin();
	}

}
