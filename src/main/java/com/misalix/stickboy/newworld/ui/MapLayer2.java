/*
 * A horizontally scrolling level-select map built as a scene2d Group. setup caps the unlocked
 * level and stacks the children back to front: cloud and far-hill layers that scroll slower than
 * the map, a ground layer, then one button per unlocked level, a locked icon for every other
 * level, and dotted links between neighbours, before moving the map onto the selected level and
 * installing the slide listener. Each Layer reads the group's x, multiplies it by its factor and
 * wraps its images across its width. Level actors rescale every frame by their distance from
 * screen centre. Releasing a drag either eases back into bounds or starts a decelerating fling.
 * init must run before setup because setup reads the atlas, icons, mask and lock it loads.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.action.OnceAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class MapLayer2 extends Group {
    /**
     * Offset of the level number from a level's position (lv_ox, lv_oy), the spacing between
     * levels, and the x of level 1; xAt combines the last two.
     */
    static final float lv_ox = 50;
    static final float lv_oy = -57.2f;
    static final float lv_dx = 200;
    static final float lv1_x = 400;

    /**
     * Subtracted from a background region's size in drawBg when working out the centre it is drawn
     * around.
     */
    static final float off_x = 5;
    static final float off_y = 2;

    static final float lv_y = 240;
    /**
     * A press on a level button counts as a tap only if the finger ends less than this many stage
     * pixels from where it went down.
     */
    private static final int TOUCH_RANGE = 8;

    /**
     * tsa was handed this same builder in init, so rewriting it changes what tsa draws next. The
     * drawLv methods copy it into sb2 because their SpriteBatch parameter is also named sb.
     */
    final StringBuilder sb = new StringBuilder();
    final TextureString digits = new TextureString();
    TexStringActor tsa;
    TextureAtlas ta;
    TextureString ts;

    LevelScreen screen;
    Settings settings;

    TextureRegion[] stars;

    /**
     * Keyed by the byte value of Levels.type(lv); a type with no entry makes lvToRegion return
     * null.
     */
    Map<Byte, TextureRegion> lvIcons;
    TextureRegion mask;
    TextureRegion lock;

    /**
     * First level that is not unlocked: levels 1 to locked_lv - 1 become LvBtn, the rest LockLv.
     */
    int locked_lv;
    int selected_lv;

    /**
     * Written by onTouchDown and read by onTouchDrag and onTouchUp to measure drag distance and
     * speed.
     */
    long startTime;
    float oldStageX, oldX;

    /**
     * Bare actor holding one level's icon, number and star region for the
     * drawBg/drawStar/drawLock/drawLv(LV, ...) helpers.
     */
    static class LV extends Actor {
        TextureRegion bg;
        int glv;
        TextureRegion star;
    }

    LV[] levels = new LV[Levels.level_count()];

    MapLayer2(LevelScreen screen) {
        this.screen = screen;
        settings = PlatformDC.get().getSettings();
        init();
    }

    /**
     * Fills levels with one LV per level, icon picked by Levels.type(lv) (must be 0 to 5) and, for
     * unlocked levels only, a star region picked by the saved star count (must be 0 to 3).
     */
    void initLevels(TextureAtlas ta) {
        TextureRegion[] tbg = new TextureRegion[6];
        for (int i = 0; i < tbg.length; i++) {
            tbg[i] = ta.findRegion("lvIcon" + i);
        }
        TextureRegion[] tstar = new TextureRegion[4];
        for (int i = 0; i < tstar.length; i++) {
            tstar[i] = ta.findRegion("lvStar" + i);
        }
        int lock_lv = settings.getLockedLv();  // 已解锁到哪一关，1表示第一关
        int lv = 1;
        for (; lv <= levels.length; ++lv) {
            if (lv >= lock_lv) break;
            LV l = new LV();
            l.glv = lv;
            l.bg = tbg[Levels.type(lv)];
            l.star = tstar[settings.getLvStar(lv)];
            levels[lv - 1] = l;
        }
        // Continues from the first level the previous loop stopped at; these levels get no star.
        for (; lv <= levels.length; ++lv) {
            LV l = new LV();
            l.glv = lv;
            l.bg = tbg[Levels.type(lv)];
            l.star = null;
            levels[lv - 1] = l;
        }
    }

    /**
     * Adds the LV actors 150 units apart starting at x 10, all at height lv_y.
     */
    void layoutLevels() {
        float off = 10;
        for (int i = 0; i < levels.length; ++i) {
            LV lv = levels[i];
            Helper.add(this, lv, off, lv_y);
            off += 150;
        }
    }

    /**
     * The draw origin equals the offset from the actor position, so scaling pivots on the actor's
     * x and y and the region grows around that point.
     */
    void drawBg(LV l, SpriteBatch sb, TextureRegion bg) {
        float x = l.getX();
        float y = l.getY();
        float w = bg.getRegionWidth() - off_x;
        float h = bg.getRegionHeight() - off_y;
        float ox = w / 2;
        float oy = h / 2 + off_y;
        sb.draw(bg, x - ox, y - oy, ox, oy,
                bg.getRegionWidth(), bg.getRegionHeight(),
                l.getScaleX(), l.getScaleY(), 0);
    }

    void drawBg2(LV l, SpriteBatch sb) {
        drawBg(l, sb, l.bg);
    }

    void drawMask(LV l, SpriteBatch sb) {
        drawBg(l, sb, mask);
    }

    /**
     * The origin puts the star's top 80 units below the actor, so a larger scale pushes the star
     * further down while it grows.
     */
    void drawStar(LV l, SpriteBatch sb) {
        TextureRegion star = l.star;
        if (star == null) return;
        float w = star.getRegionWidth();
        float h = star.getRegionHeight();
        float x = l.getX();
        float y = l.getY();
        float ox = w / 2;
        float oy = h + 80;
        sb.draw(star, x - ox, y - oy, ox, oy,
                w, h, l.getScaleX(), l.getScaleY(), 0);
    }

    void drawLock(LV l, SpriteBatch sb) {
        float w = lock.getRegionWidth();
        float h = lock.getRegionHeight();
        float x = l.getX();
        float y = l.getY();
        float ox = w / 2;
        float oy = h / 2;
        sb.draw(lock, x - ox, y - oy, ox, oy,
                w, h, l.getScaleX(), l.getScaleY(), 0);
    }

    /**
     * Draws the number glyph by glyph. The x origin shrinks by each glyph's width while the draw x
     * grows by the same amount, so every glyph scales around the same x as the first glyph.
     */
    void drawLv(LV l, SpriteBatch sb) {
        final StringBuilder sb2 = this.sb;
        sb2.setLength(0);
        sb2.append(l.glv);

        float x = l.getX();
        float y = l.getY();

        float ox = digits.getWidth(sb2) / 2;
        float oy = digits.getHeight() / 2;
        TextureRegion mapRegion;
        float w, h;

        float x2 = x - lv_ox - ox;
        float y2 = y - lv_oy - oy;

        ox += lv_ox;
        for (int i = 0; i < sb2.length(); ++i) {
            char ch = sb2.charAt(i);
            mapRegion = digits.getTex(ch);

            // A space is skipped without drawing; any other character that has no glyph is logged
            // and skipped.
            if (mapRegion == null) {
                if (ch == ' ') {
                    digits.getSpaceWidth();
                    continue;
                }
                Gdx.app.log("BUG", "invalid char in TexStringActor::draw = " + ch);
                continue;
            }

            w = mapRegion.getRegionWidth();
            h = mapRegion.getRegionHeight();
            sb.draw(mapRegion, x2, y2, ox, lv_oy - h / 2, w, h, l.getScaleX(), l.getScaleY(), 0);
            x2 += w;
            ox -= w;
        }
    }

    /**
     * Loads the atlas and the regions that setup and the draw methods need. It must run before
     * setup, addLevels or any draw.
     */
    void init() {
        ta = Utils.load_get("illegal");

        ts = new TextureString();
        ts.addDigits(ta, "lv");
        tsa = new TexStringActor(ts);
        // tsa keeps a reference to the shared builder sb, which the drawLv methods refill before
        // each draw.
        tsa.setString(sb);

        stars = new TextureRegion[4];
        for (int i = 0; i < stars.length; i++) {
            stars[i] = ta.findRegion("lvStar" + i);
        }

        Map<Byte, TextureRegion> lvIcons = new HashMap<Byte, TextureRegion>(5);

        lvIcons.put((byte) 0, ta.findRegion("lvIconT"));
        lvIcons.put((byte) 1, ta.findRegion("lvIconA"));
        lvIcons.put((byte) 3, ta.findRegion("lvIconS"));
        lvIcons.put((byte) 4, ta.findRegion("lvIconR"));
        lvIcons.put((byte) 2, ta.findRegion("lvIconK"));

        this.lvIcons = lvIcons;

        mask = ta.findRegion("lvMask");
        lock = ta.findRegion("lvLock");
    }

    void setup(int locked_lv, int last_select_level) {
        // Example: with 20 levels and a saved value of 25 this stores 21, so every level becomes
        // an LvBtn and none is locked.
        this.locked_lv = Math.min(locked_lv, Levels.level_count() + 1);
        // 最多解锁到 Levels::level_count + 1
        this.selected_lv = last_select_level;
        // Children draw in the order they are added: clouds, then hills, then ground, then levels
        // on top. The slide listener comes last.
        addCloudLayer();
        addMidLayer();
        addBG();
        addLevels();
        addSlide();
    }

    void addCloudLayer() {
        // Scrolls at a fifth of the map's speed and wraps every 800 units.
        Layer cloudLayer = new Layer(0.2f);
        cloudLayer.setWidth(800);
        cloudLayer.addRegionObject(ta.findRegion("cloud0"), 100, 386 + 12);
        cloudLayer.addRegionObject(ta.findRegion("cloud1"), 500, 386 + 2);
        addActor(cloudLayer);
    }

    // 远山层
    void addMidLayer() {
        Layer midLayer = new Layer(0.6f);
        TextureRegion mid0 = ta.findRegion("midbg0");
        TextureRegion mid1 = ta.findRegion("midbg1");
        // Each piece drops one column of pixels from its left and right edges. The trimmed widths
        // are used to place the second piece and to set the wrap width, so the pieces repeat edge
        // to edge.
        TextureRegion mid0_2 = new TextureRegion(mid0, 1, 0, mid0.getRegionWidth() - 2, mid0.getRegionHeight());
        TextureRegion mid1_2 = new TextureRegion(mid1, 1, 0, mid1.getRegionWidth() - 2, mid1.getRegionHeight());
        float w = mid0_2.getRegionWidth();
        float w2 = mid1_2.getRegionWidth();
        float y = 65 + 40;
        midLayer.addRegionObject(mid0_2, 0, y);
        midLayer.addRegionObject(mid1_2, w, y);
        midLayer.setWidth(w + w2);
        addActor(midLayer);
    }

    // 地面层
    void addBG() {
        TextureRegion bg0 = ta.findRegion("lvbg0");
        TextureRegion bg1 = ta.findRegion("lvbg1");
        TextureRegion bg0_2 = new TextureRegion(bg0, 1, 0, bg0.getRegionWidth() - 2, bg0.getRegionHeight());
        TextureRegion bg1_2 = new TextureRegion(bg1, 1, 0, bg1.getRegionWidth() - 2, bg1.getRegionHeight());
        Layer bgLayer = new Layer(1.0f);
        bgLayer.addRegionObject(bg0_2, 0, 50);
        bgLayer.addRegionObject(bg1_2, bg0_2.getRegionWidth(), 50);

        bgLayer.setWidth(bg0_2.getRegionWidth() + bg1_2.getRegionWidth());

        // Takes a 2-pixel-high strip starting 3 pixels below the top of each trimmed ground piece.
        TextureRegion bg0_3 = new TextureRegion(bg0_2, 0, bg0_2.getRegionHeight() - 2 - 1, bg0_2.getRegionWidth(), 2);
        TextureRegion bg1_3 = new TextureRegion(bg1_2, 0, bg1_2.getRegionHeight() - 2 - 1, bg1_2.getRegionWidth(), 2);

        // Passing height 50 makes Layer store a RegionObject2, so the 2-pixel strip is stretched
        // to fill the 50 units between y 0 and the ground pieces.
        bgLayer.addRegionObject(bg0_3, 0, 0, 50);
        bgLayer.addRegionObject(bg1_3, bg0_3.getRegionWidth(), 0, 50);
        addActor(bgLayer);
    }

    /**
     * Single-pointer drag: while one pointer is held, touchDown returns false for the others. The
     * group x is clamped to the map bounds with no overscroll.
     */
    void addMoveListener() {
        touch = new InputListener() {
            int ptr = -1;
            float old_x, old_y;
            float old_group_x;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (ptr != -1) return false;
                old_x = event.getStageX();
                old_y = event.getStageY();
                old_group_x = getX();
                ptr = pointer;
                return true;
            }


            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (ptr != pointer) return;
                float dx = event.getStageX() - old_x;
                event.getStageY();
                setX(getClampedGroupX(old_group_x + dx));
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (ptr != pointer) return;
                ptr = -1;
                float dx = event.getStageX() - old_x;
                event.getStageY();
                setX(getClampedGroupX(old_group_x + dx));
            }
        };
        addListener(touch);
        // The hit area covers the full map so touches anywhere on it reach the listener.
        setSize(getMapLength(), 480);
    }

    /**
     * Returns a new greyscale Texture built from the pixels of the given region. The caller holds
     * the only reference and is responsible for disposing it.
     */
    Texture test(TextureRegion mid0_2) {
        Texture texture0 = mid0_2.getTexture();

        final int vw = mid0_2.getRegionWidth();
        final int vh = mid0_2.getRegionHeight();
        int x = 0;
        int y = 0;
        Pixmap pm = new Pixmap(mid0_2.getRegionWidth(), mid0_2.getRegionHeight(), Pixmap.Format.RGBA8888);
        // Converts the region's UV start back to pixel coordinates in its texture, for example u
        // 0.25 on a 1024-wide texture gives x 256.
        x = Math.round(mid0_2.getU() * texture0.getWidth());
        y = Math.round(mid0_2.getV() * texture0.getHeight());

        System.out.printf("texture size = %dx%d, region size=%dx%d, xy=(%d, %d)\n",
                texture0.getWidth(),
                texture0.getHeight(),
                mid0_2.getRegionWidth(),
                mid0_2.getRegionHeight() ,
                x , y);
        TextureData data = texture0.getTextureData();
        if (!data.isPrepared()) data.prepare();
        Pixmap src = data.consumePixmap();
        pm.drawPixmap(src, 0, 0, x, y, vw, vh);
        // The source pixmap is disposed here only when the texture data says the consumer owns it.
        if (data.disposePixmap()) src.dispose();

        Color c = new Color();
        Color c1 = new Color();

        for (int i = 0; i < vw; i++) {
            for (int j = 0; j < vh; j++) {

                Color.rgba8888ToColor(c, pm.getPixel(i, j));
                // Standard luma weights; the alpha is copied unchanged.
                c1.r = c1.g = c1.b = c.r * 0.299f + c.g * 0.587f + c.b * 0.114f;
                c1.a = c.a;

                pm.drawPixel(i, j, c1.toIntBits());
            }
        }

        Texture grey = new Texture(pm);
        pm.dispose();
        return grey;
    }

    /**
     * Adds one actor per level at xAt/yAt, then one dotted link between each adjacent pair, then
     * scrolls to the selected level.
     */
    void addLevels() {
        int locked_lv = this.locked_lv;
        int lv = 1;
        int n = Levels.level_count();
        System.out.printf("locked = %d, n=%d\n", locked_lv, n);
        for (; lv < locked_lv; ++lv) {
            Helper.add(this, new LvBtn(lv), xAt(lv), yAt(lv));
        }
        for (; lv <= n; ++lv) {
            Helper.add(this, new LockLv(lv), xAt(lv), yAt(lv));
        }
        TextureRegion[] dots = new TextureRegion[]{
                ta.findRegion("dots1"), ta.findRegion("dots2")
        };
        // n - 1 links. lv % 2 alternates the two dot images: link 1 uses dots2, link 2 uses dots1.
        for (lv = 1; lv < n; ++lv) {
            Helper.add(this, new LinkDots(dots[lv % dots.length]), link_x_start(lv), link_y_start(lv));
        }
        locate(selected_lv);
    }

    private static int pageLength() {
        return 400 * 4;
    }

    /**
     * Example: level 1 is at x 400 and level 3 at 2 * 200 + 400 = 800.
     */
    static float xAt(int lv) {
        return (lv - 1) * lv_dx + lv1_x;
    }

    static float yAt(int lv) {
        return lv_y;
    }

    /**
     * link起点
     *
     * @see #link_y_start(int)
     */
    static float link_x_start(int lv) {
        // Midpoint between level lv and lv + 1, moved 4 left; for lv 1 that is 400 + 100 - 4 =
        // 496.
        return xAt(lv) + lv_dx / 2 - 4f;
    }

    static float link_y_start(int lv) {
        return yAt(lv);
    }

    TextureRegion lvToRegion(int lv) {
        int type = Levels.type(lv);
        return lvIcons.get((byte) type);
    }

    /**
     * Puts the level number in the shared builder and draws it through tsa at x, y.
     */
    void drawLv(SpriteBatch sb, float x, float y, int lv) {
        final StringBuilder sb2 = this.sb;
        sb2.setLength(0);
        sb2.append(lv);
        tsa.setPosition(x, y);
        tsa.drawMe(sb, 1);
    }

    /**
     * Draws the number at the fixed, unscaled offset from the level's map position.
     */
    void drawLv(SpriteBatch sb, int lv) {
        drawLv(sb, xAt(lv) + lv_ox, yAt(lv) + lv_oy, lv);
    }

    void drawStar(SpriteBatch sb, TextureRegion star, float x, float y) {
        if (star == null) return;
        sb.draw(star, x - star.getRegionWidth() / 2f, y - star.getRegionHeight() / 2f);
    }

    /**
     * Centres the star 90 units below the level's map position.
     */
    void drawStar(SpriteBatch sb, TextureRegion star, int lv) {
        if (star == null) return;
        drawStar(sb, star, xAt(lv), yAt(lv) - 90);
    }


    /**
     * Converts a child x to screen x through the group's offset and lets through only positions
     * within 80 units of the 800-wide view.
     */
    boolean shouldDraw(float x) {
        float x2 = x + getX();
        return x2 > -80 && x2 < 800 + 80;
    }

    final Vector2 v2 = new Vector2();

    /**
     * Scale from the actor's stage x: 1.2 at the screen centre (400), shrinking linearly to 0.8 at
     * 200 or more away. Example: 100 away gives d 0.5 and scale 1.0.
     */
    float updateScale(Actor a) {
        float s1 = 1.2f;
        a.localToStageCoordinates(v2.set(0, 0));
        float d = Math.abs(v2.x - 400) / (200);
        d = Math.min(1, d);  // [0, 1]
        float s = s1 - d * 0.4f;
        return s;
    }

    /**
     * Button for an unlocked level. It tells a tap apart from a map drag through downStageX, which
     * is NaN once the press has been cancelled.
     */
    class LvBtn extends MySimpleButton {
        boolean enable;
        int lv;
        TextureRegion star;
        float downStageX;

        public LvBtn(int lv) {
            super(lvToRegion(lv));
            this.lv = lv;
            int s = settings.getLvStar(lv);
            this.star = stars[s];
            setBubble(true);
        }

        @Override
        protected boolean onTouchDown(InputEvent event, float x, float y) {
            downStageX = event.getStageX();
            return super.onTouchDown(event, x, y);
        }

        @Override
        protected void onTouchMove(InputEvent event, float x, float y) {
            if (Float.isNaN(downStageX)) return;
            float dx = event.getStageX() - downStageX;
            // Moving more than 24 units cancels the tap for the rest of this press, even if the
            // finger comes back.
            if (Math.abs(dx) > 3 * 8) {
                downStageX = Float.NaN;
            }
        }

        @Override
        protected boolean onTouchUp(InputEvent event, float x, float y) {
            // The result is passed back to MySimpleButton: true only for an uncancelled press
            // released within TOUCH_RANGE of where it started.
            if (Float.isNaN(downStageX)) return false;
            boolean touchUp = Math.abs(event.getStageX() - downStageX) < TOUCH_RANGE;
            return touchUp;
        }

        /**
         * The star's y is fixed at 100 below the level's map position. The origin is set so the
         * scaling pivot sits h/2 above the button's y, so the star scales with the button.
         */
        void drawStar(SpriteBatch sb) {
            float w = star.getRegionWidth();
            float h = star.getRegionHeight();
            float x = getX();
            float ox = w / 2;
            float y = yAt(lv) - 100;
            float oy = getY() - y + h / 2;

            sb.draw(star, x - ox, y, ox, oy,
                    w, h, this.getScaleX(), this.getScaleY(), 0);
        }

        void drawLv(SpriteBatch sb) {
            final StringBuilder sb2 = MapLayer2.this.sb;
            sb2.setLength(0);
            sb2.append(lv);

            float x = getX();
            float y = getY();

            // Offset from the button to the number's spot, multiplied by the current scale so the
            // number keeps its relative place. At scale 1.2, the offset (50, -57.2) becomes (60,
            // -68.64).
            float dx = xAt(lv) + lv_ox - x;
            float dy = yAt(lv) + lv_oy - y;


            float sx = getScaleX();
            float sy = getScaleY();
            tsa.setPosition(x + dx * sx, y + dy * sy);
            tsa.setScale(sx, sy);
            tsa.drawMe(sb, 1);

        }


        @Override
        public void draw(SpriteBatch sb, float parentAlpha) {
            // Scale is recomputed every frame before drawing, so buttons grow as they pass the
            // screen centre.
            if (!shouldDraw(getX())) return;
            this.setScale(updateScale(this));

            super.draw(sb, parentAlpha);
            drawStar(sb);
            drawLv(sb);
        }

        @Override
        public void onClick() {
            clickLv(lv);
        }
    }

    /**
     * Non-interactive marker for a level that is not unlocked: the icon, its number, a mask over
     * the icon, and the lock at the icon's lower-left corner.
     */
    class LockLv extends ScalableAnchorActor {
        int lv;

        public LockLv(int lv) {
            super(lvToRegion(lv));
            this.lv = lv;
        }

        @Override
        public void draw(SpriteBatch sb, float parentAlpha) {
            if (!shouldDraw(getX())) return;
            this.setScale(updateScale(this));
            Color c = getColor();
            sb.setColor(c.r, c.g, c.b, c.a * parentAlpha);
            float w = getWidth();
            float h = getHeight();
            // Moves the draw position back by the anchor fraction of the size so the actor
            // position is the anchor point.
            float x = getX() - w * getAnchorX();
            float y = getY() - h * getAnchorY();
            sb.draw(region, x, y, getOriginX(), getOriginY(), w, h, getScaleX(), getScaleY(), getRotation());
            // The number uses the unscaled map offset, unlike LvBtn, which scales the offset.
            drawLv(sb, lv);

            // draw lock
            sb.draw(mask, x, y, getOriginX(), getOriginY(), w, h, getScaleX(), getScaleY(), getRotation());
            sb.draw(lock, x, y);
        }

    }

    /**
     * Dotted link between two levels; it scales and culls like the level actors.
     */
    class LinkDots extends ScalableAnchorActor {
        public LinkDots(TextureRegion tex) {
            super(tex);
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            if (!shouldDraw(getX())) return;
            this.setScale(updateScale(this));
            super.draw(batch, parentAlpha);
        }
    }

    InputListener touch;

    /**
     * Places a non-touchable region actor, offsetting the position by the anchor values.
     */
    ScalableAnchorActor addRegion(TextureRegion region, float x, float y, float anchorX, float anchorY) {
        ScalableAnchorActor actor = new ScalableAnchorActor(region);
        actor.setPosition(x + anchorX, y + anchorY);
        addActor(actor);
        actor.setTouchable(Touchable.disabled);
        return actor;
    }

    /**
     * Parallax strip: draws its regions at the parent group's x times factor, wrapped modulo its
     * width. A factor below 1 makes it scroll slower than the level actors.
     */
    static class Layer extends Actor {
        float factor = 1;  // 当前横向滚动坐标的倍率。
        final Array<RegionObject> regions = new Array<RegionObject>();

        Layer(float f) {
            this.factor = f;
            setWidth(800);
        }

        Layer addRegionObject(RegionObject rg) {
            regions.add(rg);
            return this;
        }

        Layer addRegionObject(TextureRegion region, float x, float y) {
            RegionObject rg = new RegionObject();
            rg.region = region;
            rg.x = x;
            rg.y = y;
            return addRegionObject(rg);
        }

        /**
         * A region whose own height already equals h is stored as a plain RegionObject; otherwise
         * a RegionObject2 stretches it to h.
         */
        Layer addRegionObject(TextureRegion region, float x, float y, float h) {

            if (region.getRegionHeight() == h) return addRegionObject(region, x, y);
            RegionObject2 rg = new RegionObject2();
            rg.region = region;
            rg.x = x;
            rg.y = y;
            rg.h = h;
            return addRegionObject(rg);
        }

        @Override
        public void draw(SpriteBatch sb, float parentAlpha) {
            sb.setColor(getColor());
            // Requires a parent: the scroll position is read from the parent group, not from this
            // actor.
            float group_x = getParent().getX();
            float x = group_x * factor;
            for (RegionObject region : regions) {
                drawObject(sb, group_x, x, region);
            }
        }

        /**
         * Wraps the object's scrolled x into the range 0 to w and draws it there, plus a copy one
         * width to the left when that copy reaches into the view.
         */
        void drawObject(SpriteBatch sb, float group_x, float x, RegionObject object) {
            x = x + object.x;
            float w = getWidth();
            // The int cast truncates toward zero, so a negative x stays negative after subtracting
            // ratio * w and needs one w added. Example: w 800, group x -1000, factor 0.2, object x
            // 100 gives -100, then 700.
            int ratio = (int) (x / w);

            x = x - ratio * w;
            if (x < 0) x += w;

            TextureRegion region = object.region;
            // The group adds group_x back when drawing children, so subtracting it here makes the
            // object land at screen x.
            float x2 = x - group_x;

            float w2 = object.width();
            float h2 = object.height();

            if (x < 800) {
                // 右边
                sb.draw(region, x2, object.y, w2, h2);
            }

            // The left copy is drawn when its right edge, x - w + region width, is past screen x
            // 0.
            if (x - w + region.getRegionWidth() > 0) {
                // 左边
                sb.draw(region, x2 - w, object.y, w2, h2);
            }
        }


    }

    /**
     * Region placed at x, y on a Layer, drawn at the region's own size.
     */
    static class RegionObject {
        float h;
        TextureRegion region;
        float x, y;

        float width() {
            return region.getRegionWidth();
        }

        float height() {
            return region.getRegionHeight();
        }
    }

    /**
     * Keeps the region's width but reports its own h as the height, so the region is stretched
     * vertically when drawn.
     */
    static class RegionObject2 extends RegionObject {
        float h;

        @Override
        float height() {
            return this.h;
        }
    }

    /**
     * Routes every touch on the group to onTouchDown, onTouchDrag and onTouchUp; touchDown returns
     * true so that drags and the release are delivered to this listener.
     */
    void addSlide() {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                MapLayer2.this.onTouchDown(event);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                MapLayer2.this.onTouchDrag(event);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                MapLayer2.this.onTouchUp(event);
            }

        });
        setSize(getMapLength(), 480);
    }

    /**
     * Allows 80 units of overscroll past each end. With 10 levels the map is 2600 long, so x stays
     * between -1880 and 80.
     */
    float clampSlideX(float a) {
        float u = getSlideLength();
        return MathUtils.clamp(a, -(getMapLength() + u - 800), u);
    }

    void onTouchDown(InputEvent event) {
        // Stops any fling or snap-back in progress so the drag continues from the current x.
        clearActions();
        startTime = System.currentTimeMillis();
        oldX = getX();
        oldStageX = event.getStageX();
    }

    void onTouchDrag(InputEvent event) {
        float dx = event.getStageX() - oldStageX;
        setX(clampSlideX(oldX + dx));
    }

    /**
     * Speed in units per second, with 150 ms added to the elapsed time to damp short flicks.
     * Example: 200 units in 50 ms gives 1000 * 200 / 200 = 1000. If the released x is outside the
     * map bounds it eases back in over 0.5 s; otherwise a decelerating fling starts.
     */
    void onTouchUp(InputEvent event) {
        float dx = event.getStageX() - oldStageX;
        float velocity = 1000 * dx / (System.currentTimeMillis() - startTime + 150);
        float velocity_max = 3000;
        final float speed = MathUtils.clamp(velocity, -velocity_max, velocity_max);
        float new_x = oldX + dx;
        float clamped = getClampedGroupX(new_x);
        if (clamped != new_x) {
            addAction(Actions.moveTo(clamped, getY(), 0.5f, Interpolation.exp10Out));
            return;
        }
        addAction(new OnceAction() {
            private float ox;
            float Acc = -1200;
            float vv;
            float time;

            @Override
            protected boolean isComplete() {
                return tc > time;
            }

            void earlyComplete() {
                this.time = 0;
            }

            @Override
            protected void begin() {
                vv = speed;
                ox = getX();
                // Acceleration is set against the direction of motion, so the fling slows to rest
                // at time |v / a|. At 1200 units per second it stops after 1 s, having moved 1200
                // - 600 = 600 units.
                if (vv < 0) {
                    Acc = 1200;
                }
                time = Math.abs(vv / Acc);
            }

            // s = at^2/2 + vt

            float tc = 0;

            @Override
            protected void update(float delta) {
                tc += delta;
                if (tc > time) {
                    earlyComplete();
                    return;
                }
                float d = vv * tc + Acc * tc * tc / 2;
                float s = ox + d;
                // The fling stops early at either overscroll limit, which are the same bounds
                // clampSlideX uses.
                float min_x = getMinMapX();
                if (s < min_x) {
                    earlyComplete();
                    s = min_x;
                } else if (s > getSlideLength()) {
                    s = getSlideLength();
                    earlyComplete();
                }
                float u = s;
                setX(u);
            }

            // After the fling, a position left inside the 80-unit overscroll eases back into
            // bounds over 0.8 s.
            @Override
            protected void end() {
                float new_x = getX();
                float clamped = getClampedGroupX(new_x);
                if (clamped == getX()) {
                    return;
                }
                addAction(Actions.moveTo(clamped, getY(), 0.8f, Interpolation.exp10Out));
            }
        });
    }

    /**
     * Picks a level from a group x and returns the group x that centres it. Example: -900 gives
     * (900 - 400) / 200 = 2.5, which truncates to 2; adding 1 gives level 3 and a result of -800 +
     * 400 = -400.
     */
    float getDestX(float new_x) {
        int select = (int) ((-new_x - 400) / lv_dx);
        select = MathUtils.clamp(select, 0, Levels.level_count() - 1) + 1;
        System.out.printf("x = %f, select = %d\n", new_x, select);

        return -xAt(select) + 400;
    }

    /**
     * Levels at or above locked_lv are refused. Otherwise the preparation UI for the level is
     * added to the stage, so this group must be on a stage.
     */
    void clickLv(int cur_lv) {
        if (cur_lv >= locked_lv) {
            System.out.printf("bug: locked_lv=%d, click lv=%d\n", locked_lv, cur_lv);
            return;
        }
        S.play(35);

        PrepareLvUI prepare = new PrepareLvUI();
        prepare.setup(cur_lv);
        getStage().addActor(prepare);
    }

    int getSelectedLv() {
        return selected_lv;
    }

    /**
     * Lowest x the fling allows, equal to the lower limit of clampSlideX.
     */
    float getMinMapX() {
        return -(getMapLength() - 800 + getSlideLength());
    }

    /**
     * Extends 400 past the last level so the last level can reach the screen centre.
     */
    float getMapLength() {
        return xAt(Levels.level_count()) + 400;
    }

    /**
     * Keeps the whole map covering the 800-wide view: x lies between -(length - 800) and 0.
     */
    float getClampedGroupX(float x) {
        float max_x = -(getMapLength() - 800);
        return MathUtils.clamp(x, max_x, 0);
    }

    /**
     * Group x that puts level lv at screen x 400; level 3 gives -400.
     */
    float getDestGroupX(int lv) {
        float u = xAt(lv) - 400;
        return -u;
    }

    /**
     * Snaps immediately, with no animation. Level 1 stays at 0 because its centring x of 0 is
     * already in bounds.
     */
    float locate(int cur_lv) {
        float u = getDestGroupX(cur_lv);
        u = getClampedGroupX(u);
        setX(u);
        return u;

    }

    int getStar(int lv) {
        return settings.getLvStar(lv);
    }

    /**
     * Overscroll distance allowed past each end of the map while dragging or flinging.
     */
    float getSlideLength() {
        return 80f;
    }

    void drawLevels() {
    }

}
