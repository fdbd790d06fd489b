/*
 * Builds and runs the kongfu level screen. setup stores the level, adds the background, creates a
 * PlaygroundKongfu, then adds the scene UI header, buff list, text effect, head value and
 * tutorial. The later steps read pg and ui, so this order is required. addKeyMap, on desktop only,
 * turns A, D and space presses and releases into numbered hub messages. It tracks which direction
 * keys are still held, so releasing one of two resumes the other.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

public class ScreenKongFu extends CommonScreen {
    int glv;

    public ScreenKongFu(BaseGame game) {
        super(game);
    }

    @Override
    public ScreenKongFu setup(int glv) {
        this.glv = glv;
        // glv is kept on this screen because init_buf_list reads it for the cooling time.
        super.setup(glv);


        TextureAtlas.AtlasRegion region = com.misalix.common.Utils.load_get("bgs/bgKongfu.atlas")
                .findRegion("bgKongfu");
        ScalableAnchorActor bg = new ScalableAnchorActor(region);
        bg.setPosition(0, 0);
        bg.setAnchor(0, 0);
        stage.addActor(bg);

        // pg has to exist before addSceneUI reads the player's max health and before the combo
        // counter and head value are used below.
        pg = new PlaygroundKongfu();
        pg.starEvaluateData = getStarEvaluateData();
        pg.setup(glv);
        stage.addActor(pg);

        addSceneUI();
        init_buf_list();
        setupTextEffect(200, 300, 200, 360);
        // setupTextEffect on the line above supplies the textEffect passed to the combo counter,
        // so the two lines cannot be swapped.
        pg.comboCounter.setComboEffect(textEffect);
        trySetHeadValue();

        tryAddTutorial(glv);
        return this;
    }

    public PlaygroundKongfu getPg() {
        return pg;
    }

    void init_buf_list() {

        BufLayer layer = super.init_buf_list(ui, Const.getCoolingTime(glv));
        // When the parent creates no buff layer there is nothing to position, so it returns.
        if (layer == null) return;
        layer.setRowCenter(400, 80, 40);
    }

    void addSceneUI() {
        // add header
        int maxHP = pg.getPlayerBehavior().health.getMax();

        ui = new SceneUI(glv);

        Bundle bun = PlatformDC.get().getBundle();
        // Both S and s0 receive the max HP, and flag names the hpIcon; ui.setup reads these from
        // the bundle.
        bun.put("S", maxHP);
        bun.put("s0", maxHP);
        bun.put("flag", "hpIcon");
        ui.setup(bun);

        getUi_stage().addActor(ui);
    }

    void trySetHeadValue() {
        TexStringActor sa = ui.getObject("headValue", TexStringActor.class);
        // The head value label is optional in the UI; without it no text is set.
        if (sa == null) return;
        sa.setString(pg.es.info);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        InputUtils.isBackKeyOK();
    }

    void addKeyMap() {
        // Key mapping is only installed on desktop; on other platforms it returns before adding
        // any listener.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) return;

        InputListener il = new InputListener() {
            // Bit 0 is set while A is held and bit 1 while D is held.
            byte dir_bits = 0b00;

            @Override
            public boolean keyDown(InputEvent e, int kc) {
                if (kc == Input.Keys.A) {
                    dir_bits |= 0b01;
                    // A press sends its direction message at once, even if the other key is still
                    // held, so the latest press decides.
                    getHub().sendMessage(null, 12);
                } else if (kc == Input.Keys.D) {
                    dir_bits |= 0b10;
                    getHub().sendMessage(null, 13);
                } else if (kc == Input.Keys.SPACE) {
                    getHub().sendMessage(null, 10);
                }
                return super.keyDown(e, kc);
            }

            @Override
            public boolean keyUp(InputEvent e, int kc) {
                if (kc == Input.Keys.A || kc == Input.Keys.D) {
                    if (kc == Input.Keys.A) {
                        dir_bits &= ~0b01;
                    } else {
                        dir_bits &= ~0b10;
                    }

                    // re-send the direction still held, or stop
                    switch (dir_bits) {
                        case 0b01:
                            getHub().sendMessage(null, 12);
                            break;
                        case 0b10:
                            getHub().sendMessage(null, 13);
                            break;
                        default:
                            getHub().sendMessage(null, 14);
                            break;
                    }
                } else if (kc == Input.Keys.SPACE) {
                    // Space sends 10 on press and 11 on release.
                    getHub().sendMessage(null, 11);
                }
                return super.keyUp(e, kc);
            }
        };

        stage.getRoot().addListener(il);
    }

    PlaygroundKongfu pg;
    SceneUI ui;
}
