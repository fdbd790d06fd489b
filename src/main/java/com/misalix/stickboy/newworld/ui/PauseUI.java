/*
 * Builds and runs the in-game pause dialog, which has a dimming mask, a background panel, a title
 * and a row of menu, retry and resume buttons. setup(bundle) must be called before the dialog is
 * shown: it loads atlas regions through init(), then adds the shared widgets, then either the
 * endless score panel or the star-evaluator rows plus the level label. onEnter registers the
 * dialog as the screen's back-key handler, saves settings and pauses the music. Resume, whether by
 * button or back key, fades the dialog out, notifies the hub, removes the dialog and pops the
 * back-key registration. Menu and retry replace the screen instead.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;

public class PauseUI
extends UIEffect
implements BackKeyObject.BackKeyOp
{	
	public static final String TAG = "PauseUI";	

	public static final int B_MENU = 1;
	public static final int B_RETRY = 2;
	public static final int B_RESUME = 3;
	
	private static final float BG_WIDTH = 250f;
	private static final int button_dx = 112;
	private static final int yOff = 15;
	
	/**
	 * A 1x1 sub-region cut from the "maskPlane" region at offset (1,1), so that stretching it
	 * gives a single flat colour for masks and plates.
	 */
	TextureRegion maskRegion;
	Bundle bundle;
	/**
	 * Digit glyphs taken from the "lv"-prefixed regions, plus a '/' glyph, for texture-drawn
	 * numbers such as "3/5".
	 */
	TextureString digits;
	
	public PauseUI(int lv)
	{
		super(lv);
	}

	public PauseUI()
	{
		setName(TAG);
	
	}
	/**
	 * Fills maskRegion and digits as a side effect, so it must run before anything that draws with
	 * them. It returns the ui atlas so that setup can reuse it.
	 */
	private TextureAtlas init() {
		TextureAtlas atlas;
		atlas = Utils.load_get("ui.atlas");
		maskRegion = atlas.findRegion("maskPlane");
		maskRegion = new TextureRegion(maskRegion,1,1,1,1);
		digits = new TextureString();
		digits.addDigits(atlas, "lv");
		digits.add('/', atlas.findRegion("lvSlash"));
		return atlas;
	}
	
	public PauseUI setup(Bundle bundle) {
		this.bundle = bundle;
		TextureAtlas atlas = init();
		TextureAtlas atlas2 = Utils.load_get("shop.atlas");

		// Children are added back to front, so the full-screen mask goes first and every later
		// widget draws over it.
		add(makeMask(maskRegion), 400, 240);
		add(makeSprite(atlas2,"uiBg2"), 400, 255);
		
		
		add(makeSprite(atlas,"PAUSE"), 400, 375);
		add(makeSprite(atlas,"line"), 400, 345);
		
		
		TextureAtlas.AtlasRegion region = atlas.findRegion("halfCycle");
		 
		// Three halfCycle decorations, passed the same centre x of 400 and step of 112 that the
		// button row below uses.
		Helper.addRowCenter(this, 400, 112, 65.5f, 
				new ScalableAnchorActor(region),
				new ScalableAnchorActor(region), 
				new ScalableAnchorActor(region));
		
		
		addRowCenter(400, button_dx, 87
				, makeButton1(MyScaleButton.class,atlas, "btnMenu", B_MENU)
				, makeButton1(MyScaleButton.class,atlas, "btnRetry", B_RETRY)
				, makeButton1(MyScaleButton.class, atlas, "btnResume", B_RESUME)
				);
		// Only one of the two bodies is built. Endless levels show score and high score, and
		// normal levels show the star checklist and the level number.
		if (Levels.isEndlessLv(glv())) {
			addEndless();
		} else {
			setupNormal();
		}
		return this;
	}
	
	@Override
	protected void onEnter()
	{
		super.onEnter();
		
		//register for back key handling; popped again in onBack
		StickScreen scr = StickScreen.tryGet();
		if (scr != null) {
			BackKeyObject.push(scr, this);
		}
		
		// Settings are flushed each time the pause dialog appears, so stored changes are saved
		// while play is halted.
		PlatformDC.get().getSettings().flush();
		PlatformDC.get().getPlayer().pauseBGM();
	}

	void setupNormal() {
		addPauseBody();
		addLevel();
	}
	
	void addLevel() {
		BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt");
		FontActor fontActor = new FontActor(bmf, "LEVEL  " + glv);
		fontActor.setColor(0.5176471f, 0.3137255f, 0.11372549f, 1f);
		add(fontActor, 400, 160);
	}
	
	void addPauseBody() {
		// The bundle must carry a StarEvaluateData under "starEvaluator". Its evaluator count N
		// decides how many rows are drawn.
		StarEvaluateData tmp = bundle.getObject("starEvaluator", StarEvaluateData.class);
		
		int N = tmp.getEvaluatorNumber();

		TextureAtlas atlas = Utils.load_get("ui.atlas");
		
		TextureAtlas.AtlasRegion region = atlas.findRegion("blockBg");
		
	    Xpatch xpatch = Xpatch.create(atlas.findRegion("starMsgBg"), 7, 7);

		float starNumberY = 300;
		
		//draw the message backgrounds
		float y = 300;
		// Each row sits 45 units below the previous one, so with N = 3 the rows are centred at y =
		// 300, 255 and 210, all at x = 400 and 411 wide.
		for (int i = 0; i < N; i++) {
			XpatchActor xpatchActor = new XpatchActor(xpatch);
			xpatchActor.setWidth(411);
			xpatchActor.setAnchorX(0.5f);
			Helper.add(this, xpatchActor, 400, y);
			float dy = -45;
			y += dy;
		}

		float rightEdge = 568;
		// Always adds exactly three blockBg tiles at x = 568, using the same 300 / 255 / 210 row
		// heights, whatever N is.
		Helper.addCol(this, rightEdge, 300, -45, 
				new ScalableAnchorActor(region),
				new ScalableAnchorActor(region),
				new ScalableAnchorActor(region)
				);
		
		
		TextureAtlas.AtlasRegion starO = atlas.findRegion("starO");
		TextureAtlas.AtlasRegion starX = atlas.findRegion("starX");
		TextureAtlas.AtlasRegion checkIcon = atlas.findRegion("check");
		//draw the star icons first!
		{
			float dy = -45;
			y = starNumberY;
			for (int i = 0; i < N; i++) {
				// The evaluator decides completion against the whole StarEvaluateData. A completed
				// row gets the starO icon at x = 220 and a check mark on the right-hand tile, and
				// an incomplete row gets starX and no check.
				boolean complete = tmp.getEvaluatorAt(i).isComplete(tmp);
				
				ScalableAnchorActor starIconActor = new ScalableAnchorActor(complete ? starO : starX);
				ScalableAnchorActor checkIconActor = null;
				if (complete) {
					checkIconActor = new ScalableAnchorActor(checkIcon);
				
				}
				Helper.add(this, starIconActor, 220, y);
				
				if (checkIconActor != null) {
					Helper.add(this, checkIconActor, rightEdge, y);
				}
				y += dy;
			}
		}
		
		//draw starInfo, which has the complete state data.
		{
			float dy = -45;
			y = 300;
			for (int i = 0; i < N; i++) {
				// Each evaluator adds its own message text centred at x = 400 on its row.
				tmp.getEvaluatorAt(i).addCheckoutMessage(this, 400, y);
				y += dy; 
			}
		}
		
	}
	
	@Deprecated
	void addEndless0() {
		
		TextureAtlas atlas = Utils.load_get("lv2.atlas");
		
		String iconlabel = "eIcon" + Levels.levelTypeToName(Levels.type(glv()));
		ScalableAnchorActor icon = new ScalableAnchorActor(atlas.findRegion(iconlabel));
		
		icon.setScale(0.8f);
		add(icon, 300, 275);
		
		addInfoEndless(bundle, Utils.load_get("ui.atlas"), 500);
		
	}
	/**
	 * Static so that other UIEffect dialogs can reuse it with their own atlas and vertical offset.
	 * With the yOffset of 15 used here, the icon lands at (280, 235), the score title and value
	 * start at y = 290, and the best-score title and value start at y = 215, each column stepping
	 * 35 down.
	 */
	static void addEndless(UIEffect uiEffect, TextureAtlas atlas, int glv, Bundle bundle, float yOffset) {
		String iconlabel = "eIcon" + Levels.levelTypeToName(Levels.type(glv));
		ScalableAnchorActor icon = new ScalableAnchorActor(atlas.findRegion(iconlabel));
		icon.setScale(0.8f);
		uiEffect.add(icon, 280, 220 + yOffset);
		
    	String hist_score = bundle.get("eScore", "0");
    	// "eScore" defaults to "0". A value that is not a plain integer makes Long.valueOf throw
    	// NumberFormatException.
    	long cscore = Long.valueOf(hist_score);
    	// The current score is pushed into settings every time this panel is built, and the
    	// returned value is shown as the highest.
    	long highest = PlatformDC.get().getSettings().pushHighScore(Levels.type(glv), cscore);
    	BitmapFont bmf = PlatformDC.get().tryGetBMF("font/font.fnt");
    	ScalableAnchorActor scoreTitle = makeSprite(atlas,"score");
    	ScalableAnchorActor highestTitle = makeSprite(atlas,"highest");
    	FontActor score = new FontActor(bmf, hist_score);
    	FontActor h = new FontActor(bmf, "" + highest);
    	
    	score.setColor(0.46666667f, 0.29803923f, 0.13333334f, 1f);
    	h.setColor(0.46666667f, 0.29803923f, 0.13333334f, 1f);
    	uiEffect.addCol(450, 275+yOffset, -35, scoreTitle, score);
    	uiEffect.addCol(450, 200+yOffset, -35, highestTitle, h);
	}
	
	void addEndless() {
		addEndless(this, Utils.load_get("endui.atlas"), glv, this.bundle, this.yOff);
	}
	@SuppressWarnings("unused")
	private  void addLv(TextureAtlas atlas, float x) {

		ScalableAnchorActor maskActor = new ScalableAnchorActor(maskRegion);
		maskActor.setColor(0.81568627f, 0.49411765f, 0.2627451f, 1f);
		
		maskActor.setSize(BG_WIDTH, 55);
		add(maskActor, x, 290);
		
		ScalableAnchorActor levelSprite = makeSprite(atlas,"titleLevel");
		levelSprite.setAnchorX(0);
		add(levelSprite, x - BG_WIDTH/2 + 45, 290);
		TexStringActor lvStr = new TexStringActor(digits,"" + glv());
		lvStr.setAnchorX(1f);
		lvStr.setScale(0.9f);
		add(lvStr, x + BG_WIDTH/2 - 45, 290);
	}
	
	@SuppressWarnings("unused")
	private  void addInfo(Bundle bundle, TextureAtlas atlas, float x) {
		addInfo0(bundle, atlas, x, 215);		
	}
	
	@SuppressWarnings("unused")
	private  void addInfoEndless(Bundle bundle, TextureAtlas atlas, float x) {
		addInfo0(bundle, atlas, x, 250);
	}
	
	/**
	 * Lays out one info band of width BG_WIDTH centred on x. The icon is left-anchored 35 in from
	 * the left edge and "cur/max" is right-anchored 35 in from the right edge. For example, with x
	 * = 500 they sit at 410 and 590.
	 */
	private  void addInfo0(Bundle bundle, TextureAtlas atlas, float x, float y) {
		 y += yOff;
			ScalableAnchorActor iconSprite = makeSprite(atlas, bundle.get("icon", ""));
			iconSprite.setAnchorX(0);
			add(iconSprite, x - BG_WIDTH/2 + 35, y);
			int cur = bundle.get("current", 0);
			int max = bundle.get("max", 0);
			TexStringActor stringActor = new TexStringActor(digits, cur + "/" + max);
			stringActor.setAnchorX(1f);
			stringActor.setScale(0.7f);
			stringActor.setColor(0.68627451f, 0.40784314f, 0.13725491f, 1f);
			add(stringActor, x + BG_WIDTH/2- 35, y);
	}

	@Override
	public PauseUI scale_in()
	{
		// Plays the inherited scale-in over 0.4 s with a bounce-out curve.
		super.scale_in(0.4f, Interpolation.bounceOut);
		return this;
	}
	
	/**
	 * Touch is disabled at once so the buttons cannot fire again during the 0.2 s fade. The custom
	 * action returns true so the sequence moves straight on to removeActor. The music resumes
	 * immediately rather than after the fade, and popping the back-key registration is left to the
	 * callers.
	 */
	void on_resume() { //it will call removeActor action to remove from stage.
		setTouchable(Touchable.disabled);
		addAction(Actions.sequence(Actions.fadeOut(0.2f),
				new Action(){

					@Override
					public boolean act(float delta)
					{
						StickScreen sscr = StickScreen.tryGet();
						if (sscr != null) { //notify the hub that the pause UI was dismissed
							sscr.getHub().sendMessage(null, 9);
						}
						return true;
					}}, 
					Actions.removeActor()));
		PlatformDC.get().getPlayer().resumeBGM();
	
	}	
	void onRetry() {
		Levels.startLevel(glv());
	}
	
	void onMenu(BaseGame root) {
		
		PlatformDC.get().getPlayer().playBGM(2);
		// Returns to the endless entry screen for endless levels, and otherwise to the level
		// screen set up for the current level.
		if (Levels.isEndlessLv(glv())) { //it should return endless
			EndlessLevelEntry2 e = new EndlessLevelEntry2(root);
			e.setup();
			root.setScreen(e);
		} else {
			root.setScreen(new LevelScreen(root).setup(glv));
		}
	}

	@Override
	protected void on_click(MyBaseButton btn, int id)
	{
		BaseGame root = Utils.getBaseGame();
		S.play(4);
		// Every click plays sound 4 first. Only the resume branch pops the back-key handler,
		// because menu and retry leave this screen entirely.
		switch (id) {
		case B_MENU:
			onMenu(root);
			break;
		case B_RETRY:
			onRetry();
			break;
		case B_RESUME:
			on_resume();
			BackKeyObject.pop(root.getBaseScreen(), this);
			break;
		}
	}

	@Override
	public void onBack(BaseScreen scr)
	{
		on_resume();
		BackKeyObject.pop(scr, this);
	}
}
