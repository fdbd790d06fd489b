/*
 * The level-selection screen: a stretched far background, a front overlay with decorations, back
 * and shop buttons, a star total and an animated coin counter. The constructor builds these static
 * layers, but the level map is only created in setup(selected), which must run before onBack can
 * be used. setup inserts the map just under the front group, so the buttons and counters stay on
 * top. Each frame an action eases the shown coin count toward the stored value. The back button
 * and the hardware back key both return to the main menu and record the map's current index.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.StickScreen;

public class LevelScreen extends StickScreen {

    private static final int BTN_BACK = 1;
    private static final int BTN_SHOP = 2;

    final Group front = new Group();

    /**
     * Press scale used by every button that make builds.
     */
    static final float factor = 1.1f;

    TexStringActor coinValue;
    /**
     * The coin count currently shown; it lags behind settings.getCoin() until updateCoinValue
     * catches up.
     */
    long coin_number;

    Settings settings;

    MapLayer4 layer;

    public LevelScreen(BaseGame game) {
        super(game);
        init();
    }

    @Override
    public void show() {
        super.show();

        PlatformUtils.showFeatureView();
        PlatformDC.get().getPlayer().playBGM(2);
    }

    MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton button, int with) {
            on_click(button, with);
        }
    };

    void init() {
        settings = PlatformDC.get().getSettings();
        TextureAtlas atl = Utils.load_get("lvBack.atlas");

        TextureRegion reg = Utils.cropX(atl.findRegion("farBg"), 2);
        ScalableAnchorActor bg = new ScalableAnchorActor(reg);
        bg.setWidth(800);
        // A top-left anchor at y=480 hangs the background from the top edge whatever its height.
        bg.setAnchor(0, 1);
        bg.setPosition(0, 480);
        stage.addActor(bg);

        addFrontLayer(atl);
    }

    void addTotalStarNumber(Group front) {
        settings.getTotalStar();
    }

    void addFrontLayer(TextureAtlas atlas) {
        TextureRegion reg = Utils.cropX(atlas.findRegion("maskLayer"), 2);
        ScalableAnchorActor bg = new ScalableAnchorActor(reg);
        bg.setAnchor(0, 1);
        bg.setPosition(0, 480);
        bg.setWidth(800);
        front.addActor(bg);

        ScalableAnchorActor dec = new ScalableAnchorActor(atlas.findRegion("front"));
        front.addActor(dec);
        dec.setAnchor(0, 0);

        dec = new ScalableAnchorActor(atlas.findRegion("dec0"));
        dec.setAnchor(0, 0);
        front.addActor(dec);

        dec = new ScalableAnchorActor(atlas.findRegion("roadmap"));
        dec.setAnchorY(0);
        dec.setPosition(750, 0);
        front.addActor(dec);

        // The front group is added after the background, and setup later slips the map between the
        // two.
        stage.addActor(front);
        TextureAtlas atlas2 = Utils.load_get("lvNormal.atlas");
        addButtons(atlas2);
    }

    MyScaleButton make(TextureRegion region, int code) {
        MyScaleButton btn = new MyScaleButton(region);
        btn.setScaleFactor(factor).setSoundID(4);
        btn.setClicker(clicker, code);
        return btn;
    }

    /**
     * Static so it can be called without a screen instance; it puts the counter at (700,440) and
     * shows the value with thousand separators.
     */
    public static TexStringActor addCoinValue(Group root, long coinNumber) {
        float x = 700;
        float y = 440;
        TexStringActor coin = Helper.addCoinValue(root, Utils.load_get("shop.atlas"), x, y);
        coin.setString(Helper.formatNumberThousandSeparator(coinNumber));
        return coin;
    }

    public static void addStarValue(Group root, Settings settings) {
        int val = settings.getTotalStar();
        // Three stars are possible per level, so with 20 levels the label reads like "12/60".
        int total = Levels.level_count() * 3;
        float x = 460;
        float y = 440f;
        TexStringActor s_value = Helper.addIconValue(root, Utils.load_get("shop.atlas"), "starO", x, y, 1);
        s_value.setString(Helper.formatNumberThousandSeparator(val) + "/" + Helper.formatNumberThousandSeparator(total));
    }

    void addButtons(TextureAtlas atlas) {
        MyScaleButton back = make(atlas.findRegion("btnBack"), BTN_BACK);

        MyScaleButton shop = make(atlas.findRegion("btnShop"), BTN_SHOP);
        shop.setScaleFactor(factor).setSoundID(4);

        float x = 50;
        float y = 440;
        Helper.add(front, back, x, y);
        // The shop button sits at x=750, mirroring the back button at x=50 on the same row.
        Helper.add(front, shop, 750, y);
        addStarValue(front, settings);

        coin_number = settings.getCoin();
        coinValue = addCoinValue(front, coin_number);

        // Animates the displayed coin count toward the stored value every frame
        Action act = new Action() {
            @Override
            public boolean act(float delta) {
                updateCoinValue();
                // Returning false keeps the action attached, so the counter is checked on every
                // frame for as long as the actor lives.
                return false;
            }
        };
        coinValue.addAction(act);
    }

    void updateCoinValue() {
        long coin = settings.getCoin();
        long diff = coin - coin_number;
        if (diff == 0) {
            return;
        }

        // Moves 10% of the gap each frame: shown 100 and stored 200 gives 110. Near the end, shown
        // 195 gives 195.5, which truncates to 195 with no change, so the else branch steps by
        // exactly one toward the target. The same works downward: shown 200 and stored 100 gives
        // 190.
        long new_coin_value = (long) (coin_number * 0.9f + coin * 0.1f);
        if (coin_number != new_coin_value) {
            coinValue.setString(Helper.formatNumberThousandSeparator(new_coin_value));
            coin_number = new_coin_value;
        } else {
            coin_number += diff / Math.abs(diff);
            coinValue.setString(Helper.formatNumberThousandSeparator(coin_number));
        }
    }

    private int wrap_selected_lv(int selected){
        final int count = Levels.level_count();
        // Keeps a requested level inside 1..level_count.
        return MathUtils.clamp(selected, 1, count);
    }

    @Override
    public LevelScreen setup(int selected){
        // Caps max_level at one past the level count; with 20 levels and getLockedLv 25 it is 21.
        // Any selected value of 0 or less then picks 20, and any other value is clamped.
        int max_level = Math.min(Levels.level_count() + 1, settings.getLockedLv());
        int sel = selected <= 0 ? max_level - 1 : wrap_selected_lv(selected);

        MapLayer4 layer = new MapLayer4(this);
        layer.setup(max_level, sel);
        // Inserting before front keeps the overlay, buttons and counters drawn over the map.
        stage.getRoot().addActorBefore(front, layer);
        this.layer = layer;
        return this;
    }

    /**
     * Relies on layer set by setup; the new screen is shown first, then slideToIndex()+1 is
     * stored.
     */
    void onBack() {
        MainMenuScreen screen = new MainMenuScreen(game);
        game.setScreen(screen);
        screen.showAnimation(false);

        PlatformDC.get().last_played_glv(layer.slideToIndex() + 1);
    }

    void on_click(MyBaseButton button, int with) {
        switch (with) {
            // Both the button and the back key end up in onBack, so leaving the screen goes
            // through one path.
            case BTN_BACK: {
                onBack();
            }
            break;
            case BTN_SHOP: {
                ShopScreen shop = new ShopScreen(Utils.getBaseGame()).setup(false);
                ShopScreen.pushShop(shop);
            }
            break;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Unloads the two atlases that init and addFrontLayer loaded by name.
        Utils.unload("lvNormal.atlas");
        Utils.unload("lvBack.atlas");
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // The back key is polled after each rendered frame instead of through an input listener.
        boolean backKey = InputUtils.isBackKeyOK();
        if (backKey) {
            onBack();
        }

    }

}
