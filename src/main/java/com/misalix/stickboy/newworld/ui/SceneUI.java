/*
 * Builds and drives the in-level heads-up layer for each kind of level, then keeps it in sync
 * through hub messages. The constructor loads the shared UI atlas and queues a one-shot enter
 * action. `setup` must then be called with a Bundle: it builds the common top row (progress bar,
 * optional flag, pause button) and picks one scene builder from `Levels.type(glv)`. Each builder
 * adds its own controls and the animated coin counter, and queues a one-shot action that
 * subscribes this object to a scene-specific list of message IDs. Those IDs are then handled in
 * `receiveMessage`. Actors created along the way are kept in `map` under string tags so later
 * messages can find them.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.Timer;

import java.util.HashMap;
import java.util.Map;

import net.misalix.hub.Hub;

/** An UI for {@link StickScreen}. Showing different controls in 
 * different kind of {@code StickScreen}. */
public class SceneUI extends UI implements Hub.Listener<MessageChannels.Message>
{
	// buttons. cannot be collide
	public static final int BTN_PAUSE = 1;
	public static final int BTN_FIRE = 4;
	public static final int BTN_LEFT = 2;
	public static final int BTN_RIGHT = 3;
	
	/** buffer button ID base address */
	public static final int BUF_BUTTON_BASE = 100;
	
	// config
	private static final String font_str = "font/lhf.fnt";
	
	public static final String TAG_ROBOT = "rh";
	public static final String TAG_BOSS_BAR = "bbar";
	public static final String TAG_HEAD_VALUE = "headValue";
	
	public static final String TAG = "scene-ui";
	/**
	 * Shared baseline y (452) for the top row of widgets: progress bar, flag, pause button, coin
	 * value and head/robot info.
	 */
	public static final int Y0 = 360 + 92;
	private static final float scale = 0.75f;
	public static final int PAUSE_X = 772;
	public static final int COIN_X = 600;
	public static final int COIN_BG_X = 670;
	public static final int COIN_VALUE_X = 730;
	
	public static final String TAG_SUB_SCORE = "subS";
	public static final String TAG_SUB_BULLETS = "subB";
	public static final String TAG_SUB_BULLETS_RED = "subBr";
	
	/** use a map object to hold temperate objects */
	Map<String, Object> map = new HashMap<String, Object>();
	
	TextureAtlas uiAtlas;
	MyBaseButton pauseButton;
	BufLayer bufLayer; // display buffer button

	ProgressBar bar;
	
	Bundle bundle;
	Settings settings;
	// coin sprite
	Actor coinIcon; 
	
	TexStringActor coinValue;
	TextureString tsCoin;
	
	Hub.Listener<MessageChannels.Message> listener;
	
	public SceneUI(int glv) {
		super(glv);
		this.setName(TAG);
		init();
		init_enter();
	}

	/** get temperate object
	 * @return the used temperate object. Maybe {@code null} */
	public Object getObject(String tag) {
		return map.get(tag);
	}
	
	/** get a temperate object, cast as {@code tagClsType} type.
	 * @param tag the used tag for a temperate object
	 * @param tagClsType the expected temperate object class type.
	 * @return the temperate object, casted, but maybe return {@code null}. 
	 * This function declare the return type generously, user can imply
	 * get a generous type and casted generously.*/
	public <T> T getObject(String tag, Class<T> tagClsType) {
		// Yields null both when nothing is stored under the tag and when the stored object is not
		// an instance of the requested class. Array classes such as `ScalableAnchorActor[].class`
		// work as well. The cast is unchecked but guarded by `isAssignableFrom`.
		Object o = getObject(tag);
		if(o == null) {
			return null;
		}
		if(tagClsType.isAssignableFrom(o.getClass())) {
			return (T) o;
		}
		
		return null;
	}
	
	private void init() {
		uiAtlas = Utils.load_get("sceneui.atlas");
	}
	void sendMessage(int what) {
		StickScreen ss = StickScreen.tryGet();
		if(ss != null) {
			// Sends a payload-less message; does nothing while no StickScreen is available.
			ss.getHub().sendMessage(null, what);
		}
	}
	
	public SceneUI setup(Bundle b) {
		// Must run after the constructor and before the UI is used, because `init_common` and the
		// scene builders read `bundle` and `settings`, which are null until here. `init_common`
		// runs first since the builders rely on `bar` and the pause row.
		final int glv =  this.glv;
		
		bundle = b;
		
		settings = PlatformDC.get().getSettings();
		
		init_common();
		
		// init scene UI according to different game type
		switch(Levels.type(glv)) {
		case 0: 
			init_scene_tower(); 
			break;
		case 1: 
			init_scene_air(); 
			break;
		case 2:
			init_scene_kongfu();
			break;
		case 3: 
			init_scene_submarine(); 
			break;
		case 4:
			init_scene_robot();
			break;
		case 5: 
			init_scene_box(); 
			break;
		// Any level type outside 0 to 5 aborts setup with an exception instead of leaving a
		// half-built UI.
		default: throw new IllegalStateException("unknown type for glv=" + glv);
		}

		return this;
	}
	
	public Actor getCoinIcon() {
		return coinIcon;
	}

	/** call {@link #on_enter()} after action. */
	void init_enter() {
		// The action returns true, so it is removed after its first run: `on_enter` fires once, on
		// the first frame this UI is acted on by a stage, not during construction.
		this.addAction(new Action() {

			@Override
			public boolean act(float delta) {
				on_enter();
				return true;
			}
			
		});
	}
	
	void on_enter() {
	}

	public BufLayer getBufLayer() {
		return bufLayer;
	}
	public void setBufLayer(BufLayer bufLayer) {
		this.bufLayer = bufLayer;
	}

	/** init the UI for each scene. */
	void init_common() {
		// Bar width is 300 (256 + 44), anchored at its left edge so it grows rightward from x =
		// 35.
		bar = new ProgressBar(256 + 44, 1);
		bar.setAnchorX(0);
		bar.setCut(true);
		set_default_bar(bar);
		
		// True only for endless levels of type 3 or 4. There the bar and flag are built but never
		// added to the display, while later code such as the submarine and robot builders still
		// drives `bar`.
		final boolean _values = Levels.isEndlessLv(glv()) 
				&& (Levels.type(glv()) == 3 || Levels.type(glv()) == 4);
		
		if(!_values)
			add(bar, 35, Y0);
		
		// set process
		int s0 = bundle.get("S", 100); // total
		float w = bar.getWidth();
		int s = bundle.get("s0", 0); // current aborad distance
		// Float division: with S = 400 and s0 = 100 the bar starts at 0.25. If S is 0 the result
		// is infinity or NaN rather than an exception.
		float t = (float)s / s0;
		bar.setDestPercentNow(t);
		// flag, level rank
		String flag = bundle.get("flag", null);
		if(flag != null) {
			ScalableAnchorActor _flag = makeSprite(uiAtlas, flag);
			_flag.setAnchorX(0.35f); // note
			
			if(!_values)
				add(_flag, 35, Y0);
		}
		
		pauseButton = makeButton1(MyScaleButton.class, uiAtlas, "pause", BTN_PAUSE);
		add(pauseButton, PAUSE_X, Y0);
	}
	
	void addCoinValue() {
		coinValue = Helper.addCoinValueSmall(this, uiAtlas, COIN_VALUE_X, Y0);
		// Helper adds the coin icon just before the value.
		coinIcon = getChildren().get(getChildren().indexOf(coinValue, true) - 1);
		coinValue.setString(Helper.formatNumberThousandSeparator(settings.getCoin()));
		
		// Runs every frame (act returns false) and eases the shown number toward the stored coin
		// total instead of jumping.
		this.addAction(new Action() {
			long oldCoinValue;
			double currentCoinValue;
			{
				oldCoinValue = settings.getCoin();
				currentCoinValue = settings.getCoin();
			}
			
			@Override
			public boolean act(float delta) {
				update(delta);
				return false;
			}
			
			void update(float delta) {
				final long coin = settings.getCoin();
				final long previous = oldCoinValue;
				if(previous != coin) {
					// start count flip
					currentCoinValue = currentCoinValue*0.9f + coin*0.1f;
					oldCoinValue = (long)currentCoinValue;
					if(Math.abs(previous - oldCoinValue) <= 2) {
						oldCoinValue = coin;
					}
					
					coinValue.setString(Helper.formatNumberThousandSeparator(oldCoinValue));
				}
			}
		});
	}
	
	void addHeadIconValue(float x, float y, float w) {
		TexStringActor a = Helper.addEnemyValue(this, uiAtlas, x, y, w, 0.72f);
		a.setString("0");
		// Stored so message 121 can later replace the text via `setHeadValue`.
		map.put(TAG_HEAD_VALUE, a);
	}
	
	/** set default bar graph
	 * @return {@code pb} itself */
	private static ProgressBar set_default_bar(ProgressBar pb) {
		TextureAtlas atlas = Utils.load_get("sceneui.atlas");
		// Background and foreground bars are nine-patch-like Xpatches built from the shared scene
		// UI atlas.
		pb.setBars(Xpatch.create(atlas.findRegion("progressBg"), 18, 18), 
				Xpatch.create(atlas.findRegion("progressFg"), 14, 14));
		// note, adjust offset for suite our necessary
		pb.setOffset(3.7f, 0.1f, -7); 
		
		return pb;
	}
	
	/** switch the region of one actor */
	static void switch_region(final ScalableAnchorActor dst,
			final TextureRegion r, float sin_alpha, float d) {
		// Skipping when the region is already shown prevents the fade from restarting on repeated
		// calls with the same region.
		if(dst.getTextureRegion() == r) {
			return ;
		}
		// Clears every pending action on `dst`, not just an earlier switch, so the fade-out, swap
		// and fade-in sequence owns the actor.
		dst.clearActions();
		final float halfDuration = d / 2;
		
		AlphaAction a1 = Actions.alpha(sin_alpha, halfDuration);
		AlphaAction a2 = Actions.alpha(1, halfDuration);
		Action a0 = new Action() {

			@Override
			public boolean act(float delta) {
				dst.setTextureRegion(r);
				return true;
			}
			
		};
		// Each half takes d/2. The region swaps only when alpha has reached `sin_alpha`, so the
		// change is hidden at its faintest point.
		dst.addAction(Actions.sequence(a1, a0, a2));
	}
	
	static void switch_region(ScalableAnchorActor dst, TextureRegion r) {
		// Default: fade to alpha 0.2 and back, 0.2 s each way, 0.4 s in total.
		switch_region(dst, r, 0.2f, 0.40f);
	}

	/**
	 * Subscribes this UI to the given IDs on the current screen's hub. Nothing is subscribed if no
	 * StickScreen exists at call time.
	 */
	void registerMessages(int ...messages) {
		StickScreen ss = StickScreen.tryGet();
		System.out.println("register scene ui ss = " + ss);
		if(ss != null) {
			ss.getHub().subscribe(this, messages);
		}
	}
	
	// ==============  tower scene ==========================/

	void init_scene_tower() {
		addCoinValue();
		addHeadIconValue(400, Y0, 200);
		
		this.addAction(new Action() {
			
			@Override
			public boolean act(float delta) {
				// Subscription is deferred to the first act of this UI, and the one-shot action
				// removes itself by returning true.
				registerMessages(2, 160, 121, 8, 9, 1, 131, 120);
				return true;
			}
		});
	}
	
	// ================ air scene ============================/

	void init_scene_air() {
		final ScalableAnchorActor controlBg = makeSprite(uiAtlas, "controlBg");
		final ScalableAnchorActor controlFire = makeSprite(uiAtlas, "controlFire");
		// Ball's hit test ignores its own size and accepts any point within ±120 horizontally and
		// ±80 vertically of its local origin, widening the grab area.
		final ScalableAnchorActor scroll = new ScalableAnchorActor(uiAtlas.findRegion("controlBall")) {
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				if(!touchable) return null;
				if(	x >= -120 && x <= 120
				&&  y >= -80 && y <= 80) {
					return this;
				}
				return null;
			}
		};
		// Vertical travel of the ball inside the track. E.g. with a 60-wide, 300-high background:
		// y0 = 240 − 150 + 30 + 5 = 125, y1 = 125 + 240 + 5 = 370, so the travel is 245.
		float y0 = 240 - controlBg.getHeight()/2 + controlBg.getWidth()/2 + 5;
		final float y1 = y0 + controlBg.getHeight() - controlBg.getWidth() + 5;
		final float y_length = y1 - y0;

		scroll.addListener(new InputListener() {
			// Remembers the pointer that pressed the ball; −1 means none. Drags from other fingers
			// are ignored.
			int pointer = -1; //

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				this.pointer = pointer;
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if(this.pointer != pointer) return;
				StickScreen ss = StickScreen.tryGet();
				if(ss == null) return;
				
				// Clamped stage Y is turned into a 0..1 fraction of the travel and sent as message
				// 100 in the screen's shared message object.
				float ey = MathUtils.clamp(event.getStageY(), y0, y1);
				float alpha = (ey-y0)/y_length; // flight height (0 to 1 )
				scroll.setY(ey);
				MessageChannels.Message cargo = ss.getShareMessage();
				cargo.f = alpha;
				ss.getHub().sendMessage(cargo, 100);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				this.pointer = -1;
			}

		});

		controlFire.addListener(new InputListener() {
			// Button of the last press; a release is reported as message 11 only when it matches
			// the button that sent message 10.
			int btn;
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				btn = button;
				
				StickScreen ss = StickScreen.tryGet();
				if(ss != null) {
					ss.getHub().sendMessage(null, 10);
				}
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// if touch up is not the same button with down, ignore it.
				if(button != btn) {
					return;
				}
				
				StickScreen ss = StickScreen.tryGet();
				if(ss != null) {
					ss.getHub().sendMessage(null, 11);
				}
			}
		});
		// The background track is not touchable, so touches reach the ball and fire button even
		// where the actors overlap.
		controlBg.setTouchable(Touchable.disabled);
		scroll.setTouchable(Touchable.enabled);
		controlFire.setTouchable(Touchable.enabled);

		controlBg.setPosition(40, 240);
		// `heightAlpha` is read in thousandths of the travel, e.g. 500 starts the ball halfway
		// between y0 and y1.
		scroll.setPosition(40, y0 + bundle.get("heightAlpha", 0) / 1000f * y_length);
		controlFire.setPosition(650, 70);

		addActor(controlBg);
		addActor(scroll);
		addActor(controlFire);
		
		addCoinValue();
		addHeadIconValue(400, Y0, 200);
		
		this.addAction(new Action() {
			
			@Override
			public boolean act(float delta) {
				registerMessages(2, 160, 8, 9, 1, 131, 120, 121);
				return true;
			}
		});
	}

	// ================ space box scene ======================/
	void init_scene_box() {
		addCoinValue();
		
		// Non-endless box levels get no head value, so message 121 finds no `TAG_HEAD_VALUE` entry
		// and changes nothing.
		if(Levels.isEndlessLv(glv)) {
			addHeadIconValue(400, Y0, 200);
		}
		
		this.addAction(new Action() {
			
			@Override
			public boolean act(float delta) {
				registerMessages(2, 160, 121, 8, 9, 1, 131, 120);
				return true;
			}
		});
	}
	
	// ================ kong fu ==============================/
	void init_scene_kongfu() {
		
		addCoinValue();
		addHeadIconValue(400, Y0, 200);
		
		this.addAction(new Action() {
			
			@Override
			public boolean act(float delta) {
				registerMessages(2, 160, 8, 9, 1, 131, 120);
				return true;
			}
		});
	}
	
	// ================ submarine ============================/
	
	/** update subBullet icon quantity */
	private void update_bullet_icon(int curN) {
		ScalableAnchorActor[] a = getObject(TAG_SUB_BULLETS, ScalableAnchorActor[].class);
		if(a == null)
			return;
		
		TextureAtlas subAtlas = Utils.load_get("submarine.atlas");
		// currentN have bullets
		TextureRegion r1 = subAtlas.findRegion("subIcon1");
		// currentN have no bullet
		TextureRegion r2 = subAtlas.findRegion("subIcon2");
		int i = 0;
		// Counts above the array length are clipped. E.g. 3 icons with curN = 1 give one subIcon1
		// followed by two subIcon2. A negative curN leaves every icon as subIcon2.
		if(curN > a.length) {
			curN = a.length;
		}
		for(; i < curN; ++i) {
			a[i].setTextureRegion(r1);
		}
		for(; i < a.length; ++i) {
			a[i].setTextureRegion(r2);
		}
	}
	
	/** update score number */
	void updateSubScores(int score) {
		SingleTextureNumber stn = getObject(TAG_SUB_SCORE, SingleTextureNumber.class);
		if(stn != null) {
			stn.setValue(score);
		}
	}
	
	/** add wraning to submarine's shoot control */
	void S_addBulletWarning() {
		ScalableAnchorActor[] a = getObject(TAG_SUB_BULLETS_RED, ScalableAnchorActor[].class);
		
		// Each red icon shows for 0.06 s, hides for 0.06 s, twice (0.24 s), and is added over the
		// matching normal icon at the same position.
		for(int i = 0; i < a.length; ++i) {
			VisibleAction v1 = Actions.visible(true);
			VisibleAction v2 = Actions.visible(false);
			final float t = 0.06f;
			SequenceAction s = Actions.sequence(v1, Actions.delay(t), v2, Actions.delay(t));
			a[i].addAction(Actions.repeat(2, s));
			addActor(a[i]);
		}
	}
	
	/** add second line of score add this Actor
	 * @param bg the background of score, for position reference
	 * @return score number object */
	SingleTextureNumber sub_addScore2(XpatchActor bg) {
		// Score starts at `score0`; `scoreTarget` defaults to 1 when absent.
		int score0 = bundle.get("score0", 0);
		int targetScore = bundle.get("scoreTarget", 1);
		
		// use coin special number texture
		TextureString ts = new TextureString();
		ts.addDigits(uiAtlas, "coin");
		ts.add('/', uiAtlas.findRegion("coinSlash"));
		ts.add(',', uiAtlas.findRegion("coinComma"));
	
		SingleTextureNumber stn1 = new SingleTextureNumber(ts, score0, -1);
		stn1.setScale(scale);
		stn1.setColor(Const.coin_color);
		stn1.setAnchorX(1);
		
		TexStringActor stn2 = new TexStringActor(ts, "/" + 
				Helper.formatNumberThousandSeparator(targetScore));
		stn2.setScale(scale);
		stn2.setAnchorX(1);
		stn2.setColor(Const.coin_color);
		
		// Right-anchored layout: the target text sits 15 px inside the background's scaled right
		// edge, and the current score ends where the target text begins. Endless levels omit the
		// target, so the score takes that edge.
		float x2 = bg.getX() + bg.getWidth()*bg.getScaleX() - 15;
		if(!Levels.isEndlessLv(glv())) {
			this.add(stn2, x2, Y0);
			x2 -= stn2.getWidth()*stn2.getScaleX();
		}
		this.add(stn1, x2, Y0);
		
		// Stored even on endless levels, where the target text is never added to the display.
		map.put("subScoreTarget",  stn2);
		
		return stn1;
	}
	
	private void select_button(final ScalableAnchorActor b1, final ScalableAnchorActor b2, int dir) {
		// dir −1 enlarges the first button, 1 the second, and any other value leaves both at
		// normal scale.
		b1.setScale(1); b2.setScale(1);
		if(dir == -1) {
			b1.setScale(1.1f);
		} else if(dir == 1) {
			b2.setScale(1.1f);
		}
	}
	
	void init_scene_submarine() {
		// bar for bonus time
		final Timer timer = bundle.getObject("timerObj", Timer.class);
		bar.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				bar.setDestPercent(timer.getLeftPercent());
				return false;
			}
		});
		
		XpatchActor bg = new XpatchActor(bar.bg);
		bg.setSize(170, bg.getXpatch().getHeight());
		add(bg, 380, Y0);

		TextureAtlas subAtlas = Utils.load_get("submarine.atlas");
		
		// add score icon
		add(makeSprite(subAtlas, "bonusIcon"), 380, Y0);
		
		// draw all bullet position
		int bulletN = bundle.get("bulletN", 3);
		// Defaults to three bullet icons. The row sits on the top line in endless levels and at y
		// = 400 otherwise.
		ScalableAnchorActor[] a1 = new ScalableAnchorActor[bulletN];
		for(int i = 0; i < bulletN; ++i) {
			a1[i] = makeSprite(subAtlas, "subIcon1");
		}

		if(Levels.isEndlessLv(glv())) {
			addRow(30, 24, Y0, a1);
		} else {
			addRow(30, 24, 400, a1);
		}

		// red bullet icons for the warning blink
		TextureRegion subRed = subAtlas.findRegion("subIconRed");
		// Red copies share positions with the normal icons but are not added here.
		// `S_addBulletWarning` adds them when message 111 arrives.
		ScalableAnchorActor[] a2 = new ScalableAnchorActor[a1.length];
		for(int i = 0; i < a2.length; ++i) {
			a2[i] = new ScalableAnchorActor(subRed);
			a2[i].setPosition(a1[i].getX(), a1[i].getY());
		}
		
		// add controls
		final ScalableAnchorActor dirL = makeSprite(subAtlas, "dirL");
		final ScalableAnchorActor dirR = makeSprite(subAtlas, "dirR");
		final ScalableAnchorActor fire = makeSprite(subAtlas, "subFire");
		
		addRow(60, 150, 50, dirL, dirR);
		add(fire, 700, 70);
		
		fire.setTouchable(Touchable.enabled);
		fire.addListener(new InputListener() {
			// only one touch at a time
			int btn = -1;
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(this.btn != -1) {
					return false;
				}
				
				this.btn = button;
				sendMessage(10);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// if touch up is not the same button with down, ignore it.
				if(btn != button) {
					return;
				}
				// send on up
				sendMessage(11);
				btn = -1;
			}
		});
		
		final Actor touchArea = new Actor() {
			@Override
			public Actor hit(float x, float y, boolean touchable) {
				float w = getWidth();
				float h = getHeight();
				
				// Accepts any point up to the width and height, including negative local
				// coordinates. Touches left of the area's origin therefore still hit and produce
				// negative x in `sendx`.
				return (touchable && x <= w && y <= h) ? this : null;
			} 
		};
		addActor(touchArea);
		touchArea.setBounds(135, 50, 135, 110);
		touchArea.setTouchable(Touchable.enabled);
		touchArea.addListener(new InputListener() {
			
			int btn = -1;
			// Last direction sent (12 or 13), so dragging within one side does not resend the same
			// message every event.
			int last_message = -1;

			void sendx(float x) {
				// x in (0, 135] means right: message 13, right arrow enlarged. x in [−135, 0)
				// means left: message 12, left arrow enlarged. x = 0 or beyond ±135 changes
				// nothing.
				if(x > 0 && x <= 135) {
					if(last_message != 13) {
						last_message = 13;
						sendMessage(13);
						select_button(dirL, dirR, 1);
					}
				} else if(x < 0 && x >= -135) {
					if(last_message != 12) {
						last_message = 12;
						sendMessage(12);
						select_button(dirL, dirR, -1);
					}
				}
			}
			
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(btn != -1) {
					return false;
				}
				btn = button;
				sendx(x);
				
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// keep drag no matter what pointer is.
				sendx(x);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// if touch up is not the same button with down, ignore it.
				if(button != btn) {
					return;
				}
				
				// Release of the tracked button sends 14, resets both arrows and clears the state
				// so the next touch starts fresh.
				sendMessage(14);
				select_button(dirL, dirR, 0);
				btn = -1;
				last_message = -1;
			}
		});
		
		SingleTextureNumber stn0 = sub_addScore2(bg); // bg of score bar
		// regist these temperate object for easy analysis
		map.put(TAG_SUB_SCORE, stn0);
		map.put(TAG_SUB_BULLETS, a1);
		map.put(TAG_SUB_BULLETS_RED, a2);
		
		addCoinValue();
		
		this.addAction(new Action() {
			
			@Override
			public boolean act(float delta) {
				// Only the submarine scene subscribes to 4, 110 and 111, the score and bullet
				// messages.
				registerMessages(2, 160, 110, 111, 4, 8, 9, 131, 120, 1);
				return true;
			}
		});
	}

	// ================ free robot scene =====================/

	void init_scene_robot() {
		ScalableAnchorActor moveBak = new ScalableAnchorActor(uiAtlas.findRegion("moveBack"));
		Helper.add(this, moveBak, 690, 50);
		map.put("moveBack", moveBak);
		
		// Same bundle requirement as the submarine scene: `timerObj` must be present or the
		// per-frame bar update fails.
		final Timer timer = bundle.getObject("timerObj", Timer.class);
		bar.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				bar.setDestPercent(timer.getLeftPercent());
				return false;
			}
		});
		
		if(Levels.isEndlessLv(glv())) {
			// Robot info is shown, and stored under `TAG_ROBOT`, only on endless levels.
			TexStringActor a = Helper.addInfo(this, uiAtlas, "robotIcon", 400, Y0, 220, 0.72f);
			map.put(TAG_ROBOT, a);
		}
		
		addCoinValue();
		this.addAction(new Action() {
			
			@Override
			public boolean act(float delta) {
				registerMessages(2, 160, 3, 8, 9, 1, 131, 120);
				return true;
			}
		});
	}
	
	// ================ for every scene ======================/
	void onPause() {
		on_pause(glv());
	}
	public static void on_pause(int glv) {
		// Static so it can be used without a SceneUI. It returns early when there is no screen or
		// when a CommonScreen has pausing disabled.
		final StickScreen ss = StickScreen.tryGet();
		if(ss == null) return;
		
		if(ss instanceof CommonScreen) {
			// if cannot pause, return
			if(!((CommonScreen)ss).enablePause) {
				return;
			}
		}
		PauseUI p = new PauseUI(glv);
		Bundle b = PlatformDC.get().getBundle();
		// Message 150 carries the pause bundle in the screen's shared message object. The star
		// evaluation data is put into that same bundle afterwards, before it is handed to the
		// pause UI.
		MessageChannels.Message m = ss.getShareMessage();
		m.object = b;
		ss.getHub().sendMessage(m, 150);
		
		BaseScreen base = Utils.getBaseGame().getBaseScreen();
		if(base instanceof CommonScreen) {
			b.putObject("starEvaluator", 
					((CommonScreen)base).getStarEvaluateData());
		}
		
		p.scale_in();
		ss.getUi_stage().addActor(p.setup(b));
		
		// send message to enter pause state
		ss.getHub().sendMessage(null, 8);
		
		// create new feature view when pause
		PlatformUtils.showFeatureView();
		
		PlatformUtils.flurry(FlurryMessage.level("level_pause", glv));
	}
	void on_resume() {
		PlatformUtils.closeFeatureView();
	}
	@Override
	protected void on_click(MyBaseButton b, int id) {
		// The click sound plays for every button, while only id 1 (`BTN_PAUSE`) triggers the pause
		// flow.
		S.play(4);
		final int pause = 1;
		if(id == pause) {
			onPause();
		}
	}
	
	void updateStar(ScalableAnchorActor[] stars, int star) {
	}

	void setHeadValue(MessageChannels.Message msg) {
		Object a = getObject(TAG_HEAD_VALUE);
		if(!(a instanceof TexStringActor)) {
			return;
		}
		TexStringActor stringActor = (TexStringActor)a;
		
		// Text in `msg.object` takes precedence over `msg.s`; with neither set, the shown value
		// stays unchanged.
		if(msg.object instanceof CharSequence) {
			stringActor.setString((CharSequence)msg.object);
		} else if(msg.s != null) {
			stringActor.setString(msg.s);
		}
	}
	
	@Override
	public boolean receiveMessage(int what, MessageChannels.Message msg) {
		// Returns true for handled IDs, and false for message 9 and for any ID without a case.
		switch(what) {
		case 1: // on_over for counting down
			break;
		case 2: // update bar
			if(bar != null) {
				bar.setDestPercent(msg.f);
			}
			break;
		case 3: {
			// The boss bar is updated only if one is stored under `TAG_BOSS_BAR`; otherwise the
			// message is a no-op.
			ProgressBar b = this.getObject(TAG_BOSS_BAR, ProgressBar.class);
			if(b != null) {
				b.setDestPercent(msg.f);
			}
			break;
		}
		case 4: // update score
			updateSubScores(msg.i);
			break;
		case 8: // on_pause
			if(bufLayer != null) {
				bufLayer.setPause(true);
			}
			break;
		case 9: // on_resume()
			if(bufLayer != null) {
				bufLayer.setPause(false);
			}
			on_resume();
			return false;
		case 110: // S_update_subBulletNum(msg.i)	Submarine
			update_bullet_icon(msg.i);
			break;
		case 111: // S_addBulletWarning() Submarine
			S_addBulletWarning();
			break;
		case 131: // BufLayer.enableXXX()
			if(bufLayer != null) {
				// A nonzero `msg.i` enables the buffer layer and unpauses it; zero disables it and
				// pauses it.
				boolean enable = msg.i != 0;
				bufLayer.setEnable(enable);
				// also setPause it
				bufLayer.setPause(!enable);
			}
			break;
		case 120: // on_bulletEnough() 
			// ignore now
			break;
		case 121: // set head value for count down
			setHeadValue(msg);
			break;
			
		case 160:
			if(bufLayer != null) {
				bufLayer.updateBufNumber();
			}
			break;
		default:
			return false;
		}

		return true;
	}
}
