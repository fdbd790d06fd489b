/*
 * Draws the in-game HUD: a health bar that eases towards its target width, a coin counter that
 * counts towards the latest coin total with the coin icon kept left of the digits, a pause button
 * and four buff buttons. It listens on the hub for coin and health updates and sends pause and
 * buff clicks through the hub of the current StickScreen. The constructor builds and places the
 * children, then on_enter runs once on the first act to sync bar and counter.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.MyNinePatch;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.Image;
import com.misalix.platform.PlatformDC;

import net.misalix.hub.Hub;

@Deprecated
public class SceneUI extends Group implements Hub.Listener<MessageChannels.Message> {
    private static final int digit_width = 28;
    // data
    long dest_coin;
    long current_coin;
    float hp_L;
    float current_hp_value;
    // children
    MyNinePatch patch;
    NinePatch bg_9;
    Actor hp_proxy;
    TexStringActor coin_value;
    ScalableAnchorActor hp;
    ScalableAnchorActor gold;
    MyBaseButton pause;
    MyBaseButton[] buf_btns;
    Group ground;
    final int glv;
    final MessageChannels.Message message = new MessageChannels.Message();

    void on_enter() {
        on_hp_changed();
        on_gold_changed();
        // Taking the bar's just-set width as the drawn width, and the saved coin total as both
        // current and target, makes the HUD start at its final values instead of animating up from
        // zero.
        current_hp_value = hp_proxy.getWidth();
        current_coin = dest_coin = PlatformDC.get().getSettings().getCoin();
        coin_value.setString("" + current_coin);
        update_gold_position();
    }

    public void on_hp_changed(float p) {
        // The fraction is clamped to 0..1 and scaled by hp_L, so 0.5 gives a 100-unit bar and 1.4
        // gives the full 200.
        p = MathUtils.clamp(p, 0, 1);
        hp_proxy.setWidth(hp_L * p);
    }

    public void on_hp_changed() {
        on_hp_changed(1f);
    }

    public void on_gold_changed() {
        on_gold_changed(PlatformDC.get().getSettings().getCoin());
    }

    public void on_gold_changed(long coin) {
        dest_coin = coin;
    }

    public SceneUI(int glv) {
        this.glv = glv;
        init();
        layout();
        // The action returns true, so it runs once on the first act and is then dropped.
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });
    }

    private void init() {
        TextureAtlas atlas = Utils.load_get("tower.atlas");
        hp = new ScalableAnchorActor(atlas.findRegion("HP"));
        gold = new ScalableAnchorActor(atlas.findRegion("jinbi"));
        pause = new MySimpleButton(atlas.findRegion("pause")) {
            @Override
            public void onClick() {
                onPause();
            }
        };
        TextureRegion bg_patch = atlas.findRegion("xueliang1");
        TextureAtlas.AtlasRegion hp_patch = atlas.findRegion("xueliang");
        patch = new MyNinePatch(hp_patch, 5, 5, 5, 5);
        patch.setAnchor(0, 0);
        bg_9 = new NinePatch(bg_patch, 5, 5, 5, 5);

        hp_L = 200;
        float hp_patch_h = bg_patch.getRegionHeight();
        hp_proxy = new Actor() {
            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                int h = (int) getHeight();
                float ax = getX();
                // The actor's y is treated as the bar's vertical center.
                float ay = getY() - h / 2;

                // ease the drawn bar width towards the actual width
                float d = 0.9f * current_hp_value + 0.1f * getWidth();
                // Each drawn frame moves 10% of the way and rounds: shown 200 with target 100
                // gives 190, then 181; once within 1 unit it snaps to the target so it cannot
                // stall short of it.
                d = (int) (d + 0.5f);

                if (Math.abs(current_hp_value - d) <= 1) d = getWidth();
                current_hp_value = d;

                batch.setColor(getColor());
                bg_9.draw(batch, ax, ay, hp_L, h);
                patch.draw(batch, ax, ay, (int) current_hp_value, h);
            }
        };
        hp_proxy.setSize(hp_L, hp_patch_h);
        PlatformDC pdc = PlatformDC.get();
        coin_value = new TexStringActor(pdc.getTextureString("wx")) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (current_coin == dest_coin) return;
                // Each act steps a twentieth of the remaining gap, at least 1 in the right
                // direction, so 0 towards 1000 goes 50, 97 and so on, and never overshoots because
                // the step never exceeds the gap.
                long inc = (dest_coin - current_coin) / 20;
                if (inc == 0) {
                    inc = (dest_coin > current_coin) ? 1 : -1;
                }
                current_coin += inc;
                coin_value.setString("" + current_coin);
                update_gold_position();
            }
        };
        buf_btns = new MyBaseButton[4];
        final TextureAtlas.AtlasRegion buf_patch = atlas.findRegion("jineng");
        for (int i = 0; i < buf_btns.length; ++i) {
            final int slot = i;
            buf_btns[i] = new MySimpleButton(buf_patch) {
                @Override
                public void onClick() {
                    on_click_buf(slot);
                }
            };
        }
    }

    private void layout() {
        hp.setPosition(45, 452);
        hp_proxy.setPosition(90, 452);
        coin_value.setAnchor(1, 0.5f);
        coin_value.setPosition(745, 452);
        coin_value.setColor(Const.coin_color);
        coin_value.setScale(0.7f);
        gold.setY(452);
        pause.setPosition(775, 452);
        // Buff buttons sit 80 units apart from x 280: 280, 360, 440, 520.
        for (int i = 0, x = 280; i < buf_btns.length; ++i, x += 80) {
            buf_btns[i].setPosition(x, 35);
        }
        // --- compose
        addActor(hp);
        addActor(pause);
        addActor(hp_proxy);
        addActor(gold);
        addActor(coin_value);
        for (int i = 0; i < buf_btns.length; ++i) {
            addActor(buf_btns[i]);
        }
    }

    /**
     * Counts decimal digits by dividing by 10 while the value exceeds 9: 12345 gives 5, and 0 or
     * any negative gives 1.
     */
    static int digits(long i) {
        int d = 1;
        long k = 9;
        while (i > k) {
            i /= 10;
            ++d;
        }
        return d;
    }

    private void update_gold_position() {
        int n = digits(current_coin);
        // The icon sits left of the counter's x by 28 units per digit plus half its own width, so
        // it moves left as the number grows.
        float x = coin_value.getX() - n * digit_width - gold.getWidth() / 2;
        gold.setX(x);
    }

    /**
     * Flies a coin image from the source actor's position to the coin icon, growing to 1.2 then
     * shrinking to 0.3 while moving, and removes it after about 1.7 s; setGround must have been
     * called first, since the image is added to ground.
     */
    public void on_collect(Actor src) {
        TextureAtlas atlas = Utils.getTextureAtlas("tower.atlas");
        TextureRegion region = atlas.findRegion("jinbi");
        ComponentActor actor = new ComponentActor();
        Image im = new Image();
        im.setRegion(region);
        actor.addComponent(im);
        ground.addActor(actor);
        actor.setPosition(src.getX(), src.getY());

        actor.addAction(Actions.sequence(Actions.parallel(
                Actions.sequence(
                        Actions.scaleTo(1.2f, 1.2f, 0.2f),
                        Actions.scaleTo(0.3f, 0.3f, 1.5f)
                ),
                Actions.moveTo(gold.getX(), gold.getY(), 1.5f, Interpolation.exp10Out)
        ), Actions.removeActor()));
    }

    public Group getGround() {
        return ground;
    }

    public void setGround(Group ground) {
        this.ground = ground;
    }

    void on_click_buf(int i) {
        StickScreen g = StickScreen.tryGet();
        // One message object is reused for every click, with the slot index in i, and sent on
        // channel 5.
        message.i = i;
        if (g != null) g.getHub().sendMessage(message, 5);
    }

    public void onPause() {
        StickScreen g = StickScreen.tryGet();
        if (g != null) g.getHub().sendMessage(null, 8);
    }

    @Override
    public boolean receiveMessage(int msg1, MessageChannels.Message msg2) {
        // Channel 1 sets the target coin total from i2, channels 2 and 4 set the health fraction
        // from f, 8 and 9 are accepted with no action, and any other channel returns false as not
        // handled.
        switch (msg1) {
            case 1:
                dest_coin = msg2.i2;
                break;
            case 2:
            case 4:
                on_hp_changed(msg2.f);
                break;
            case 8:
            case 9:
                break;
            default:
                return false;
        }
        return true;
    }
}
