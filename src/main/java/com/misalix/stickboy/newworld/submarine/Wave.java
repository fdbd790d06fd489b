/*
 * Scrolls a region horizontally as an endless strip: act moves it by speed and wraps x, and drawMe
 * draws the region twice side by side to fill the gap.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.actor.ScalableAnchorActor;

public class Wave extends ScalableAnchorActor {
	
	public Wave(TextureRegion region) {
		super(region);
	}
	
	/**
	 * Units per second; its sign sets the scroll direction.
	 */
	float speed;
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// Wrapping keeps x within -width..0; e.g. width 100, x=-250 becomes -50 and x=30 becomes
		// -70, so the second copy at x+width covers the rest.
		float x = getX() + speed*delta;
		if (x < 0) {
			while (region.getRegionWidth() + x < 0) {
				x += region.getRegionWidth();
			}
		} else if (x > 0) {
			while (x - region.getRegionWidth() > 0) {
				x -= region.getRegionWidth();
			}
			x -= region.getRegionWidth();
		}
	
		setX(x);
	}
	
	@Override
	public void drawMe(SpriteBatch batch, float alpha) {
		float x = getX(), y = getY();
		batch.draw(region, x, y);
		batch.draw(region, x + region.getRegionWidth(), y);
	}
}
