/*
 * Builds the submarine level screen: a background and clouds, the PlaygroundSubmarine holding the
 * player, a SceneUI fed through a Bundle and a buff row. On desktop it maps A, D and Space to hub
 * channels 12, 13, 14, 10 and 11, which PlayerBehavior handles. setup fixes the order: init2
 * creates pg and ui, and init_buf_list then attaches the buff layer to that ui.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenSubmarine extends CommonScreen {
	
	public ScreenSubmarine(BaseGame game) {
		super(game);
	}
	
	/**
	 * Takes a pooled actor and Image component and shows the named region of the given atlas.
	 */
	static ComponentActor build(TextureAtlas a, String n) {
		ComponentActor actor = Objects.getCA();
		Image im = Objects.getComponent(Image.class);
		actor.addComponent(im);
		im.setRegion(a.findRegion(n));
		return actor;
	}
	
	static Image buildImage(TextureAtlas a, String n) {
		TextureRegion reg = a.findRegion(n);
		return buildImage(reg);
	}
	
	static Image buildImage(TextureRegion reg) {
		ComponentActor actor = Objects.getCA();
		Image im = Objects.getComponent(Image.class);
		actor.addComponent(im);
		im.setRegion(reg);
		return im;
	}
	
	int glv;
	
	@Override
	public ScreenSubmarine setup(int glv) {
		this.glv = glv;
		super.setup(glv);
		// Must precede init_buf_list, which passes ui created here to the superclass.
		init2();
		init_buf_list();
		setupTextEffect(175, 300, 300, 200);
		tryAddTutorial(glv);
		return this;
	}
	
	PlaygroundSubmarine pg;
	
	public PlaygroundSubmarine getPg() {
		return pg;
	}
	
	void init_buf_list() {
		BufLayer layer = super.init_buf_list(ui, Const.getCoolingTime(glv));
		if (layer == null) return;
		int n = layer.getBufNumber();
		// Shifts the row right when there are fewer buffs: n=3 starts at 425, n=1 at 585.
		layer.setRow2((3-n)*80f+425, 80, 40);
	}
	
	void init2() {
		TextureAtlas a = Utils.load_get("bgs/bgSubmarine.atlas");
		ScalableAnchorActor bg = new ScalableAnchorActor(a.findRegion("bgSubmarine"));
		bg.setAnchor(0, 0);		
		stage.addActor(bg);
		
		TextureAtlas a2 = Utils.load_get("submarine.atlas");
		ScalableAnchorActor cloud = new ScalableAnchorActor(a2.findRegion("yun"));
		cloud.setPosition(500, 400);
		stage.addActor(cloud);
		
		cloud = new ScalableAnchorActor(a2.findRegion("yun2"));
		cloud.setPosition(100, 400);
		stage.addActor(cloud);
		
		// Must exist before addSceneUI, which reads the player and the timer from it.
		pg = new PlaygroundSubmarine(getOrthoCamera()).setup(glv);
		pg.starEvaluateData=getStarEvaluateData();
		stage.addActor(pg);
		
		addSceneUI();
		addKeyMap();
	}
	
	SceneUI ui;
	
	void addSceneUI() {
		GlvObj data = PlatformDC.get().csv().getGlvObj(glv);
		Bundle b = PlatformDC.get().getBundle();
		ComponentActor player = pg.getPlayer();
		PlayerBehavior b0 = player.getComponentByType(PlayerBehavior.class);
		Timer timer = pg.timer;
		// The timer duration is truncated to an int for the "S" and "s0" bundle entries.
		int s = (int)timer.getDuration();
		b.put("S", s);
		b.put("s0", s);
		b.put("flag", "timerIcon");
		b.put("scoreTarget", data.getInt("target", 1));
		// Defaults to five when the level data has no maxBulletN.
		int bullet_max = data.getInt("maxBulletN", 5);
		b.put("bulletN", bullet_max);
		b.putObject("timerObj", timer);
		
		ui = new SceneUI(glv);
		getUi_stage().addActor(ui.setup(b));
	}
	
	public SceneUI getUi() {
		return ui;
	}
	
	void addKeyMap() {
		Application.ApplicationType type = Gdx.app.getType();
		// Keyboard controls are added only on desktop.
		if (type != Application.ApplicationType.Desktop) return;
		stage.getRoot().addListener(new InputListener() {
			// Tracks which direction keys are held, so releasing one key while the other is still
			// down resumes the remaining direction.
			byte dir_bits = 0; //bit0: left, bit1:right
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Input.Keys.A) {
					dir_bits |= 1;
					getHub().sendMessage(null, 12);
				} else if (keycode == Input.Keys.D) {
					dir_bits |= 2;
					getHub().sendMessage(null, 13);
				} else if (keycode == Input.Keys.SPACE) {
					getHub().sendMessage(null, 10);
				}
				return super.keyDown(event, keycode);
			}
			
			@Override
			public boolean keyUp(InputEvent event, int keycode) {
				if (keycode == Input.Keys.A || keycode == Input.Keys.D) {
					if (keycode == Input.Keys.A) dir_bits &= ~1; else dir_bits &= ~2;
					// E.g. hold A then D (bits 3, last sent 13), release D: bits become 1 and
					// channel 12 moves left again; releasing both gives 0 and channel 14 stops.
					switch (dir_bits) {
					case 1:
						getHub().sendMessage(null, 12);
						break;
					case 2:
						getHub().sendMessage(null, 13);
						break;
					default:
						getHub().sendMessage(null, 14);
					}
				} else if (keycode == Input.Keys.SPACE) {
					getHub().sendMessage(null, 11);
				}
				return super.keyUp(event, keycode);
			}
		});
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		// Polled once per frame after the normal render.
		InputUtils.isBackKeyOK();
	}
}
