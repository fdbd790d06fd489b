/*
 * Runs the shop with two tabs: coin packs bought through the platform and items (bufs) bought with
 * coins. setup loads the atlases and builds the mask, the sliding group, the front layer, both
 * tabs, the back button and the coin counter, then drops the group in and schedules the title and
 * layer moves. Every button's clicker goes to onclick, which dispatches by tag range to buying,
 * info popups, tab switching or going back. Coin changes only set a target through
 * updateCoinNumber; update, called from render, eases the shown value toward it. The static
 * onSuccess callbacks credit purchases and refresh the counter when this screen is current, and
 * guideStep0, guideStep0_2, guideStep1 and exitGuide run a guided purchase in that order.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.InputUtils;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

import java.util.HashMap;
import java.util.Map;

public class ShopScreen extends com.misalix.common.ShopScreen{

    /**
     * Indexed by purchase index: 0-5 are the coin packs in the same order as TAG_BUY_0.. and
     * goods_number, and 6-7 are the sale bundles that onSuccess hands to LimitSale.
     */
    public final static String[] GOODS_ID = {"goods_coin_1_99", "goods_coin_4_99", "goods_coin_9_99",
    "goods_coin_19_99", "goods_coin_49_99", "goods_coin_99_99",
    "goods_sale_a_4_99", "goods_sale_b_4_99",
    };

    private final static String bg_shop="bgShop.atlas";
    private final static String info_atlas="infos.atlas";
    // left to right, top to bottom
    private final static int TAG_TAB_COIN =1,
            TAG_TAB_ITEM = 2,
            TAG_BACK = 3,
            TAG_BUY_0 = 100,
            TAG_BUY_1 = 101,
            TAG_BUY_2 = 102,
            TAG_BUY_3 = 103,
            TAG_BUY_4 = 104,
            TAG_BUY_5 = 105,

    TAG_BUY_BUF_0 = 150,
            TAG_BUY_BUF_1 = 151,
            TAG_BUY_BUF_2 = 152,
            TAG_BUY_BUF_3 = 153,
            TAG_BUY_BUF_4 = 154,
            TAG_BUY_BUF_5 = 155,

    TAG_INFO_0 = 200,
            TAG_INFO_1 = 201,
            TAG_INFO_2 = 202,
            TAG_INFO_3 = 203,
            TAG_INFO_4 = 204,
            TAG_INFO_5 = 205
            ;

    /**
     * Coins credited per coin pack index 0-5, read by onSuccess_coin through getGoodsNumber.
     */
    private final static int[] goods_number={
            5000,13000,30000,
            65000,170000,350000};
    /**
     * Maps an item tab slot (left to right, top to bottom) to a buf id; for example slot 1 holds
     * buf id 2. The table is a permutation of 0..5, so bufIdToIndex inverts it.
     */
    private final static int[] buf_idx_to_id = {0, 2, 1, 4, 3, 5};
    /**
     * Prices are indexed by slot, not by buf id: slot 2 (buf id 1) costs 300 coins.
     */
    private final static short[] item_price={
            400, 360, 300,
            300, 240, 200
    };
    private static final float scale_factor = 1.1f;

    public static int getGoodsNumber(int i){
        return goods_number[i];
    }

    /**
     * Linear search over buf_idx_to_id; for example id 4 gives slot 3, and an id not in the table
     * gives -1.
     */
    public static int bufIdToIndex(int id) {
        for (int i = 0; i < buf_idx_to_id.length; i++) {
            if (buf_idx_to_id[i] == id) return i;
        }
        return -1;
    }

    private static int getItemPrice(int i){
        return item_price[i];
    }

    /**
     * dx_ is the column spacing and dy_ the row spacing of the 3x2 grid; the top row sits 167
     * above the bottom one (297 - 130).
     */
    private final static float dx_=230, dy_=167;
    /**
     * Column i%3 gives an offset of -1, 0 or 1 around x 400; for example i=5 gives (2-1)*230+400 =
     * 630.
     */
    static float xAt(int i){
        return (float)(i%3-1)*dx_ +400;
    }
    /**
     * Slots 0-2 (i/3 == 0) are the top row at 297, and slots 3-5 are at 130.
     */
    static float yAt(int i){
        return (float)(i/3==0?297:130);
    }

    /**
     * Bottom-row y values; the matching top-row y is each value plus dy_.
     */
    private final static float y_low_icon_coin_=118;
    private final static float y_low_icon_buf_=130;
    private final static float y_low_btn_ = 222-167;
    private final static float y_low_info = 168;

    private final static float goods_number_y_low=90,
    item_price_y_low=y_low_btn_ ;


    private final static float goods_number_off_x=0,
    item_price_off_x=13;

    // 物品信息相对于icon的中心.
    private final static float info_off_x = 81;
    // 物品数目相对于icon的中心.
    private final static float buf_num_off_x = 48;
    /**
     * Bottom-row y of the buf count label.
     */
    private final static float buf_num_y_low = 88;
    /**
     * One clicker is shared by every tab, buy, info and back button; the guide uses its own
     * guide_clicker.
     */
    MyBaseButton.Clicker clicker = new MyBaseButton.Clicker() {
        @Override
        public void click(MyBaseButton self, int tag) {
            onclick(self, tag);
        }
    };
    /**
     * Tags outside the listed ranges fall through the switch and do nothing.
     */
    void onclick(MyBaseButton self, int tag){
        switch (tag) {
            case TAG_BUY_BUF_0:
            case TAG_BUY_BUF_1:
            case TAG_BUY_BUF_2:
            case TAG_BUY_BUF_3:
            case TAG_BUY_BUF_4:
            case TAG_BUY_BUF_5: //购买道具.
                on_buy_item(tag);
                break;


            case TAG_BUY_0:
            case TAG_BUY_1:
            case TAG_BUY_2:
            case TAG_BUY_3:
            case TAG_BUY_4:
            case TAG_BUY_5:
                on_buy(tag);
                break;

            case TAG_INFO_0:
            case TAG_INFO_1:
            case TAG_INFO_2:
            case TAG_INFO_3:
            case TAG_INFO_4:
            case TAG_INFO_5:
                on_show_info(tag);
                break;

            case TAG_TAB_COIN:
            case TAG_TAB_ITEM:
                show_tab(tag);
                break;
            case TAG_BACK:
                on_back();
                break;
        }

    }
    private static final float y_tab = 401;
    /**
     * One layer per tab page; show_tab attaches exactly one of them to group at a time.
     */
    static class Tab extends LayerGroup {

    }
    /**
     * front keeps the back button, the coin counter and the title animation above group during the
     * drop-in, until moveActors moves them into group.
     */
    final Group front = new Group();
    /**
     * group slides in from above and holds frameBg, the two tab header buttons and the current
     * Tab.
     */
    final Group group = new Group();
    /**
     * Full-screen overlay for an item info popup, added to the stage by toggle_info.
     */
    final Group infoG = new Group();
    /**
     * Keyed by TAG_TAB_COIN and TAG_TAB_ITEM; current is the Tab attached to group.
     */
    Map<Integer, Tab> tabs = new HashMap<Integer, Tab>();
    Tab current;
    MyBaseButton back;
    /**
     * These arrays are indexed by item tab slot and filled by initItemTab; toggle_info and the
     * guide steps use them to raise or clone a slot's actors.
     */
    ScalableAnchorActor[] icons = new ScalableAnchorActor[6];
    ScalableAnchorActor[] valueBgs = new ScalableAnchorActor[6];
    MyBaseButton[] infos = new MyBaseButton[6];
    TexStringActor coinValue;
    /**
     * Run by on_back after the screen has been switched.
     */
    Runnable postHandler;

    public Runnable getPostHandler() {
        return postHandler;
    }

    public void setPostHandler(Runnable postHandler) {
        this.postHandler = postHandler;
    }

    // 开启道具后显示的数目
    TexStringActor[] buf_num = new TexStringActor[6];
    /**
     * Read once when the screen is constructed and used by every buy and count lookup.
     */
    Settings settings=PlatformDC.get().getSettings();
    public ShopScreen(BaseGame game){
        super(game);
    }
    @Override
    public void show() {
        super.show();
        PlatformUtils.closeFeatureView();
        PlatformDC.get().getPlayer().playBGM(2);
    }
    /**
     * Starts a platform purchase for coin pack idx 0-5; no coins are credited here, only later in
     * onSuccess_coin.
     */
    void on_buy(int tag) {
        int idx = tag - TAG_BUY_0;
        PlatformUtils.buyGoods(idx);
        PlatformUtils.flurry(FlurryMessage.charge("charge_click", GOODS_ID[idx]));
    }

    /**
     * Plays sound 3 and switches to the coin tab.
     */
    private void handle_not_enough_money(int tab_buf_idx) {
        S.play(3);
        // 进入豆豆增加界面
        show_tab(TAG_TAB_COIN);
    }
    /**
     * Example: tag 152 gives slot 2, buf id 1 and price 300; with fewer than 300 coins the coin
     * tab is shown and nothing is bought. A price equal to the balance is allowed.
     */
    private void on_buy_item(int tag) {
        int b_idx = tag - TAG_BUY_BUF_0;
        System.out.println("buy buf idx = "+b_idx);
        int buf_id = buf_idx_to_id[b_idx];
        int price = getItemPrice(b_idx);
        if (price > settings.getCoin()){
            handle_not_enough_money(b_idx);
            return;
        }
        S.play(30);
        buy_item(b_idx, buf_id, price);
        PlatformUtils.flurry(FlurryMessage.make("ITEM", "item_buy", Const.buf_id_to_name(buf_id)));
    }

    /**
     * Deducts the price, adds one buf and flushes settings unless setGuideShopping() returns true.
     * It then refreshes the slot's count label and sets the coin counter target.
     */
    private void buy_item(int tab_buf_idx, int buf_id, int price) {
        settings.addCoin(-price);
        int count = settings.addBuf(buf_id, 1);
        if (!settings.setGuideShopping()) settings.flush();
        updateBufNumber(tab_buf_idx, count);
        updateCoinNumber(settings.getCoin());
    }
    /**
     * idx 0-5 credits coins, 6-7 goes to LimitSale as 0-1, and sound 7 plays for any idx.
     */
    public static void onSuccess(int idx){
        if (idx < 6) onSuccess_coin(idx);
        else if (idx < 8) {
            LimitSale.onSuccess(idx - 6);
        }
        S.play(7);
    }
    /**
     * Every pack with idx above 0 sets the ad-free flag, and pack 0 does not; when that flag was
     * not yet set, any shown ad is closed first. The counter is refreshed only when the current
     * screen is a ShopScreen, and it then eases to the new balance in update.
     */
    public static void onSuccess_coin(int idx) {
        Settings settings = PlatformDC.get().getSettings();
        int number=getGoodsNumber(idx);
        settings.addCoin(number);
        if (idx > 0){ // 无广告
            if (!settings.isAdFree()) {
                // 开启无广告的礼包情况下, 立即关闭 可能显示的广告
                PlatformUtils.forceCloseAd();
            }
            settings.adFree();
        }
        settings.flush();
        PlatformUtils.flurry(FlurryMessage.make("CHARGE", "charge_success", GOODS_ID[idx]));
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if (!(screen instanceof ShopScreen)) return;

        ShopScreen shop = (ShopScreen) screen;
        shop.updateCoinNumber(shop.settings.getCoin());
    }
    /**
     * Plays "animation3" of the "Ejinbi" spine at (400, 210) on the current screen's stage, and
     * returns early when there is no screen or no spine data.
     */
    static void showBuySuccessAnimation(){
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        if (screen == null) return;

        final SpineData spineData = PlatformDC.get().csv().getSpineData("Ejinbi");
        if (spineData == null) return;

        ComponentActor effect = EffectUtils.play(spineData, "animation3");
        screen.getStage().addActor(effect);
        effect.setPosition(400, 210);
        SkeletonComponent skeleton = (SkeletonComponent) effect.getComponent(Subsystem.RENDER);
        if (skeleton == null) return;
    }
    private void updateBufNumber(int tab_buf_idx, int count){
        buf_num[tab_buf_idx].setString(""+count);
    }
    /**
     * oldCoinValue is the integer now shown, destCoinValue the target, and currentCoinValue the
     * fractional running value that update eases toward the target.
     */
    long oldCoinValue, destCoinValue;
    double currentCoinValue;

    /**
     * Only sets the target; update animates the label there.
     */
    private void updateCoinNumber(long n){
        destCoinValue = n;
    }
    void on_show_info(int tag) {
        int idx = tag - TAG_INFO_0;
        System.out.println("show info "+idx);
        toggle_info(idx);
    }

    /**
     * Returns to the previous screen, or to a new main menu shown with showAnimation(false) when
     * there is none. The back key in render and exitGuide also come here.
     */
    void on_back() {
        BaseScreen prev = getOldScreen();
        if (prev == null) {
            MainMenuScreen main = new MainMenuScreen(game);
            game.setScreen(main);
            main.showAnimation(false);
        } else {
            game.setScreen(prev);
        }
        if (postHandler != null) postHandler.run();
    }

    /**
     * [0] is the bgShop atlas and [1] the shop atlas; findRegion searches both.
     */
    TextureAtlas[] atlases;
    TextureRegion findRegion(String name) {
        return Utils.findRegion(name, atlases);
    }

    /**
     * Returns a region one pixel row shorter than tex, and passes null through.
     */
    static TextureRegion crop(TextureRegion tex) {
        if (tex == null) return null;
        return new TextureRegion(tex, 0, 0, tex.getRegionWidth(), tex.getRegionHeight()-1);
    }

    static void cropTitle(ScalableAnchorActor sprite) {
        sprite.setTextureRegion(crop(sprite.getTextureRegion()));
    }

    ScalableAnchorActor makeSprite(String name) {
        return new ScalableAnchorActor(findRegion(name));
    }

    /**
     * icons and btns are scratch arrays that each loop overwrites. Title sprites go in the Tab,
     * but the empty clickable header button goes in group, so both headers stay clickable
     * whichever tab is shown. Rows are centred on x 400 with dx_ spacing: icons at 118/285, buy
     * buttons at 55/222, value labels at 90/257, and ad-free labels centred on 466, where slot 0
     * gets none, matching onSuccess_coin.
     */
    Tab initCoinTab(AnchorActor[] icons, MyScaleButton[] btns) {
        Group group = this.group;
        Tab layer = new Tab();
        ScalableAnchorActor title = makeSprite("titleCoin");
        cropTitle(title);
        Helper.add(layer, title, 153, 401);
        MyBaseButton btn = new MySimpleButton(null);
        btn.setClicker(clicker, TAG_TAB_COIN).setSoundID(4);
        btn.setSize(title.getWidth(), title.getHeight());
        Helper.add(group, btn, 153, y_tab);

        for (int i = 0; i < 6; ++i) {
            icons[i] = makeSprite("iconCoin" + i);
        }
        Helper.addRowCenter(layer, 400, dx_, 118+167, icons[0], icons[1], icons[2]);
        Helper.addRowCenter(layer, 400, dx_, 118, icons[3], icons[4], icons[5]);
        for (int i = 0; i < 6; ++i) {
            btns[i] = new MyScaleButton(findRegion("btnBuyCoin" + i));
            btns[i].setClicker(clicker, TAG_BUY_0+i).setSoundID(4);
            btns[i].setScaleFactor(scale_factor);
        }
        Helper.addRowCenter(layer, 400, dx_, 55+167, btns[0], btns[1], btns[2]);
        Helper.addRowCenter(layer, 400, dx_, 55, btns[3], btns[4], btns[5]);
        for (int i = 0; i < 6; ++i) {
            icons[i] = makeSprite("coinV" + i);
        }

        Helper.addRowCenter(layer, 400, dx_, 90+167, icons[0], icons[1], icons[2]);
        Helper.addRowCenter(layer, 400, dx_, 90, icons[3], icons[4], icons[5]);

        TextureRegion freeTexture = findRegion("adfreeLabel");
        for (int i = 1; i < 6; ++i) {
            icons[i] = new ScalableAnchorActor(freeTexture);
        }
        icons[0] = null;
        Helper.addRowCenter(layer, 466, dx_, 155+167, null, icons[1], icons[2]);
        Helper.addRowCenter(layer, 466, dx_, 155, icons[3], icons[4], icons[5]);
        return layer;
    }

    /**
     * Fills this.icons, this.infos, valueBgs and buf_num by slot. Buy buttons are named "buyBtn"+i
     * so guideStep0_2 can find them, and icons, backgrounds and counts ignore touches so taps
     * reach the buttons. Counts read from settings use the "b" digits in atlases[1] and sit
     * centred on 448 at y 255 and 88.
     */
    Tab initItemTab(AnchorActor[] icons, MyScaleButton[] btns) {
        Group group = this.group;
        Tab layer = new Tab();
        ScalableAnchorActor title = makeSprite("titleItem");
        cropTitle(title);
        Helper.add(layer, title, 264, 401);
        MyBaseButton btn = new MySimpleButton(null);
        btn.setClicker(clicker, TAG_TAB_ITEM).setSoundID(4);
        btn.setSize(title.getWidth(), title.getHeight());
        Helper.add(group, btn, 264, y_tab);

        for (int i = 0; i < 6; ++i) {
            String name = Const.buf_id_to_name(buf_idx_to_id[i]);
            icons[i] = makeSprite("icon"+name);
            this.icons[i] = (ScalableAnchorActor) icons[i];
            icons[i].setTouchable(Touchable.disabled);
        }
        Helper.addRowCenter(layer, 400, dx_, 130+167, icons[0], icons[1], icons[2]);
        Helper.addRowCenter(layer, 400, dx_, 130, icons[3], icons[4], icons[5]);
        for (int i = 0; i < 6; ++i) {
            String name = Const.buf_id_to_name(buf_idx_to_id[i]);
            btns[i] = new MyScaleButton(findRegion("btnBuy"+name));
            btns[i].setClicker(clicker, TAG_BUY_BUF_0+i);
            btns[i].setScaleFactor(scale_factor);
            btns[i].setName("buyBtn"+i);
        }
        Helper.addRowCenter(layer, 400, dx_, 55+167, btns[0], btns[1], btns[2]);
        Helper.addRowCenter(layer, 400, dx_, 55, btns[3], btns[4], btns[5]);

        for (int i = 0; i < 6; ++i) {
            btns[i] = new MyScaleButton(findRegion("info"));
            this.infos[i] = (MyBaseButton) btns[i];
            btns[i].setClicker(clicker, TAG_INFO_0+i).setSoundID(4);
            btns[i].setScaleFactor(1.05f);
        }
        // 信息的按钮相对于icon位置应该非常固定.
        Helper.addRowCenter(layer, 400+info_off_x, dx_, 167+168, btns[0], btns[1], btns[2]);
        Helper.addRowCenter(layer, 400+info_off_x, dx_, 168, btns[3], btns[4], btns[5]);

        TextureRegion region = findRegion("bufValueBg");
        for (int i = 0; i < 6; ++i) {
            valueBgs[i] = new ScalableAnchorActor(region);
            icons[i] = valueBgs[i];
            icons[i].setTouchable(Touchable.disabled);
        }
        Helper.addRowCenter(layer, 448, dx_, 255, icons[0], icons[1], icons[2]);
        Helper.addRowCenter(layer, 448, dx_, 88, icons[3], icons[4], icons[5]);

        TextureString bufvalue = new TextureString();
        bufvalue.addDigits(atlases[1], "b");
        for (int i = 0; i < 6; ++i) {
            int buf_id = buf_idx_to_id[i];
            int count = settings.getBufNumber(buf_id);
            this.buf_num[i] = new TexStringActor(bufvalue, ""+count);
            this.buf_num[i].setScale(0.95f);
            this.buf_num[i].setTouchable(Touchable.disabled);
        }
        Helper.addRowCenter(layer, 448, dx_, 255, buf_num[0], buf_num[1], buf_num[2]);
        Helper.addRowCenter(layer, 448, dx_, 88, buf_num[3], buf_num[4], buf_num[5]);

        return layer;
    }

    /**
     * Both tabs share the same scratch arrays, so the coin tab must be built before the item tab
     * overwrites them.
     */
    void initTabs() {
        AnchorActor[] icons = new AnchorActor[6];
        MyScaleButton[] btns = new MyScaleButton[6];
        Tab coin = initCoinTab(icons, btns);
        tabs.put(TAG_TAB_COIN, coin);
        Tab item = initItemTab(icons, btns);
        tabs.put(TAG_TAB_ITEM, item);
    }

    /**
     * Ignores an unknown tag or the tab already shown; otherwise the old tab is detached and the
     * new one is appended to group, so it draws above frameBg.
     */
    private void show_tab(int tag) {
        Tab that = tabs.get(tag);
        if (current == that || that == null) return;
        if (current != null) {
            current.remove();
        }
        current = that;
        group.addActor(that);
    }

    /**
     * Old, target and running coin values all start at the current balance, so update does nothing
     * until a target changes.
     */
    private void addFront() {
        MyScaleButton btn = new MyScaleButton(findRegion("btnBack"));
        this.back=btn;
        btn.setClicker(clicker, TAG_BACK).setSoundID(4);
        btn.setScaleFactor(1.1f);
        btn.setPosition(50, 480-40);
        front.addActor(btn);
        destCoinValue = oldCoinValue = settings.getCoin();
        currentCoinValue = oldCoinValue;
        coinValue = Helper.addCoinValue(front, atlases[1], 785, 480.0f-40.0f);
        coinValue.setString(Helper.formatNumberThousandSeparator(destCoinValue));
    }
    ScalableAnchorActor maskLayer;
    TextureRegion maskRegion;
    /**
     * Stretches the 1x1 region cut from "maskPlane" over 800x480 and tints it black at alpha 0.65.
     */
    ScalableAnchorActor makeMask() {
        ScalableAnchorActor mask = new ScalableAnchorActor(maskRegion);
        mask.setSize(800, 480 );
        mask.setAnchor(0, 0);
        mask.setColor(0,0,0, 0.65f);
        return mask;
    }
    ScalableAnchorActor frameBg;
    void initAtlas() {
        atlases = new TextureAtlas[2];
        atlases[0] = Utils.load_get(bg_shop);
        atlases[1] = Utils.load_get("shop.atlas");
    }
    /**
     * Must run before the screen renders, since it loads the atlases that findRegion needs.
     * maskLayer is kept for info popups, while a second mask is added at the bottom of the stage
     * to dim the previous screen that render draws underneath. The group starts at y 480 and
     * bounces to 0 in 0.8 s; the delayed actions then play sound 39 at 0.15 s, add the title at
     * 0.3 s and run moveActors at 0.8 s, each once, since they return true. Returns this for
     * chaining.
     */
    public ShopScreen setup(boolean isCoinInit){
        initAtlas();
        TextureRegion mask = findRegion("maskPlane");
        maskRegion = new TextureRegion(mask, 1, 1, 1, 1);
        maskLayer = makeMask();
        maskLayer.setTouchable(Touchable.enabled);
        stage.addActor(makeMask());

        stage.addActor(group);
        stage.addActor(front);
        ScalableAnchorActor frame = new ScalableAnchorActor(findRegion("shopBg"));
        frame.setAnchor(0, 0);
        frame.setPosition(22, 1);
        frameBg = frame;
        group.addActor(frame);
        initTabs();
        addFront();
        show_tab(isCoinInit?TAG_TAB_COIN:TAG_TAB_ITEM);

        group.setY(480);
        // no touch input until the drop-in animation has finished
        group.setTouchable(Touchable.disabled);
        group.addAction(Actions.sequence(
                Actions.moveTo(0,0,0.8f,Interpolation.bounceOut),
                Actions.touchable(Touchable.enabled)));

        group.addAction(Actions.delay(0.3f, new Action(){
            @Override
            public boolean act(float delta) {
                addShopTitle();
                return true;
            }
        }));
        group.addAction(Actions.delay(0.8f, new Action(){
            @Override
            public boolean act(float delta) {
                moveActors();
                return true;
            }
        }));
        infoG.setTouchable(Touchable.enabled);
        infoG.setSize(800, 480);

        group.addAction(Actions.delay(0.15f, new Action(){
            @Override
            public boolean act(float delta) {
                S.play(39);
                return true;
            }
        }));

        return this;
    }
    /**
     * Copies the list first because addActorAfter takes each actor out of front, which would
     * change the list during the loop. Inserting from the last actor backwards right after frameBg
     * keeps their order: for front [A, B] the group becomes frameBg, B, then frameBg, A, B.
     */
    void moveActors(){
        // move paizi to group
        // copy children(front children to group)
        SnapshotArray<Actor> list = front.getChildren();
        Array<Actor> dup = new Array<Actor>(list.size);
        stage.getRoot();
        for(int i=0;i<list.size;i++)
            dup.add(list.get(i));
        // back to bg
        for(int i=dup.size-1;i>=0;i--){
            Actor actor=dup.get(i);
            group.addActorAfter(frameBg, actor);
        }
        front.clear();
    }
    /**
     * The title spine starts at (410, 480) in front and does not loop, so its complete event fires
     * once. The listener then removes itself, places the title just above frameBg in group and
     * calls onStable.
     */
    void addShopTitle(){
        ComponentActor ca= Objects.getCA();
        SpineData spineData=PlatformDC.get().csv().getSpineData("ShopPaizi");
        SkeletonComponent sc=Objects.skeletonDataToComponent(PlatformDC.get().getSkeletonData(spineData,true));
        sc.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        ca.addComponent(sc);
        AnimationState as = sc.getAnimationState();
        AnimationState.AnimationStateAdapter adapter=new AnimationState.AnimationStateAdapter(){
            @Override
            public void complete(int trackIndex, int loopCount) {
                as.removeListener(this);
                group.addActorAfter(frameBg,ca);
                onStable();
            }
        };
        sc.getAnimationState().setAnimation(0, spineData.s("animation"), false);
        sc.getAnimationState().addListener(adapter);
        front.addActor(ca);
        ca.setPosition(410, 480);
    }
    /**
     * Called once the title animation completes.
     */
    void onStable(){

    }
    /**
     * Each frame the running value moves 10% toward the target, regardless of delta; for example,
     * from 1000 toward 2000 it shows 1100, then 1190. When a step changes the shown value by 2 or
     * less it snaps to the target. This works for decreases as well.
     */
    void update(float delta) {
        // update coin value..
        if(oldCoinValue!=destCoinValue){
            long last=oldCoinValue;
            currentCoinValue= currentCoinValue*0.9f+ 0.1f*destCoinValue;
            oldCoinValue=(long)currentCoinValue;
            // avoid int's round accuracy loss
            long diff=last-oldCoinValue;
            if(Math.abs(diff)<=2)
                oldCoinValue=destCoinValue;
            coinValue.setString(Helper.formatNumberThousandSeparator(oldCoinValue));
        }
    }
    @Override
    public void render(float delta) {
        // The previous screen's stage is drawn before this one, so the shop appears as an overlay
        // above it and under the mask.
        stage.act(delta);
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        BaseScreen prev = getOldScreen();
        if (prev != null) prev.getStage().draw();
        stage.draw();
        update(delta);
        if (InputUtils.isBackKeyOK()) {
            on_back();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        Utils.unload(info_atlas);
        Utils.unload(bg_shop);
    }

    /**
     * x of an info popup by column: 450, 400 and 370 for columns 0, 1 and 2.
     */
    float infox(int idx) {
        float x;
        switch (idx%3) {
            case 0:
                x = 450;
                break;
            case 1:
                x = 400;
                break;
            case 2:
                x = 370;
                break;
            default:
                x = 0;
        }
        return x;
    }

    /**
     * y of an info popup by slot: slots 0 and 2 use 300, slot 1 uses 140, slots 3 and 5 use 133,
     * and slot 4 uses 250.
     */
    float infoy(int idx) {
        float y;
        switch (idx) {
            case 3:
            case 5:
                y = 300-167;
                break;
            case 4:
                y = 250;
                break;
            case 0:
            case 2:
                y = 300;
                break;
            case 1:
                y = 140;
                break;
            default:
                y = 0;
                break;
        }
        return y;
    }

    /**
     * A tap anywhere on the full-screen infoG removes both the popup and maskLayer. The mask is
     * added inside the item tab, above its children, and the chosen slot's icon, value background
     * and count are then raised above it, so only that item stays undimmed.
     */
    void toggle_info(int idx) {
        TextureAtlas atlas = Utils.load_get(info_atlas);
        infoG.clear();
        infoG.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                infoG.remove();
                maskLayer.remove();
                PlatformDC.get().getPlayer().play(4);
            }
        });
        float px = infox(idx);
        float py = infoy(idx);
        Helper.add(infoG, UI.makeSprite(atlas, "info" + idx), px, py);
        tabs.get(TAG_TAB_ITEM).addActor(maskLayer);
        stage.addActor(infoG);
        icons[idx].toFront();
        valueBgs[idx].toFront();
        buf_num[idx].toFront();
    }
    /**
     * Guide state: guide_index is the slot being guided, and guideLayer and guide_clicker are
     * created on first use and reused.
     */
    MyBaseButton.Clicker guide_clicker;
    int guide_index;
    GuideLayer guideLayer;
    /**
     * Tag 0 comes from the cloned buy button and tag 1 from the cloned back button.
     */
    void guide_click(MyBaseButton self, int tag){
        switch(tag){
            case 0:
                guideStep1();
                break;
            case 1:
                exitGuide();
                break;
        }
    }
    /**
     * After the layer's 0.9 s preparation delay, guideStep0_2 adds the slot's actors.
     */
    void guideStep0(final int idx){
        this.guide_index =idx;
        if(guideLayer==null){
            guideLayer=new GuideLayer();
            guideLayer.setSize(800,480);
        }
        if(guide_clicker==null){
            guide_clicker = new MyBaseButton.Clicker() {
                @Override
                public void click(MyBaseButton self, int tag) {
                    guide_click(self, tag);
                }
            };
        }
        stage.addActor(guideLayer);
        guideLayer.prepare(0.9f);
        // 延迟显示剩下的界面..
        guideLayer.addAction(Actions.delay(0.9f, new Action() {
            @Override
            public boolean act(float delta) {
                guideStep0_2(idx);
                return true;
            }
        }));
    }
    /**
     * Clones the slot's icon, value background and count onto the guide layer, plus its buy button
     * with guide_clicker tag 0. The tap hint goes at the original button's position.
     */
    void guideStep0_2(final int idx){
        guideLayer.addActor(GuideLayer.cloneActor(icons[idx]));
        guideLayer.addActor(GuideLayer.cloneActor(valueBgs[idx]));

        guideLayer.addActor(GuideLayer.cloneActor(buf_num[idx]));

        Actor b = tabs.get(TAG_TAB_ITEM).findActor("buyBtn"+idx);
        MyBaseButton btn = GuideLayer.cloneButton((MyScaleButton) b);
        btn.setClicker(guide_clicker, 0);
        guideLayer.addActor(btn);
        // add hint at the button dest position(find by name)
        guideLayer.hintTapPoint(b.getX(), b.getY());
    }
    /**
     * Buys through on_buy_item, so the coin check still applies, then offers a cloned back button
     * with tag 1.
     */
    void guideStep1(){
        guideLayer.prepare();
        on_buy_item(TAG_BUY_BUF_0+this.guide_index);
        MyBaseButton btn = GuideLayer.cloneButton(back);
        btn.setClicker(guide_clicker, 1);
        guideLayer.addActor(btn);
        guideLayer.hintTapPoint(back.getX(), back.getY());
    }
    /**
     * Does nothing when no guide is active; otherwise it tears down and releases the layer before
     * leaving the screen.
     */
    void exitGuide(){
        if(guideLayer==null)
            return;
        guideLayer.clear();
        guideLayer.remove();
        guideLayer.dispose();
        guideLayer=null;
        on_back();
    }
}
