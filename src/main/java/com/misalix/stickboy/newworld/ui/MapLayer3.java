/*
 * Builds a horizontally scrolling level-select map as a scene2d group. setup stacks three parallax
 * Layer actors (clouds, middle, ground) under one LevelGroup per level, then attaches touch
 * handling. Sliding works by moving the whole group's x: each Layer reads its parent's x to draw
 * with its own parallax factor, and each LevelGroup scales itself by its distance from the screen
 * centre at x 400. A capture listener records drag samples in a queue, rubber-bands overscroll,
 * flings on release and snaps so that a level sits at the centre. Tapping a level either opens it
 * or slides it to the centre, on a screen taken as 800 by 480.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.action.OnceAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 支持完全滑动
 */
@Deprecated
public class MapLayer3 extends Group {

	static final float lv1_x = 400;// 第一关的x坐标
	static final float lv_dx = 200;// 每一关的x间距
	static final float lv_y = 240;// 第一关的y坐标
	
	final StringBuilder sb = new StringBuilder();
	final TextureString digits = new TextureString();
	
	TextureString ts;
	TexStringActor tsa;
	
	/**
	 * Highest level index stored by setup, capped at one past the last level.
	 */
	int locked_lv;
	int selected_lv;
	
	LevelScreen screen;
	Settings settings;
	
	TextureAtlas ta;
	
	TextureRegion lock;
	
	Map<Integer, TextureRegion> lvIcons;
	Map<Integer, TextureRegion> darkIcons;
	TextureRegion[] stars;
	TextureRegion mask;
	
	MapLayer3(LevelScreen screen) {
		this.screen = screen;
		this.settings = PlatformDC.get().getSettings();
		
		init();
	}

	void init() {
		// Atlas holding every region looked up by name below; findRegion returns null for a name
		// it lacks.
		ta = Utils.load_get("illegal");
		
		ts = new TextureString();
		ts.addDigits(ta, "lv");
		tsa = new TexStringActor(ts);
		tsa.setString(sb);
		// Four star regions, lvStar0 to lvStar3, indexed by a level's saved star count in
		// makeLvItem.
		stars = new TextureRegion[4];
		for (int i = 0; i < stars.length; i++) {
			stars[i] = ta.findRegion("lvStar" + i);
		}
		
		Map<Integer, TextureRegion> icons = new HashMap<Integer, TextureRegion>(5);
		// Level type codes as returned by Levels.type; the lit and dark maps share these keys, so
		// a type missing here yields a null icon.
		int lvT = 0, lvA = 1, lvS = 3, lvR = 4, lvK = 2;
		icons.put(lvT, ta.findRegion("lvIconT"));
		icons.put(lvA, ta.findRegion("lvIconA"));
		icons.put(lvS, ta.findRegion("lvIconS"));
		icons.put(lvR, ta.findRegion("lvIconR"));
		icons.put(lvK, ta.findRegion("lvIconK"));
		lvIcons = icons;
		
		Map<Integer, TextureRegion> darks = new HashMap<Integer, TextureRegion>(5);
		darks.put(lvT, ta.findRegion("lvIconXT"));
		darks.put(lvA, ta.findRegion("lvIconXA"));
		darks.put(lvS, ta.findRegion("lvIconXS"));
		darks.put(lvR, ta.findRegion("lvIconXR"));
		darks.put(lvK, ta.findRegion("lvIconXK"));
		darkIcons = darks;
		
		mask = ta.findRegion("lvMask");
		lock = ta.findRegion("lvLock");
	}

	void setup(int lockedLevel, int selected_lv) {
		// With 10 levels, a locked level of 12 is stored as 11.
		this.locked_lv = Math.min(lockedLevel, Levels.level_count() + 1);
		this.selected_lv = selected_lv;
		
		// Children are added back to front, so the clouds draw first and the level groups draw
		// over the ground layer.
		addCloudLayer();
		addMidLayer();
		addBG();
		addLevels();

		addSlide();
	}

	void addCloudLayer() {
		// Factor 0.2 moves the clouds at a fifth of the map's speed, and width 800 makes them
		// repeat every screen width.
		Layer cloud = new Layer(0.2f);
		cloud.setWidth(800);
		cloud.addRegionObject(ta.findRegion("cloud0"), 100, 398);
		cloud.addRegionObject(ta.findRegion("cloud1"), 500, 388);
		
		addActor(cloud);
	}

	void addMidLayer() {
		Layer mid = new Layer(0.6f);
		TextureRegion tex0 = ta.findRegion("midbg0");
		TextureRegion tex1 = ta.findRegion("midbg1");
		// 0->width-1 has the equal pictures
		tex0 = new TextureRegion(tex0, 1, 0, tex0.getRegionWidth() - 2, tex0.getRegionHeight());
		tex1 = new TextureRegion(tex1, 1, 0, tex1.getRegionWidth() - 2, tex1.getRegionHeight());
		
		// The second strip starts where the trimmed first one ends, and the layer width is their
		// sum, so the pair repeats every combined width.
		float x = tex0.getRegionWidth();
		float y = 105;
		mid.addRegionObject(tex0, 0, y);
		mid.addRegionObject(tex1, x, y);
		mid.setWidth(tex0.getRegionWidth() + tex1.getRegionWidth());
		addActor(mid);
	}

	void addBG() {
		TextureRegion bgt = ta.findRegion("lvbg0");
		TextureRegion bgb = ta.findRegion("lvbg1");
		bgt = new TextureRegion(bgt, 1, 0, bgt.getRegionWidth() - 2, bgt.getRegionHeight());
		bgb = new TextureRegion(bgb, 1, 0, bgb.getRegionWidth() - 2, bgb.getRegionHeight());
		
		float y = 50;
		// Factor 1 moves the ground exactly with the map, so level icons stay over the same spot
		// of ground.
		Layer bg = new Layer(1);
		bg.addRegionObject(bgt, 0, y).addRegionObject(bgb, bgt.getRegionWidth(), y);
		bg.setWidth(bgt.getRegionWidth() + bgb.getRegionWidth());
		
		{
			// a 2px strip near the top edge, stretched down to fill the area below the background
			TextureRegion b0 = new TextureRegion(bgt, 
					0, bgt.getRegionHeight() - 2 - 1, bgt.getRegionWidth(), 2);
			TextureRegion b1 = new TextureRegion(bgb,
					0, bgb.getRegionHeight() - 2 - 1, bgb.getRegionWidth(), 2);
			// The strips start at y 0 and are 50 tall, filling the gap below the ground art, which
			// starts at y 50.
			float depth = 50;
			bg.addRegionObject(b0, 0, 0, depth).addRegionObject(b1, b0.getRegionWidth(), 0, depth);
		}
		addActor(bg);
	}

	void addLevels() {
		init3();
	}
	
	/**
	 * Active levels get the lit icon and the star region for their saved star count; inactive ones
	 * get the dark icon and no star. The star count must be 0 to 3 to index stars.
	 */
	LvItem makeLvItem(int glv, boolean active) {
		LvItem it = new LvItem();
		int type = Levels.type(glv);
		int star = settings.getLvStar(glv);
		
		it.glv = glv;
		it.icon = (active ? lvIcons : darkIcons).get(type);
		it.star = active ? stars[star] : null;
		it.active = active;
		return it;
	}

	void addSlide() {
		addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// A press already handled by another listener is ignored, so this listener does
				// not start a slide of its own.
				if (event.isHandled()) return false;
				onTouchDown(event);
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				onTouchDrag(event);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				onTouchUp(event);
			}
		});
		
		// The group spans the whole map, so its size covers every level and not just the visible
		// screen.
		setSize(getMapLength(), 480);
	}
	
	float clampSlideX(float x) {
		// [-width-slideLength, slideLength]
		float slideLength = getSlideLength();
		return MathUtils.clamp(x, -(getMapLength() + slideLength - 800), slideLength);
	}

	void onTouchDown(InputEvent event) {
		clearActions();
		
		// onTouchUp computes the fling from the press time and positions recorded here.
		startTime = System.currentTimeMillis();
		oldX = getX();
		oldStageX = event.getStageX();
	}
	
	void onTouchDrag(InputEvent event) {
		float dx = event.getStageX() - oldStageX;
		setX(clampSlideX(oldX + dx));
	}
	
	void onTouchUp(InputEvent event) {
		final float dx = event.getStageX() - oldStageX;
		long now = System.currentTimeMillis();
		// The extra 150 ms damps short flicks: a 300 px drag in 150 ms gives 1000·300/300 = 1000
		// px/s, and the result is capped at ±3000.
		float v = 1000 * dx / (now - startTime + 150);
		final float velocity = MathUtils.clamp(v, -3000, 3000);
		
		final float target = oldX + dx;
		float t = getClampedGroupX(target);
		// A release inside the overscroll margin eases back to the nearest edge instead of
		// flinging.
		if (t != target) {
			addAction(Actions.moveTo(t, getY(), 0.5f, Interpolation.exp10Out));
			return;
		}
		
		addAction(new OnceAction()  {
			
			float vv;
			/** 匀加速度 */
			float Acc = -1200;
			float ox;
			float tc = 0;
			float time;
			
			@Override
			protected void begin() {
				vv = velocity;
				ox = getX();
				// Deceleration always opposes the motion, so a leftward (negative) velocity gets a
				// positive acceleration.
				if (vv < 0) {
					Acc = 1200;
				}
				
				// Time until the velocity reaches zero: at 1000 px/s it is 1000/1200 ≈ 0.83 s,
				// covering v²/2a ≈ 417 px.
				time = Math.abs(vv / Acc);
			}

			@Override
			protected boolean isComplete() {
				return tc > time;
			}

			@Override
			protected void update(float percent) {
				// The value passed in is summed as elapsed seconds and used in x = v·t + a·t²/2.
				tc += percent;
				if (tc > time) {
					earlyComplete();
					return;
				}
				
				float dx = vv * tc + Acc * tc * tc / 2;
				float px = ox + dx;
				float minx;
				// Hitting either overscroll bound stops the glide by zeroing time, which makes
				// isComplete true.
				if (px < (minx = getMinMapX())) {
					px = minx;
					earlyComplete();
				} else if (px > getSlideLength()) {
					px = getSlideLength();
					earlyComplete();
				}
				
				setX(px);
			}
			
			void earlyComplete() {
				time = 0;
			}
			
			@Override
			protected void end() {
				// If the glide stopped inside an overscroll margin, it eases back into the clamped
				// range.
				float clx = getClampedGroupX(getX());
				if (clx == getX()) return;
				
				addAction(Actions.moveTo(clx, getY(), 0.8f, Interpolation.exp10Out));
			}
			
		});
	}
	
	float getMinMapX() {
		// Lowest x including overscroll, the same lower bound that clampSlideX uses.
		return -(getMapLength() - 800 + getSlideLength());
	}
	
	float getMapLength() {
		// The last level's x plus half a screen, e.g. for 10 levels 400 + 9·200 + 400 = 2600.
		return xAt(Levels.level_count()) + 400;
	}
	
	float getClampedGroupX(float x) {
		// [-(mapLength - 800), 0]
		return MathUtils.clamp(x, -(getMapLength() - 800), 0);
	}
	
	long startTime;
	float oldX;
	float oldStageX;
	
	float initX;
	int startIndex;
	
	/**
	 * Holds 30 alternating (time in ms, stage x) pairs from the capture listener's drag, oldest
	 * first.
	 */
	LinkedList<Long> queue = new LinkedList<Long>();
	
	Array<LvItem> drawOrder = new Array<LvItem>(8);
	
	Rectangle cull = new Rectangle(0, 0, 800, 480);
	
	@Override
	protected void drawChildren(SpriteBatch batch, float parentAlpha) {
		super.drawChildren(batch, parentAlpha);
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Keeps cull over the visible 800 by 480 window in the group's own coordinates as the map
		// slides.
		cull.x = -getX();
		super.draw(batch, parentAlpha);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		if (!touchable) return null;
		
		Actor actor = super.hit(x, y, touchable);
		if (actor != null) {
			return actor;
		}
		
		// Empty space counts as part of the map for touches, except up to y 20 at the bottom and
		// at y 480 or above.
		if (y <= 20 || y >= 480) {
			return null;
		}
		return this;
	}
	
	void init3() {
		handleSlide();
		
		TextureAtlas ta = this.ta;
		// Levels below the unlock level read here get the lit icon, the rest the dark one.
		int locked_lv = settings.getLockedLv();
		// The loop increments before use, so lv runs from 1 to level_count().
		for (int lv = 0; lv < Levels.level_count(); ) {
			lv += 1;
			LevelGroup group = new LevelGroup(lv);
			
			ScalableAnchorActor boxbg = new ScalableAnchorActor(null);
			if (lv < locked_lv) {
				boxbg.setTextureRegion(lvIcons.get(Levels.type(lv)));
			} else {
				boxbg.setTextureRegion(darkIcons.get(Levels.type(lv)));
			}
			
			Helper.add(group, boxbg, 0, 0);
			
			// Level n sits at x 400 + (n-1)·200, so a group x of -(n-1)·200 puts it at the screen
			// centre.
			Helper.add(this, group, xAt(lv), yAt(lv));
		}
	}
	
	void handleSlide() {
		// A capture listener runs before the listeners of the touched child, so drags that start
		// over a level still move the map.
		addCaptureListener(new InputListener() {
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return down(event, x, y);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				move(event, x, y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				up(event, x, y);
			}
		});
	}
	
	boolean down(InputEvent event, float x, float y) {
		// Presses that hit() rejects are refused, so the map starts no slide for them.
		if (hit(x, y, getTouchable() == Touchable.enabled) == null)
			return false;
		
		initX = getX();
		// Index at the start of the drag; slideToIndex falls back to it when the drag is short.
		startIndex = toSlide(initX);
		oldx = event.getStageX();
		clearActions();
		
		queue.clear();
		// Seeds the queue with 30 copies of the press sample, so the measured velocity stays zero
		// until real samples arrive.
		try {
			long now = System.currentTimeMillis();
			for (int i = 0; i < 30; i++) {
				queue.add(now);
				queue.add((long)oldx);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	float oldx;
	
	void move(InputEvent event, float x, float y) {
		float x1 = event.getStageX();
		
		float dx = x1 - oldx;
		float nx = initX + dx;
		// Positions past the first or last level are rubber-banded.
		nx = adjustMove(nx);
		
		setX(nx);
		
		try {
			// for drag slide effect, queue size is 60
			queue.poll();
			queue.poll();
			queue.add(System.currentTimeMillis());
			queue.add((long)x1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void up(InputEvent event, float x, float y) {
		// Moving once more records the release point as the newest sample.
		move(event, x, y);
		
		handleSlideMove();
	}

	void handleSlideMove() {
		try {
			int N = queue.size();
			Long[] times = new Long [N];
			times = queue.toArray(times);
			
			// Even slots hold times and odd slots hold x: dx is newest x minus oldest x, and dt is
			// newest time minus oldest time, across the 30-sample window.
			float dx = times[N - 1] - times[1];
			long dt = times[N - 2] - times[0];
			// No elapsed time, or a movement of 8 px or less, counts as no fling and snaps
			// straight away.
			if (dt == 0 || Math.abs(dx) <= 8) {
				adjustFinal();
				return;
			}
			
			float dxdt = dx / (dt / 1000.0f);
			// carry the release velocity on for 0.4 seconds
			float tdx = getX() + dxdt * 0.4f;
			tdx = adjustMove(tdx);
			
			// The glide takes 0.0025 s per pixel, clamped to 0.2..3 s, so 400 px takes 1 s. The
			// snap starts only after the glide ends.
			addAction(Actions.sequence(
					Actions.moveTo(tdx, getY(), MathUtils.clamp(0.0025f * Math.abs(tdx - getX()), 0.2f, 3f), Interpolation.exp5Out),
					new Action() {
						@Override
						public boolean act(float delta) {
							adjustFinal();
							return true;
						}
					}));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	int toSlide(float x) {
		// Nearest level index for a group x: an x of -450 gives round(2.25) = 2, clamped to the
		// valid indices.
		return MathUtils.clamp(Math.round(-x / lv_dx), 0, Levels.level_count()-1);
	}
	
	float adjustMove(float nx) {
		// min is the x that centres the last level. Past either end the overshoot is scaled by 0.7
		// and capped at 100 px, so an nx of 50 becomes 35 and an nx of 200 becomes 100.
		float min = -((Levels.level_count() - 1) * lv_dx);
		if (nx > 0)
			nx = Math.min(100, 0.7f * nx);
		else if (nx < min) {
			nx = Math.max(min - 100, min + (nx - min) * 0.7f);
		}
		return nx;
	}

	void adjustFinal() {
		moveToIndex(slideToIndex());
	}

	int slideToIndex() {
		// Drags under 100 px snap back to the starting level instead of the nearest one.
		if (Math.abs(getX() - initX) < 100) {
			return startIndex;
		}
		return MathUtils.clamp(Math.round(-getX() / lv_dx), 0, Levels.level_count()-1);
	}
	
	void moveToIndex(int index) {
		float target = -index * lv_dx;
		float dx = Math.abs(target - getX());
		// At 0.0025 s per pixel, one 200 px level step takes 0.5 s.
		float time = 0.0025f * dx;
		addAction(Actions.moveTo(target, getY(), time, Interpolation.sine));
	}
	
	int getSlideIndex() {
		return toSlide(getX());
	}
	
	void setSlideIndex(int index) {
		setX(-index * lv_dx);
	}
	
	// [0,1] -> [0,1]
	static float interp(float x) {
		float a = 0;
		float b = 180;
		x = b + x * (a - b);
		return (MathUtils.cosDeg(x) + 1) / 2;
	}
	
	float calculateFactor(float x_slide) {
		float r = 200;
		// screen width / 2
		float next_center = 400;
		// [0, 1]
		float f = Math.min(r, Math.abs(x_slide + getX() - next_center)) / r;
		return interp(f);
	}
	
	class LevelGroup extends Group {
		
		int glv;
		
		LevelGroup(int glv) {
			this.glv = glv;
			setSize(180, 308);
			
			setTouchable(Touchable.disabled);
			handleClick();
		}
		
		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			beforeDraw();
			super.draw(batch, parentAlpha);
		}
		
		void beforeDraw() {
			// A centred level draws at scale 1; one 200 px or more away draws at 1 - 0.381966 ≈
			// 0.618.
			float f = calculateFactor(getX());
			float s = calculateScaleFactor(f);
			setScale(s);
		}
		
		@Override
		public Actor hit(float x, float y, boolean touchable) {
			Actor actor = super.hit(x, y, touchable);
			if (actor != null) return actor;
			
			// Accepts points within half the width and height around the group's origin, so the
			// 180 by 308 hit area is centred on it.
			float w = getWidth();
			float h = getHeight();
			x += w / 2;
			y += h / 2;
			if (touchable && x >= 0 && x <= w && y >= 0 && y <= h)
				return this;
			return null;
		}

		float oldx;
		float oldy;
		
		void handleClick() {
			addListener(new InputListener() {

				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					oldx = event.getStageX();
					oldy = event.getStageY();
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					
					float dx = event.getStageX() - oldx;
					float dy = event.getStageY() - oldy;
					// A release within 8 px of the press (squared distance under 64) counts as a
					// tap.
					if (dx * dx + dy * dy < 64) {
						onClickSlide(glv);
					}
				}
			});
		}
	}
	
	static float calculateScaleFactor(float f) {
		return 1 + f * -0.381966f;
	}
	
	static float xAt(int level) {
		return lv1_x + (level - 1) * lv_dx;
	}
	
	static float yAt(int level) {
		return lv_y;
	}
	
	float getSlideLength() {
		return 40 * 2;
	}
	
	/**
	 * 点击操作
	 */
	void onClickSlide(int glv) {
		int index = toSlide(getX());
		// Opens the level only if it is the current index and lies within 60 px of its snapped
		// position; otherwise slides it to the centre.
		if (index == glv - 1 && Math.abs((glv - 1) * lv_dx + getX()) < 60) {
			openSlide(glv);
		} else {
			moveToIndex(glv - 1);
		}
	}
	
	void openSlide(int glv) {
		System.out.printf("open level = %d\n", glv);
	}




	/**
	 * Draws a set of regions that scroll at factor times the parent's x and repeat every
	 * getWidth() pixels.
	 */
	static class Layer extends Actor {
		
		float factor = 1f;
		
		Layer(float factor) {
			this.factor = factor;
			
			setWidth(800);
		}
		
		final Array<RegionObject> regions = new Array<RegionObject>();
		
		Layer addRegionObject(RegionObject o) {
			regions.add(o);
			return this;
		}
		
		Layer addRegionObject(TextureRegion tex, float x, float y) {
			RegionObject ro = new RegionObject();
			ro.region = tex;
			ro.x = x;
			ro.y = y;
			return addRegionObject(ro);
		}
		
		/**
		 * A region already of the requested height is stored plain; any other height stretches it
		 * vertically through RegionObject2.
		 */
		Layer addRegionObject(TextureRegion tex, float x, float y, float height) {
			if (tex.getRegionHeight() == height) {
				return addRegionObject(tex, x, y);
			}
			RegionObject2 ro = new RegionObject2();
			ro.region = tex;
			ro.x = x;
			ro.y = y;
			ro.height = height;
			return addRegionObject(ro);
		}
		
		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			batch.setColor(getColor());
			
			Group parent = getParent();
			float parentX = parent.getX();
			float base = factor * parentX;
			for (RegionObject ro : regions) {
				drawObject(batch, parentX, base, ro);
			}
		}
		
		void drawObject(SpriteBatch batch, float parentX, float base, RegionObject ro) {
			float x = base + ro.x;
			float gw = getWidth(); // group = width
			// Wraps x into [0, width): with width 800, base -200 and ro.x 100, x is -100, which
			// wraps to 700.
			x -= (int)(x / gw) * gw;
			if (x < 0) x += gw;
			
			TextureRegion region = ro.region;
			// Subtracting parentX cancels the group's own translation, so the region lands at x on
			// screen.
			float drawX = x - parentX;
			float w = ro.width();
			float h = ro.height();
			// The region is drawn at x while it starts inside the 800 px screen. It is drawn again
			// one width to the left while that copy's right edge is still on screen, so a region
			// crossing the wrap point shows on both sides.
			if (x < 800) {
				batch.draw(region, drawX, ro.y, w, h);
			}
			if ((x - gw + region.getRegionWidth()) > 0) {
				batch.draw(region, drawX - gw, ro.y, w, h);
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
	 * Overrides only the drawn height and keeps the region's own width.
	 */
	static class RegionObject2 extends RegionObject {
		float height;
		@Override
		float height() {
			return height;
		}
	}
	
	static class LvItem extends Actor {
		int glv;
		TextureRegion icon;
		TextureRegion star;
		boolean active;
		float depth;
		
		@Override
		public void draw(SpriteBatch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);
		}
	}
	
	static class CoinBox extends Actor {
	}
	
}
