/*
 * Draws a scrolling background as a Group of Layer actors. Each Layer shifts its region objects by
 * the camera's left edge times its factor and wraps them across its own width. init2 builds a sky
 * layer with factor 0 and a near layer with factor -1, then mid layers at -0.3 and -0.4, all from
 * one atlas. act advances two objects of the -0.4 layer at 80 units per second, wrapping them at
 * M2_L.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;

/**
 * 背景
 */
public class Background extends Group {

	/** 背景宽度 */
	static final float M2_L = 1680;
	/**
	 * 其他动态精灵
	 */
	Array<RegionObject> trains = new Array<>();
	/**
	 * The same camera is handed to every Layer, which reads its position at draw time.
	 */
	OrthographicCamera camera;

	public Background(OrthographicCamera camera) {
		this.camera = camera;
		init2();
	}

	public OrthographicCamera getCamera() {
		return camera;
	}

	/**
	 * 地图带快速滚动
	 */
	private void init2() {
		Layer move1 = new Layer(camera, 0);
		Layer move2 = new Layer(camera, -1.0f);
		// ... Static Layer ...
		final TextureAtlas atlas = Utils.load_get("bgRobot.atlas");
		TextureRegion bg = atlas.findRegion("beijingtiao");
		// !!! FIX '1px' Transparent offset
		bg = new TextureRegion(bg, 1, 0, bg.getRegionWidth() - 2, bg.getRegionHeight());
		// The sky strip is drawn at 800x480; a region of another size becomes a RegionObject2 that
		// is scaled to that size.
		move1.addRegionObject(bg, 0, 0, 800, 480);
		TextureRegion r9 = atlas.findRegion("moon");
		// Centers the moon horizontally and aligns its top edge with y = 480.
		move1.addRegionObject(r9, (800 - r9.getRegionWidth()) / 2f, 480 - r9.getRegionHeight());
		r9 = atlas.findRegion("nearBg0");
		TextureRegion r1 = atlas.findRegion("nearBg1");
		// For TexturePacker '1px' transparent Offset
		r9 = new TextureRegion(r9, 1, 0, r9.getRegionWidth() - 2, r9.getRegionHeight());
		r1 = new TextureRegion(r1, 1, 0, r1.getRegionWidth() - 2, r1.getRegionHeight());
		move2.addRegionObject(r1, 0, 0);
		move2.addRegionObject(r9, r1.getRegionWidth(), 0);
		// The layer width is the sum of the two strips, so the wrap in drawObject joins them
		// without a gap.
		move2.setWidth(r9.getRegionWidth() + r1.getRegionWidth());
		addActor(move1);
		addActor(move2);

		addMidLayer(atlas);
		addMidLayer2(atlas);
	}

	void addMidLayer(TextureAtlas atlas) {
		TextureAtlas.AtlasRegion r1 = atlas.findRegion("zhognjian1");
		TextureAtlas.AtlasRegion r0 = atlas.findRegion("zhongjian0");
		TextureRegion r1_cropped = Utils.cropX(r1, 1);
		TextureRegion r0_cropped = Utils.cropX(r0, 1);
		Layer move1 = new Layer(camera, -0.3f);
		move1.addRegionObject(r1_cropped, 0, 188);
		float x1 = 0 + r1_cropped.getRegionWidth();
		move1.addRegionObject(r0_cropped, x1, 188);
		// Layer width is again the total width of the two cropped strips laid end to end.
		move1.setWidth(x1 + r0_cropped.getRegionWidth());

		addActor(move1);
	}

	void addMidLayer2(TextureAtlas atlas) {
		TextureRegion[] nums = new TextureRegion[7];
		for (int i = 0; i < nums.length; i++) {
			// nums[i] holds "wujian" + (i + 1), so nums[0] is wujian1.
			nums[i] = atlas.findRegion("wujian" + (i + 1));
		}

		Layer move1 = new Layer(camera, -0.4f);
		RegionObject ro0 = move1.addRegionObject(nums[3], 30, 187);
		// Only ro0 and ro1 go into trains, so only they move in act.
		trains.add(ro0);
		RegionObject ro1 = move1.addRegionObject(nums[4], 186, 187);
		trains.add(ro1);
		move1.addRegionObject(nums[5], 393, 187);
		move1.addRegionObject(nums[2], 484, 184);
		move1.addRegionObject(nums[1], 528, 186);
		move1.addRegionObject(nums[6], 624, 178);
		move1.addRegionObject(nums[0], 1415, 187);

		move1.setWidth(M2_L);
		addActor(move1);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// 80 units per second, e.g. delta 0.016 adds 1.28; one subtraction of M2_L wraps x back
		// into range.
		float dt = delta * 80; // trains.speed
		for (RegionObject train : trains) {
			train.x += dt;
			if (train.x >= M2_L) {
				train.x -= M2_L;
			}
		}
	}

	static class Layer extends Actor {
		final Array<RegionObject> regions = new Array<RegionObject>();
		float factor = 1.0f;
		OrthographicCamera camera;

		Layer(OrthographicCamera camera, float factor) {
			this.camera = camera;
			this.factor = factor;
			// 800 is the width used for the view in drawObject; layers that span further call
			// setWidth after construction.
			setWidth(800);
		}

		RegionObject addRegionObject(RegionObject ro) {
			regions.add(ro);
			return ro;
		}

		RegionObject addRegionObject(TextureRegion region, float x, float y) {
			RegionObject ro = new RegionObject();
			ro.region = region;
			ro.x = x;
			ro.y = y;
			return addRegionObject(ro);
		}

		RegionObject addRegionObject(TextureRegion region, float x, float y, float width,
		                             float height) {
			// A region that already has the requested size is stored as a plain RegionObject.
			if (region.getRegionWidth() == width && region.getRegionHeight() == height)
				return addRegionObject(region, x, y);

			RegionObject2 ro = new RegionObject2();
			ro.region = region;
			ro.x = x;
			ro.y = y;
			ro.w = width;
			ro.h = height;
			return addRegionObject(ro);
		}

		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			batch.setColor(getColor());

			// camera_x is the left edge of an 800-unit view centered on the camera; factor 0 pins
			// a layer to the screen, and -1 cancels camera_x so objects keep their world x.
			final float camera_x = camera.position.x - 400;
			final float self_x = camera_x * factor;

			for (RegionObject ro : regions) {
				drawObject(batch, camera_x, self_x, ro);
			}
		}

		void drawObject(SpriteBatch batch, final float camera_x, final float self_x, RegionObject ro) {
			float ox = ro.x + self_x;
			float width = getWidth();
			// The int cast truncates toward zero, so a negative ox stays negative and needs the
			// step below, e.g. width 1680 and ox -100 become 1580, while ox 1800 becomes 120.
			int occurs = (int) (ox / width);
			ox = ox - occurs * width;
			if (ox < 0)
				ox += width;
			TextureRegion region = ro.region;
			float left_x = camera_x + ox;
			float w = ro.width();
			float h = ro.height();
			// The first copy is drawn only if it starts inside the 800-unit view.
			if (ox < 800) {
				batch.draw(region, left_x, ro.y, w, h);
			}
			// When the object runs past the layer's width, a second copy one width to the left
			// fills the seam; ox 1580, w 200 and width 1680 give 100 > 0.
			if (ox - width + ro.width() > 0) {
				batch.draw(region, left_x - width, ro.y, w, h);
			}
		}
	}

	static class RegionObject {
		TextureRegion region;
		float x;
		float y;

		float width() {
			return region.getRegionWidth();
		}

		float height() {
			return region.getRegionHeight();
		}
	}

	/**
	 * Carries its own w and h, so the region is drawn scaled to them instead of at its texture
	 * size.
	 */
	static class RegionObject2 extends RegionObject {
		float w, h;

		@Override
		float width() {
			return w;
		}

		@Override
		float height() {
			return h;
		}
	}
}
