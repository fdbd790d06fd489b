/*
 * Shows a modal settings panel with a full-screen dimming mask, a background, checkboxes for
 * music, sound effects and notifications, a close button and a credits page. setup builds
 * everything and must be called before the panel is shown; it ends with a scale-in effect. Each
 * checkbox flips the stored setting, flushes it and updates the box. The settings group and the
 * credits group take turns as children of the panel. Closing or the back key dismisses the panel
 * when settings are shown and returns to settings when credits are shown.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Const;

public class SettingUI extends UIEffect implements BackKeyObject.BackKeyOp {

	/**
	 * Used by onExit to unload the atlas and by createCredits to load it.
	 */
	final String atlas = "settings.atlas";
	/**
	 * Checkbox tags are TAG_MUSIC + i, so checkbox order 0, 1, 2 must match music, sound,
	 * notification.
	 */
	private static final int TAG_BTN_CREDITS 	= 2;
	private static final int TAG_BTN_TUTORIAL 	= 1;
	private static final int TAG_BASE_0 		= 3;
	private static final int TAG_MUSIC 			= TAG_BASE_0 + 0;
	private static final int TAG_SFX 			= TAG_BASE_0 + 1;
	private static final int TAG_NOTIFICATION  	= TAG_BASE_0 + 2;
	private static final int TAG_CLOSE 			= TAG_BASE_0 + 3;
	private static final int TAG_CLOSE_CREDITS 	= TAG_BASE_0 + 4;

	Group settingOps;
	Group credits;

	TextureRegion maskRegion;
	Settings settings;
	Actor maskActor;

	public SettingUI setup() {
		settings = PlatformDC.get().getSettings();

		settingOps = new Group();

		TextureAtlas atlas = Utils.load_get("settings.atlas");

		TextureAtlas.AtlasRegion reg = atlas.findRegion("maskPlane");
		// Takes a single pixel from inside the region, which setSize then stretches over the whole
		// screen.
		maskRegion = new TextureRegion(reg, 1, 1, 1, 1);

		// full-screen mask that cancels the parent's scaling
		ScalableAnchorActor mask = new ScalableAnchorActor(maskRegion) {
			@Override
			public void draw(SpriteBatch batch, float parentAlpha) {
				Group parent = getParent();
				if (parent == null) {
					return;
				}
				// Inverse of the parent's scale, so the mask stays full size while the panel
				// scales in; parent scale 0.5 gives a mask scale of 2.
				setScale(1 / parent.getScaleX(), 1 / parent.getScaleY());
				super.draw(batch, parentAlpha);
			}
		};

		mask.setSize(800, 480);
		mask.setColor(Const.mask_color);
		add(mask, 400, 240);
		maskActor = mask;


		addBGUI();

		Helper.add(settingOps, makeSprite(atlas, "settingTitle"), 400, 365);
		// Added to the panel itself rather than settingOps, so the line stays visible on the
		// credits page.
		add(makeSprite(atlas, "line"), 400, 340);

		// The credits button lives in settingOps and hides with it, while the close button is on
		// the panel and shows on both pages.
		MyBaseButton credits = makeButton1(MyScaleButton.class, atlas, "btnCredits", TAG_BTN_CREDITS).setSoundID(4);
		Helper.add(settingOps, credits, 400, 120);

		add(makeButton1(MyScaleButton.class, atlas, "x", TAG_CLOSE).setSoundID(4), 646, 405);

		ScalableAnchorActor[] labels = new ScalableAnchorActor[3];
		for(int i=labels.length - 1; i>=0; --i) {
			ScalableAnchorActor label = makeSprite(atlas, "L"+i);
			label.setAnchorX(0);
			labels[i] = label;
		}

		CheckButton[] checkbox = new CheckButton[3];
		TextureAtlas.AtlasRegion checkKey = atlas.findRegion("check");
		TextureAtlas.AtlasRegion boxKey = atlas.findRegion("checkBox");
		for(int i=0; i<checkbox.length; ++i) {
			CheckButton btn = makeButton1(CheckButton.class, boxKey, TAG_MUSIC+i);
			btn.setSoundID(4);
			btn.check = checkKey;
			checkbox[i] = btn;
		}

		checkbox[0].checked = settings.isMusicOn();
		checkbox[1].checked = settings.isSoundOn();
		checkbox[2].checked = settings.isNotificationOn();

		// Labels and checkboxes are passed in the same order with the same start and spacing, so
		// label i sits on the row of checkbox i.
		Helper.addCol(settingOps, 225, 186, 58, labels[2], labels[1], labels[0]);
		Helper.addCol(settingOps, 553, 186, 58, checkbox[2], checkbox[1], checkbox[0]);

		addActor(settingOps);

		scale_in(0.2f);

		return this;
	}

	private void addBGUI() {
		TextureAtlas shopatlas = Utils.load_get("shop.atlas");
		add(makeSprite(shopatlas, "uiBg2"), 400, 240);
	}

	/**
	 * The new value comes from the stored setting, not from btn.checked; the flush saves it at
	 * once, and music also tells the player to switch.
	 */
	private void toggleMusic(MyBaseButton btn) {
		boolean on = !settings.isMusicOn();
		settings.setMusic(on);
		settings.flush();
		((CheckButton)btn).checked = on;
		PlatformDC.get().getPlayer().toggleMusic(on);
	}

	private void toggleSound(MyBaseButton btn) {
		boolean on = !settings.isSoundOn();
		settings.setSound(on);
		settings.flush();
		((CheckButton)btn).checked = on;
	}

	private void toggleNotification(MyBaseButton btn) {
		System.out.printf("notification switch");
		boolean on = !settings.isNotificationOn();
		settings.setNotification(on);
		settings.flush();
		((CheckButton)btn).checked = on;
		PlatformUtils.call0(31);
	}

	@Override
	protected void on_click(MyBaseButton btn, int tag) {
		// TAG_CLOSE_CREDITS and unknown tags do nothing.
		switch (tag) {
		case TAG_CLOSE:
			close();
			break;
		case TAG_MUSIC:
			toggleMusic(btn);
			break;
		case TAG_SFX:
			toggleSound(btn);
			break;
		case TAG_NOTIFICATION:
			toggleNotification(btn);
			break;
		case TAG_BTN_CREDITS:
			toggle_credits();
			break;
		case TAG_CLOSE_CREDITS:
			break;
		default:
		}
	}

	@Override
	protected void onEnter() {
		super.onEnter();

		BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
	}

	@Override
	protected void onExit() {
		Utils.unload(atlas);
	}

	/**
	 * A parent on settingOps means the settings page is showing: the back-key handler is popped,
	 * the atlas unloaded and the panel removed; otherwise the credits page is swapped back out.
	 */
	void close() {
		if(this.settingOps.getParent() != null) {
			BackKeyObject.pop(Utils.getBaseGame().getBaseScreen(), this);
			onExit();
			this.remove();
		} else {
			toggle_credits();
		}
	}

	@Override
	public void onBack(BaseScreen screen) {
		close();
	}

	//------------------------------
	static class CheckButton extends MySimpleButton {
		TextureRegion check;
		boolean checked;

		public CheckButton(TextureRegion region) {
			super(region);
		}

		void drawRegion(SpriteBatch batch, TextureRegion region) {
			if(region == null) return;
			float w = region.getRegionWidth();
			float h = region.getRegionHeight();
			batch.draw(region, getX() - getAnchorX() * w, getY() - getAnchorY() * h,
				w / 2, h / 2,
				w, h,
				getScaleX(), getScaleY(),
				getRotation());
		}

		@Override
		public void drawMe(SpriteBatch batch, float parentAlpha) {
			drawRegion(batch, region);
			if(checked) {
				drawRegion(batch, check);
			}
		}
	}

	//------------------------------
	Group createCredits() {
		// Builds two columns of five labels at x 230 and x 440; entry i goes into slot length − 1
		// − i in both passes, so each role lines up with its name, and the array is refilled for
		// the second column.
		Group g = new Group();

		String[] names = {"PRODUCER", "PROGRAMMER", "ARTIST", "ANIMATOR", "QA TESTER"};
		String[] values = {"ROWAN", "MILO", "DEXTER", "ORLAN", "BRAM" };

		TextureAtlas sets = Utils.load_get(this.atlas);
		Helper.add(g, UI.makeSprite(sets, "creditsTitle"), 400, 365);

		BitmapFont font = PlatformDC.get().tryGetBMF("font/font.fnt");
		Actor[] texts = new Actor[names.length];
		Color nameColor = new Color(0.6313726f, 0.4392157f, 0.30588236f, 1);
		for(int i=0; i<texts.length; ++i) {
			FontActor label = new FontActor(font, names[i]);
			label.setAnchorX(0);
			label.setColor(nameColor);
			label.setScale(0.7f);
			texts[texts.length - 1 - i] = label;
		}
		Helper.addCol(g, 230, 140, 40, texts);

		for(int i=0; i<texts.length; ++i) {
			FontActor label = new FontActor(font, values[i]);
			label.setAnchorX(0);
			label.setColor(nameColor);
			label.setScale(0.7f);
			texts[texts.length - 1 - i] = label;
		}
		Helper.addCol(g, 440, 140, 40, texts);

		return g;
	}

	/**
	 * Creates the credits group once and reuses it on later calls, then swaps whichever page is
	 * showing for the other.
	 */
	void toggle_credits() {
		if(credits == null) {
			credits = createCredits();
		}
		if(this.settingOps.getParent() != null) {
			settingOps.remove();
			addActor(credits);
		} else {
			credits.remove();
			addActor(this.settingOps);
		}
	}

}
