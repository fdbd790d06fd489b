/*
 * Shows the in-game combo and kill counters, each a digit string next to a word image, with a
 * bouncing scale-in effect. The caller hands over a Group with setup, then calls
 * showCombo/showKills on each event and onComboTimeout/onKillsTimeout to hide them. The size of a
 * count picks one of three styles, each pairing a digit font with a word region loaded from
 * sceneui.atlas. The combo pop uses scene2d scale actions, while the kills pop and auto-hide run
 * in XKillAction, which stays attached to kills_x and is advanced each frame by that actor.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;

public class TextEffect {
    /**
     * Three parallel lists with one entry per style index 0..2, built together in the constructor
     * so that one index picks matching digits and word images.
     */
    final Array<TextureString> ts_digits = new Array<>(4);
    final Array<TextureRegion> combo_regions = new Array<>(4);
    final Array<TextureRegion> kills_regions = new Array<>(4);
    /**
     * Reused buffers that the digit actors read their text from; showCombo and showX rewrite them
     * in place.
     */
    final StringBuilder combo_x_sb = new StringBuilder(3);
    final StringBuilder kills_x_sb = new StringBuilder(3);
    public TextEffect() {
        final char texts[] = {'1', '2', '3'};
        TextureAtlas atlas = Utils.load_get("sceneui.atlas");
        for (char k : texts)
        {
            TextureString ts = new TextureString();
            ts.addDigits(atlas, "et" + k);
            ts_digits.add(ts);

            combo_regions.add(atlas.findRegion("combo" + k));
            kills_regions.add(atlas.findRegion("kills" + k));
        }
        // Both digit actors start with the style-0 font; prepareCombo and prepareKills swap it
        // when the style changes.
        combo_x = new TexStringActor(ts_digits.first(), combo_x_sb);
        combo_text = new ScalableAnchorActor(null);

        kills_x = new TexStringActor(ts_digits.first(), kills_x_sb);
        kills_text = new ScalableAnchorActor(null);
        
        // The action lives on kills_x for the object's lifetime, so the kills animation only
        // advances while kills_x is on a stage that acts.
        kills_x.addAction(killAction);
    }

    /**
     * Count shown last time, or -1 when hidden; it lets prepareCombo tell whether the style index
     * changed.
     */
    int last_combo = -1;
    int last_kills = -1;

    XKillAction killAction = new XKillAction();

    TexStringActor combo_x;
    ScalableAnchorActor combo_text;
    TexStringActor kills_x;
    ScalableAnchorActor kills_text;
    Group g;

    /**
     * Must run before any show call, because prepareCombo and prepareKills add the actors to g on
     * first use.
     */
    public void setup(Group g, float combo_x, float combo_y, float kills_x, float kills_y)
    {
        this.g = g;
        setupCombo(combo_x, combo_y);
        setupKills(kills_x, kills_y);
    }
    /**
     * Word and digits are anchored on opposite sides and placed 15 units apart, so the word image
     * sits just left of the number.
     */
    void setupCombo(float x, float y)
    {
        combo_text.setAnchorX(1);
        combo_x.setAnchorX(0);

        combo_text.setPosition(x, y);
        combo_x.setPosition(x + 15, y);
    }
    /**
     * Mirror of setupCombo: the digits sit 15 units left of the word image.
     */
    void setupKills(float x, float y)
    {
        kills_text.setAnchorX(0);
        kills_x.setAnchorX(1);

        kills_text.setPosition(x, y);
        kills_x.setPosition(x - 15, y);
    }
    void makeAppear0(Actor a)
    {
        a.setScale(.3f);
        a.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, .4f, Interpolation.bounceOut), Actions.visible(false)));
    }
    void makeAppear(Actor a)
    {
        a.setScale(.3f);
        a.addAction(Actions.scaleTo(1.2f, 1.2f, .4f, Interpolation.bounceOut));
    }
    /**
     * Returns the first bucket whose upper bound exceeds v, or ranges.length past the last bound.
     * With {10, 20}: v=5 gives 0, v=15 gives 1, v=25 gives 2, and v of 0 or less gives -1.
     */
    static int matchIndex(int ranges[], int v)
    {
        if (v <= 0)
            return -1;
        for (int i = 0; i < ranges.length; i++)
        {
            if (v < ranges[i])
                return i;
        }
        return ranges.length;
    }
    boolean prepareCombo(int combo)
    {
        final int[] ranges = {10, 20};
        // A style change is found by comparing the bucket of the previous count with the new one;
        // after a timeout last_combo is -1, so the first positive combo always counts as a change.
        int last_i = matchIndex(ranges, last_combo);
        int i = matchIndex(ranges, combo);
        boolean dirty = false;
        if (last_i != i)
        {
            dirty = true;
        }
        if (dirty)
        {
            combo_x.setMap(ts_digits.get(i));
            combo_text.setTextureRegion(combo_regions.get(i));
        }
        // Actors are added lazily, and only once, by checking for a parent.
        if (combo_x.getParent() == null)
            g.addActor(combo_x);
        if (combo_text.getParent() == null)
            g.addActor(combo_text);

        return dirty;
    }
    boolean prepareKills(int kills)
    {
        final  int[] ranges = {5, 7};
        int last_i = matchIndex(ranges, last_kills);
        int i = matchIndex(ranges, kills);
        boolean dirty = false;
        if (last_i != i)
        {
            dirty = true;
        }
        if (dirty)
        {
            kills_x.setMap(ts_digits.get(i));
            kills_text.setTextureRegion(kills_regions.get(i));
        }
        if (kills_x.getParent() == null)
            g.addActor(kills_x);
        if (kills_text.getParent() == null)
            g.addActor(kills_text);
        return dirty;
    }

    public TextEffect setComboPosition(float x, float y)
    {
        combo_x.setPosition(x, y);
        combo_text.setPosition(x, y);
        return this;
    }

    public TextEffect setKillsPosition(float x, float y)
    {
        kills_x.setPosition(x, y);
        kills_text.setPosition(x, y);
        return this;
    }

    /**
     * The word only re-bounces when the style changes, while the number bounces on every call,
     * scaling from 0.3 to 1.2 over 0.4 s.
     */
    public void showCombo(int combo)
    {
        boolean dirty = prepareCombo(combo);

        combo_x_sb.setLength(0);
        combo_x_sb.append(combo);
        combo_x.setVisible(true);
        combo_text.setVisible(true);
        if (dirty)
        {
            makeAppear(combo_text);
        }
        makeAppear(combo_x);
        last_combo = combo;    
    }
    /**
     * Unlike combos, the kills scale and auto-hide are driven by killAction's own clock, not by
     * scene2d actions.
     */
    public void showKills(int kills)
    {
        prepareKills(kills);

        killAction.showX(kills);
    }
    public void onComboTimeout()
    {
        combo_x.setVisible(false);
        combo_text.setVisible(false);
        last_combo = -1;
    }
    public void onKillsTimeout()
    {
        kills_x.setVisible(false);
        kills_text.setVisible(false);
        last_kills = -1;
    }
    
    /**
     * Per-frame animator for the kills display: the word and the number each bounce from scale1 to
     * scale2 over fade_in_time, and everything hides once time runs out.
     */
    class XKillAction extends Action
    {
        float time;
        float fade_in_time;
        float delay_time;
        float number_elapsed_time = -1; //粗体字的出现时间
        float text_elapsed_time = -1;   //文字的出现时间
        /**
         * Full display time of 2.2 s: a 0.2 s bounce plus a 2 s hold.
         */
        final float MAX_TIME;
        float scale1;
        float scale2;
        boolean needUpdate;
        XKillAction()
        {
            fade_in_time = .2f;
            delay_time = 2f;
            MAX_TIME = fade_in_time + delay_time;
            
            scale1 = .3f;
            scale2 = 1.2f;
            needUpdate = false;
        }
        /**
         * On the first show the countdown is full. On a repeat during the number's bounce, the
         * time still left in the bounce is added to time. Once the bounce has finished, plus 0.01
         * s, it restarts from scale1 and time resets to 2.2 s.
         */
        void showX(int kills)
        {
            kills_x_sb.setLength(0);
            kills_x_sb.append(kills);
            if (text_elapsed_time < 0) //之前没有显示过X
            {
                time = MAX_TIME;
            }
            else
            {
                time += Math.max(0, fade_in_time - number_elapsed_time); //之前还没有动画播放完毕，重新增加动画时间
                if (number_elapsed_time >= fade_in_time + .01f) //之前动画播放完毕
                {
                    number_elapsed_time = 0;    //重新增加数字产生的动画
                    time = MAX_TIME;
                    kills_x.setScale(scale1);
                }
            }
            needUpdate = true;
            kills_x.setVisible(true);
            kills_text.setVisible(true);
        }
        /**
         * Resets both elapsed times to -1, so the next showX is treated as a first show and both
         * parts bounce again.
         */
        void onTimeout()
        {
            kills_x.setVisible(false);
            kills_text.setVisible(false);
            text_elapsed_time = -1;
            number_elapsed_time = -1;
            needUpdate = false;
            kills_x.setScale(scale1);
            kills_text.setScale(scale1);
        }
        void update_X(float delta)
        {
            // Frames after the bounce leave the scale alone; the first frame only sets the elapsed
            // time to 0 and ignores delta, so the bounce starts from scale1.
            if (number_elapsed_time >= fade_in_time)
                return ;
            if (number_elapsed_time < 0)
                number_elapsed_time = 0;
            else
                number_elapsed_time += delta;
            
            //数字的缩放动画
            float val = Interpolation.bounceOut.apply(scale1, scale2, 
                Math.min(1, number_elapsed_time/fade_in_time)
            );
            kills_x.setScale(val);
        }
        void update_text(float delta)
        {   //文字动画
            if (text_elapsed_time >= fade_in_time) 
                return ;
            if (text_elapsed_time < 0)
                text_elapsed_time = 0;
            else
                text_elapsed_time += delta;
            
            float val = Interpolation.bounceOut.apply(scale1, scale2, 
                Math.min(1, text_elapsed_time/fade_in_time)
            );
            kills_text.setScale(val);
        }
        /**
         * Bounces run before the countdown, so the frame that ends the time still applies its
         * scale; onTimeout then resets both actors to scale1.
         */
        void update(float delta)
        {
            update_text(delta);
            update_X(delta);
            time -= delta;
            if (time < 0)
                onTimeout();
        }
        @Override
        public boolean act(float delta) {
            if (needUpdate)
                update(delta);
            
            // Returning false keeps the action attached forever; needUpdate decides whether it
            // does any work.
            return false;
        }
    }
}
