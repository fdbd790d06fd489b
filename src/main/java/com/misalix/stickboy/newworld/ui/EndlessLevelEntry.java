/*
 * Shows the endless-mode level picker as five level buttons over a layered background, with back
 * and shop buttons and a coin count. The constructor loads lv2.atlas, but nothing is placed on the
 * stage until setup runs. setup builds the background, the level buttons and the top buttons, in
 * that order. Back and shop clicks go through the shared clicker to on_click. A level button
 * instead opens a PrepareLvUI overlay for its endless level. dispose releases the atlas loaded in
 * the constructor.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;

/**
 * The Class EndlessLevelEntry.
 */
@Deprecated
public class EndlessLevelEntry extends BaseScreen {

	/**
	 * Ids handed to makeButton and matched in on_click; any other id falls to the default branch
	 * and does nothing.
	 */
	private static final int BTN_BACK = 1;
	private static final int BTN_SHOP = 2;

	/** The front. */
	final Group front = new Group();

	/** The clicker. */
	MyBaseButton.Clicker clicker;

	/** The order. */
	final byte order[] = { 0, 1, 3, 4, 2 };
	
	Settings settings;
	
	/** The textures. */
	TextureAtlas textures;

	/** The atlas. */
	final String atlas = "lv2.atlas";

	// =========================================================================

	/**
	 * Instantiates a new endless level entry.
	 * 
	 * @param game
	 *            the {@link BaseGame}
	 */
	public EndlessLevelEntry(BaseGame game) {
		super(game);
		// One clicker serves both top buttons and forwards each click, with the button's id, to
		// on_click.
		this.clicker = new MyBaseButton.Clicker() {
			@Override
			public void click(MyBaseButton button, int id) {
				on_click(button, id);
			}
		};
		// --
		settings = PlatformDC.get().getSettings();
		// Kept for addBackLayer and released by Utils.unload(atlas) in dispose.
		this.textures = Utils.load_get(atlas);
	}

	/* (non-Javadoc)
	 * @see com.misalix.common.BaseScreen#show()
	 */
	@Override
	public void show() {
		super.show();
		
		PlatformUtils.showFeatureView();
		
		PlatformDC.get().getPlayer().playBGM(2);
	}

	// =========================================================================

	/**
	 * Adds the back layer.
	 */
	void addBackLayer() {
		// bg0
		{
			// Actors are drawn in the order they are added, so each later block here paints over
			// the earlier ones; the far background and mask are widened to 800 and placed at (0,
			// 480) with anchor (0, 1).
			TextureRegion bg = Utils.cropX(textures.findRegion("farBg"), 2);
			ScalableAnchorActor actor = new ScalableAnchorActor(bg);
			actor.setWidth(800);
			actor.setAnchor(0, 1);
			actor.setPosition(0, 480);
			stage.addActor(actor);
		}

		// mid
		{
			TextureRegion mid = textures.findRegion("midbg0");
			ScalableAnchorActor actor = new ScalableAnchorActor(mid);
			stage.addActor(actor);
			actor.setAnchorX(0);
			actor.setPosition(-1, 200);
		}

		// cloud
		{
			ScalableAnchorActor cloud = new ScalableAnchorActor(
					textures.findRegion("cloud0"));
			cloud.setPosition(100, 398);
			cloud.setAnchor(0, 0);
			stage.addActor(cloud);
		}

		{
			ScalableAnchorActor cloud = new ScalableAnchorActor(
					textures.findRegion("cloud1"));
			cloud.setPosition(500, 388);
			cloud.setAnchor(0, 0);
			stage.addActor(cloud);
		}

		{
			ScalableAnchorActor bg = new ScalableAnchorActor(
					textures.findRegion("lvbg0"));
			bg.setAnchor(0, 0);
			stage.addActor(bg);
		}

		// mask
		{
			TextureRegion mask = Utils.cropX(textures.findRegion("maskLayer"), 2);
			ScalableAnchorActor amask = new ScalableAnchorActor(mask);
			amask.setAnchor(0, 1);
			amask.setPosition(0, 480);
			amask.setWidth(800);
			stage.addActor(amask);
		}
		
		// bg2
		{
			ScalableAnchorActor actor = new ScalableAnchorActor(textures.findRegion("front"));
			stage.addActor(actor);
			actor.setAnchor(0, 0);
		}
	}
	
	// =========================================================================
	
	/**
	 * Setup.
	 */
	public void setup() {
		addBackLayer();
		
		TextureAtlas texAtlas = Utils.load_get(atlas);
		
		// Slot i gets level type order[i], so the slots show types 0, 1, 3, 4, 2; for example,
		// slot 2 shows type 3 and the last slot shows type 2.
		int count = order.length;
		Level lv[] = new Level[count];
		for(int i=0; i<lv.length; ++i) {
			lv[i] = make(texAtlas, order[i]);
		}
		
		// The first three slots share one row call and the last two share another; the calls
		// differ only in 330 versus 140.
		Helper.addRowCenter(front, 400, 170, 330, lv[0], lv[1], lv[2]);
		Helper.addRowCenter(front, 400, 170, 140, lv[3], lv[4]);
		
		addButtons(texAtlas);
		
		// Added after the background layers, so the level buttons, top buttons and coin text draw
		// over them.
		stage.addActor(front);
	}
	
	// =========================================================================

	/**
	 * Adds the coin value.
	 * 
	 * @param parent
	 *            the parent
	 * @param value
	 *            the value
	 * @return the tex string actor
	 */
	public static TexStringActor addCoinValue(Group parent, long value) {
		// Loads shop.atlas on every call and places the coin text at (700, 440) inside parent,
		// formatted with thousand separators.
		TextureAtlas texAtlas = Utils.load_get("shop.atlas");
		TexStringActor text = Helper.addCoinValue(parent, texAtlas, 700, 440);
		text.setString(Helper.formatNumberThousandSeparator(value));
		return text;
	}

	// =========================================================================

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

		// The coin count is read once here; nothing in this class refreshes it afterwards.
		addCoinValue(front, settings.getCoin());
	}

// ============== level

	Level make(TextureAtlas texAtlas, int type) {
		// Each level button's icon region is "eIcon" plus the type's name; the board region is
		// shared, and the score is the stored high score for that type.
		String name = "eIcon" + Levels.levelTypeToName(type);
		Level level = new Level(texAtlas.findRegion(name));
		level.type = type;
		level.board = texAtlas.findRegion("board");
		level.score = settings.getHighScore(type);
		// ---
		BitmapFont fnt = PlatformDC.get().tryGetBMF("font/font.fnt");
		// Plain concatenation, so the high score appears without thousand separators, unlike the
		// coin count.
		FontActor high = new FontActor(fnt, "" + level.score);
		high.setScale(0.5f);
		high.setColor(0.85882354f, 0.6901961f, 0.36078432f, 1.0f);
		level.high = high;
		// ---
		level.setSoundID(4);
		return level;
	}

	/**
	 * The Class Level.
	 */
	static class Level extends MySimpleButton {
		/**
		 * These fields are filled by make after construction; act and draw use high and board
		 * without checks, so a Level must come from make.
		 */
		int type;
		FontActor high;
		TextureRegion board;
		long score;

		// -----

		/**
		 * Instantiates a new level.
		 * 
		 * @param region
		 *            the region
		 */
		public Level(TextureRegion region) {
			super(region);
		}

		// -----

		@Override
		public void act(float delta) {
			super.act(delta);
			// ----
			float y = getY() - region.getRegionHeight() / 2 - 2;
			high.setPosition(getX(), y);
		}

		@Override
		public void draw(SpriteBatch sb, float parentAlpha) {
			super.draw(sb, parentAlpha);

			float x = getX();
			float y = getY();
			// The board is centred on x and sits below the icon; (height + board height) / 2 is
			// integer division, e.g. 100 and 40 give dy = y - 70 + 5.
			float dx = x - board.getRegionWidth() / 2f;
			float dy = y - (region.getRegionHeight() + board.getRegionHeight())
					/ 2 + 5;
			sb.draw(board, dx, dy);
			
			// The score label is not a stage actor, so it appears only because the button draws it
			// here, after the board.
			high.draw(sb, parentAlpha);
		}

		@Override
		public void onClick() {
			click_lv(type);
		}
		
		/**
		 * Click_lv.
		 *
		 * @param type the type
		 */
		void click_lv(int type) {
			BaseGame game = Utils.getBaseGame();
			// -1 means the type has no endless level, and the method throws instead of opening
			// anything.
			int glv = Levels.getEndlessGLV(type);
			if (glv == -1) {
				throw new IllegalArgumentException("no endless lv for type=" + type);
			}
			// The overlay goes onto the same stage as this button, above the level picker.
			PrepareLvUI ui = new PrepareLvUI();
			ui.setup(glv);
			this.getStage().addActor(ui);
		}
	}

	/**
	 * On back.
	 */
	void onBack() {
		MainMenuScreen next = new MainMenuScreen(game);
		game.setScreen(next);
		next.showAnimation(false);
	}

	static final float factor = 1.1f;

	/**
	 * On_click.
	 *
	 * @param button the button
	 * @param id the id
	 */
	void on_click(MyBaseButton button, int id) {
		switch (id) {
		case BTN_BACK:
			onBack();
			break;
		case BTN_SHOP:
			ShopScreen.pushShop(new ShopScreen(Utils.getBaseGame()).setup(false));
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.misalix.common.BaseScreen#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
		// Releases lv2.atlas; the second load_get of the same name in setup is not paired with its
		// own unload here.
		Utils.unload(atlas);
	}
}
