/*
 * Builds and runs the tower level screen. setup adds the background layers, the PlaygroundTower
 * with its player, the scene UI seeded from the player's max health, the buff row, the header
 * text, a combo text effect and the tutorial. The UI must follow initRoles because it reads the
 * player's Health. sui then serves init_buf_list, trySetHeadValue and the coin destination
 * methods. dispose unloads the background atlas that initBg loaded.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.action.RandomAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenTower extends CommonScreen {

    PlaygroundTower tower;
    int glv;
    SceneUI sui;

    ScalableAnchorActor bg1;
    ScalableAnchorActor bg2;
    ScalableAnchorActor bg3;


    public ScreenTower(BaseGame game) {
        super(game);
    }

    @Override
    public ScreenTower setup(int _glv) {
        this.glv = _glv;
        super.setup(_glv);
        initBg();
        initRoles();
        initNewSceneUI(); // 必须在initRoles之后,因为使用到PlayerBehavior

        init_buf_list();

        trySetHeadValue();

        setupTextEffect(175,345,70,300);
        // The text effect created just above is handed to the tower's combo counter to display
        // combo feedback.
        tower.comboCounter.setComboEffect(textEffect);
        tryAddTutorial(_glv);
        return this;
    }

    void init_buf_list() {
        BufLayer bufLayer = super.init_buf_list(sui,Const.getCoolingTime(glv));
        if (bufLayer == null) return;
        bufLayer.setRowCenter(400f,80, 40);
    }

    public void shake() {
        // Each layer gets its own jitter amplitude; Actions.repeat with -1 repeats forever, so the
        // shaking never stops once started.
        RandomAction.RandomRectAction rect = new RandomAction.RandomRectAction(1,1,0.3f);
        RandomAction.RandomRectAction rect1 = new RandomAction.RandomRectAction(1.6f,1.2800001f,0.3f);
        RandomAction.RandomRectAction rect2 = new RandomAction.RandomRectAction(0.6f,0.6f,0.3f);
        bg1.addAction(Actions.repeat(-1,rect));
        bg2.addAction(Actions.repeat(-1,rect1));
        bg3.addAction(Actions.repeat(-1,rect2));
    }


    void initBg() {
        TextureAtlas atlas = Utils.load_get("bgTower.atlas");

        TextureRegion region0 = atlas.findRegion("bg1");
        // Crops 2 px from each side of the region, e.g. a 200-px-wide region becomes 196 px
        // starting at x = 2.
        TextureRegion region00 = new TextureRegion(region0,2,0,region0.getRegionWidth() - 4,region0.getRegionHeight());

        ScalableAnchorActor bg0 = new ScalableAnchorActor(region00);
        bg0.setWidth(802);
        bg0.setAnchor(0,1);
        bg0.setPosition(-1,480);
        stage.addActor(bg0);

        bg1 = new ScalableAnchorActor(atlas.findRegion("beijing1"));
        bg2 = new ScalableAnchorActor(atlas.findRegion("beijing2"));
        bg3 = new ScalableAnchorActor(atlas.findRegion("beijing3"));
        stage.addActor(bg1);
        stage.addActor(bg2);
        stage.addActor(bg3);

        bg1.setPosition(400f,271f);
        bg2.setPosition(400f,198f);
        bg3.setPosition(400f, bg3.getHeight() / 2);
        float scale = 1.05f;
        bg1.setScale(scale);
        bg2.setScale(scale);
        bg3.setScale(scale);

        // Backgrounds are not touchable, so they never become hit targets for input aimed at the
        // playground.
        bg0.setTouchable(Touchable.disabled);
        bg1.setTouchable(Touchable.disabled);
        bg2.setTouchable(Touchable.disabled);
        bg3.setTouchable(Touchable.disabled);
    }

    void initRoles() {
        tower = new PlaygroundTower();
        // The star evaluation data is assigned before tower.setup so setup can use it.
        tower.starEvaluateData = getStarEvaluateData();

        tower.setup(glv);
        stage.addActor(tower);

    }

    void initNewSceneUI() {
        PlatformDC.get().csv();
        PlayerBehavior player = tower.getPlayer();
        sui = new SceneUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();
        // Both "S" and "s0" receive the player's max HP, and "flag" names the "hpIcon" shown with
        // it.
        bundle.put("S",player.health.getMax());
        bundle.put("s0",player.health.getMax());
        bundle.put("flag","hpIcon");
        sui.setup(bundle);

        getUi_stage().addActor(sui);
    }

    void trySetHeadValue() {
        TexStringActor headValue = sui.getObject("headValue",TexStringActor.class);
        // The layout may lack a "headValue" actor, in which case no header text is set.
        if (headValue == null) return;
        headValue.setString(tower.enemyStatistics.info);
    }

    @Override
    protected float dest_coin_x() {
        // Collected coins fly toward the coin icon's position in the scene UI.
        return sui.getCoinIcon().getX();
    }

    @Override
    protected float dest_coin_y() {
        return sui.getCoinIcon().getY();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        InputUtils.isBackKeyOK();
    }

    @Override
    public void dispose() {
        // Unloads the atlas that initBg loaded before the superclass dispose runs.
        Utils.unload("bgTower.atlas");
        super.dispose();
    }
}
