package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Const;

/**
 * The limited-time sale: two packs (goods 6 and 7 of ShopScreen.GOODS_ID) offered for DURATION,
 * then again INTERVAL after the last sale ended, at most MAX_SHOW times. Its timing is kept in
 * the settings' preferences.
 */
public class LimitSale extends UIEffect implements BackKeyObject.BackKeyOp {
    static final String KEY_START = "saleStart", KEY_END = "saleEnd", KEY_COUNT = "saleCount";
    static final long DURATION = 24 * 3600 * 1000L;
    static final long INTERVAL = 3 * 24 * 3600 * 1000L;
    static final int MAX_SHOW = 5;
    /** Pack a: coins. Pack b: ITEMS of each item. */
    static final int COINS = 60000, ITEMS = 5;
    static final int TAG_A = 0, TAG_B = 1, TAG_CLOSE = 2;

    final long endTime;
    boolean over;

    /** endTime: when the running sale ends, in milliseconds. */
    public LimitSale(long endTime) {
        this.endTime = endTime;
    }

    public LimitSale setup() {
        TextureAtlas shop = Utils.load_get("shop.atlas");
        TextureAtlas main = Utils.load_get("mainScreen.atlas");
        add(makeMask(shop, "maskPlane"), 400, 240);
        add(makeSprite(shop, "uiBg2"), 400, 240);
        add(makeSprite(main, "sale"), 400, 360);
        MyScaleButton a = new MyScaleButton(main.findRegion("saleA"));
        MyScaleButton b = new MyScaleButton(main.findRegion("saleB"));
        MyBaseButton close = new MySimpleButton(Utils.load_get("rate.atlas").findRegion("btnX"));
        a.setClicker(getClicker(), TAG_A);
        b.setClicker(getClicker(), TAG_B);
        close.setClicker(getClicker(), TAG_CLOSE);
        add(a, 290, 220);
        add(b, 510, 220);
        add(close, Const.BTN_X_X, Const.BTN_X_Y);
        return this;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (over) return;
        long now = System.currentTimeMillis();
        // Closes once the sale is over: run out, or bought.
        if (now >= endTime || getLeftTime(PlatformDC.get().getSettings(), now) <= 0) {
            over = true;
            scale_out();
        }
    }

    @Override
    protected void onEnter() {
        BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
    }

    /** The back key closes the dialog, as its close button does. */
    @Override
    public void onBack(BaseScreen screen) {
        scale_out();
    }

    @Override
    protected void onExit() {
        BackKeyObject.pop(Utils.getBaseGame().getBaseScreen(), this);
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        switch (tag) {
            case TAG_A:
            case TAG_B:
                PlatformUtils.buyGoods(6 + tag);
                break;
            case TAG_CLOSE:
                scale_out();
                break;
        }
    }

    /** Seconds left of the running sale, starting a new one when it is due; 0 or less: no sale. */
    public static long getLeftTime(Settings settings, long now) {
        Preferences p = settings.getPreferences();
        if (p.getInteger(KEY_COUNT, 0) >= MAX_SHOW) return 0;
        long start = p.getLong(KEY_START, 0);
        long end = p.getLong(KEY_END, 0);
        if (start <= end) {
            // No sale since the last one ended.
            if (now < end + INTERVAL) return 0;
            start = now;
            p.putLong(KEY_START, start);
            settings.flush();
        }
        long left = (start + DURATION - now) / 1000L;
        if (left <= 0) {
            // It ran out while the menu was not showing it.
            setLastEndTime(settings, start + DURATION);
            addShowCount(settings);
        }
        return left;
    }

    public static void setLastEndTime(Settings settings, long time) {
        settings.getPreferences().putLong(KEY_END, time);
    }

    public static void addShowCount(Settings settings) {
        Preferences p = settings.getPreferences();
        p.putInteger(KEY_COUNT, p.getInteger(KEY_COUNT, 0) + 1);
        settings.flush();
    }

    /** Pack i (0: goods 6, 1: goods 7) was paid: credits it and ends the sale. */
    public static void onSuccess(int i) {
        Settings settings = PlatformDC.get().getSettings();
        if (i == 0) {
            settings.addCoin(COINS);
        } else {
            for (int id = Const.BUF_ID_0; id <= Const.BUF_ID_end; ++id) {
                settings.addBuf(id, ITEMS);
            }
        }
        setLastEndTime(settings, System.currentTimeMillis());
        addShowCount(settings);
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if (screen instanceof MainMenuScreen) ((MainMenuScreen) screen).tryRemoveSale();
    }
}
