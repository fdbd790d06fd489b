/*
 * Provides buff behaviours for a StickHuman: BufHP heals a share of maximum HP, while BoxShield
 * and BoxStimulant act as proxies that run the shield or stimulant buff's own start and then add a
 * visual effect. Each effect reads its offset and scale from properties in the human's WorldData,
 * converts a body's physics position to pixels with the current FooScreen's phy2Pix, and follows
 * that body every frame. In end, the shield effect fades out and is removed; the stimulant effect
 * is removed, after a hub message when a StickScreen is current.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Action;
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
import com.misalix.rube.Properties;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.SkeletonActor;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.SpineCharacter;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

/**
 * 可以通过属性配置：大小，offx，offy 等参数。
 */
public class Bufs {

    /**
     * HP 恢复
     */
    public static class BufHP extends Buf {
        public BufHP(int value) { super(0.0f, value); }

        @Override
        public void start(BufList bufList) {
            // The actor in the BufList must be a StickHuman with an "hp" component; otherwise
            // start returns after super.start with no heal and no effect.
            super.start(bufList);
            StickHuman human = (StickHuman) bufList.getActor();
            if (human == null) return;
            Health health = (Health) human.getPartComponentByTag("hp");
            if (health == null) return;
            // Value 0 is a percent of maximum HP, with integer division: a max of 90 and a value
            // of 25 give 2250 / 100 = 22.
            int hp = health.getMax() * this.getValueAt(0) / 100;
            health.getHp();
            health.addHP(hp);
            addEffect(human);
        }

        /**
         * Set in addEffect; the follow action below uses phy2pix from here but the final local
         * offx and offy, which shadow these fields.
         */
        float phy2pix, offx, offy;
        void addEffect(final StickHuman human) {
            WorldData worldData = human.worldData;
            Properties properties = worldData.getProperties();
            // hpScale is a percent; the default 100 gives a final scale of 0.6 at the setScale
            // call.
            int scale = Properties.getInt(properties, "hpScale", 100);
            Integer temp = Properties.getInt(properties, "hpOffx", 0);
            offx = temp;
            final float offx = temp;
            temp = Properties.getInt(properties, "hpOffy", 0);
            // Ten pixels are taken off the configured y offset.
            offy = temp - 10;
            final float offy = temp - 10;
            // Works only while the current screen is a FooScreen, whose phy2Pix converts body
            // positions to pixels.
            FooScreen screen = (FooScreen) Utils.getBaseGame().getBaseScreen();
            phy2pix = screen.phy2Pix;
            Vector2 p = human.hitBody.getPosition();
            float x = p.x * phy2pix + offx, y = p.y * phy2pix + offy;
            SpineData spineData = PlatformDC.get().csv().getSpineData("BufHp");
            final ComponentActor actor = EffectUtils.play(spineData, "animation");

            // 处理位置关系
            actor.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    if (human.hitBody == null) {
                        return true;
                    } else {
                        final Vector2 p = human.hitBody.getPosition();
                        actor.setPosition(p.x * phy2pix + offx, p.y * phy2pix + offy);
                    }
                    return false;
                }
            });
            actor.setPosition(x, y);
            actor.setScale(scale / 100.0f * 0.6f);
            // The effect is added beside the human in the same parent group.
            human.getParent().addActor(actor);
        }
    }

    /**
     * 盾
     */
    public static class BoxShield implements Buf.ShieldProxy {
        ScalableAnchorActor effect;

        @Override
        public void start(Buf buf, BufList bufList) {
            StickHuman human = (StickHuman) bufList.getActor();
            if (human == null) return;
            // The human's center body is kept so the effect can follow it in act.
            centerBody = human.getCenterBody();
            Buf.Shield shield = (Buf.Shield) buf;
            // The shield's own start runs through callStart before the effect is built.
            shield.callStart(bufList);
            humanData = human.worldData;
            Properties properties = humanData.getProperties();
            int offx = Properties.getInt(properties, "shieldOffx", 0);
            int offy = Properties.getInt(properties, "shieldOffy", 0);
            // shieldScale is a percent, so 150 gives a scale of 1.5.
            float scale = Properties.getInt(properties, "shieldScale", 100) / 100.0f;
            FooScreen screen = (FooScreen) Utils.getBaseGame().getBaseScreen();
            phy2pix = screen.phy2Pix;
            // Moves itself on every act to the center body's pixel position, shifted by the
            // configured offsets.
            ScalableAnchorActor actor = effect = new ScalableAnchorActor(null) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    if (centerBody != null) {
                        Vector2 p = centerBody.getPosition();
                        setPosition(p.x * phy2pix + offx, p.y * phy2pix + offy);
                    }
                }
            };
            Vector2 p = centerBody.getPosition();
            actor.setPosition(p.x * phy2pix + offx, p.y * phy2pix + offy);
            actor.setScale(scale);
            TextureAtlas atlas = Utils.load_get("bomb.atlas");
            TextureRegion fx;
            Array<TextureRegion> fxs = new Array<>(4);
            // Frames wudi1, wudi2 and so on are collected until the first missing index.
            for (int i = 1; (fx = atlas.findRegion("wudi" + i)) != null; i++) {
                fxs.add(fx);
            }
            // A count of -1 repeats the animation with no end; end clears it.
            actor.addAction(Actions.repeat(-1, new AnimateAction(1, fxs)));
            Group parent = human.getParent();
            // If the parent is a PolyGroup, the effect goes one level higher, to that group's
            // parent.
            if (parent instanceof PolyGroup) parent = parent.getParent();
            if (parent != null) parent.addActor(actor);
        }

        @Override
        public ScalableAnchorActor getEffect() {
            return effect;
        }

        WorldData humanData;
        Body centerBody;
        float phy2pix;

        @Override
        public void end(Buf buf, BufList bufList) {
            if (effect == null) return;
            // Clearing stops the endless animation so that the fade and removal run alone: alpha
            // goes to 0 over 0.15 seconds, then the actor is removed from its parent.
            effect.clearActions();
            SequenceAction action = Actions.sequence(
                    Actions.alpha(0, 0.15f),
                    Actions.removeActor());
            effect.addAction(action);
        }
    }

    public static class BoxStimulant implements Buf.StimulantProxy {
        StickHuman human;

        @Override
        public void start(Buf buf, BufList bufList) {
            human = (StickHuman) bufList.getActor();
            if (human == null) return;

            Buf.Stimulant stimulant = (Buf.Stimulant) buf;
            stimulant.callStart(bufList);

            // 特效
            WorldData worldData = human.worldData;
            Properties properties = worldData.getProperties();
            int offx = Properties.getInt(properties, "xxOffx", 0);
            // The defaults put the effect 55 pixels below the center body at scale 0.7, since
            // xxScale is a percent that is multiplied by 0.7.
            int offy = Properties.getInt(properties, "xxOffy", -55);
            int scale = Properties.getInt(properties, "xxScale", 100);
            float s = scale / 100.0f *0.7f;

            FooScreen screen = (FooScreen) Utils.getBaseGame().getBaseScreen();
            final float phy2pix = screen.phy2Pix;

            final Body body = human.getCenterBody();
            SpineData spineData = PlatformDC.get().csv().getSpineData("BufStimulant");
            SkeletonData skeletonData = SpineCharacter.getSkeletonDataBySpineData(spineData);
            // Follows body each frame at its pixel position plus the offsets.
            SkeletonActor actor = effect = new SkeletonActor(skeletonData) {
                @Override
                public void act(float delta) {
                    super.act(delta);
                    Vector2 p = body.getPosition();
                    setPosition(p.x * phy2pix + offx, p.y * phy2pix + offy);
                }
            };
            Vector2 p = body.getPosition();
            actor.setPosition(p.x * phy2pix + offx, p.y * phy2pix + offy);
            actor.setScale(s);
            String animation = spineData.s("animation");
            // Plays the animation named in the spine data on track 0, looping.
            actor.getAnimationState().setAnimation(0, animation, true);

            Stage stage = human.getStage();
            // With no stage, the effect is not added.
            if (stage != null) stage.addActor(actor);
        }

        SkeletonActor effect;

        @Override
        public void end(Buf buf, BufList bufList) {
            // Message 133 goes to the hub only when a StickScreen is current; the effect is
            // removed either way.
            StickScreen screen = StickScreen.tryGet();
            if (screen != null) {
                screen.getHub().sendMessage(null, 133);
            }
            if (effect != null) {// clear
                effect.clearActions();
                effect.remove();
            }
        }
    }
}
