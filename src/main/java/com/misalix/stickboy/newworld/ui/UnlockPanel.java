/*
 * Banner that loads the unlock atlas and builds a 360 by 120 nine-patch frame with a message
 * sprite. On show it bounces in from y 480, stays three seconds, then moves away and removes
 * itself. The atlas is loaded on construction and unloaded by dispose, which runs either at the
 * end of the show sequence or when the endless entry screen first acts.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Disposable;
import com.misalix.common.BaseGame;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.NinePatchActor;
import com.misalix.stickboy.Helper;

public class UnlockPanel extends Group implements Disposable {
    /**
     * Path of the atlas loaded in init and unloaded in dispose.
     */
    final String atlas;
    public UnlockPanel()
    {
        atlas = "unlock.atlas";
        init();
    }
    void init()
    {
        TextureAtlas ta = Utils.load_get(atlas);
        TextureAtlas.AtlasRegion bg = ta.findRegion("unlockBoarder");
        MyNinePatch nine = new MyNinePatch(bg, 24, 24, 4, 32);
        NinePatchActor bga = new NinePatchActor(nine);
        bga.setSize(360, 120);
        nine.setAnchor(0.5f, 0);
        addActor(bga);
        // The message sprite sits 50 px above the panel origin.
        Helper.add(this, UI.makeSprite(ta, "unlockMessage"), 0, 50);
    }
    public void show()
    {
        setPosition(400, 480);
        // Drops 50 px over 0.5 s with a bounce; after the 3 s delay, a2 lifts it 70 px to y 500.
        MoveToAction a1 = Actions.moveTo(400, 430, 0.5f, Interpolation.bounce);
        MoveByAction a2 = Actions.moveBy(0, 70, 0.5f, Interpolation.bounceIn);
        Action end = new Action() {
            @Override
            public boolean act(float delta) {
                // Removal comes before dispose so no later frame draws regions from the unloaded
                // atlas.
                UnlockPanel.this.remove();
                UnlockPanel.this.dispose();
                return true;
            }
        };
        addAction(Actions.sequence(a1, Actions.delay(3.f), a2, end));
    }
    public void showDebug()
    {
        setPosition(400, 480 - 60);
    }
    void playEndless()
    {
        BaseGame bg = Utils.getBaseGame();
        EndlessLevelEntry2 entry = new EndlessLevelEntry2(bg);
        entry.setup();
        bg.setScreen(entry);
        // The atlas is unloaded on the new stage's first act, after the screen switch, not
        // immediately.
        entry.getStage().addAction(new Action() {
            @Override
            public boolean act(float delta) {
                UnlockPanel.this.dispose();
                return true;
            }
        });
    }
    @Override
    public void dispose() {
        Utils.unload(atlas);
    }
}
