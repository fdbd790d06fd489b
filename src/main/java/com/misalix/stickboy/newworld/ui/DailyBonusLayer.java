/*
 * Shows a modal seven-day login reward panel. The constructor loads the daily atlas and builds a
 * dimming mask, background, title, claim and close buttons and seven Day tiles. It then reads the
 * saved claim count and claim time from preferences to mark the claimed days and, if today is
 * unclaimed, the active day, which gets a looping Spine effect. Claiming adds that day's items or
 * coins to Settings, saves the new count with the current server time, and fades the layer out
 * before close() removes it and unloads the atlas. When the network is off, a tap-to-dismiss
 * notice covers the panel. The back key, the close button and the end of the fade all lead to
 * close(), which runs once.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.SkeletonActor;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

public class DailyBonusLayer extends UIEffect implements BackKeyObject.BackKeyOp{
    public static final String TAG_BONUS_TIME = "bonusTime1";
    public static final String TAG_BONUS_COUNT = "bonusCount";
    TextureAtlas ta;
    /**
     * Sampled once in init3 and never reassigned, so a network change while the panel is open has
     * no effect.
     */
    boolean offline;
    Group offlineG;  // node for offline message

    /**
     * Seconds per day; isClaimedToday divides server times by it to turn them into day numbers.
     */
    private static final long DAY_SECONDS = 3600 * 24;
    private static final long DAY_MS = DAY_SECONDS * 1000;

    private static final float low_ = 188;
    private static final float dy_ = 100;

    private static final int TAG_CLAIM = 1, TAG_CLOSE = 2, TAG_OFFLINE = 3;

    private static final byte TYPE_BOMB = 0, TYPE_ICE = 1, TYPE_HEAL = 2, TYPE_SHIELD = 3,
            TYPE_STIMULANT = 4, TYPE_PORTAL = 5, TYPE_COIN = 10;

    static final float yOff = 0;
    private static final float check_off_x = 0, check_off_y = -5;

    /**
     * Reward per day, parallel to nums: day i gives nums[i] of types[i], e.g. day 1 gives 3 bombs,
     * day 2 gives 5 portals and day 7 gives 3000 coins.
     */
    private static final byte[] types = new byte[] {
            TYPE_BOMB, TYPE_PORTAL, TYPE_ICE, TYPE_HEAL, TYPE_SHIELD, TYPE_STIMULANT, TYPE_COIN
    };
    private static final short nums[] = {
            3, 5, 5, 5, 8, 8, 3000
    };

    /**
     * Day tile overlays: GOT draws a check, ACTIVE the Spine effect and INACTIVE the day's mask.
     * Any other value, such as the 0 set on claim, draws only the icon.
     */
    private static final int STATE_GOT = 1, STATE_ACTIVE = 2, STATE_INACTIVE = 3;
    Settings settings;
    TextureRegion check, maskRegion, dayMask;
    Day days[];
    SkeletonRenderer renderer;
    SkeletonActor bonus_day;
    /**
     * Number of days already claimed in the current cycle, 0 to 7; while today is unclaimed it is
     * also the index of the active tile.
     */
    int dayIndex;

    /**
     * closing makes close() run once; touch_off blocks every button tap once a claim has started
     * its fade.
     */
    boolean closing, touch_off;

    public DailyBonusLayer() {
        init3();

        handleOffline();
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // Registers with the back key stack; close() pops this same entry.
        BackKeyObject.push(Utils.getBaseGame().getBaseScreen(), this);
    }

    void debug() {
        PlatformDC dc = PlatformDC.get();
        long serverTime = dc.getStartServerTime();
        long last = getLastBonusTime(settings);
        boolean claimed = isClaimedToday();
        int days = getDayIndex(settings);
        int count = getBonusCountDay(settings);
        System.out.printf("server time = %d, last time = %d, claimed=%b, bonusCount=%d, index = %d\n", serverTime, last, claimed, count, days);
    }

    public static long getLastBonusTime(Settings settings) {
        // Returns -1 when nothing was ever claimed, which isClaimedToday treats as not claimed.
        return settings.getPreferences().getLong(TAG_BONUS_TIME, -1);
    }

    public static int getBonusCountDay(Settings settings) {
        return settings.getPreferences().getInteger(TAG_BONUS_COUNT, 0);
    }

    public static boolean isClaimedToday() {
        PlatformDC dc = PlatformDC.get();
        long last = getLastBonusTime(dc.getSettings());
        if (last <= 0) return false;

        // Two times count as the same day when they fall in the same DAY_SECONDS bucket. For
        // example, last = 3*86400+100 and now = 3*86400+5000 both give day 3.
        return dc.getStartServerTime() / DAY_SECONDS == last / DAY_SECONDS;
    }

    public static int getDayIndex(Settings st) {
        return getBonusCountDay(st);
    }

    public static int getAwardPeriod() { // day
        return 7;
    }

    public void onClaimDailyBonus(int days) {
        long serverTime = PlatformDC.get().getStartServerTime();
        // The claim time and the new count are written together and flushed, so the next open sees
        // today as claimed and the right number of days taken.
        settings.getPreferences().putLong(TAG_BONUS_TIME, serverTime);
        settings.getPreferences().putInteger(TAG_BONUS_COUNT, days);
        settings.flush();
        PlatformUtils.call0(21);
        PlatformUtils.flurry(FlurryMessage.make("VIEW", "daily_bonus", "day_" + days));
    }

    static final String dailyAtlas = "daily.atlas";
    void load() {
        Utils.load(dailyAtlas, TextureAtlas.class);
        // Blocks until the atlas is loaded so that init3 can look up regions right away.
        Utils.finishLoading();
        ta = Utils.getTextureAtlas(dailyAtlas);
    }
    void unload() {
        Utils.unload(dailyAtlas);
    }

    byte bonusType(int i) {
        return types[i];
    }
    int number(int i) {
        return nums[i];
    }

    void init3() {
        load();

        settings = PlatformDC.get().getSettings();
        offline = !PlatformDC.get().isNetOpen();

        // mask background
        maskRegion = ta.findRegion("maskPlane");
        // Keeps a single pixel of the region, stretched to whatever size the screen mask and the
        // offline button are given.
        maskRegion = new TextureRegion(maskRegion, 1, 1, 1, 1);
        check = ta.findRegion("check");

        ScalableAnchorActor mask = new ScalableAnchorActor(maskRegion) {
            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                Group group = getParent();
                if (group == null) return;

                // Undoes the parent's scale so the mask stays 800x480 on screen while the layer
                // itself is scaled.
                setScale(1 / group.getScaleX(), 1 / group.getScaleY());
                super.draw(batch, parentAlpha);
            }
        };
        mask.setSize(800, 480);
        mask.setColor(Const.mask_color);
        add(mask, 400, 240);

        TextureAtlas shopAtlas = Utils.load_get("shop.atlas");
        add(makeSprite(shopAtlas, "uiBg2"), 400, 240);
        add(makeSprite(ta, "dailyTitle"), 400, 367);

        add(makeSprite(ta, "line"), 400, 346);
        add(makeButton1(MyScaleButton.class, ta, "btnClaim", TAG_CLAIM), 400, 110);
        add(makeButton1(MyScaleButton.class, ta, "btnX", TAG_CLOSE), 646, 405);

        // 7 days
        days = new Day[7];
        dayMask = ta.findRegion("dayMask");
        for (int i = 0; i < days.length; i++) {
            TextureRegion region = ta.findRegion("dbIconO" + (i + 1));
            Day day = new Day(region);
            day.state = STATE_INACTIVE;
            day.mask = ta.findRegion("mask" + (i+1));
            day.check = check;

            days[i] = day;
            System.out.printf("day %d region size = %d x %d\n", i + 1, day.getTextureRegion().getRegionWidth(),
                    day.getTextureRegion().getRegionHeight());
        }
        layoutDays(days, 0, 0);

        dayIndex = getDayIndex(settings);
        int n = getAwardPeriod();
        boolean claim = isClaimedToday();
        // Maps the stored count to tile states. Stored 7 and claimed today gives 7, so all seven
        // tiles are checked. Stored 7 and not claimed gives 0, which starts a new cycle on day 1.
        // Stored 3 and not claimed checks days 1 to 3 and makes day 4 active.
        if (claim &&
            dayIndex % n == 0)
            dayIndex = n;
        else if (dayIndex >= n)
            dayIndex = dayIndex % n;

        for (int i = 0; i < dayIndex; i++)
            days[i].state = STATE_GOT;
        // When today is unclaimed, the branch above leaves dayIndex in 0..6, so it names a real
        // tile.
        if (!claim) {
            days[dayIndex].state = STATE_ACTIVE;

            // active bonus day
            SpineData data = PlatformDC.get().csv().getSpineData("Edaily");
            SkeletonData bsd = PlatformDC.get().getSkeletonData(data, true);
            // bonus_day is never added to the stage; act() advances its animation, and the active
            // Day tile draws it through renderer.
            bonus_day = new SkeletonActor(bsd); // active bonus
            bonus_day.getAnimationState().setAnimation(0, getAnimationName(data, dayIndex), true);
            renderer = new SkeletonRenderer();
        }
    }

    String getAnimationName(SpineData data, int index) {
        // The seventh tile (index 6) uses its own animation.
        if (index == 6)
            return data.s("animation2");
        else
            return data.s("animation");
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (bonus_day != null) {
            AnimationState as = bonus_day.getAnimationState();
            as.update(delta);
            as.apply(bonus_day.getSkeleton());
        }
    }

    private void layoutDays(AnchorActor[] days, int offX, int offY) {
        // Days 1 to 4 form the top row centred on x = 400 at y = 288. Days 5 and 6 sit dy_ below
        // days 1 and 2, and day 7 is centred between days 3 and 4 on that lower row.
        addRowCenter(400, 117, 172 + 116 + offY, days[0], days[1], days[2], days[3]);
        add(days[4], days[0].getX(), days[0].getY() - dy_);
        add(days[5], days[1].getX(), days[1].getY() - dy_);
        add(days[6], (days[2].getX() + days[3].getX()) / 2 - 1, days[4].getY());

        days[6].setWidth(days[6].getWidth() + 4);  // weird, revise value for alignment
    }

    /**
     * Full-screen black overlay with the given alpha, anchored at its lower-left corner and scaled
     * about the screen centre.
     */
    static ScalableAnchorActor makeMask(TextureRegion atlas, float alpha) {
        ScalableAnchorActor mask = new ScalableAnchorActor(atlas);
        mask.setColor(0, 0, 0, alpha);
        mask.setSize(800, 480);
        mask.setAnchor(0, 0);
        mask.setOrigin(400, 240);
        mask.setPosition(0, 0);

        return mask;
    }

    /**
     * handle offline.
     */
    private void handleOffline() {
        if (offline)
            showOffline();
    }

    Group initOffline() {
        // A semi-transparent button twice the screen size catches every tap on the notice and
        // sends TAG_OFFLINE, which removes the group.
        MyBaseButton full = new MySimpleButton(maskRegion);
        Group g = new Group();
        g.setBounds(0, 0, 800, 480);
        full.setClicker(getClicker(), TAG_OFFLINE);
        full.setColor(0, 0, 0, 0.35f);
        full.setAnchor(0.5f, 0.5f);
        full.setPosition(400, 240);
        full.setSize(800 * 2, 480 * 2);
        full.setOrigin(400, 240);
        g.addActor(full);

        ScalableAnchorActor no = makeSprite(ta, "noConnection");
        no.setPosition(400, 240 + 26);
        // Disabled so that taps fall through to the full-screen button underneath.
        no.setTouchable(Touchable.disabled);
        g.addActor(no);

        return g;
    }

    void showOffline() {
        // The group is built on first use and then reused; addActor puts it back on top after it
        // has been dismissed.
        if (offlineG == null)
            offlineG = initOffline();
        addActor(offlineG);
    }

    void fadeOut() {
        // Waits 0.8 s, fades out over 0.8 s, then closes. The custom action returns true, so it
        // finishes after its single call.
        addAction(Actions.delay(0.8f, Actions.sequence(Actions.alpha(0, 0.8f), new Action() {
            @Override
            public boolean act(float delta) {
                close();
                return true;
            }
        })));
    }

    void addAward(int index) {
        byte type = bonusType(index);
        int n = number(index);

        // Coins go to the coin total; every other type is passed by its byte value to addBuf.
        if (type == TYPE_COIN)
            settings.addCoin(n);
        else
            settings.addBuf(type, n);
    }

    void updateClaimState() {
        // update state
        Day day = days[dayIndex];
        days[dayIndex].state = 0;  // no overlay; the fading check added below marks the day as claimed

        bonus_day = null; renderer = null;  // remove active effect

        ScalableAnchorActor ca = new ScalableAnchorActor(check);
        // The fading check copies the tile's 0.9 scale and the offset used by the GOT state, so it
        // ends up looking like a claimed tile.
        ca.setScale(day.getScaleX(), day.getScaleY());
        add(ca, day.getX() + check_off_x, day.getY() + check_off_y);

        ca.setColor(1, 1, 1, 0);
        ca.addAction(Actions.alpha(1, 0.6F));
    }

    void on_claim() {
        // An already-claimed day just closes the panel. While offline, the notice is shown and
        // nothing is granted or saved.
        if (isClaimedToday()) {
            close();
            return;
        }
        if (offline) {
            showOffline();
            return;
        }

        // add the award of the current day
        addAward(dayIndex);
        days[dayIndex].setTextureRegion(ta.findRegion("dbIconO" + (dayIndex + 1)));

        // This must run before the increment below, while dayIndex still points at today. The day
        // leaves STATE_ACTIVE before bonus_day is cleared, so drawMe stops reading it.
        updateClaimState();
        // Saves the count as 1 to 7. For example, claiming the tile at index 6 stores 7, which the
        // next day's open reduces to 0.
        onClaimDailyBonus(++dayIndex);

        // Blocks further taps during the 0.5 s wait and the 0.8 s fade that come before close().
        touch_off = true;
        addAction(Actions.sequence(Actions.delay(0.5f), Actions.alpha(0, 0.8f), Actions.run(new Runnable() {
            @Override
            public void run() {
                close();
            }
        })));
        S.play(30);
    }

    @Override
    public void onBack(BaseScreen screen) {
        close();
    }

    void close() {
        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        // The guard turns later calls from the back key, the close button or the end of the fade
        // into no-ops, so the pop, the unload and the sound happen once.
        if (closing) return;
        closing = true;
        BackKeyObject.pop(screen, this);
        remove();
        unload();
        S.play(4);
    }

    @Override
    protected void on_click(MyBaseButton button, int tag) {
        if (touch_off) return;

        switch (tag) {
            case TAG_CLOSE:
                close();
                break;

            case TAG_CLAIM:
                on_claim();
                break;

            case TAG_OFFLINE:
                // Tapping anywhere on the offline notice removes it and shows the panel again;
                // offlineG is kept for reuse.
                if (offlineG != null)
                    offlineG.remove();
                break;
        }
    }

    /**
     * One reward tile: draws its icon at 0.9 scale, then the overlay chosen by state.
     */
    class Day extends ScalableAnchorActor {
        int state;
        TextureRegion mask, check;

        public Day(TextureRegion region) {
            super(region);
            setScale(0.9f);
        }
        /**
         * Centres the region on the actor's position plus (ox, oy), and scales and rotates it
         * about its own centre with the actor's values.
         */
        void drawRegion(SpriteBatch batch, TextureRegion region, float ox, float oy, float w, float h) {
            batch.draw(region, getX() + ox - w * 0.5f, getY() + oy - h * 0.5f,
                    w/2, h/2, w, h, getScaleX(), getScaleY(), getRotation());
        }
        /**
         * Uses the region's own pixel size, so overlays keep their atlas size whatever the tile's
         * width.
         */
        void drawRegion(SpriteBatch batch, TextureRegion region, float ox, float oy) {
            drawRegion(batch, region, ox, oy, region.getRegionWidth(), region.getRegionHeight());
        }
        @Override
        public void drawMe(SpriteBatch batch, float parentAlpha) {
            // The icon uses the actor's size, which for day 7 includes the 4 extra pixels added in
            // layoutDays.
            drawRegion(batch, region, 0, 0, getWidth(), getHeight());

            switch (state) {
                case STATE_GOT:
                    drawRegion(batch, check, check_off_x, check_off_y);
                    break;

                case STATE_ACTIVE:
                    // Relies on bonus_day and renderer, which init3 creates only when today is
                    // unclaimed, the only case that sets STATE_ACTIVE.
                    Skeleton skeleton = bonus_day.getSkeleton();
                    skeleton.setPosition(getX(), getY());
                    skeleton.updateWorldTransform();
                    renderer.draw(batch, skeleton);
                    break;

                case STATE_INACTIVE:
                    // inactive state, draw mask
                    drawRegion(batch, mask, 0, 0);
                    break;
            }
        }
    }
}
