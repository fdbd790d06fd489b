/*
 * Builds a level-selection panel with back, shop and fight buttons, a coin counter and six prop
 * tiles, each tied to a buffer id through index_to_buf_id. Clicks arrive in on_click as tags, and
 * tags 10–15 are turned back into tile indices that toggle a tile between active and selected,
 * with at most three selected. Each tile draws its own image, a mask when inactive or a check when
 * selected, and its count through one shared TexStringActor. init runs from the constructor and
 * loads the atlas, so it comes before setup and addProps. addProps must run before any prop click,
 * applyPropLV or tile drawing, since those read props and the overlay regions it sets.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MyScaleButton;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Const;

@Deprecated
public class SelectUI extends UI {

    public static final int BTN_BACK = 1;
    public static final int BTN_SHOP = 2;
    public static final int BTN_FIGHT = 3;

    /**
     * Prop tags start at 10 so they never clash with the button ids 1–3; subtracting TAG_BTN_0
     * gives the index into props.
     */
    public static final int TAG_BTN_0 = 10, TAG_BTN_1 = 11, TAG_BTN_2 = 12, TAG_BTN_3 = 13,
            TAG_BTN_4 = 14, TAG_BTN_5 = 15;

    private final static int STATE_ACTIVE = 1;
    private final static int STATE_INACTIVE = 2;
    private final static int STATE_SELECTED = 3;
	private static final int value_off_x = 30;
	private static final int value_off_y = -35;

    /**
     * Maps tile index to buffer id, for example index 1 gives buf 2 and index 3 gives buf 1; the
     * ids 0–5 each appear once, so the reverse lookup is unique.
     */
    static final int index_to_buf_id[] = {
            0, 2, 3,
            1, 4, 5
    };

    public static final int MAX_PROP_AVAILABLE_SLOT = 3;

    Array<PropActor> selected_props = new Array<PropActor>();
    Array<PropActor> available_props = new Array<PropActor>();

    PropActor props[];
    TextureAtlas atlas;
    Settings settings;
    TextureString textString;
    TexStringActor textStringActor;
    SelectLevelScreen screen;
    TextureRegion check;
    TextureRegion mask;
    TextureRegion valueBG;
    TexStringActor coinValue;

    /**
     * Reverse of index_to_buf_id by linear scan, for example buf 1 gives index 3 and buf 4 gives
     * index 4; an id not in the table throws.
     */
    private static int buf_id_to_index(int bufId) {
        for (int i = 0, e = index_to_buf_id.length; i < e; i++) {
            if (index_to_buf_id[i] == bufId) {
                return i;
            }
        }

        throw new IllegalArgumentException("invalid buf id = " + bufId);
    }

    public SelectUI(SelectLevelScreen screen, int lv) {
		super(lv);
        this.screen = screen;
        init();
    }

    void init() {
        settings = PlatformDC.get().getSettings();
        atlas = Utils.load_get("lv.atlas");
        textString = new TextureString();

        /// NOTE: only support 0-9 for now
        for (int i = 0; i <= 9; i++) {
            char c = (char) ('0' + i);
            textString.add(c, atlas.findRegion("prop" + c));
        }

        textStringActor = new TexStringActor(textString);
    }

    int getPropNumber(int bufId) {
        // use direct buf id, not the index
        return settings.getBufNumber(bufId);
    }

    void setup() {
        MyScaleButton btnBack = makeButton1(MyScaleButton.class, atlas, "btnBack", BTN_BACK);
        btnBack.setScaleFactor(1.1f).setSoundID(4);

        MyScaleButton btnShop = makeButton1(MyScaleButton.class, atlas, "btnShop", BTN_SHOP);
        btnShop.setScaleFactor(1.1f).setSoundID(4);

        this.add(btnBack, 50, 440);
        this.add(btnShop, 750, 440);

        // put money value
        coinValue = addCoinValue(this, settings.getCoin());

        MyScaleButton btnFight = makeButton1(MyScaleButton.class, atlas, "btnFight", BTN_FIGHT);
        btnFight.setScaleFactor(1.1f);

        // The y coordinate is half the button's own height, tying its position to the texture
        // size.
        this.add(btnFight, 700, btnFight.getHeight() / 2);
    }

    /**
     * Static so any Group can get the same counter; it loads the shop atlas, places the value at
     * (700, 440) and formats it with thousand separators.
     */
    static public TexStringActor addCoinValue(Group toGroup, long value) {
        TextureAtlas shopAtlas = Utils.load_get("shop.atlas");
        TexStringActor coinValue = Helper.addCoinValue(toGroup, shopAtlas, 700, 440);
        coinValue.setString(Helper.formatNumberThousandSeparator(value));
        return coinValue;
    }

    PropActor makeProp(String resId, int tag, int initNum) {
        PropActor prop = new PropActor(tag);
        prop.setClicker(getClicker(), tag);
        prop.setTextureRegion(atlas.findRegion(resId));
        prop.setNumber(initNum);
        return prop;
    }

    /**
     * Index gives buf id, buf id gives both the owned count and the texture name; the tag is index
     * + 10, which PropActor.id() later turns back into the buf id.
     */
    PropActor initProp(int id) {
        int bufId = index_to_buf_id[id];
        int num = getPropNumber(bufId);

        // NOTE: convert buf number to resource id
        String resId = "buf" + Const.buf_id_to_name(bufId);

        // preserve some tag space for buttons
        return makeProp(resId, id + TAG_BTN_0, num);
    }

    void addProps() {
        /// add props
        check = atlas.findRegion("bufCheck");
        mask = atlas.findRegion("bufMask");
        valueBG = atlas.findRegion("box1");

        // One tile per table entry, so props has six slots in the same index order.
        props = new PropActor[index_to_buf_id.length];

        for (int i = 0, e = props.length; i < e; i++) {
            props[i] = initProp(i);
        }

        addRow(60, 96, 135, props);
    }

    /**
     * Maps letters A–F to buf ids, for example 'A' gives buf 3, which buf_id_to_index turns into
     * tile index 2; any other character, lowercase included, throws.
     */
    public static int bufCharToId(char c) {
        switch (c) {
            case 'A':
                return 3;
            case 'B':
                return 0;
            case 'C':
                return 1;
            case 'D':
                return 5;
            case 'E':
                return 2;
            case 'F':
                return 4;
        }

        throw new IllegalArgumentException("bad buf code = " + c);
    }

    /**
     * Rebuilds the list from scratch; a null string leaves it empty, and a repeated letter adds
     * the same tile twice.
     */
    void cache_available_props(String str) {
        available_props.clear();

        if (str == null) {
            return;
        }

        System.out.printf("buf list = '%s'\n", str);

        for (int i = 0, e = str.length(); i < e; i++) {
            int id = bufCharToId(str.charAt(i));
            available_props.add(props[buf_id_to_index(id)]);
        }
    }

    /**
     * Clears the selection, then makes a tile active only when it is in available_props and the
     * stored count for its buf id is above zero; every other tile becomes inactive.
     */
    void applyPropLV(int lv) {
        selected_props.clear();
        cache_available_props(lv);

        for (PropActor p : props) {
            if (available_props.contains(p, true) && settings.getBufNumber(p.id()) > 0) {
                p.state = STATE_ACTIVE;
            } else {
                p.state = STATE_INACTIVE;
            }
        }
    }

    /**
     * @param lv level id
     */
    void on_select_lv(int lv) {
        // Only updates the stored level id; tiles and selection are not recomputed here.
        if (glv() != lv) {
            this.glv = lv;
        }
    }

    /**
     * Returns null rather than an empty array when nothing is selected; ids follow the order the
     * tiles were selected in.
     */
    static int[] to_buf_id_list(Array<PropActor> props) {
        int n = props.size;
        if (n == 0) {
            return null;
        }
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) {
            PropActor p = props.get(i);
            ids[i] = p.id();
        }
        return ids;
    }

    void on_fight() {
          getStage().addActor(new PrepareLvUI().setup(glv()));
    }

    /**
     * Inactive tiles ignore clicks; a selected tile goes back to active and is removed by
     * identity; an active tile is selected only while fewer than three are selected, so a fourth
     * click does nothing.
     */
    void click_prop(PropActor prop) {
        if (prop.state == STATE_INACTIVE) {
            // do nothing
            return;
        }
        if (prop.state == STATE_SELECTED) {
            // toggle to un-selected state
            prop.state = STATE_ACTIVE;
            selected_props.removeValue(prop, /* identity = */ true);
        } else if (selected_props.size + 1 <= MAX_PROP_AVAILABLE_SLOT) {
            // toggle to selected state
            prop.state = STATE_SELECTED;
            selected_props.add(prop);
        }
    }

    @Override
    protected void on_click(MyBaseButton btn, int tag) {
        switch (tag) {
            case BTN_BACK:
                screen.onBack();
                break;
            case BTN_SHOP:
                // push shop to screen stack
                ShopScreen.pushShop((new ShopScreen(Utils.getBaseGame())).setup(/* resume = */ false));
                break;
            case BTN_FIGHT:
                on_fight();
                break;
            case TAG_BTN_0:
            case TAG_BTN_1:
            case TAG_BTN_2:
            case TAG_BTN_3:
            case TAG_BTN_4:
            case TAG_BTN_5:
                // toggle prop state
                click_prop(props[tag - TAG_BTN_0]);
                break;
        }
    }

    void cache_available_props(int lv) {
    }

    boolean isPropAvailable(String str) {
        return false;
    }

    /**
     * Inner class, so drawing uses the outer check, mask, valueBG and textStringActor.
     */
    class PropActor extends MyBaseButton {
        final int tag;
        /**
         * Holds the count as text, rebuilt only in setNumber, so drawing reuses it each frame.
         */
        final com.badlogic.gdx.utils.StringBuilder numberText = new com.badlogic.gdx.utils.StringBuilder();
        int number;
        int state = SelectUI.STATE_ACTIVE;

        public PropActor(int tag_id) {
            this.tag = tag_id;
        }

        int id() {
            return SelectUI.index_to_buf_id[this.tag - SelectUI.TAG_BTN_0];
        }

        public PropActor setNumber(int n) {
            number = n;
            numberText.setLength(0);
            numberText.append(n);
            return this;
        }

        private PropActor setState(int state) {
            this.state = state;
            return this;
        }

        void changeState(int state) {
            this.state = state;
        }

        @Override
        public void drawMe(SpriteBatch batch, float delta) {
            if (region == null) return;

            float ax = getAnchorX(), ay = getAnchorY();
            float w = getWidth(), h = getHeight();
            // Converts the anchor point to the bottom-left corner, for example getX 200, anchor
            // 0.5 and width 100 give x 150.
            float x = getX() - ax * w, y = getY() - ay * h;

            batch.draw(region, x, y,
                    getOriginX(), getOriginY(),
                    w, h,
                    getScaleX(), getScaleY(), getRotation());

            if (state == STATE_INACTIVE) {
                batch.draw(mask, x, y,
                        getOriginX(), getOriginY(),
                        w, h,
                        getScaleX(), getScaleY(), getRotation());
            } else if (state == STATE_SELECTED) {
                float check_w = check.getRegionWidth(), check_h = check.getRegionHeight();
                // The check is placed with its own region size and the tile's anchor, so it stays
                // centered on the same point even when its size differs from the tile's.
                float check_x = getX() - ax * check_w, check_y = getY() - ay * check_h;

                batch.draw(check, check_x, check_y,
                        check_w / 2, check_h / 2,
                        check_w, check_h,
                        getScaleX(), getScaleY(), getRotation());
            }

            // draw counter background
            float img_w = valueBG.getRegionWidth(), img_h = valueBG.getRegionHeight();
            // Centers the counter background on (getX() + 30, getY() − 35), the same point the
            // text is drawn at.
            float img_x = getX() + value_off_x - img_w / 2, img_y = getY() + value_off_y - img_h / 2;

            batch.draw(valueBG, img_x, img_y);

            // update counter value
            textStringActor.setString(numberText);

            textStringActor.setPosition(getX() + value_off_x, getY() + value_off_y);
            textStringActor.draw(batch, delta);
        }

    }

}
