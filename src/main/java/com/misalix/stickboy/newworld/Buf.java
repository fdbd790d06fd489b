/*
 * Models timed effects on a game actor. A Buf holds a duration and int values; start resets its
 * clock, update accumulates time and reports expiry once elapsed time passes the duration, and end
 * is a cleanup hook. Shield and Stimulant forward start and end to a swappable proxy that shows a
 * visual effect and calls back into the base start through callStart. BufHP heals by a percentage
 * of max health and plays a Spine effect, and Ice sends a hub message when it ends. The effects
 * read offsets and scales from the actor's "char-data" CharacterData.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.SkeletonActor;

public class Buf {
    /**
     * With a zero duration has_effect_duration is false, and update reports expiry on the first
     * positive time step.
     */
    float effect_duration = 0.0f;
    float elapsed_;
    int id_;
    int[] values = null;


    public Buf(){}

    public Buf(float duration, int ... values) {
        this.effect_duration = duration;
        this.values = values;
    }


    public boolean has_effect_duration() {
        return this.effect_duration > 0.0f;
    }


    public void start(BufList buflist) {
        elapsed_ = 0.0f;
    }

    public int  getValueLength() {
        return values == null ? 0 : values.length;
    }

    /**
     * Reads values directly; for BufHP index 0 is the heal percentage, and for Defence it is the
     * value passed to its constructor (100 for Shield).
     */
    public int  getValueAt(int arg_idx) {
        return values[arg_idx];
    }

    /**
     * Expiry needs elapsed time strictly above the duration; e.g. duration 2 with steps of 1
     * returns false, false, true.
     */
    public boolean update(float time_elapsed) {
        elapsed_ += time_elapsed;
        return elapsed_ > effect_duration;

    }

    public void end(BufList buflist) {
    }

    static public void play_buf_hp(ComponentActor actor, CharacterData chardata) {
        final String tag = "BufHp";
        final String animation_name = "animation";
        // Percentages in the character data become factors, e.g. hpScale 150 gives 1.5 and the
        // default 100 gives 1.0; the offsets are added to the actor's current position.
        final float scale = chardata.getInt("hpScale", 100) / 100.0f;
        final float xx = actor.getX() + chardata.getInt("hpOffx", 0);
        final float yy = actor.getY() + chardata.getInt("hpOffy", 0) ;


        SpineData spinedata = PlatformDC.get().csv().getSpineData(tag);

        ComponentActor effect = EffectUtils.play(spinedata, animation_name);
        effect.setPosition(xx, yy);
        effect.setScale(scale);
        // The effect goes into the actor's parent so it shares the actor's coordinate space; the
        // actor needs a parent at this point.
        actor.getParent().addActor(effect);
    }

    public interface ShieldProxy extends BufProxy {
        ScalableAnchorActor getEffect();
    }

    /**
     * A Defence with value 100 whose start and end go through the proxy; ShieldOld is the default
     * proxy.
     */
    static public class Shield extends Defence {
        Buf.ShieldProxy proxy;

        public Shield(float duration) {
            this(duration, new Buf.ShieldOld());
        }

        public Shield(float duration, Buf.ShieldProxy proxy) {
            super(duration, 100);
            this.proxy = proxy;
        }

        public void start(BufList buflist) {
            proxy.start(this, buflist);
        }

        /**
         * Lets a proxy run the base start, which resets the elapsed time, since start itself is
         * overridden to call the proxy.
         */
        public void callStart(BufList buflist) {
            super.start(buflist);
        }

        public void end(BufList buflist) {
            proxy.end(this, buflist);
        }
        public Buf.ShieldProxy getProxy() {
            return proxy;
        }

        public ScalableAnchorActor getEffect() {
            return proxy.getEffect();
        }

    }

    static public class ShieldOld implements ShieldProxy {
        PosIntf      pos;
        ScalableAnchorActor  effect;
        public void start(Buf buf, BufList buflist) {
            ComponentActor actor = buflist.getActor();
            if (actor == null) {
                return;
            }
            // The cast ties this proxy to Shield buffs, whose callStart is needed to reset the
            // timer.
            final Shield shield = (Shield)buf;
            shield.callStart(buflist);
            // pos is created only when unset, so a position source given earlier through setPos is
            // kept.
            if (pos == null) {
                pos = new Buf.ActorWrapper(actor);
            }
            ObjectPart chardataAtt = (ObjectPart)actor.getPartComponentByTag("char-data");
            final CharacterData chardata = (CharacterData)chardataAtt.attachment();
            if (chardata == null) {
                return;
            }
            final int off_x = chardata.getInt("shieldOffx", 0);
            final int off_y = chardata.getInt("shieldOffy", 0);
            final float scale = chardata.getInt("shieldScale", 100) / 100.f;

            // The effect re-reads the followed position on every draw so it tracks the actor, with
            // beginGetPos and endGetPos around the read.
            effect = new ScalableAnchorActor(null) {
                @Override
                public void draw(SpriteBatch batch, float parentAlpha) {
                    ShieldOld.this.pos.beginGetPos();
                    setPosition(ShieldOld.this.pos.getX() + off_x, ShieldOld.this.pos.getY() + off_y);
                    ShieldOld.this.pos.endGetPos();
                    super.draw(batch, parentAlpha);
                }
            };
            final ScalableAnchorActor effect = this.effect;

            effect.setPosition(pos.getX() + off_x, pos.getY() + off_y);
            effect.setScale(scale);
            TextureAtlas atlas = Utils.load_get("bomb.atlas");
            final Array<TextureRegion> texs = new Array<TextureRegion>(4);
            // Frames are collected as "wudi1", "wudi2" and so on until the first missing name, so
            // the animation length follows the atlas.
            int idx = 1;
            for (;;) {
                String name = "wudi" + idx;
                TextureAtlas.AtlasRegion texture = atlas.findRegion(name);

                if (texture != null) {
                    texs.add(texture);
                    idx += 1;
                }
                else {
                    break;
                }
            }

            // repeat forever
            effect.addAction(Actions.repeat(-1, new AnimateAction(1.f, texs)));

            Group parent = actor.getParent();
            // When the actor sits inside a PolyGroup, the effect is added one level up, beside the
            // group rather than inside it.
            if (parent instanceof PolyGroup) {
                parent = parent.getParent();
            }
            if (parent != null) {
                parent.addActor(effect);
            }
        }
        public ScalableAnchorActor getEffect() {
            return effect;
        }
        public void end(Buf buf, BufList buflist) {
            ScalableAnchorActor effect = this.effect;
            if (effect == null) {
                return;
            }
            effect.clearActions();

            // Ending drops the looping animation, fades the shield out over 0.15 seconds and then
            // removes it from its parent.
            SequenceAction seq = Actions.sequence(Actions.alpha(0.0f, 0.15f), Actions.removeActor());
            effect.addAction(seq);
        }

        public PosIntf getPos() {
            return pos;
        }

        public void setPos(PosIntf pos) {
            this.pos = pos;
        }
    }

    static public class Defence extends Buf {

        public Defence(float duration, int value) {
            super(duration, value);
        }
    }


    public interface PosIntf {
        public float getX();
        public float getY();
        public void beginGetPos();
        public void endGetPos();
    }

    /**
     * Simplest position source: reads the actor's coordinates directly, and its begin and end
     * calls do nothing.
     */
    static public class ActorWrapper implements PosIntf {
        Actor actor;
        public ActorWrapper(Actor actor) {
            this.actor = actor;
        }
        public float getX() {
            return actor.getX();
        }

        public float getY() {
            return actor.getY();
        }

        public void beginGetPos() {
        }

        public void endGetPos() {
        }
    }

    static public interface StimulantProxy extends BufProxy {
    }

    /**
     * A buff with its own duration and no values; start and end go to the proxy, StimulantOld by
     * default.
     */
    static public class Stimulant extends Buf {

        Buf.StimulantProxy proxy;

        public Stimulant(float duration) {
            this(duration, new Buf.StimulantOld());
        }

        public Stimulant(float duration, Buf.StimulantProxy proxy) {
            super(duration);
            this.proxy = proxy;
        }

        public StimulantProxy getProxy() {
            return proxy;
        }

        public void callStart(BufList buflist) {
            super.start(buflist);
        }

        public void callEnd(BufList buflist) {
            super.end(buflist);
        }

        public void start(BufList buflist) {
            proxy.start(this, buflist);
        }

        public void end(BufList buflist) {
            proxy.end(this, buflist);
        }

    }

    static public class StimulantOld implements StimulantProxy {
        PosIntf pos;
        SkeletonActor effect;
        SpineData spineData;

        public void setPos(PosIntf pos) {
            this.pos = pos;
        }

        public void start(Buf buf, BufList buflist) {
            ComponentActor actor = buflist.getActor();
            ((Stimulant)buf).callStart(buflist);
            if (pos == null) {
                pos = new Buf.ActorWrapper(actor);
            }
            ObjectPart chardataAtt = (ObjectPart)actor.getPartComponentByTag("char-data");
            if (chardataAtt == null) {
                return;
            }
            final CharacterData chardata = (CharacterData)chardataAtt.attachment();
            // Offsets and scale come from the "xx" keys of the character data, with scale given in
            // percent.
            final int ox = chardata.getInt("xxOffx", 0);
            final int oy = chardata.getInt("xxOffy", 0);
            final float scale = chardata.getInt("xxScale", 100) / 100.f;

            spineData = PlatformDC.get().csv().getSpineData("BufStimulant");
            SkeletonData skeletonData = SpineCharacter.getSkeletonDataBySpineData(spineData);

            // Unlike the shield, this effect moves to the actor in act, after its animation has
            // advanced.
            effect = new SkeletonActor(skeletonData) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    pos.beginGetPos();
                    setPosition(pos.getX() + ox, pos.getY() + oy);
                    pos.endGetPos();
                }
            };

            effect.setPosition(pos.getX() + ox, pos.getY() + oy);
            effect.setScale(scale);
            // Track 0 loops the animation named by the "animation" field of the "BufStimulant"
            // spine data.
            effect.getAnimationState().setAnimation(0, spineData.s("animation"), true);

            // The effect is added at the stage root, so it only appears if the actor is on a stage
            // when the buff starts.
            Stage stage = actor.getStage();

            if (stage != null) {
                stage.addActor(effect);
            }
        }

        public void end(Buf buf, BufList buflist) {

            // On end, message 133 goes to the screen hub when a screen exists, and then the effect
            // is removed at once without a fade.
            StickScreen screen = StickScreen.tryGet();
            if (screen != null) {
                screen.getHub().sendMessage(null, 133);
            }
            if (effect != null) {
                effect.clearActions();
                effect.remove();
            }
        }
    }



    static public class BufHP extends Buf {

        /**
         * Duration 0 means update reports expiry on the first positive step; the single value is
         * the heal percentage.
         */
        public BufHP(int percent_value) {
            super(0f, percent_value);
        }

        public void start(BufList buflist) {
            super.start(buflist);
            ComponentActor actor = buflist.getActor();
            if (actor == null) {
                return;
            }
            Health hp = (Health)(actor.getPartComponentByTag("hp"));
            if (hp == null) {
                return;
            }
            // The heal is a percentage of max health, with integer division rounding down; e.g.
            // max 250 at 30 percent adds 75, and max 95 at 10 percent adds 9.
            int add_value = hp.getMax() * getValueAt(0) / 100;
            hp.getHp();
            hp.addHP(add_value);

            ObjectPart chardataAtt = (ObjectPart)actor.getPartComponentByTag("char-data");
            CharacterData chardata = (CharacterData)chardataAtt.attachment();
            play_buf_hp(actor, chardata);
        }

    }

    static public class Ice extends Buf {
        public Ice(float duration) {
            super(duration);
        }

        /**
         * Overrides start with an empty body, so elapsed_ is not reset here.
         */
        public void start(BufList buflist) {
        }

        public void end(BufList buflist) {
            StickScreen screen = StickScreen.tryGet();
            if (screen == null) {
                return;
            }
            // Message 132 is sent when the freeze ends; without an active screen nothing happens.
            screen.getHub().sendMessage(null, 132);
        }

    }


    /**
     * Callbacks that Shield and Stimulant delegate to; each call receives the buff so the proxy
     * can reach its callStart.
     */
    static public interface BufProxy {
        public void start(Buf buf, BufList buflist);
        public void end(Buf buf, BufList buflist);
    }
}
