/*
 * Builds a rating prompt from rate.atlas on an 800x480 layout: a full-screen tinted mask, a
 * background, a title, a row of five stars, a message, an OK button and a close button. Both
 * buttons share one clicker and are told apart by their tags in on_click. Either button closes the
 * dialog through scale_out, and only OK also makes the platform call in on_rate. setup must run
 * before the dialog is shown, and onExit unloads the atlas that setup loaded.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformUtils;
import com.misalix.stickboy.newworld.Const;

public class RateUI extends UIEffect {
    final String atlas = "rate.atlas";
    private static final String TAG = "rate-layer";
    private static final int TAG_OK = 1;
    private static final int TAG_CLOSE = 2;
    public RateUI() {
    }

    public RateUI setup() {
        TextureAtlas atlas = Utils.load_get(this.atlas);
        TextureAtlas.AtlasRegion maskPlane = atlas.findRegion("maskPlane");
        // A 1x1 piece of maskPlane taken one pixel in from its corner, which setSize then
        // stretches to cover the whole 800x480 screen.
        TextureRegion mask = new TextureRegion(maskPlane,
                1, 1, 1, 1);
        // mask scale with parent
        ScalableAnchorActor mask2 = new ScalableAnchorActor(mask) {
            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                Group parent = getParent();
                if (parent == null)
                    return;
                // Cancels the parent's scaling so the mask keeps covering the screen while the
                // dialog itself scales, e.g. a parent at 0.5 gives the mask a scale of 2. Without
                // a parent, nothing is drawn.
                setScale(1f / parent.getScaleX(),
                        1f / parent.getScaleY());
                super.draw(batch, parentAlpha);
            }
        };
        mask2.setSize(800f, 480f);
        mask2.setColor(Const.mask_color);
        add(mask2, 400, 240);

        addBGUI();
        ScalableAnchorActor rateme_a = makeSprite(atlas, "rateme");
        add(rateme_a, 400, 480 - 125);
        {
            ScalableAnchorActor[] xs = new ScalableAnchorActor[5];
            TextureRegion xingxing = atlas.findRegion("xingxing");
            for (int i = 0; i < xs.length; ++i) {
                xs[i] = new ScalableAnchorActor(xingxing);
            }
            addRowCenter(400, 80, 210, xs);
        }
        {

            MyBaseButton skip = new MySimpleButton(atlas.findRegion("btnX"));
            MyScaleButton btn = new MyScaleButton(atlas.findRegion("OK"));
            btn.setScaleFactor(1.2f);
            MyBaseButton.Clicker clicker = getClicker();
            skip.setClicker(clicker, TAG_CLOSE);
            btn.setClicker(clicker, TAG_OK);
            add(btn, 400, 125);
            add(skip, 646, 405);
        }
        {
            ScalableAnchorActor txt = makeSprite(atlas, "message");
            add(txt, 400, 285);
        }
        // The name lets code elsewhere find this layer among the stage's actors by name.
        setName(TAG);
        return this;
    }

    void addBGUI() {
        String txt = "ui.atlas";
        String txt2 = "shop.atlas";
        TextureAtlas atlas0 = Utils.load_get(txt);
        TextureAtlas atlas1 = Utils.load_get(txt2);
        // Only shop.atlas supplies the background sprite used here.
        ScalableAnchorActor floor = makeSprite(atlas1, "uiBg2");
        add(floor, 400, 240);
    }

    /**
     * Always closes the dialog, whether or not the rating call was made.
     */
    void on_rate(boolean rate) {
        if (rate)
            on_rate();
        scale_out();
    }
    void on_rate() {
        PlatformUtils.call0(7);
    }
    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag) {
            case TAG_OK:
                on_rate(true);
                break;
            case TAG_CLOSE:
                on_rate(false);
                break;
        }
    }

    @Override
    protected void onExit() {
        String txt = "rate.atlas";
        Utils.unload(txt);
    }
}
