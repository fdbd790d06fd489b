/*
 * Builds the scrollable level-select map as a scene2d Group, with parallax background layers, one
 * marker per level on a repeating 10-slot pattern, and drag-and-fling horizontal scrolling. The
 * constructor loads the art, and setup must be called afterwards to add the children. Layers are
 * added before the level actors, so the levels draw on top of them. Unlocked levels get buttons
 * and floaters stored in floaters at index level-1, and clicking one moves the bouncing animation
 * there and notifies the screen. Scrolling only changes this group's x, and each Layer reads that
 * x from its parent to offset itself by its own factor.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.action.OnceAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.Levels;

import java.util.HashMap;
import java.util.Map;

/**
 * 关卡选择界面内容的集合
 */
public class MapLayer extends Group {
    /**
     * x positions of the 10 level slots on one page.
     * 第一个洞是第一关。
     *
     * 输入洞id (关卡在页内的偏移), 决定洞的位置
     */
    private static final short[] x_ = new short[]{
            22, 177, 336, 487, 654, 820, 992, 1144, 1302, 1460,
    };
    //y_high洞在y_low之上
    private static final short y_low_ = 220, y_high_ = 286;

    SelectLevelScreen screen;
    /**
     * Holds the atlas digits d0..d9, plus a comma when the atlas has one; addLv uses it to draw
     * level numbers.
     */
    TextureString ts; // 数字字体
    TextureAtlas ta;
    /**
     * Indexed by getStar(lv); filled from lvStar0..lvStar3.
     */
    TextureRegion[] stars;
    TextureRegion base;
    /**
     * Holds only the unlocked levels' floaters, so the floater for level lv is at index lv-1.
     */
    Array<Floater> floaters; // floater=地图上的气泡, 有裙边的箭头
    /**
     * Kept when clicking the level already selected, which triggers no refocus and no screen
     * callback.
     */
    int selected_lv; // 注: ui中是one-based.
    /**
     * The first level that cannot be played: levels 1..locked_lv-1 are clickable, and it is never
     * more than level_count()+1.
     */
    int locked_lv;
    /**
     * Captured at touch down so that each drag step is computed from the start of the gesture, not
     * added up from the previous step.
     */
    float oldStageX, oldX;
    long startTime;
    InputListener touch;

    /**
     * Maps the byte from Levels.type(lv) to the icon drawn inside that level's floater.
     */
    Map<Byte, TextureRegion> lvIcons;

    Settings settings;

    MapLayer(SelectLevelScreen screen) {
        this.screen = screen;
        settings = PlatformDC.get().getSettings();
        init();
    }

    /**
     * Must run before setup, because every add* method reads ta, ts, base, stars or lvIcons.
     */
    void init() {
        ta = Utils.load_get("lv.atlas");

        ts = new TextureString();
        for (int i = 0; i<10; ++i) {
            TextureAtlas.AtlasRegion dd = ta.findRegion("d" + i);
            ts.add((char)('0' + i), dd);
        }
        // 假如已整合dcomma.png
        TextureAtlas.AtlasRegion comma = ta.findRegion("dComma");
        // The comma glyph is optional; without it the font just has no ',' entry.
        if (comma != null) {
            ts.add(',', comma);
        }

        base = ta.findRegion("lvBase");
        stars = new TextureRegion[4];
        for (int i=0; i<stars.length; ++i) {
            stars[i] = ta.findRegion("lvStar" + i);
        }

        // Only types 0 to 4 have icons; any other type gives a null icon, which Floater.drawMe
        // would then try to draw.
        Map<Byte, TextureRegion> lvIcons = new HashMap<Byte, TextureRegion>(5);
        lvIcons.put((byte)0, ta.findRegion("iconTower"));
        lvIcons.put((byte)1, ta.findRegion("iconAir"));
        lvIcons.put((byte)3, ta.findRegion("iconSub"));
        lvIcons.put((byte)4, ta.findRegion("iconRobot"));
        lvIcons.put((byte)2, ta.findRegion("iconKongfu"));
        this.lvIcons = lvIcons;
    }

    /**
     * Call once after construction. The add order sets draw order back to front: clouds, middle
     * hills, ground, then level markers.
     */
    void setup(int locked, int selected_lv) {
        // Clamping to level_count()+1 means "all levels unlocked" never points past the last
        // level, so addLevels skips the lock marker.
        this.locked_lv = Math.min(locked, Levels.level_count() + 1);
        this.selected_lv = selected_lv;
        addCloudLayer();
        addMidLayer();
        addBG();
        addLevels();
        addSlide();
    }

    /**
     * The middle layer scrolls at 0.6 of the map speed and tiles with a period of the two halves'
     * combined width.
     */
    void addMidLayer() {
        Layer layer = new Layer(0.6f);
        TextureRegion region0 = ta.findRegion("midbg0");
        TextureRegion region1 = ta.findRegion("midbg1");
        // Drops the outer one-pixel column on each side, so each half is two pixels narrower than
        // in the atlas.
        region0 = new TextureRegion(region0, 1, 0, region0.getRegionWidth()-2, region0.getRegionHeight());
        region1 = new TextureRegion(region1, 1, 0, region1.getRegionWidth()-2, region1.getRegionHeight());

        int w0 = region0.getRegionWidth(), w1 = region1.getRegionWidth();
        // The second half starts right where the trimmed first half ends, so the two tile
        // seamlessly.
        layer.addRegionObject(region0, 0, 271).
                addRegionObject(region1, w0, 271);
        // The layer width is the wrap period in drawObject, so the pair repeats every w0+w1
        // pixels.
        layer.setWidth(w0 + w1);

        addActor(layer);
    }
    /** Background layer; the area below it is filled by stretching its bottom rows */
    void addBG() {
        TextureRegion region0 = ta.findRegion("lvbg0");
        TextureRegion region1 = ta.findRegion("lvbg1");
        region0 = new TextureRegion(region0, 1, 0, region0.getRegionWidth()-2, region0.getRegionHeight());
        region1 = new TextureRegion(region1, 1, 0, region1.getRegionWidth()-2, region1.getRegionHeight());

        // Factor 1.0 makes the ground move exactly with the map, unlike the cloud and middle
        // layers.
        Layer layer = new Layer(1.0f);
        final float y = 50;
        layer.addRegionObject(region0, 0, y).
                addRegionObject(region1, region0.getRegionWidth(), y);
        layer.setWidth(region0.getRegionWidth() + region1.getRegionWidth());

        // Stretch the bottom rows down to y=0
        int h = 2;
        // Texture rows run top-down, so y = height-3 takes two rows near the image bottom,
        // skipping the last one.
        region0 = new TextureRegion(region0, 0, region0.getRegionHeight() - h - 1,
                region0.getRegionWidth(), h);
        region1 = new TextureRegion(region1, 0, region1.getRegionHeight() - h - 1,
                region1.getRegionWidth(), h);
        // A strip 2 rows high drawn with height 50 is stretched through RegionObject2 to fill y
        // from 0 up to where the main art begins.
        layer.addRegionObject(region0, 0, 0, y).
                addRegionObject(region1, region0.getRegionWidth(), 0, y);

        addActor(layer);
    }

    void addCloudLayer() {
        // Clouds move at 0.2 of the map speed and wrap every 800 pixels, so the single cloud image
        // keeps recurring across the screen.
        Layer layer = new Layer(0.2f);
        layer.setWidth(800);
        TextureRegion region = ta.findRegion("cloudLayer");
        int x = 100, y = 398;
        layer.addRegionObject(region, x, y);
        addActor(layer);
    }

    /**
     * Drag scrolling that follows only the first pointer down and keeps the group inside the
     * normal clamped range, with no overshoot or inertia.
     */
    void addMoveListener() {
        touch = new InputListener() {
            float old_x, old_y;
            float old_group_x;
            /** -1 while no pointer is down, else the tracked pointer */
            int ptr = -1;
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Ignores a second finger while one is already tracked.
                if (ptr != -1) return false;
                old_x = event.getStageX();
                old_y = event.getStageY();
                // The new x is always the start x plus the total stage drag, so per-event rounding
                // does not build up.
                old_group_x = getX();
                ptr = pointer;
                return true;
            }
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (ptr!=pointer) return;
                float out_x = event.getStageX();
                float out_y = event.getStageY();
                out_x = out_x - old_x;
                float new_x = old_group_x + out_x;
                setX(getClampedGroupX(new_x));
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (ptr!=pointer) return;
                ptr = -1;
                float out_x = event.getStageX();
                float out_y = event.getStageY();
                out_x = out_x - old_x;
                float new_x = old_group_x + out_x;
                setX(getClampedGroupX(new_x));
            }
        };
        addListener(touch);
        // Gives the group bounds the width of the whole map and 480 high, so drags on empty parts
        // of the map reach it.
        setSize(getMapLength(), 480f);
    }

    /**
     * Example with locked_lv=4 and n=20: levels 1 to 3 get buttons, stars and lvFloater1 floaters;
     * level 4 gets a lock; levels 5 to 20 get only the base, number and lvFloater0.
     */
    void addLevels() {
        int locked_lv = this.locked_lv;
        int n = Levels.level_count();
        // Only levels below locked_lv are added to floaters, which keeps floaters.size equal to
        // locked_lv-1.
        floaters = new Array<Floater>(locked_lv);
        System.out.printf("locked = %d, n=%d\n", locked_lv, n);
        SelectLevelScreen screen = this.screen;
        TextureAtlas ta = this.ta;
        TextureRegion base = this.base;
        TextureRegion[] stars = this.stars;
        Map<Byte, TextureRegion> lvIcons = this.lvIcons;
        TextureRegion floaterRegion = ta.findRegion("lvFloater1");
        int lv=1;
        for (; lv<locked_lv; ++lv) {
            float x = xAt(lv), y = yAt(lv);
            addLvBtn(lv, base, x, y);
            addRegion(stars[getStar(lv)], x, y, 0, -30);
            addLv(ta, lv, x, y);
            Floater floater = addFloater(lvIcons.get((byte)Levels.type(lv)), floaterRegion, x, y);
            floaters.add(floater);
        }
        // Every level from locked_lv on uses the other floater art, and those floaters are not
        // stored, so focus can never animate them.
        floaterRegion = ta.findRegion("lvFloater0");
        // The lock icon goes only on the first locked level, and only if that level exists.
        if (lv <= n) {
            float x = xAt(lv), y = yAt(lv);
            addRegion(base, x, y, 0, 0);
            addLv(ta, lv, x, y);
            addFloater(lvIcons.get((byte)Levels.type(lv)), floaterRegion, x, y);
            addRegion(ta.findRegion("lvLocked"), x, y, 35, -5);
            ++lv;
        }
        for (;lv<=n; ++lv) {
            float x = xAt(lv), y = yAt(lv);
            addRegion(base, x, y, 0, 0);
            addLv(ta, lv, x, y);
            addFloater(lvIcons.get((byte)Levels.type(lv)), floaterRegion, x, y);
        }

        // The selected floater is animated only if the selected level is unlocked; the map is
        // scrolled to it either way.
        if (selected_lv <= floaters.size){
            focus(-1, selected_lv);
        }
        locate(selected_lv);
    }

    /**
     * glv is captured by the click handler, so each button reports its own one-based level.
     */
    void addLvBtn(int glv, TextureRegion region, float x, float y) {
        MySimpleButton btn = new MySimpleButton(region) {
            @Override
            public void onClick() {
                clickLv(glv);
            }
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                if (!touchable) return null;
                final float extra = 4;
                float hw = getWidth()/2 + extra, hh = getHeight()/2 + extra;
                if (x>=-hw && x<=hw && y>=-(hh) && y<=hh + 24) {
                    return this;
                }
                return null;
            }
        };
        btn.setBubble(true);
        btn.setPosition(x + 0, y + 0);
        addActor(btn);
    }

    void clickLv(int glv) {
        // Locked levels never get buttons, so this only guards against a stray call.
        if (glv >= locked_lv) {
            System.out.printf("bug: locked_lv=%d, click lv=%d\n", locked_lv, glv);
            return;
        }
        // Refocus happens before selected_lv changes, because focus needs the old level to reset
        // its floater.
        if (selected_lv != glv) {
            focus(selected_lv, glv);
            selected_lv = glv;
            screen.on_map_select(glv);
        }
    }
    /**
     * @return the one-based level number.
     */
    int getSelectedLv() {
        return this.selected_lv;
    }

    /**
     * old_lv may be out of range (addLevels passes -1). new_lv must be between 1 and floaters.size
     * or floaters.get throws.
     */
    void focus(int old_lv, int new_lv) {
        if (old_lv == new_lv) return;
        int n = floaters.size;
        // Clearing the looping action can stop the floater partway through a bounce, so its rest
        // position and scale are set back explicitly.
        if (old_lv>0 && old_lv<=n) {
            Floater floater_ = floaters.get(old_lv - 1);
            floater_.clearActions();
            floater_.setPosition(xAt(old_lv) + 0, yAt(old_lv) + floater_off_y);
            floater_.setScale(1.0f, 1.0f);
        }

        // clearActions first so that two looping bounces never stack on the same floater.
        Floater floater = floaters.get(new_lv - 1);
        floater.clearActions();
        floater.addAction(createFocusAction());
    }

    /**
     * A jump with squash: squash to 0.9 height, rise 70 px while unsquashing, pause 0.1 s, fall 70
     * px with an elastic ease while squashing again, then rest 1.4 s.
     */
    Action createFocusAction0() {
        ScaleToAction squashDown = Actions.scaleTo(1.0f, 0.9f, 0.3f);
        ScaleToAction stretchUp = Actions.scaleTo(1.0f, 1.0f, 0.3f);

        // squash on landing
        ScaleToAction squashDown2 = Actions.scaleTo(1.0f, 0.9f, 0.3f);
        ScaleToAction stretchUp2 = Actions.scaleTo(1.0f, 1f, 0.3f);

        MoveByAction moveUp = Actions.moveBy(0, 70, 0.3f, Interpolation.exp5Out);
        MoveByAction moveDown = Actions.moveBy(0, -70, 0.5f, Interpolation.elasticOut);

        ParallelAction jumpUp = Actions.parallel(moveUp, stretchUp);
        ParallelAction landDown = Actions.parallel(moveDown,
                Actions.sequence(squashDown2, stretchUp2));
        SequenceAction jump = Actions.sequence(squashDown, jumpUp, Actions.delay(0.1f), landDown);
        // Repeat count -1 loops forever; each cycle moves up and down by the same amount, so the
        // floater does not drift.
        return Actions.repeat(-1, Actions.sequence(jump, Actions.delay(1.4f)));
    }

    /**
     * One cycle rises 50 px and grows to 1.1 scale over 0.6 s, drops back with an elastic ease
     * over 0.6 s, then waits 1 s.
     */
    Action createFocusAction() {
        MoveByAction moveUp = Actions.moveBy(0, 50, 0.6f, Interpolation.exp10Out);
        MoveByAction moveDown = Actions.moveBy(0, -50, 0.6f, Interpolation.elasticOut);
        ScaleToAction scaleUp = Actions.scaleTo(1.1f, 1.1f, 0.6f, Interpolation.exp10Out);
        ScaleToAction scaleDown = Actions.scaleTo(1.0f, 1.0f, 0.6f, Interpolation.elasticOut);
        ParallelAction up = Actions.parallel(moveUp, scaleUp);
        ParallelAction down = Actions.parallel(moveDown, scaleDown);
        // Loops until focus clears it; net movement per cycle is zero.
        return Actions.repeat(-1, Actions.sequence(up, down, Actions.delay(1.0f)));
    }
    /**
     * 一页的宽度, 决定了每页关卡的x偏移.
     */
    static private int pageLength() {
        return 1600;
    }
    /**
     * Ten slots per page: glv 13 is on page 1 at slot 3.
     */
    static private int glvToPage(int glv) {
        return glv / x_.length;
    }
    static private int glvToOffset(int glv) {
        return glv % x_.length;
    }
    /**
     * Example: glv 13 gives 1600*1 + x_[3] = 1600 + 487 = 2087; level 1 sits in slot 1 at x 177,
     * and level 10 starts page 1 at 1622.
     */
    static float xAt(int glv) {
        int page = glvToPage(glv);
        int offset = glvToOffset(glv);
        return pageLength() * page + x_[offset];
    }
    /**
     * Even slots sit on the high row (286) and odd slots on the low row (220), so neighbours
     * zig-zag; glv 13 is at y 220.
     */
    static float yAt(int glv) {
        int offset = glvToOffset(glv);
        return (offset&1)==0? y_high_ : y_low_;
    }

    /**
     * Spans up to the last level plus a 90-pixel margin for its marker.
     */
    float getMapLength() {
        return xAt(Levels.level_count()) + 90;
    }
    /**
     * The group x is minus the scroll distance. With an 800-pixel-wide view it ranges from
     * -(map_len-800) to 0; for 20 levels the map is 3312 long, so x stays in [-2512, 0].
     */
    float getClampedGroupX(float new_group_x) {
        float map_len = getMapLength();

        new_group_x = MathUtils.clamp(new_group_x, -(map_len-800), 0);
        return new_group_x;
    }
    /**
     * Scrolls so the level lands at x 400, the middle of an 800-pixel view.
     */
    float getDestGroupX(int glv) {
        return -(xAt(glv) - 400);
    }
    float locate(int glv) {
        float x = getClampedGroupX(getDestGroupX(glv));
        setX(x);
        return x;
    }

    /**
     * 取关卡的星级
     */
    int getStar(int lv) {
        // The value is used as an index into stars, which has four entries.
        return settings.getLvStar(lv);
    }
    ScalableAnchorActor addRegion(TextureRegion region, float x, float y, float off_x, float off_y) {
        ScalableAnchorActor img = new ScalableAnchorActor(region);
        img.setPosition(x + off_x, y + off_y);
        addActor(img);
        // Decorations are not touchable, so taps pass through to the level buttons underneath.
        img.setTouchable(Touchable.disabled);
        return img;
    }
    /**
     * Offsets from a level's slot position to each of its parts; the star and lock offsets are
     * also passed as literals in addLevels.
     */
    static private final int star_off_x = 0, star_off_y = -30;
    static private final int base_off_x = 0, base_off_y = 0;
    static private final int lock_off_x = 35, lock_off_y = -5;
    static private final int num_off_x = 0, num_off_y = -9;
    static private final int floater_off_x = 0, floater_off_y = 40;
    /**
     * The number is drawn 9 pixels below the slot point, above the base added before it.
     */
    void addLv(TextureAtlas ta, int lv, float x, float y) {
        TexStringActor num = new TexStringActor(ts, ""+lv);
        num.setPosition(x+num_off_x, y+num_off_y);
        addActor(num);
        num.setTouchable(Touchable.disabled);
    }
    static final private int TOUCH_RANGE = 8;

    Floater addFloater(TextureRegion icon, TextureRegion region, float x, float y) {
        Floater img = new Floater(region, icon);
        img.setPosition(x+floater_off_x, y+floater_off_y);
        addActor(img);
        return img;
    }

    /**
     * A bubble that also draws a level-type icon centered on the same anchor point, following the
     * bubble's scale and rotation.
     */
    static class Floater extends ScalableAnchorActor{
        TextureRegion icon;

        Floater(TextureRegion region, TextureRegion icon) {
            super(region);
            this.icon = icon;
        }

        @Override
        public void drawMe(SpriteBatch batch, float parentAlpha) {
            TextureRegion region = this.region;
            if (region == null) return;
            float anchorX = getAnchorX();
            float anchorY = getAnchorY();

            float width = getWidth();
            float height = getHeight();

            //左下角
            float x = getX() - width * anchorX;
            // Bottom-left corner obtained by shifting the position back by the anchor share of the
            // size.
            float y = getY() - height * anchorY;

            batch.draw(region,
                    x, y,
                    getOriginX(), getOriginY(),
                    width, height,
                    getScaleX(), getScaleY(),
                    getRotation());

            // The icon uses its own region size, not the actor size, so a bubble and icon of
            // different sizes still share one anchor point.
            width = icon.getRegionWidth();
            height = icon.getRegionHeight();
            //左下角
            x = getX() - anchorX * width;
            y = getY() - anchorY * height;
            // Scales and rotates the icon around its own center, while the bubble uses the actor
            // origin.
            batch.draw(icon, x, y,
                    width/2, height/2,
                    width, height,
                    getScaleX(),
                    getScaleY(),
                    getRotation());
        }
    }

    //<editor-fold desc="slide support">
    void addSlide() {
        // Forwards each touch phase to the slide handlers.
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                onTouchDown(event);
                // Returning true claims the touch, so drag and up events for it come to this
                // listener.
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                onTouchDrag(event);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                onTouchUp(event);
            }
        });
        // Bounds as wide as the map let touches anywhere on it start a slide.
        setSize(getMapLength(), 480f);
    }

    /**
     * 拖动时允许越过地图两端, 最多越过getSlideLength().
     */
    float clampSlideX(float x) {
        // While dragging, x may go 80 pixels past either end: with the 2512 limit above the range
        // is [-2592, 80].
        float slideLength = getSlideLength();
        x = MathUtils.clamp(x, -(getMapLength()+slideLength-800), slideLength);
        return x;
    }
    void onTouchDown(InputEvent event) {
        // Stops any running coast or snap-back so the finger takes over from the current position.
        clearActions();
        startTime = System.currentTimeMillis();
        oldX = getX();
        oldStageX = event.getStageX();
    }
    void onTouchDrag(InputEvent event) {
        float dx = event.getStageX() - oldStageX;
        float x = oldX + dx;
        setX(clampSlideX(x));
    }
    /**
     * On release: snap back if the drag ended past the normal range, otherwise coast with the
     * fling speed.
     */
    void onTouchUp(InputEvent event) {
        float dx = event.getStageX() - oldStageX;
        long dt = (System.currentTimeMillis() - startTime);
        // The speed is in pixels per second. The extra 150 ms damps quick flicks and keeps dt = 0
        // from dividing by zero. With dx = 300 and dt = 150, v = 1000. Speeds are capped at 3000
        // either way.
        float v = MathUtils.clamp(1000f * dx / (dt + 150), -3000f, 3000f);
        // Taken from the raw drag, not the overshoot-clamped x, so a drag past the slide limit
        // still counts as outside.
        float destX = oldX + dx;
        float clampedX = getClampedGroupX(destX);
        // Outside the normal range the map eases back over 0.5 s and no inertia is applied.
        if (clampedX != destX) {
            addAction(Actions.moveTo(clampedX, getY(), 0.5f, Interpolation.exp10Out));
            return;
        }
        // Inertial slide, decelerating until it stops or hits the slide limits
        addAction(new OnceAction() {
            // time is the stop time, tc the elapsed time, vv and ox the start speed and position,
            // and Acc the deceleration, signed against the motion.
            private float time;
            private float vv, ox, Acc = -1200f;
            private float tc = 0;
            @Override
            protected boolean isComplete() {
                return tc > time;
            }

            void earlyComplete() {
                time = 0;
            }

            // Example: v = 1200 gives Acc = -1200 and time = 1 s, a coast of 1200*1 - 1200*1/2 =
            // 600 pixels; v = 0 gives time 0 and ends on the first update.
            @Override
            protected void begin() {
                vv = v;
                ox = getX();
                // Acc always points against vv, so the speed falls to zero at tc = time.
                if (vv<0) Acc = 1200;
                time = Math.abs(vv/Acc);
            }
            @Override
            protected void update(float delta) {
                tc += delta;
                if (tc > time) {
                    // Setting time to 0 makes isComplete true, since tc is already positive.
                    earlyComplete();
                    return;
                }
                // Constant-deceleration motion: start x plus v*t + a*t^2/2.
                float mv = vv * tc + Acc * tc * tc / 2;
                mv = ox + mv;
                // Coasting may overshoot by up to 80 pixels at either end; reaching that bound
                // stops it at once.
                float minX = getMinMapX();
                if (mv < minX) {
                    earlyComplete();
                    mv = minX;
                } else if (mv > getSlideLength()) {
                    mv = getSlideLength();
                    earlyComplete();
                }
                setX(mv);
            }
            @Override
            protected void end() {
                float x = getX();
                float clampedX = getClampedGroupX(x);
                if (clampedX == getX()) return;
                addAction(Actions.moveTo(clampedX, getY(), 0.8f, Interpolation.exp10Out));
            }
        });
    }

    /**
     * 滑动时地图x的最小值 (包含越界的getSlideLength()).
     */
    float getMinMapX() {
        // The same lower bound that clampSlideX uses: the normal minimum less the 80-pixel
        // overshoot.
        return -(getMapLength()-800+getSlideLength());
    }

    float getSlideLength() {
        return 80;
    }
    //</editor-fold>
    static class RegionObject {
        float h;
        TextureRegion region;
        float x, y;
        float width() {return region.getRegionWidth();}
        float height() {
            return region.getRegionHeight();
        }
    }
    /**
     * Same as RegionObject but drawn with height h, which stretches the region vertically.
     */
    static class RegionObject2 extends RegionObject {
        float h;
        @Override
        float height() {return h;}
    }
    /** 有视差/重复的背景层 */
    static class Layer extends Actor {
        /**
         * Parallax multiplier: how far this layer moves for each pixel the parent group moves; 1.0
         * moves with the map.
         */
        float factor = 1.0f;
        /**
         * The actor width is the wrap period used in drawObject; it is 800 unless setWidth changes
         * it.
         */
        final Array<RegionObject> regions = new Array<RegionObject>();

        Layer(float factor) {
            this.factor = factor;
            setWidth(800);
        }
        Layer addRegionObject(RegionObject region) {
            regions.add(region);
            return this;
        }
        Layer addRegionObject(TextureRegion region, float x, float y) {
            RegionObject object = new RegionObject();
            object.region = region;
            object.x = x;
            object.y = y;
            return addRegionObject(object);
        }
        Layer addRegionObject(TextureRegion region, float x, float y, float h) {
            // If the height matches the region, a plain RegionObject is used and nothing is
            // stretched.
            if (region.getRegionHeight() == h) {
                return addRegionObject(region, x, y);
            }
            RegionObject2 object = new RegionObject2();
            object.region = region;
            object.x = x;
            object.y = y;
            object.h = h;
            return addRegionObject(object);
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            batch.setColor(getColor());
            final Layer layer = this;
            // Requires a parent; the parent's x is the map scroll that the parallax is computed
            // from.
            float d = getParent().getX();
            float dx = layer.factor * d;
            for (RegionObject object : regions) {
                drawObject(batch, d, dx, object);
            }
        }

        void drawObject(SpriteBatch batch, float d, float dx, RegionObject object) {
            float x = dx + object.x, y = object.y;
            float width = getWidth();
            // The cast truncates toward zero, so a negative x still needs the width added below to
            // land in [0, width).
            int numOffset = (int)(x / width);
            x = x - numOffset * width;
            // Example: factor 0.2, d -1000, object.x 100 gives x -100, numOffset 0, then x 700.
            if (x < 0) x += width;

            TextureRegion region = object.region;
            float x_ = x;
            // Subtracting d cancels the parent's own x, so the layer's screen x is factor*d plus
            // the wrapped position, not d plus it.
            x -= d;
            float w = object.width(), h = object.height();
            // Draws the copy in the current period if it starts left of the 800-pixel view's right
            // edge.
            if (x_ < 800) {
                batch.draw(region, x, y, w, h);
            }
            // Also draws the copy one period to the left if any of it reaches past x 0, so a
            // region crossing the wrap seam is shown in two pieces.
            if (x_ - width + region.getRegionWidth() > 0) {
                batch.draw(region, x - width, y, w, h);
            }
        }
    }

}
