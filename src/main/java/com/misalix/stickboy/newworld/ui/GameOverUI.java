/*
 * Shows the end-of-run panel for a won level, a lost level or an endless run. setup and
 * setupEndless start the music right away but wait 1.2 s before building the panel through setup2
 * or setupEndless2 and then running onEnterFunc, which handles the back key, ads, analytics and
 * the fail-time shop guide. When the scale-in finishes, onScaleInDone plays the Spine star
 * animation. On a win, that animation's completion re-enables touch and may open the unlock and
 * rate panels. The fields bundle, overState and atlas are set while the panel is built and read by
 * every later callback, and on_click routes the tags of the three buttons to screen changes.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.TransmitGame;

import java.util.Set;

public class GameOverUI extends UIEffect implements BackKeyObject.BackKeyOp {
	TextureAtlas atlas;
	Bundle bundle;
	TextureRegion maskRegion;
	TextureString digits;
	/**
	 * Holds one of the STATE_* values. It stays 0 until setup2 or setupEndless2 runs, so onMenu
	 * does nothing if called before then.
	 */
	int overState;
	/**
	 * Name of the Spine animation to play after the scale-in. It stays null in endless mode, so
	 * onScaleInDone only re-enables touch there.
	 */
	String animation = null;
	SpineData starSpineData;
	SkeletonComponent skeletonComponent;
	ComponentActor aniActor;
    MyBaseButton.Clicker guide_clicker = null;
	GuideLayer guideLayer = null;

	/**
	 * Tags given to makeButton1 and dispatched by on_click; B_SHOP replaces B_NEXT as the third
	 * button on failure and in endless mode.
	 */
	public static final int B_MENU = 1, B_RETRY = 2, B_NEXT = 3, B_SHOP = 4;

	private static final int STATE_SUCCESS = 1;
	private static final int STATE_FAIL = 2;
    private static final int STATE_ENDLESS = 3;

	private static final short button_dx = 16 + 16 + 80;
	private static final short yLv = 326;

    private static final float yOff = 16;

    public static final String TAG = "Game-Over";

	public GameOverUI(int lv) {
		super(lv);
		setName(TAG);
	}

	/**
	 * Narrows maskPlane to the single texel at offset (1,1) inside it before makeMask uses it, and
	 * builds a digit string from the "lv" glyphs plus a slash glyph.
	 */
	private TextureAtlas init(){
		TextureAtlas atlas = Utils.load_get("ui.atlas");
		maskRegion = atlas.findRegion("maskPlane");
		maskRegion = new TextureRegion(maskRegion, 1, 1, 1, 1);
		digits = new TextureString();
		digits.addDigits(atlas, "lv");
		digits.add('/', atlas.findRegion("lvSlash"));
		return atlas;
	}

	/**
	 * Music starts at once (track 3 on a win, 1 on a loss), but the panel is built only after 1.2
	 * s. The action returns true so it runs once and is then removed.
	 */
	public GameOverUI setup(final Bundle bundle, final boolean success) {
        PlatformDC.get().getPlayer().playBGM(success ? 3 : 1);
		addAction(Actions.delay(1.2f, new Action() {
			@Override
			public boolean act(float delta) {
				setup2(bundle, success);
				onEnterFunc();
				return true;
			}
		}));
		return this;
	}

    /**
     * Order matters: bundle and overState must be set before try_update_data reads them.
     * initCommon must run before initSuccess or initFailed because it sets atlas. Touch stays off
     * until the animation logic turns it back on.
     */
    public GameOverUI setup2(Bundle bun, boolean success) {
		this.bundle = bun;
		this.overState = success ? STATE_SUCCESS : STATE_FAIL;
		try_update_data();
		initCommon();
		if (success) {
			initSuccess(bun);
		} else {
			initFailed(bun);
		}
		setTouchable(Touchable.disabled);
		scale_in();
		return this;
	}

	/**
	 * Endless counterpart of setup, always using music track 1 and the same 1.2 s delay.
	 */
	public GameOverUI setupEndless(final Bundle bun, final int type) {
        PlatformDC.get().getPlayer().playBGM(1);
		addAction(Actions.delay(1.2f, new Action() {
			@Override
			public boolean act(float delta) {
				setupEndless2(bun, type);
				onEnterFunc();
				return true;
			}
		}));
		return this;
	}

    /**
     * The score arrives as the string "eScore", defaulting to "0"; a non-numeric value makes
     * Long.valueOf throw NumberFormatException. Unlike setup2, touch is not disabled here.
     */
    public GameOverUI setupEndless2(Bundle bun, int type) {
		this.bundle = bun;
        String s = bun.get("eScore", "0");
        long v = Long.valueOf(s);
        overState = STATE_ENDLESS;
        long best = try_update_score(v, type);
        init_endless(type, v, best);
		scale_in();
		return this;
	}

    /**
     * Returns whatever pushHighScore reports for this endless type; init_endless receives it as
     * best.
     */
    long try_update_score(long v, int type) {
        Settings settings = PlatformDC.get().getSettings();
        return settings.pushHighScore(type, v);
    }

	private boolean failed(){
		return overState == STATE_FAIL;
	}

	/**
	 * Only a win records the star count and level completion, then flushes the settings so they
	 * persist.
	 */
	private void try_update_data() {
		if(failed()){return;}
		Settings s = PlatformDC.get().getSettings();
		s.updateLvStar(glv(), getStars());
		s.finish(glv());
		s.flush();
	}

	/**
	 * Calling init here is what sets atlas for every later layout step. The three half-cycle
	 * sprites share y=112 with the buttons from add_buttons, with a spacing argument of 148/2 -
	 * 15/2 = 66.5.
	 */
	private void initCommon() {
		atlas = init();
		add(makeMask(maskRegion), 400, 240);
		add(makeSprite(Utils.load_get("shop.atlas"), "uiBg2"), 400, 256);
        TextureAtlas.AtlasRegion ctr = atlas.findRegion("halfCycle");
        ScalableAnchorActor aa = new ScalableAnchorActor(ctr);
        ScalableAnchorActor ab = new ScalableAnchorActor(ctr);
        ScalableAnchorActor ac = new ScalableAnchorActor(ctr);
		Helper.addRowCenter(this, 400, 112, 148/2f - 15/2f, aa, ab, ac);
	}

	/**
	 * Text colour is RGB (132, 80, 29) scaled to the 0..1 range.
	 */
	FontActor makeLevel() {
        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt");
		FontActor fLv = new FontActor(bmf, "LEVEL  " + glv);
		fLv.setColor(0x84/255f, 0x50/255f, 0x1d/255f, 1);
		return fLv;
	}

    /**
     * Builds the shared frame, then reuses the fail-style shop button as the third button and lets
     * PauseUI.addEndless add the endless details, shifted by yOff.
     */
    private void init_endless(int type, long score, long best) {
		initCommon();
		add(makeSprite(atlas, "endTitle"), 398, 325 + 46.5f);
		add_buttons("btnShop", B_SHOP);
        PauseUI.addEndless(this, Utils.load_get("endui.atlas"), glv, bundle, yOff);
	}

	private void initSuccess(Bundle bundle) {
		add(makeSprite(atlas, "successTitle"), 397, 325 + 46.5f);
		addStars(bundle.get("starN", 0));
		add(makeSprite(atlas, "titleComplete"), 400, 316);
		add_buttons("btnNext", B_NEXT);
		addStarEvaluations();
		FontActor fLv = makeLevel();
		fLv.setScale(.8f);
		add(fLv, 400, 260 + 22);
	}

	/**
	 * Lays out one row per evaluator from y=238 downward in steps of 42; for N=3 the rows sit at
	 * 238, 196 and 154. It makes separate passes for row backgrounds, block backgrounds, stars and
	 * checks, and finally messages. Later additions draw over earlier ones, so the messages appear
	 * on top. The bundle must contain a "starEvaluator" object.
	 */
	private void addStarEvaluations() {
		StarEvaluateData e = bundle.getObject("starEvaluator", StarEvaluateData.class);
		int N = e.getEvaluatorNumber();
        final float y0 = 238;
        float y_ = y0, y = y0;
		TextureAtlas.AtlasRegion patchR = atlas.findRegion("starMsgBg");
        Xpatch patch = Xpatch.create(patchR, 7, 7);
		for(short i = 0; i < N; ++i) {
			XpatchActor bg = new XpatchActor(patch);
            bg.setWidth(367 + 44);
			bg.setAnchorX(.5f);
			Helper.add(this, bg, 400, y_);
			y_ += -42;
		}

		TextureAtlas.AtlasRegion blockBgR = atlas.findRegion("blockBg");
		// Resets to the top row before each later pass, since the loop above moved y_ down.
		y_ = y;
		// Always adds three block backgrounds at x=568, whatever N is.
		Helper.addCol(this, 568, y_, -42, new ScalableAnchorActor(blockBgR),
                new ScalableAnchorActor(blockBgR),
                new ScalableAnchorActor(blockBgR));
		TextureAtlas.AtlasRegion starOR = atlas.findRegion("starO");
		TextureAtlas.AtlasRegion starXR = atlas.findRegion("starX");
		TextureAtlas.AtlasRegion checkR = atlas.findRegion("check");
		// A completed evaluator gets a starO icon plus a check mark at x=568; an incomplete one
		// gets only a starX icon.
		for(int i =0; i < N; ++i, y_ += -42) {
			boolean yes = e.getEvaluatorAt(i).isComplete(e);
			ScalableAnchorActor star = new ScalableAnchorActor(yes ? starOR : starXR);
			ScalableAnchorActor check = yes ? new ScalableAnchorActor(checkR) : null;
			Helper.add(this, star, 220, y_);
			if(check != null) {
				Helper.add(this, check, 568, y_);
			}
		}
		y_ = y;
		for(int i = 0; i < N; ++i, y_ += -42) {
			e.getEvaluatorAt(i).addCheckoutMessage(this, 400, y_);
		}
	}

	/**
	 * Builds the "Estars" skeleton at 0.8 scale and centres it at (400, 351). It is put in its
	 * setup pose so it draws correctly before any animation is set.
	 */
	void initAnimation(String ani) {
        aniActor = new ComponentActor();
		aniActor.setScale(.8f);
        starSpineData = PlatformDC.get().csv().getSpineData("Estars");
        SkeletonData skedata = PlatformDC.get().getSkeletonData(starSpineData, true);
		skeletonComponent = new SkeletonComponent();
		skeletonComponent.setup(skedata);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        aniActor.addComponent(skeletonComponent);
		skeletonComponent.getSkeleton().setToSetupPose();
		add(aniActor, 400, 351 );
	}

	/**
	 * Plays the named animation once on track 0. On success, a listener plays sounds 47–49 on the
	 * "star1".."star3" events, then sound 7 and onAnimationDone when the animation completes. On
	 * failure, touch is re-enabled immediately instead.
	 */
	void playAnimation(String ani) {
		AnimationState animationState = skeletonComponent.getAnimationState();
        animationState.setAnimation(0, starSpineData.s(ani), false);
		if(!failed()) {
			animationState.addListener(new AnimationState.AnimationStateAdapter() {
				@Override
				public void event(int trackIndex, Event event) {
					String name = event.getData().getName();
					if(name.equals("star1")) {
						S.play(47);
					}else if(name.equals("star2")) {
						S.play(48);
					}else if(name.equals("star3")) {
						S.play(49);
					}
				}
				@Override
				public void complete (int trackIndex, int loopCount) {
					super.complete(trackIndex, loopCount);
					S.play(7);
					onAnimationDone();
				}
			});
		} else {
			setTouchable(Touchable.enabled);
		}
	}

	/**
	 * Shows the rating prompt until the player has dismissed it once: setRate is stored only in
	 * the prompt's onExit. Nothing is shown if there is no current StickScreen.
	 */
	void try_show_rate() {
		Settings settings =PlatformDC.get().getSettings();
		if(settings.hasRate()) {
			return;
		}
        RateUI rui = new RateUI() {
			@Override
			protected void onExit() {
				super.onExit();
				settings.setRate();
			}
		};
        StickScreen screen = StickScreen.tryGet();
		if(screen == null) {
			return;
		}
		rui.scale_in();
		screen.getUi_stage().addActor(rui.setup());
	}

    /**
     * Runs after the success star animation and is the point where touch finally returns on a win.
     */
    void onAnimationDone() {
		if(Levels.triggerEndless()) {
			UnlockPanel unlockPanel = new UnlockPanel();
			addActor(unlockPanel);
			unlockPanel.show();
		}
		try_show_rate();
        setTouchable(Touchable.enabled);
	}

	/**
	 * Starts the star animation if one was prepared (win or loss) and grants coins on a win. Both
	 * run only after the scale-in ends.
	 */
	@Override
	protected void onScaleInDone() {
		if(animation != null) {
			playAnimation(animation);
		} else {
			setTouchable(Touchable.enabled);
		}
		if(overState == STATE_SUCCESS) {
			addBonus();
		}
	}

	/**
	 * Pays only for stars beyond the previous best: with 1 star before and 3 now, deltaN=2 gives
	 * 200 coins. The shared message carries the old balance in l and the new balance in l2 before
	 * it is sent on channel 1. The cast throws ClassCastException if the current screen is not a
	 * CommonScreen.
	 */
	void addBonus() {
		CommonScreen screen = (CommonScreen) StickScreen.tryGet();
		if(screen == null) {return;}
		int starBefore = screen.getLastStar();
		int starNow = getStars();
		int deltaN = starNow - starBefore;
		if(deltaN < 1) {return;}

		int bonus = starN_to_bonus(deltaN);
		MessageChannels.Message m = screen.getShareMessage();
        Settings settings = PlatformDC.get().getSettings();
		m.l = settings.getCoin();
		settings.addCoin(bonus);
		settings.flush();
		m.l2 = settings.getCoin();
		screen.getHub().sendMessage(m, 1);
	}

	int starN_to_bonus(int starN) {
		return starN * 100;
	}

	/**
	 * The animation name is "s" plus the count, for example "s3", and starSpineData.s resolves it.
	 */
	void addStars(int starN) {
		animation = "s" + starN;
		initAnimation(animation);
	}

	void initFailed(Bundle bundle) {
		add(makeSprite(atlas, "failedTitle"), 397, 325 + 48f);
		add(makeSprite(atlas, "titleFailed"), 400, 303 );
		add(makeSprite(atlas, "failedMsg"), 400, 196);
		add_buttons("btnShop", B_SHOP);
		animation = "fail";
		initAnimation(animation);
		FontActor fLv = makeLevel();
		fLv.setScale(.8f);
		add(fLv, 400, 260 + 1);
	}
	
    /**
     * Tag 0 is the one given to the cloned shop button in tryAddShopGuide.
     */
    void onGuideClick(MyBaseButton btn, int tag) {
        if (tag == 0) {
            guideStep1();
        }
    }
	/**
	 * Shows the shop tutorial only while the settings flag is unset. The flag is set only when the
	 * layer is actually added to the stage one second later. The real shop button is found by the
	 * name add_buttons gave it, then cloned, scaled to 0.9 and scaled about x=400 (an x of 512
	 * becomes 112*0.9+400 = 500.8) before being placed at y=105 as the tap target.
	 */
	void tryAddShopGuide() {
        Settings settings = PlatformDC.get().getSettings();
		if(settings.hasGuideShopping()) {return;}
        PlatformUtils.closeFeatureView();
		if(guideLayer == null) {
			guideLayer = new GuideLayer();
		}
		final  GuideLayer layer = guideLayer;
        final StickScreen screen = CommonScreen.tryGet();
		if(screen == null) {return;}
		final Stage stage = screen.getUi_stage();
		// show the guide layer after a short delay
		stage.addAction(Actions.delay(1, new Action() {
			@Override
			public boolean act(float delta) {
				stage.addActor(layer);
				settings.setGuideShopping();
				return true;
			}
		}));
		layer.prepare();
        if (guide_clicker == null) {
			guide_clicker = new MyBaseButton.Clicker() {
				@Override
				public void click(MyBaseButton btn, int tag) {
					onGuideClick(btn, tag);
				}
			};
		}
        MyBaseButton shopBtn = (MyBaseButton) findActor("btnShop");
        shopBtn = GuideLayer.cloneButton((MyScaleButton) shopBtn);
        shopBtn.setClicker(guide_clicker, 0);
        System.out.println("shop y = " + shopBtn.getY());
        shopBtn.setScale(0.9f);
        shopBtn.setPosition((shopBtn.getX() - 400) * 0.9f + 400, 105);
		layer.addActor((Actor)shopBtn);
		layer.hintTapPoint(shopBtn.getX(), shopBtn.getY());
	}

	/**
	 * Copies the selected buff ids into an Array so one can be picked at random by index, then
	 * converts that id to a shop index.
	 */
	int decideGuideBufIndex() {
		CommonScreen screen = (CommonScreen) StickScreen.tryGet();
        Set<Integer> integers = screen.getSelectedBufIds();
        Array<Integer> tmp = new Array<>(integers.size());
        for (Integer i : integers) {
            tmp.add(i);
        }
		int pick = MathUtils.random(0, tmp.size -1);
        return ShopScreen.bufIdToIndex(tmp.get(pick));
	}
	
	/**
	 * Opens a fresh shop in guide mode on the chosen buff, pushes it, and drops the guide layer so
	 * a later call creates a new one.
	 */
	void guideStep1() {
		BaseGame game = Utils.getBaseGame();
        ShopScreen shop_screen = new ShopScreen(game).setup(false);
		shop_screen.guideStep0(decideGuideBufIndex());
		ShopScreen.pushShop(shop_screen);
		if(guideLayer != null) {
            guideLayer.remove();
            guideLayer = null;
		}
	}

	/**
	 * The third button is named after its skin so that findActor("btnShop") can locate it later.
	 */
	void add_buttons(String skin, int type) {
		MyBaseButton btnMenu = makeButton1(MyScaleButton.class, atlas, "btnMenu", B_MENU);
		MyBaseButton btnRetry = makeButton1(MyScaleButton.class, atlas, "btnRetry", B_RETRY);
		MyBaseButton btnNext = makeButton1(MyScaleButton.class, atlas, skin, type);
        btnNext.setName(skin);

		float y = 112;
		float middle = 89.5f;

		addRowCenter(400, y, middle, btnMenu, btnRetry, btnNext);
	}

    void addLv() {
        BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt");
		FontActor fLv = new FontActor(bmf, "LEVEL " + glv());
		add(fLv, 400, 342);
	}

	int getStars() {
		return bundle.get("starN", 0);
	}

    /**
     * Earned stars use "star3" and the rest "star2"; with N=2 that gives star3, star3, star2. N
     * must not exceed 3, or the first loop runs past the array.
     */
    void addStars() {
		ScalableAnchorActor[] stars = new ScalableAnchorActor[3];
		int N = getStars();
		int k =0;
		for(;k < N;++k) {
			stars[k] = makeSprite(atlas, "star3");
		}
		for(;k < 3;++k) {
			stars[k] = makeSprite(atlas, "star2");
		}
		stars[0].setFlipX(true);
		stars[0].setScale(.9f);
		stars[0].setRotation(6);
		stars[1].setScale(1);
		stars[2].setScale(.9f);
		stars[2].setRotation(-6);
		add(stars[0], 290, 452);
		add(stars[1], 400, 452);
		add(stars[2], 510, 452);
    }

    /**
     * Fixed 0.4 s bounce-out scale-in, used by both setup paths.
     */
    @Override
    public GameOverUI scale_in() {
        scale_in(.4f, Interpolation.bounceOut);
        return this;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor ret = super.hit(x, y, touchable);
        if(ret == null) {
            return this;
        }
        return ret;
    }

    /**
     * Pushes this panel as the back-key handler and registers an ad interrupt. A win logs
     * "level_win", plus "level_first_win" the first time testAndSetFirstWon succeeds. A loss logs
     * "level_fail" and may start the shop guide.
     */
    protected void onEnterFunc() {
        StickScreen screen = StickScreen.tryGet();
        if(screen != null) {
            BackKeyObject.push(screen, this);
        }
        PlatformUtils.showFeatureView();
        PlatformDC.get().getAdPolicy().addInterrupt();
        if(overState == STATE_SUCCESS) {
            FlurryMessage msg = FlurryMessage.level("level_win", glv);
            PlatformUtils.flurry(msg);
            Settings settings = PlatformDC.get().getSettings();
            if(settings.testAndSetFirstWon(glv())) {
                msg.key = "level_first_win";
                PlatformUtils.flurry(msg);
            }
        }else if(overState == STATE_FAIL) {
            PlatformUtils.flurry(FlurryMessage.level("level_fail", glv));
            tryAddShopGuide();
        }
    }

	void onRetry() {
		BaseGame game = Utils.getBaseGame();
		game.setScreen(new TransmitGame(game, glv));
	}

	/**
	 * Going past the last level leads to the endless entry screen instead of another level.
	 */
	void onNext() {
		BaseGame game = Utils.getBaseGame();
		int next = glv() + 1;
		if(next > Levels.level_count()) {
            game.setScreen(new EndlessLevelEntry2(game).setup());
		} else {
            game.setScreen(new TransmitGame(game, next));
        }
	}

	/**
	 * After a win, the level list opens on the next level; after a loss, it opens on the same
	 * level. Endless mode returns to the endless entry screen.
	 */
	void onMenu(BaseGame game) {
		switch (overState) {
			case STATE_FAIL:
			case STATE_SUCCESS:
				int level = glv();
				if(overState == STATE_SUCCESS) {
					level += 1;
				}
				LevelScreen ls = new LevelScreen(game);
				game.setScreen(ls.setup(level));
				break;
            case STATE_ENDLESS:
                EndlessLevelEntry2 entry = new EndlessLevelEntry2(game);
                entry.setup();
                game.setScreen(entry);
                break;
		}
	}

	void onShop(BaseGame game) {
        ShopScreen.pushShop(new ShopScreen(game).setup(false));
	}

	@Override
	protected void on_click(MyBaseButton btn, int type) {
		BaseGame game = Utils.getBaseGame();
		S.play(4);
		switch (type) {
		case B_MENU:
            onMenu(game);
			break;
		case B_NEXT:
			onNext();
			break;
		case B_RETRY:
			onRetry();
			break;
		case B_SHOP:
			onShop(game);
			break;
		}
	}

	@Override
	public void onBack(BaseScreen screen) {

	}
}
