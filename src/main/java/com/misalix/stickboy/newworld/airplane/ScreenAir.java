/*
 * A screen for the airplane level. setup(glv) builds the background, then the playground with the
 * player, then the UI. It then adds the buff list, text effect, head value and tutorial. The later
 * steps read what the earlier ones created: initUI uses pg, while the buff list and head value use
 * ui.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenAir extends CommonScreen {

	SceneUI    ui;

	PlaygroundAir   pg;

	int glv;

	public ScreenAir(BaseGame game) {
		super(game);
	}

	@Override
	public ScreenAir setup(final int glv) {
		this.glv = glv;
		super.setup(glv);

		initBg();
		initRoles();
		initUI();
		init_buf_list();
		setupTextEffect(175, 400, 200, 360);
		trySetHeadValue();

		tryAddTutorial(glv);

		return this;
	}

	public PlaygroundAir getPg() {
		return pg;
	}

	void init_buf_list() {
		// The cooling time comes from the level number; the base class may return no layer, and
		// then the layout step is skipped.
		BufLayer bufLayer = super.init_buf_list(ui, Const.getCoolingTime(glv));
		if (bufLayer == null) return;
		bufLayer.setRowCenter(400, 80, 40);
	}

	void initBg() {
		TextureAtlas collection = Utils.load_get("bgs/bgAir.atlas");
		ScalableAnchorActor bg = new ScalableAnchorActor(collection.findRegion("bgAir"));
		bg.setAnchor(0, 0);
		stage.addActor(bg);
	}

	void initRoles() {
		pg = new PlaygroundAir(getOrthoCamera());
		// Star data is assigned before pg.setup so the playground has it while building.
		pg.starEvaluateData = getStarEvaluateData();
		stage.addActor(pg.setup(glv));
	}

	void initUI() {
		PlayerBehavior player = pg.playerBehavior;

		ui = new SceneUI(glv);
		Bundle bundle = PlatformDC.get().getBundle();
		int totalHp = pg.baseHealth.getMax();
		// Both "S" and "s0" carry the base's maximum health.
		bundle.put("S", totalHp);
		bundle.put("flag", "flag");
		bundle.put("s0", totalHp);
		// "heightAlpha" is stored in thousandths: 500 becomes 0.5. It defaults to 0.
		player.init_Y_by_alpha(bundle.get("heightAlpha", 0) / 1000.0f);
		getUi_stage().addActor(ui.setup(bundle));
	}

	void trySetHeadValue() {
		TexStringActor head = ui.getObject("headValue", TexStringActor.class);
		// Levels without a "headValue" actor skip this step.
		if (head == null) return;
		head.setString(pg.es.info);
	}

	public void render(float delta) {
		super.render(delta);
		InputUtils.isBackKeyOK();
	}

}
