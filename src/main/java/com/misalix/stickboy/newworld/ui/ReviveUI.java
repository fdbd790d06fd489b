/*
 * Offers to continue a level for coins, with a ten-second countdown, a spinning pointer, a price
 * button and a skip button. onEnter calls switch_buf(false) and sends START on message channel 51.
 * act drives the countdown, and when it reaches zero or skip is pressed, this dialog is replaced
 * by a GameOverUI. Buying spends the price, reports the coin change on channel 1 and OK on channel
 * 51, and calls switch_buf(true). If coins are short, it opens the shop instead.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.StickScreen;

public class ReviveUI extends UIEffect {
    public static final int START = 0;
    public static final int OK = 1;
    public static final int FAIL = 2;
    private static final int TAG_VIDEO = 3;
    private static final int TAG_SKIP = 1;
    private static final int TAG_BUY = 2;
    Bundle bundle;

    /**
     * Endless levels cost 2000 coins and others 1000; the buy button's region is looked up as "c"
     * plus the price, e.g. "c1000".
     */
    final int price;
    public ReviveUI(int levelId) {
        super(levelId);
        price = Levels.isEndlessLv(levelId) ? 2000 : 1000;
    }

    private static final float REVIVE_TIME = 10;
    /**
     * -1 means the countdown has not started; the first update only moves it to 0, so the first
     * frame's delta is not counted.
     */
    float elapsed = -1;
    float time = REVIVE_TIME;

    int show_value = 10;
    int last_showed_value = show_value;
    void update(float delta) {
        // start
        if (elapsed < 0) {
            elapsed = 0;
            return;
        }

        elapsed += delta;
        double remain = Math.max(0, time - elapsed);
        // Rounds the remaining seconds up for display: 9.3 left shows 10, exactly 9.0 shows 9, and
        // 0 shows 0.
        show_value = (int) (remain + 0.9999);

        // Plays sound 55 once each time the shown second changes.
        if (last_showed_value != show_value) {
            S.play(55);
            last_showed_value = show_value;
        }
        if (elapsed >= time) {
            // 结束
            timeout();
            elapsed = -1;
        }
    }

    public ReviveUI setup(Bundle bundle) {
        this.bundle = bundle;
        TextureAtlas atlas = Utils.load_get("ui.atlas");
        add(makeMask(atlas, "maskPlane"), 400, 240);
        add(makeSprite(atlas, "reviveBg"), 400, 240);
        add(makeSprite(atlas, "saveme"), 400, 480 - 272);
        {
            MyScaleButton btn = makeButton1(MyScaleButton.class, atlas, "c" + price, TAG_BUY);
            add(btn, 400, 322 - 164);
        }
        {
            MySimpleButton btn2 = makeButton1(MySimpleButton.class, atlas, "btnX", TAG_SKIP);
            add(btn2, 555, 300);
        }
        {
            ScalableAnchorActor pointer = makeSprite(atlas, "pointer");
            pointer.setAnchor(0, 0);
            // Anchored at its corner with the rotation origin near its bottom centre, so the
            // repeat(-1, ...) action below spins it one full clockwise turn per second for as long
            // as it lives.
            pointer.setOrigin(pointer.getWidth() / 2, 6.5f);

            add(pointer, 400 - pointer.getWidth() / 2 - 0.5f, 480 - 186);

            Action rotation = Actions.repeat(-1, Actions.rotateBy(-360, 1));
            pointer.addAction(rotation);
        }
        {
            TextureString ts = new TextureString();
            ts.addDigits(atlas, "lv");
            add(new TexStringActor(ts, "" + show_value) {
                int value = show_value;
                // Reused whenever the digits change, so the string is rebuilt without making a new
                // builder each time.
                StringBuilder sb = new StringBuilder();

                @Override
                public void draw(SpriteBatch batch, float parentAlpha) {
                    if (value != show_value) {
                        value = show_value;
                        sb.setLength(0);
                        sb.append(value);
                        setString(sb);
                    }
                    super.draw(batch, parentAlpha);
                }
            }, 400, 480 - 180);
        }
        return this;
    }

    @Override
    protected void onEnter() {
        // handler start revive
        StickScreen st = StickScreen.tryGet();
        System.out.println("revive on enter ...");
        S.play(55);
        if (st != null) {
            st.switch_buf(false);

            MessageChannels.Message msg = st.getShareMessage();
            msg.i = START;
            st.getHub().sendMessage(msg, 51);
            System.out.println("send revive start ...");
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        update(delta);
    }

    void timeout() {
        GameOverUI dlg = new GameOverUI(glv());
        // Endless levels get the endless game-over setup with the stored bundle and the level
        // type; other levels get the plain setup.
        if (Levels.isEndlessLv(glv)) {
            int type = Levels.type(glv());
            dlg.setupEndless(bundle, type);
        } else
            dlg.setup(null, false);
        Stage stage = getStage();
        if (stage != null)
            stage.addActor(dlg);
        remove();
    }

    void buy() {
        Settings st = PlatformDC.get().getSettings();
        long coin = st.getCoin();
        // With too few coins, the shop is pushed and this dialog is left in place.
        if (coin < price) {
            BaseGame game = Utils.getBaseGame();
            ShopScreen shop = new ShopScreen(game).setup(true);
            ShopScreen.pushShop(shop);
        } else {
            // 成功: coin-
            st.setCoin(coin - price);
            st.flush();
            StickScreen sk = StickScreen.tryGet();
            MessageChannels.Message msg = sk.getShareMessage();
            // The same shared message is used twice: it first goes out on channel 1 with the old
            // and new coin totals, then gets i = OK and goes out on channel 51.
            msg.l = coin;
            msg.l2 = coin - price;
            sk.getHub().sendMessage(msg, 1);
            msg.i = OK;
            sk.getHub().sendMessage(msg, 51);
            sk.switch_buf(true);
            remove();
        }
    }

    void video() {
    }
    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag) {
            case TAG_SKIP:
                timeout();
                break;
            case TAG_BUY:
                buy();
                break;
            case TAG_VIDEO:
                video();
                break;
        }
    }

}
