/*
 * A level-select screen with a far background and a level map on the main stage, and a front frame
 * and a SelectUI on the UI stage. The constructor loads settings and the back layer; setup(lv)
 * must follow to build the map and UI around the chosen level. Map taps reach on_map_select, which
 * keeps the selection and SelectUI in step. The back key returns to the main menu, and dispose
 * unloads lv.atlas.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;

@Deprecated
public class SelectLevelScreen extends StickScreen {
    Settings settings;
    MapLayer mapLayer;

    public SelectLevelScreen(BaseGame game) {
        super(game);
        init();
    }

    void init() {
        settings = PlatformDC.get().getSettings();
        addBackLayer();
    }

    private int wrap_selected_lv(int lv) {
        int min = 1;
        int max = Levels.level_count();
        return MathUtils.clamp(lv, min, max);
    }

    SelectUI ui;
    int current_selected_lv;

    @Override
    public SelectLevelScreen setup(int lv) {
        // 请注意, 可解锁的场景最多比最后一个关卡多一
        int max_lv = Math.min(Levels.level_count() + 1, settings.getLockedLv());
        // Clamped to 1..level_count, so 0 becomes 1 and 99 becomes the last level.
        current_selected_lv = wrap_selected_lv(lv);
        mapLayer = new MapLayer(this);
        mapLayer.setup(max_lv, current_selected_lv);
        stage.addActor(mapLayer);

        addFrontMask();

        // Added after the front mask, so the UI draws above it.
        ui = new SelectUI(this, current_selected_lv);
        ui.setup();
        getUi_stage().addActor(ui);
        return this;
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void show() {
        super.show();
        // 播放音乐
        PlatformUtils.showFeatureView();
        PlatformDC.get().getPlayer().playBGM(2);
    }

    void addBackLayer() {
        // farBg
        TextureAtlas map = Utils.load_get("lv.atlas");
        TextureRegion teaHouse = map.findRegion("farBg");
        {
            // Drops two pixels from each side of farBg, then stretches it to 800 wide, pinned by
            // its top-left corner to the top of the screen.
            TextureRegion true_farBg = new TextureRegion(teaHouse, 2, 0, teaHouse.getRegionWidth() - 4, teaHouse.getRegionHeight());
            ScalableAnchorActor teaHouse2 = new ScalableAnchorActor(true_farBg);
            teaHouse2.setWidth(800);
            teaHouse2.setAnchor(0, 1);
            teaHouse2.setPosition(0, 480);
            stage.addActor(teaHouse2);
        }
    }

    void addFrontMask() {
        TextureAtlas map = Utils.load_get("lv.atlas");
        TextureAtlas.AtlasRegion nearBg = map.findRegion("nearBg");
        ScalableAnchorActor act = new ScalableAnchorActor(nearBg);
        act.setAnchor(0, 0);
        act.setPosition(0, 0);
        // Lets touches pass through to the actors beneath.
        act.setTouchable(Touchable.disabled);
        getUi_stage().addActor(act);
    }

    public void on_map_select(int lv) {
        // Tapping the level that is already selected does nothing, so the UI refresh and the sound
        // only happen on a change.
        if (current_selected_lv != lv) {
            current_selected_lv = lv;
            ui.on_select_lv(lv);

            S.play(35);
        }
    }

    /**
     * Refreshes the UI for lv without changing current_selected_lv.
     */
    public void applyPropPolicy(int lv) {
        ui.on_select_lv(lv);
    }

    public void onBack() {
        // mainmenu
        MainMenuScreen face = new MainMenuScreen(game);
        game.setScreen(face);
        face.showAnimation(false);
    }

    @Override
    public void render(float dt) {
        super.render(dt);

        if (InputUtils.isBackKeyOK()) {
            onBack();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        Utils.unload("lv.atlas");
    }
}
