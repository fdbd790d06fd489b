/*
 * Builds a pre-level buff picker with six prop buttons in two rows of three, a play button and a
 * close button, showing either the level number or "ENDLESS". setup(glv) must be called first; it
 * reads each buff's owned count from settings and marks each prop active or inactive according to
 * available_buf_ids. Clicking a prop moves it between active and selected, with at most three
 * selected, and on_fight registers the selected buff ids on a new level screen before switching to
 * it. Props draw their own icon, state overlay and count badge through the shared centred
 * drawRegion helpers and one shared TexStringActor.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;

import java.util.HashSet;
import java.util.Set;

/**
 * This dialog is used to choose buffs before starting a level.
 * @deprecated
 *
 */
@Deprecated
public class PrepareLvUI
extends UIEffect
 
{

	public static final int TAG_BTN_0 = 10;
	public static final int TAG_BTN_1 = 11;
	public static final int TAG_BTN_2 = 12;
	public static final int TAG_BTN_3 = 13;
	public static final int TAG_BTN_4 = 14;
	public static final int TAG_BTN_5 = 15;
	
	private static final int STATE_ACTIVE = 1;
	private static final int STATE_INACTIVE = 2;
	private static final int STATE_SELECTED = 3;
	
	
	private static final int BTN_X = 2;
	private static final int BTN_PLAY = 1;
	
	private static final int MAX_PROP_AVAILABLE_SLOT = 3;
	
	private static final int yOff = 0;
	
	static final char[] key_ = {'A','B','C','D','E','F'};
	//prop slot index to buf id
	static final int[] index_to_buf_id = {3,0,1,5,2,4};
	
	static private int buf_char_to_index(char ch) {
		for (int i = 0, N = key_.length; i < N; i ++) {
			if (key_[i] == ch) 
				return i;
		}
		throw new IllegalArgumentException("invalid buf char = " + ch);
	}
	
	private static int buf_id_to_index(int id) {
		for (int i = 0, N = index_to_buf_id.length; i < N; i++) {
			if (index_to_buf_id[i] == id)
				return i;
		}
		
		throw new IllegalArgumentException("invalid buf id = " + id);
	}
	
	
	/**
	 * The selected props, kept in click order. on_fight adds their buffs to the level in this same
	 * order.
	 */
	Array<PropActor> selected_props = new Array<PropActor>();
	Array<PropActor> available_props = new Array<PropActor>();
	Set<Integer> available_buf_ids = new HashSet<Integer>();//buf ids usable in this level
	
	/**
	 * A button bound to one slot. tag runs from TAG_BTN_0 to TAG_BTN_5 and doubles as the click
	 * id, and number is the owned count shown in the badge.
	 */
	class PropActor
	extends MyBaseButton
	{
		public PropActor(int tag)
		{
			this.tag = tag;
		}
		
		final int tag;
		int state = STATE_ACTIVE; // default state is active
		int number;
		final com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
		
		int id() {
			// Maps the tag to its slot and then to its buff id. For example, tag 13 gives slot 3,
			// and index_to_buf_id[3] is 5.
			return index_to_buf_id[tag - TAG_BTN_0];
		}
		
		
		/**
		 * Keeps the count as text in sb so that each draw can hand it to the shared TexStringActor
		 * without rebuilding the string.
		 */
		public PropActor setNumber(int number)
		{
			this.number = number;
			sb.setLength(0);
			sb.append(number);
			return this;
		}



		private PropActor setState(int state)
		{
			this.state = state;
			return this;
		}


		void changeState(int state) {
			this.state = state;
		}
		
		@Override
		public void drawMe(SpriteBatch batch, float parentAlpha)
		{
			// The icon is drawn at 0.7 scale, then a mask overlay if inactive or a check if
			// selected. The count badge goes last, offset (40, -30) from the centre.
			if (region == null)
				return;

			float x = getX();
			float y = getY();

			//draw centered on the actor position
			drawRegion(batch, region, x, y, 0.7f);
			
			if (state == STATE_INACTIVE) {
				drawRegion(batch, mask, x, y, 0.8538511f);
			} else if (state == STATE_SELECTED) {
				drawRegion(batch, PrepareLvUI.this.check, x, y, 0.9f); 
			}
			
			float vx = x + value_off_x;
			float vy = y + value_off_y;
			drawRegion(batch, valueBG, vx, vy);
			
			// tsa is shared by all props and is repositioned and redrawn for each one in turn.
			tsa.setString(sb);
			tsa.setPosition(vx, vy);
			tsa.draw(batch, parentAlpha);
		}
	}

	TextureString ts;
	TexStringActor tsa;
	private static final int value_off_x = 40;
	private static final int value_off_y = -30;
	TextureRegion valueBG, mask, check;
	PropActor[] props;
	Settings settings;

	
	PrepareLvUI setup(int glv) {
		this.glv = glv;
		settings = PlatformDC.get().getSettings();
		
		TextureAtlas atlas2 = Utils.load_get("shop.atlas");
		TextureAtlas.AtlasRegion region = atlas2.findRegion("maskPlane");
		add(makeMask(new TextureRegion(region,1,1,1,1)), 400, 240);
		
		add(makeSprite(atlas2,"uiBg2"), 400, 240);

		valueBG = atlas2.findRegion("bufValueBg");
		
		TextureAtlas atlas =  Utils.load_get("ui.atlas");
		// Non-endless levels centre a LEVEL sprite and right-anchored digits as one row. The row's
		// step is the sum of both widths plus 20.
		if (Levels.isEndlessLv(glv)) {
			BitmapFont bmf_ = PlatformDC.get().tryGetBMF("font/font.fnt");
			FontActor endL = new FontActor(bmf_, "ENDLESS");
			endL.setColor(Const.color0);
			add(endL, 400, 366);
		} else {
			ScalableAnchorActor levelActor = makeSprite(atlas,"LEVEL");
			levelActor.setAnchorX(0.0f);
			TextureString textureString = new TextureString();		
			textureString.addDigits(atlas, "L");
			TexStringActor levelText = new TexStringActor(textureString, "" + glv);
			levelText.setAnchorX(1);
			addRowCenter(400,  levelActor.getWidth() + levelText.getWidth() + 20, 366, levelActor, levelText);
		}

		
		add(makeSprite(atlas,"line"), 400, 346);
		
		add(makeButton1(MyScaleButton.class,atlas, "play", BTN_PLAY), 400, 120);
		add(makeButton1(MyScaleButton.class,atlas, "btnX", BTN_X), 646, 405);
		
		mask = atlas.findRegion("bufMask");
		check = atlas.findRegion("check");
		ts = new TextureString();
		ts.addDigits(atlas2, "b");
		
		tsa = new TexStringActor(ts);
		
		props = new PropActor[6];
		for (int i = 0; i < props.length; i++) {
			int tag = TAG_BTN_0 + i;
			props[i] = new PropActor(tag);
			
			int bufId = index_to_buf_id[i];
			String s2 = Const.buf_id_to_name(bufId);
			
			// Counts come from settings by buff id, not by slot, because index_to_buf_id changes
			// the order.
			props[i].setNumber(settings.getBufNumber(bufId));
			
			props[i].setTextureRegion(atlas2.findRegion("icon" + s2));
			props[i].setClicker(getClicker(), tag);
		}
		
		cache_available_props(glv);
		
		// Runs after cache_available_props so that each prop is active only when its buff id is in
		// available_buf_ids, and inactive otherwise.
		for (PropActor p : props) {
			p.setState(available_buf_ids.contains(p.id()) 
					? STATE_ACTIVE
					: STATE_INACTIVE);
		}
		
		// Slots 0–2 sit on the upper row at y = 290 and slots 3–5 on the lower row at y = 200, 130
		// apart, centred on x = 400.
		addRowCenter(400, 130, 290, props[0], props[1], props[2]);
		addRowCenter(400, 130, 200, props[3], props[4], props[5]);
		
		scale_in(0.2f);
		return this;
	}
	
	void cache_available_props(int glv) {
	}
	
	/**
	 * Draws the region centred on (x, y), with its origin at half its size so that scale and
	 * rotation pivot on the centre. For example, an 80x60 region at (400, 290) starts at (360,
	 * 260) before scaling.
	 */
	static void drawRegion(SpriteBatch batch, TextureRegion region, float x, float y, float scale, float r) {
		float ox = region.getRegionWidth(), oy = region.getRegionHeight();
		float dx = ox/2, dy = oy/2;
		batch.draw(region, x - dx, y - dy, dx, dy, ox, oy, scale, scale, r);
	}
	
	static void drawRegion(SpriteBatch batch, TextureRegion region, float x, float y, float scale) {
		drawRegion(batch, region, x, y, scale, 0);
	}

	static void drawRegion(SpriteBatch batch, TextureRegion region, float x, float y) {
		drawRegion(batch, region, x, y, 1);
	}

	void drawBufs(SpriteBatch batch) {
		//1. draw all of the icons
		for (PropActor a : props ) {
			float x = a.getX(), y = a.getY();
			drawRegion(batch, a.getTextureRegion(), x, y, 0.65f);
		}
		
		//2. draw the state icons
		for (PropActor a : props) {
			//if is inactive, draw the mask over the icon
			float x = a.getX(), y = a.getY();
			if (a.state == STATE_INACTIVE) {
				drawRegion(batch, mask, x, y, 0.78f);
			} else if (a.state == STATE_SELECTED) {
				drawRegion(batch, check, x, y, 0.9f);
			}
			
		}
		
		//3. draw the number background
		for (PropActor a : props ) {
			float x = a.getX(), y = a.getY();
			drawRegion(batch, valueBG, x + value_off_x, y + value_off_y);
		}
		//4. draw the number texture string
		for (PropActor a : props) {
			tsa.setString(a.sb);
			tsa.setPosition(a.getX() + value_off_x, a.getY() + value_off_y);
			tsa.draw(batch, 1);
		}

	}
	

	void floatupMessage(float x,  float y, CharSequence what) {
		Actor actor = EffectUtils.float_up("font/font.fnt", what, 40, 1.2f);
		add(actor, x, y);
		actor.setScale(0.5f);
		actor.setColor(Color.RED);
	}
	
	/**
	 * Inactive props only show a red float-up message. A selected prop is deselected. An active
	 * prop is selected unless three are already selected; in that case, for example when clicking
	 * a fourth, the message "reach the max slots" appears and its state stays unchanged.
	 */
	void click_prop(PropActor a) {
		if (a.state == STATE_INACTIVE) { //not available in this mode
			floatupMessage(a.getX(), a.getY(), "not available in this mode");
		} else if (a.state == STATE_SELECTED) {//if it's selected, then deselect it
			a.state = STATE_ACTIVE;
			selected_props.removeValue(a, true);
			S.play(4);
		} else {
			if (selected_props.size + 1 > MAX_PROP_AVAILABLE_SLOT) {
				floatupMessage(a.getX(), a.getY(), "reach the max slots");
			} else {
				a.state = STATE_SELECTED;
				selected_props.add(a);
				S.play(4);
			}
		}
	}
	
	void on_fight() {
		int glv = glv();
		
		System.out.printf("start glv=%d, selected props number = %d\n", glv, selected_props.size);
		for (PropActor a : selected_props) {
			System.out.printf("\tid= %d, number=%d, state=%d\n", a.id(), a.number, a.state);
		}
		// Every selected buff is registered on the new screen before setup(glv) runs and before
		// the screen is switched in.
		CommonScreen scr = Levels.make2(glv);
		for (PropActor p : selected_props) {
			scr.addBuf(p.id());
		}
		
		scr.setup(glv);
		Utils.getBaseGame().setScreen(scr);
		S.play(10);
		
		// "level_start" is logged on every start, and "level_first_play" only when
		// testAndSetFirstPlay returns true.
		PlatformUtils.flurry(FlurryMessage.level("level_start", glv));
		if (settings.testAndSetFirstPlay(glv)) {
			PlatformUtils.flurry(FlurryMessage.level("level_first_play", glv));
		}
	}
	

	
	void close() {
		scale_out(0.2f);
		S.play(4);
	}

	@Override
	protected void on_click(MyBaseButton btn, int id)
	{
		// Prop tags 10–15 index props by subtracting TAG_BTN_0, and they do not overlap BTN_PLAY
		// (1) or BTN_X (2).
		switch (id) {
		case TAG_BTN_0:
		case TAG_BTN_1:
		case TAG_BTN_2:
		case TAG_BTN_3:
		case TAG_BTN_4:
		case TAG_BTN_5:
			click_prop(props[id - TAG_BTN_0]);
			break;
		case BTN_PLAY:
			on_fight();
			break;
		case BTN_X:
			close();
			break;
		}
	}

	
	
}
