/*
 * Shows a level-select map that scrolls sideways, with parallax background layers behind one group
 * per level, spaced 140 px apart along a row. A drag moves the map through a rubber-banded offset,
 * and a short history of touch samples turns the release into a fling that then snaps to the
 * nearest level. Each frame every level group rescales by its distance from the view centre and
 * marks the map dirty, so prepare rebuilds and re-sorts the small set of groups that drawChildren
 * paints. Tapping the centred level starts it if unlocked, while tapping any other level scrolls
 * to it. Every fifth level carries a coin box that can be opened once for coins.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseGame;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.TransmitGame;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MapLayer4 extends Group {
    /**
     * Level 1 sits at x 400, the centre of an 800-px view, and each later level is 140 px further
     * right on the same row.
     */
    static final float lv1_x = 400, lv_dx = 140, lv_y = 240;
    final StringBuilder sb = new StringBuilder();
    final TextureString ts_active = new TextureString(), ts_inactive = new TextureString();
    final Array<Layer> layers = new Array<Layer>();
    /**
     * Holds the level groups drawn this frame, ordered by ascending scale; it is rebuilt only when
     * dirty_draw is set.
     */
    final Array<Actor> cacheLv = new Array<Actor>(5);
    /**
     * Starts true so the first draw fills cacheLv; LevelGroup.act sets it again whenever a group's
     * scale changes.
     */
    boolean dirty_draw = true;
    /**
     * An 800x480 view window whose x is moved in draw to follow the scroll offset.
     */
    Rectangle cull = new Rectangle(0, 0, 800, 480);
    Map<Integer, TextureRegion> lvIcons, darkIcons;
    TextureRegion[] stars;
    /**
     * Levels numbered below this value are open; setup caps it at level_count() + 1, which opens
     * every level.
     */
    int locked_lv;
    int selected_lv;
    LevelScreen screen;
    Settings settings;

    // spine
    SpineData lvCoinBoxSpineData;
    SkeletonData lvCoinBoxSkeletonData;
    /**
     * Alternating timestamp (ms) and stage-x entries; down fills it with 30 pairs and move keeps
     * it at that size.
     */
    LinkedList<Long> queue;

    /**
     * The queue is created before init so it exists when input arrives; setup must still be called
     * to build the layers and levels.
     */
    MapLayer4(LevelScreen screen) {
        queue = new LinkedList<Long>();
        this.screen = screen;
        this.settings = PlatformDC.get().getSettings();
        init();
    }


    void init() {
        TextureAtlas a = Utils.load_get("lvNormal.atlas");

        final PlatformDC dc = PlatformDC.get();
        this.lvCoinBoxSpineData = dc.csv().getSpineData("lvCoinBox");
        this.lvCoinBoxSkeletonData = dc.getSkeletonData(lvCoinBoxSpineData, true);

        ts_active.addDigits(a, "lv");
        ts_inactive.addDigits(a, "lock");

        // Four star images, indexed directly by the star count stored for a level.
        this.stars = new TextureRegion[4];
        for (int i = 0; i < stars.length; i++) stars[i] = a.findRegion("lvStar" + i);

        Map h;

        h = new HashMap<Integer, TextureRegion>(6);
        h.put(0, a.findRegion("lvIconOT"));
        h.put(1, a.findRegion("lvIconOA"));
        h.put(3, a.findRegion("lvIconOS"));
        h.put(4, a.findRegion("lvIconOR"));
        h.put(2, a.findRegion("lvIconOK"));
        h.put(5, a.findRegion("lvIconOB"));
        this.lvIcons = h;

        h = new HashMap<Integer, TextureRegion>(5);
        h.put(0, a.findRegion("lvIconXT"));
        h.put(1, a.findRegion("lvIconXA"));
        h.put(3, a.findRegion("lvIconXS"));
        h.put(4, a.findRegion("lvIconXR"));
        h.put(2, a.findRegion("lvIconXK"));
        h.put(5, a.findRegion("lvIconXB"));
        this.darkIcons = h;
    }

    /**
     * Layers are built before the levels, so the children appear only in level order, which
     * prepare depends on.
     */
    void setup(int locklv, int selectedLv) {
        locklv = Math.min(locklv, Levels.level_count() + 1);

        this.locked_lv = locklv;
        this.selected_lv = selectedLv;

        addCloudLayer();
        addMidLayer();
        addBG();
        addLevels();
        // Centres the selected level: for selectedLv 3, x = -280 and level 3 at 680 lands on
        // screen x 400.
        setX((selectedLv - 1) * -lv_dx);
    }

    /**
     * A far layer at 0.2 of the map's movement whose two clouds repeat every 800 px.
     */
    void addCloudLayer() {
        TextureAtlas a = Utils.load_get("lvNormal.atlas");
        Layer l;

        l = new Layer(0.2f);
        l.setWidth(800);
        l.addRegionObject(a.findRegion("cloud0"), 100, 398)
                .addRegionObject(a.findRegion("cloud1"), 500, 388);
        layers.add(l);
    }

    void addMidLayer() {
        TextureAtlas a = Utils.load_get("lvBack.atlas");
        Layer l;

        l = new Layer(0.6f);
        TextureRegion r0 = a.findRegion("midbg0"), r1 = a.findRegion("midbg1");
        // Each strip loses a one-pixel column on both sides, and the layer's wrap width is their
        // combined width, so the pair repeats end to end as it scrolls.
        r0 = new TextureRegion(r0, 1, 0, r0.getRegionWidth() - 2, r0.getRegionHeight());
        r1 = new TextureRegion(r1, 1, 0, r1.getRegionWidth() - 2, r1.getRegionHeight());
        float w0 = r0.getRegionWidth(), w1 = r1.getRegionWidth();
        float h = 105;
        l.addRegionObject(r0, 0, h).addRegionObject(r1, w0, h).setWidth(w0 + w1);

        layers.add(l);
    }

    /**
     * With factor 1 this layer moves exactly with the map.
     */
    void addBG() {
        TextureAtlas a = Utils.load_get("lvBack.atlas");
        TextureRegion r0 = a.findRegion("lvbg0"), r1 = a.findRegion("lvbg1");
        r0 = new TextureRegion(r0, 1, 0, r0.getRegionWidth() - 2, r0.getRegionHeight());
        r1 = new TextureRegion(r1, 1, 0, r1.getRegionWidth() - 2, r1.getRegionHeight());
        Layer l = new Layer(1f);
        l.addRegionObject(r0, 0, 50).addRegionObject(r1, r0.getRegionWidth(), 50).setWidth(r0.getRegionWidth() + r1.getRegionWidth());
        // A two-pixel row taken three rows above the bottom of each background strip is stretched
        // to 50 px at y 0, filling the band under the strips drawn from y 50.
        TextureRegion edge0 = new TextureRegion(r0, 0, r0.getRegionHeight() - 2 - 1, r0.getRegionWidth(), 2);
        TextureRegion edge1 = new TextureRegion(r1, 0, r1.getRegionHeight() - 2 - 1, r1.getRegionWidth(), 2);
        l.addRegionObject(edge0, 0, 0, 50).addRegionObject(edge1, edge0.getRegionWidth(), 0, 50);
        layers.add(l);
    }


    void addLevels() {
        init3();
    }

    //  方法3：必须搞清除lv面板的焦点机制，启用 setCullingArea
    void init3() {
        // Levels are added in order 1..count, so child i-1 is the group for level i.
        setCullingArea(cull);
        handleSlide();

        settings.getLockedLv();
        for (int i = 0; i < Levels.level_count(); ) {
            final int glv = ++i;
            Actor a = new LevelGroup(glv);
            float x = xAt(glv);
            float y = yAt(glv);
            Helper.add(this, a, x, y);
        }
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
        // Keeps the culling rectangle over the visible 800 px in the map's own coordinates as it
        // scrolls.
        cull.x = -getX();
        super.draw(batch, parentAlpha);
    }

    void drawLayers(SpriteBatch batch, float parentAlpha) {
        for (Layer l : layers) l.draw(batch, parentAlpha);
    }


    /**
     * Picks a subset of level groups to draw instead of every child, and only after a scale
     * change.
     */
    void prepare() {
        if (!dirty_draw) return;

        this.cacheLv.clear();

        // The count of whole 140 px steps scrolled, e.g. x = -420 gives 3, one level left of the
        // centred level 4.
        int slide = (int) (-getX() / lv_dx);
        Array<Actor> c = getChildren();
        int count = Levels.level_count();

        // At or past the left end, the first four levels are drawn.
        if (slide <= 0) {
            for (int i = 1; i < 5; i++) this.cacheLv.add(c.get(i - 1));
        } else if (slide >= Levels.level_count()) {
            // At or past the right end, every level is drawn, last to first.
            for (int i = Levels.level_count(); i >= 1; i--) this.cacheLv.add(c.get(i - 1));
        } else {
            // Otherwise the drawn set is level `slide`, up to two levels before it and up to five
            // after; for slide 3 it is 3, 2, 1, 4, 5, 6, 7, 8.
            this.cacheLv.add(c.get(slide - 1));
            for (int i = 0, j = slide - 1; i < 2 && j >= 1; i++, j--) {
                this.cacheLv.add(c.get(j - 1));
            }
            for (int i = 0, j = slide + 1; i < 5 && j <= count; i++, j++) {
                this.cacheLv.add(c.get(j - 1));
            }
        }

        // Ascending scale puts the largest, centred groups last, so they are painted on top of
        // their smaller neighbours.
        this.cacheLv.sort(cmp);
        this.dirty_draw = false;
    }

    final Comparator<Actor> cmp = new Comparator<Actor>() {
        public int compare(Actor a1, Actor a2) {
            float d = a1.getScaleX() - a2.getScaleX();
            return d > 0 ? 1 : (d < 0 ? -1 : 0);
        }
    };

    /**
     * Background layers are painted first, then only the cached level groups, bypassing the
     * default child drawing.
     */
    protected void drawChildren(SpriteBatch batch, float parentAlpha) {
        drawLayers(batch, parentAlpha);
        prepare();

        for (Actor a : this.cacheLv) a.draw(batch, parentAlpha);
    }

    public Actor hit(float x, float y, boolean touchable) {
        if (!touchable) return null;

        Actor a = super.hit(x, y, touchable);
        if (a != null) return a;

        // Empty map area between y 20 and 480 still returns this group, so a drag can start
        // anywhere on the map.
        if (y > 20 && y < 480) return this;
        return null;
    }

    /**
     * Links a coin box's skeleton actor to its coin value, for openCoinBox.
     */
    static class CoinBox {
        ComponentActor actor;
        SkeletonComponent sc;
        int value;
    }

    /**
     * A capture listener gets the touch before the level groups do, so every drag scrolls the map
     * even when it starts on a level.
     */
    void handleSlide() {
        addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return down(event, x, y);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                move(event, x, y);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                up(event, x, y);
            }
        });
    }

    float initX, oldx;
    int C_index;

    /**
     * Refuses the touch when hit finds nothing, e.g. when the group is not touchable.
     */
    boolean down(InputEvent event, float x, float y) {
        if (hit(x, y, getTouchable() == Touchable.enabled) == null) return false;

        initX = getX();
        C_index = toSlide(initX);
        oldx = event.getStageX();

        // Stops any running fling or snap animation so the drag takes over from the current
        // position.
        clearActions();
        queue.clear();
        try {
            long now = System.currentTimeMillis();
            // Filling the window with 30 copies of the start sample means a fling over only a few
            // moves is measured from the touch-down point.
            for (int i = 0; i < 30; i++) {
                queue.add(Long.valueOf(now));//add current time 
                queue.add(Long.valueOf((long) oldx));//add pos x
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * The offset follows the finger from the position held at touch down, passed through
     * adjustMove.
     */
    void move(InputEvent event, float x, float y) {
        float stageX = event.getStageX();
        setX(adjustMove(initX + (stageX - oldx)));

        try {
            // Drops the oldest time/x pair and appends the newest, keeping a fixed window of 30
            // pairs.
            queue.poll();
            queue.poll();
            queue.add(System.currentTimeMillis());
            queue.add(Long.valueOf((long) stageX));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The final move records the release point before the fling is worked out.
     */
    void up(InputEvent event, float x, float y) {
        move(event, x, y);
        handleSlideMove();
    }

    void handleSlideMove() {
        try {
            int C = queue.size();
            Long[] mm = new Long[C];
            queue.toArray(mm);
            // Entries 0 and 1 are the oldest time and x, and the last two are the newest, giving
            // the distance and milliseconds across the window.
            float space = (float) (mm[C - 1] - mm[1]);
            long t = (mm[C - 2] - mm[0]);
            // A zero time span or a drift of 8 px or less counts as no fling; the map just snaps.
            if (t == 0 || Math.abs(space) <= 8) {
                adjustFinal();
                return;
            }

            // E.g. 300 px in 150 ms gives 2000 px/s, projected 0.4 s ahead to 800 px past the
            // current offset, then rubber-banded.
            float velocity = space / (t / 1000f);
            float ratio = 0.4f;
            float dis = adjustMove(getX() + velocity * ratio);

            // The glide lasts 0.0025 s per pixel, kept between 0.2 and 3 s; the 800 px example
            // takes 2 s.
            float t2 = MathUtils.clamp(Math.abs(dis - getX()) * 0.0025f, 0.2f, 3f);
            /*
             * make it move rapidly in beginning then mild
             */
            Action animate = Actions.moveTo(dis, getY(),
                    t2, Interpolation.exp5Out);
            // The snap to a level runs only after the glide ends.
            addAction(Actions.sequence(animate, new Action() {
                public boolean act(float delta) {
                    adjustFinal();
                    return true;
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts an offset to the index of the centred level (level index+1), rounded and limited to
     * 0..count-1.
     */
    int toSlide(float x) {
        return MathUtils.clamp(Math.round((-x / lv_dx)), 0, (Levels.level_count() - 1));

    }

    /**
     * A is the offset that centres the last level; past either end a drag moves 70% as far and
     * stops 100 px beyond it, e.g. 200 becomes min(100, 140) = 100.
     */
    float adjustMove(float x) {
        float A = -lv_dx * (Levels.level_count() - 1);
        if (x > 0) {
            x = Math.min(100, x * 0.7f);
        } else if (x < A) {
            x = Math.max(A - 100, A + (x - A) * 0.7f);
        }
        return x;
    }

    void adjustFinal() {
        int index = slideToIndex();
        moveToIndex(index);
    }

    /**
     * When the map ends within 70 px (half a spacing) of where the touch began, it returns to the
     * starting level.
     */
    int slideToIndex() {
        if (Math.abs(getX() - initX) < 70) return C_index;
        return MathUtils.clamp(Math.round((-getX() / lv_dx)), 0, (Levels.level_count() - 1));
    }

    void moveToIndex(int index) {
        float target = -index * lv_dx;
        // The time scales with distance: 140 px takes 0.35 s, and no distance gives zero time.
        float t = Math.abs(target - getX()) * 0.0025f;
        Action animate = Actions.moveTo(target, getY(), t, Interpolation.sine);
        addAction(animate);
    }

    /**
     * An ease curve from 0 at t=0 through 0.5 at t=0.5 to 1 at t=1.
     */
    static float interp(float t) {
        return (MathUtils.cosDeg(180 * (1 - t)) + 1) / 2;
    }

    /**
     * Distance of a group's on-screen x from the view centre 400, capped at 168 px and scaled to
     * 0..1.
     */
    float calculateFactor(float x) {
        float t = Math.min(168f, Math.abs(x + getX() - 400)) / 168f;
        return interp(t);
    }

    /**
     * Full size at the centre, shrinking to 0.618034 at 168 px or more away.
     */
    static float calculateScaleFactor(float t) {
        return 1 - 0.381966f * t;
    }

    static float xAt(int lv) {
        return lv1_x + (lv - 1) * lv_dx;
    }

    static float yAt(int lv) {
        return lv_y;
    }

    /**
     * Levels 5, 10, 15 and so on carry a coin box.
     */
    boolean isLvHasCoinBox(int lv) {
        return (lv % 5) == 0;
    }

    int getCoinBoxValue(int clv) {
        return 500;
    }

    /**
     * One level's icon, number, stars and optional coin box, scaled by its distance from the view
     * centre.
     */
    class LevelGroup extends Group {
        float oldx, oldy;
        int glv;
        CoinBox coinBox;

        LevelGroup(int glv) {
            this.glv = glv;
            setSize(180, 308);
            handleClick();
            init_lv();
        }

        void init_lv() {
            ScalableAnchorActor a = new ScalableAnchorActor(null);
            TexStringActor digit;
            final int type = Levels.type(glv);
            final boolean hasCoinBox = isLvHasCoinBox(glv);

            // An open level shows its lit icon, its stars below it and the active digits; a locked
            // one shows the dark icon and lock digits.
            if (glv < locked_lv) {
                a.setTextureRegion(lvIcons.get(type));
                Helper.add(this, a, 0, 0);

                int star = settings.getLvStar(glv);
                a = new ScalableAnchorActor(stars[star]);
                Helper.add(this, a, 0, -155);
                digit = new TexStringActor(ts_active, "" + glv);
            } else {
                a.setTextureRegion(darkIcons.get(type));
                Helper.add(this, a, 0, 0);
                digit = new TexStringActor(ts_inactive, "" + glv);
            }

            digit.setScale(0.85f);
            Helper.add(this, digit, 67, 98);

            initCoinBox(hasCoinBox, glv < locked_lv);
        }

        /**
         * A locked level shows a closed box image; an open level shows the opened image once
         * settings record the box as opened, otherwise the animated box that can be clicked.
         */
        void initCoinBox(boolean hasCoinBox, boolean lvOpen) {
            if (!hasCoinBox) return;

            int clv = glv;

            final int value = getCoinBoxValue(clv);
            if (!lvOpen) {
                addClosedBox(value);
            } else {
                if (settings.isCoinBoxOpen(clv)) {
                    addOpened(value);
                } else {
                    addOpeningBox(value);
                }
            }
        }

        /**
         * Each call plays the coin effect at (x, y) and registers two hooks, at 0.01 and 0.25,
         * each playing sound 7.
         */
        void playCoinAnimation(float x, float y) {
            final ComponentActor actor;
            actor = EffectUtils.play("Ejinbi", "animation3");
            actor.setPosition(x, y);
            addActor(actor);

            AnimationState s = ((SkeletonComponent) actor.getComponent(Subsystem.RENDER)).getAnimationState();
            // The animation name is looked up once and kept in the map's coinAnimation field for
            // every later call.
            if (coinAnimation == null) {
                final PlatformDC dc = PlatformDC.get();
                final SpineData data = dc.csv().getSpineData("Ejinbi");
                coinAnimation = data.s("animation3");
            }
            MyUevent u;
            u = new MyUevent(coinAnimation, 0.01f, null) {
                public boolean invoke(int trackIndex, Object targetObject) {
                    S.play(7);
                    return true;
                }
            };
            s.getHook().register(u);

            u = new MyUevent(coinAnimation, 0.25f, null) {
                public boolean invoke(int trackIndex, Object targetObject) {
                    S.play(7);
                    return true;
                }
            };
            s.getHook().register(u);
        }

        /**
         * Relies on coinBox having been set by addOpeningBox.
         */
        void openCoinBox() {
            coinBox.sc.getAnimationState().setAnimation(0, lvCoinBoxSpineData.s("open"), false);

            // 点击coinbox方式获得coin
            MessageChannels.Message m = new MessageChannels.Message();
            // The message carries the coin total before (i) and after (i2) the reward, sent to the
            // hub only when a StickScreen exists.
            m.i = (int) settings.getCoin();
            m.i2 = m.i + coinBox.value;
            settings.addCoin(coinBox.value);
            // Records the box as opened, so this level shows the opened image the next time it is
            // built.
            settings.setOpened(glv);
            StickScreen s = StickScreen.tryGet();
            if (s != null) s.getHub().sendMessage(m, 1);

            // The coin effect plays 80 px above the box, once at once and again after 0.8 s.
            final Vector2 v = new Vector2(coinBox.actor.getX(), coinBox.actor.getY());
            v.y += 80;
            playCoinAnimation(v.x, v.y);

            addAction(Actions.delay(0.8f, new Action() {
                public boolean act(float delta) {
                    playCoinAnimation(v.x, v.y);
                    return true;
                }
            }));
        }

        /**
         * A static box image anchored at (1, 0) near the group's lower right; value is not used
         * here.
         */
        void addImageBox(int value, String name) {
            TextureAtlas a = Utils.load_get("lvNormal.atlas");
            ScalableAnchorActor actor = new ScalableAnchorActor(a.findRegion(name));
            actor.setAnchor(1, 0);
            Helper.add(this, actor, 93, -137);
        }

        void addClosedBox(int value) {
            addImageBox(value, "xbx1");
        }

        /**
         * Builds the looping "waiting" box animation and an invisible 92x83 button over it that
         * opens the box.
         */
        void addOpeningBox(int value) {
            final CoinBox a = new CoinBox();
            a.value = value;

            SkeletonComponent c = new SkeletonComponent();
            c.setup(lvCoinBoxSkeletonData);
            c.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            a.sc = c;
            ComponentActor actor = new ComponentActor();
            actor.addComponent(c);
            // The skeleton starts from its setup pose before the looping animation is set.
            c.getSkeleton().setToSetupPose();
            c.getAnimationState().setAnimation(0, lvCoinBoxSpineData.s("waiting"), true);

            a.actor = actor;
            coinBox = a;

            Helper.add(this, actor, getWidth() / 2 - 30, -getHeight() / 2 + 17);

            MyBaseButton left = new MySimpleButton(null) {
                public void onClick() {
                    openCoinBox();
                    // Removing the button after the first click stops the same box being opened
                    // twice.
                    remove();
                }
            };
            left.setActive(true);
            left.setSize(92, 83);
            left.setAnchor(0.5f, 0);
            Helper.add(this, left, actor.getX(), actor.getY());
        }

        void addOpened(int value) {
            addImageBox(value, "xbx3");
        }

        void beforeDraw() {
            float t = calculateFactor(getX());
            float scale = calculateScaleFactor(t);
            this.setScale(scale);
        }

        /**
         * Recomputes the scale from the current scroll each frame and flags the map for re-sorting
         * only when it changed.
         */
        public void act(float delta) {
            super.act(delta);

            float t = calculateFactor(getX());
            float scale = calculateScaleFactor(t);

            if (scale != getScaleX()) dirty_draw = true;

            this.setScale(scale);
        }

        /**
         * When no child is hit, local coordinates are shifted by half the size and checked against
         * the 180x308 box, so the whole card counts as a hit.
         */
        public Actor hit(float x, float y, boolean touchable) {
            Actor a = super.hit(x, y, touchable);
            if (a != null) return a;

            float w = getWidth(), h = getHeight();
            x = x + w / 2;
            y = y + h / 2;//转换

            if (touchable && x >= 0 && x <= w && y >= 0 && y <= h) {
                return this;//防御。
            }

            return null;
        }

        /**
         * Treats the touch as a tap only when it moves less than 8 px between down and up.
         */
        void handleClick() {
            addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    oldx = event.getStageX();
                    oldy = event.getStageY();
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Squared distance compared with 64, e.g. a move of (5, 5) gives 50 and counts
                    // as a tap, (6, 6) gives 72 and does not.
                    float dif2 = (event.getStageX() - oldx) * (event.getStageX() - oldx)
                            + (event.getStageY() - oldy) * (event.getStageY() - oldy);
                    if (dif2 >= 64) {
                        return;
                    }
                    onClickSlide(glv);
                }
            });
        }
    }

    /**
     * A region placed at a fixed point within a layer, drawn at its own pixel size.
     */
    static class RegionObject {
        TextureRegion region;
        float x, y;
        float h;

        float width() {
            return region.getRegionWidth();
        }

        float height() {
            return region.getRegionHeight();
        }
    }

    /**
     * Draws its region stretched to the stored height h instead of the region's own height.
     */
    static class RegionObject2 extends RegionObject {
        float h;

        @Override
        float height() {
            return h;
        }
    }

    /**
     * A parallax strip that wraps its regions every getWidth() pixels and moves by factor times
     * the map's offset.
     */
    class Layer extends Actor {
        final Array<RegionObject> regions = new Array<RegionObject>();
        float factor = 1;

        Layer(float factor) {
            this.factor = factor;
            setWidth(800);
        }

        Layer addRegionObject(RegionObject r) {
            regions.add(r);
            return this;
        }

        Layer addRegionObject(TextureRegion r, float x, float y) {
            RegionObject r2 = new RegionObject();
            r2.region = r;
            r2.x = x;
            r2.y = y;
            return addRegionObject(r2);
        }

        /**
         * Uses a plain region object when the requested height already equals the region's height.
         */
        Layer addRegionObject(TextureRegion r, float x, float y, float h) {
            if (r.getRegionHeight() == h) {
                return addRegionObject(r, x, y);
            }

            RegionObject2 r2 = new RegionObject2();
            r2.region = r;
            r2.x = x;
            r2.y = y;
            r2.h = h;
            return addRegionObject(r2);
        }

        public void draw(SpriteBatch batch, float parentAlpha) {
            batch.setColor(getColor());

            float x = MapLayer4.this.getX();
            // factor 0.2 with the map at -1000 moves this layer by only -200.
            float offx = factor * x;

            for (RegionObject r : regions) {
                drawObject(batch, x, offx, r);
            }
        }

        /**
         * Subtracting x undoes the map's own offset, so only factor times that offset moves the
         * region.
         */
        void drawObject(SpriteBatch batch, float x, float offx, RegionObject r) {
            float x2 = offx + r.x;
            float width = getWidth();
            // Wraps into 0..width: e.g. -100 with width 800 stays -100 after the truncated
            // division, then becomes 700.
            x2 = x2 - (int) (x2 / width) * width;
            if (x2 < 0) x2 += width;
            TextureRegion region = r.region;

            // Drawn when its wrapped start is inside the 800-px view.
            if (x2 < 800) {
                batch.draw(region, x2 - x, r.y, r.width(), r.height());
            }

            // A second copy one width to the left covers a region that runs past the wrap point;
            // the 700 example shows again from -100 when wider than 100 px.
            if (x2 - width + region.getRegionWidth() > 0) {
                batch.draw(region, x2 - x - width, r.y, r.width(), r.height());
            }
        }
    }

    void onClickSlide(int index) {

        // Opens or refuses a level only when it is the centred level and the map is within 60 px
        // of its snap offset; otherwise the map just scrolls to it. E.g. level 4 at x = -400: C is
        // 3 and the gap is 20, so it opens.
        int C = toSlide(getX());

        //防止另一边和当前的误碰
        if (C == index - 1 && Math.abs((index - 1) * lv_dx + getX()) < 60) {
            if (index < locked_lv) {
                openSlide(index);
            } else {
                S.play(3);
            }
        } else {
            moveToIndex(index - 1);
        }
    }

    /**
     * Replaces the current screen with a game screen for the chosen level.
     */
    void openSlide(int index_lv) {
        final BaseGame g = Utils.getBaseGame();
        g.setScreen(new TransmitGame(g, index_lv));
    }

    /**
     * Filled on the first coin animation and reused after that.
     */
    String coinAnimation = null;

}
