/*
 * Shows the endless-mode picker as six level pages in a SliderGroup, with back and shop buttons,
 * coin and star counts. setup clamps the saved slide index and builds, in order, the background,
 * the pages, the buttons and the front group. Pages below Levels.calcUnlockedEndless show a high
 * score, and the rest show how many stars unlock them. Tapping the centred page starts that
 * endless level if it is unlocked; tapping any other page slides to it. The coin text keeps easing
 * toward the stored coin total each frame. Leaving by the back button or the back key saves the
 * current slide index.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.TransmitGame;

public class EndlessLevelEntry2 extends BaseScreen {

	/**
	 * Kept outside 0..5 because on_click treats any id that is not a top button as a page index.
	 */
	private static final int BTN_BACK = 51;
	private static final int BTN_SHOP = 52;
	
	TexStringActor coin_actor;
	/**
	 * The value currently shown, which can lag behind settings.getCoin() while updateCoinValue
	 * eases toward it.
	 */
	long coin_number;
	
	BitmapFont fnt;

	SliderGroup levelGroup = new SliderGroup();
	
	LevelPage pages[];

	final Group front = new Group();

	MyBaseButton.Clicker clicker;

	Settings settings;
	
	/**
	 * Both atlases are loaded during setup and released in dispose.
	 */
	final String
		backAtlas = "lvBack.atlas",
		levelAtlas = "endless.atlas"
		;

	public EndlessLevelEntry2(BaseGame game) {
		super(game);
		this.clicker = new MyBaseButton.Clicker() {
			@Override
			public void click(MyBaseButton button, int id) {
				on_click(button, id);
			}
		};
		settings = PlatformDC.get().getSettings();
	}
	
	public EndlessLevelEntry2 setup() {
		int last_slide = PlatformDC.get().last_played_endless_index();
		return setup(last_slide);
	}
	
	public EndlessLevelEntry2 setup(int last_slide) {
		// Clamped to 0..5 to match the six pages, so a stored 9 becomes 5 and -1 becomes 0.
		last_slide = MathUtils.clamp(last_slide, 0, 5);
		addBackLayer();
		// Must be loaded before initLevelPages, because makeFontActor uses it for the page labels.
		fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
		initLevelPages(last_slide);
		TextureAtlas texAtlas = Utils.load_get(backAtlas);
		addButtons(texAtlas);
		stage.addActor(front);
		return this;
	}
	
	FontActor makeFontActor(String v) {
		FontActor fa = new FontActor(fnt, v);
		fa.setScale(0.52f);
		return fa;
	}
	
	void initLevelPages(int last_slide) {
		
		levelGroup.setSlide(140, 240).setSlideScale(1.25f, 0.7725425f);
		
		TextureAtlas atlas = Utils.load_get(levelAtlas);
		// Pages 0 to unlocked-1 are built unlocked; the second loop continues from the same i for
		// the rest.
		int unlocked = Levels.calcUnlockedEndless(settings);
		
		int base = Levels.level_count();
		
		pages = new LevelPage[6];
		int i = 0;
		for(; i<unlocked; ++i) {
			// Endless levels are numbered after Levels.level_count(), so if that returned 60, page
			// 0 would use glv 61 and page 5 glv 66.
			int glv = base+i+1;
			int type = Levels.type(glv);
			{
				LevelPage page = new LevelPage();
				pages[i] = page;
				page.back = new ScalableAnchorActor(atlas.findRegion("endlessO"+Levels.levelTypeToName(type)));
				page.topLabel = new ScalableAnchorActor(atlas.findRegion("high"));
				page.topLabel.setAnchorY(0.58f);
				page.bottomLabel = makeFontActor("" + settings.getHighScore(type));
				page.glv = glv;
				page.index = i;
				page.locked = false;
			}
		}
		
		for(; i<pages.length; ++i) {
			int glv = base+i+1;
			int type = Levels.type(glv);
			LevelPage page = new LevelPage();
			pages[i] = page;
			page.back = new ScalableAnchorActor(atlas.findRegion("endlessX"+Levels.levelTypeToName(type)));
			// The star requirement for a locked page is looked up by page index in
			// Levels.endless_star.
			page.topLabel = makeFontActor("GET "+Levels.endless_star[i] + " STARS");
			page.bottomLabel = makeFontActor("TO UNLOCK");
			page.glv = glv;
			page.index = i;
			page.locked = true;
		}
		
		// layout adds each page to levelGroup in index order, so slide index and page index match.
		for(i=0; i<pages.length; ++i) {
			pages[i].layout();
		}
		stage.addActor(levelGroup);
		// Runs after the group is on the stage and after every slide has been added.
		levelGroup.setup(last_slide);
	}
	
	void openAt(int index) {
		LevelPage page = pages[index];
		// Opens the page only if it is the slide currently matching the group's x; otherwise the
		// tap just moves the slider there.
		if (index == levelGroup.toSlide(levelGroup.getX())) {
			if (page.locked) {
				// Sound 3 marks a tap on a locked page, and sound 10 marks a level starting.
				S.play(3);
			} else {
				S.play(10);
				game.setScreen(new TransmitGame(game, page.glv));
			}
		} else {
			levelGroup.moveToIndex(index);
		}
	}
	
	@Override
	public void show() {
		super.show();
		
		PlatformUtils.showFeatureView();
		
		PlatformDC.get().getPlayer().playBGM(2);
	}
	
	void addBackLayer() {
		TextureAtlas atlas = Utils.load_get(backAtlas);
		{
			TextureRegion bg = Utils.cropX(atlas.findRegion("farBg"), 2);
			ScalableAnchorActor actor = new ScalableAnchorActor(bg);
			actor.setWidth(800);
			actor.setAnchor(0, 1);
			actor.setPosition(0, 480);
			stage.addActor(actor);
		}

		{
			TextureRegion mid = atlas.findRegion("midbg0");
			ScalableAnchorActor actor = new ScalableAnchorActor(mid);
			stage.addActor(actor);
			actor.setAnchorX(0);
			actor.setPosition(-1, 200);
		}

		{
			ScalableAnchorActor cloud = new ScalableAnchorActor(
					atlas.findRegion("cloud0"));
			cloud.setPosition(130, 288);
			cloud.setAnchor(0, 0);
			cloud.setRotation(-90);
			stage.addActor(cloud);
		}

		{
			ScalableAnchorActor cloud = new ScalableAnchorActor(
					atlas.findRegion("cloud1"));
			cloud.setPosition(500, 258);
			cloud.setAnchor(0, 0);
			cloud.setRotation(-90);
			stage.addActor(cloud);
		}

		{
			ScalableAnchorActor bg = new ScalableAnchorActor(
					atlas.findRegion("lvbg0"));
			bg.setAnchor(0, 0);
			stage.addActor(bg);
		}

		{
			TextureRegion mask = Utils.cropX(atlas.findRegion("maskLayer"), 2);
			ScalableAnchorActor amask = new ScalableAnchorActor(mask);
			amask.setAnchor(0, 1);
			amask.setPosition(0, 480);
			amask.setWidth(800);
			stage.addActor(amask);
		}
		
		{
			ScalableAnchorActor actor = new ScalableAnchorActor(atlas.findRegion("front"));
			stage.addActor(actor);
			actor.setAnchor(0, 0);
		}
	}

	public TexStringActor addCoinValue(Group parent, long value) {
		TextureAtlas texAtlas = Utils.load_get("shop.atlas");
		TexStringActor text = Helper.addCoinValue(parent, texAtlas, 700, 440);
		text.setString(Helper.formatNumberThousandSeparator(value));
		// act returns false, so the action never finishes and updateCoinValue runs every frame
		// while the coin text is on the stage.
		text.addAction(new Action(){
			@Override
			public boolean act(float delta) {
				updateCoinValue();
				return false;
			}});
		return text;
	}

	void updateCoinValue()
	{
		long fl = settings.getCoin();
		long diff = fl - coin_number;
		if (diff == 0) {
			return;
		}
		// Closes 10% of the gap each frame, then cast down; when that leaves the value unchanged,
		// the else branch steps by 1, e.g. 100 toward 103 gives 100.3, which becomes 100, so it
		// steps to 101.
		long update = (long)(coin_number * 0.9f + 0.1f * fl);
		if (coin_number != update) {
			coin_actor.setString(Helper.formatNumberThousandSeparator(update));
			coin_number = update;
		} else {
			// diff is non-zero after the early return, so sign is +1 or -1.
			int sign = (int)(diff / Math.abs(diff));
			coin_number += sign;
			coin_actor.setString(Helper.formatNumberThousandSeparator(coin_number));
		}
	}
	
	MyScaleButton makeButton(TextureRegion r, int id) {
		MyScaleButton btn = new MyScaleButton(r);
		btn.setScaleFactor(factor).setSoundID(4);
		btn.setClicker(clicker, id);
		return btn;
	}
	
	void addButtons(TextureAtlas s02) {
		MyScaleButton btnBack = makeButton(s02.findRegion("btnBack"), BTN_BACK);
		MyScaleButton btnShop = makeButton(s02.findRegion("btnShop"), BTN_SHOP);
		btnShop.setScaleFactor(factor).setSoundID(4);

		Helper.add(front, btnBack, 50, 440);
		Helper.add(front, btnShop, 750, 440);

		// Set before the coin text is made, so the first updateCoinValue finds no difference.
		coin_number = settings.getCoin();
		coin_actor = addCoinValue(front, coin_number);
		LevelScreen.addStarValue(front, settings);
	}
	
	void onBack() {
		MainMenuScreen next = new MainMenuScreen(game);
		game.setScreen(next);
		next.showAnimation(false);
		// Saves the slide index that setup() restores next time this screen opens.
		PlatformDC.get().last_played_endless_index(levelGroup.currentIndex());
	}

	static final float factor = 1.1f;

	/**
	 * Returns false for ids that are not top buttons, so on_click goes on to treat them as page
	 * indices.
	 */
	boolean click_button(MyBaseButton button, int id) {
		switch (id) {
		case BTN_BACK:
			onBack();
			break;
		case BTN_SHOP:
			ShopScreen.pushShop(new ShopScreen(Utils.getBaseGame()).setup(false));
			break;
		default:
			return false;
		}
		return true;
	}
	
	void on_click(MyBaseButton button, int id) {
		if (click_button(button, id)) {
			return;
		}
		// Ids 0..5 come from page taps; any other id just plays the locked sound.
		if (id >= 0 && id < pages.length) {
			openAt(id);
		} else {
			int idx = id + pages.length;
			int glv = 0;
			System.out.printf("click locked index=%d, glv=%d\n", idx, glv);
			S.play(3);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		Utils.unload(backAtlas);
		Utils.unload(levelAtlas);
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		
		// The back key is polled every frame and leaves the same way as the back button.
		if (InputUtils.isBackKeyOK()) {
			onBack();
		}
	}
	
	/**
	 * Inner class, so each page uses the outer screen's levelGroup and on_click.
	 */
	class LevelPage extends Group {
		ScalableAnchorActor back;
		AnchorActor topLabel, bottomLabel;
		
		int index, glv;
		boolean locked;

		void layout() {
			// This size sets the hit box, and layout also registers the page as a slide.
			setSize(140, 230);
			levelGroup.addSlide(this);
			Helper.add(this, back, 0, 0);
			Helper.add(this, topLabel, 0, -62);
			Helper.add(this, bottomLabel, 0, -88);
			addHandler();
		}

		/** Hit test against a box of the page's size centred on its local origin. */
		@Override
		public Actor hit(float x, float y, boolean touchable) {
			// With size 140x230, a touch counts only when x is in [-70, 70] and y in [-115, 115].
			if (!touchable) {
				return null;
			}
			/* use of getWidth() here make no sense, consider scaling (pack) */
			float dx = getWidth() / 2;
			float dy = getHeight() / 2;
			boolean inside = x >= -dx && x <= dx
					&& y >= -dy && y <= dy;
			return inside ? this : null;
		}
		
		void addHandler() {
			addListener(new InputListener() {
				float initX, initY;

				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// Stage coordinates are stored so a slider drag can be told apart from a tap;
					// returning true lets this listener also get touchUp.
					initX = event.getStageX();
					initY = event.getStageY();
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					float stageX = event.getStageX();
					float stageY = event.getStageY();
					float dx = stageX - initX;
					float dy = stageY - initY;
					// Squared distance, so the check is against 64; e.g. a move of 6 and 6 gives
					// 72 and is not treated as a tap.
					float dist = dx*dx + dy*dy;
					// a drag farther than 8 pixels is not a click
					if (dist - 64 > 0) {
						return;
					}
					// A tap is sent as the page index with no button, so on_click passes it to
					// openAt.
					on_click(null, index);
				}
			});
		}
	}
}
