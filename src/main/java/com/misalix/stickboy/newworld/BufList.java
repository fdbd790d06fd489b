/*
 * BufList is a component that keeps a list of timed Buf effects on one actor. Each frame it
 * advances every Buf and ends and drops the ones that report they are finished. addBuf starts a
 * Buf before storing it, and end() stops all of them. The static helpers drive the ice effect in
 * two forms. One is a screen-wide Spine overlay found by name. The other is an IcePart component
 * that freezes its actor and covers it with a fading ice block.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.SkeletonActor;

import java.util.ArrayList;
import java.util.List;

public class BufList extends BaseBehavior{

    List<Buf> list = new ArrayList<Buf>();

    public BufList(){
    }

    @Override
    public void update(float delta) {
        // The delta passed in is not used; the step comes from Gdx's frame time instead.
        float dt = Gdx.graphics.getDeltaTime();
        int size = list.size();
        // Walking from the last index down lets list.remove(size) drop an entry without shifting
        // the ones still to visit. For example, with three bufs, removing index 2 still visits 1
        // and then 0.
        while (size-- > 0){
            Buf buf = list.get(size);
            boolean r = buf.update(dt);
            if (r){
                // end() runs while the buf is still in the list and gets this BufList, so it can
                // act on the same owner.
                buf.end(this);
                list.remove(size);
            }
        }
    }

    public void addBuf(Buf buf){
        // start() runs before the buf joins the list, so its first update always comes after
        // start.
        buf.start(this);
        list.add(buf);
    }

    public void end(){
        // Ends bufs from last to first, then clears the list in one step rather than removing
        // each.
        int size = list.size();
        while (size-- > 0){
            Buf buf = list.get(size);
            buf.end(this);
        }
        list.clear();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBufByType(Class<T> type){
        for (Buf buf: list){
            Class<?> cls = buf.getClass();
            // Needs the exact runtime class, so a subclass of type never matches. When several
            // match, the earliest added one is returned.
            if (cls == type){
                return (T) buf;
            }
        }
        return null;
    }

    /**
     * Loads the atlas through Utils.load_get before building skeleton data from the "BufIce" row.
     * It then plays that row's "animation" entry once from the setup pose. The actor is added only
     * when a screen exists, but it is returned either way.
     */
    public static Actor start_buf_ice(){
        PlatformDC dc = PlatformDC.get();
        SpineData spine = dc.csv().getSpineData("BufIce");
        Utils.load_get(spine.spineAtlas());
        SkeletonData skd = dc.getSkeletonData(spine, false);

        SkeletonActor ice = new SkeletonActor(skd);
        ice.getSkeleton().setToSetupPose();
        ice.setPosition(400, 0);
        ice.getAnimationState().setAnimation(0, spine.s("animation"), false);

        StickScreen ss = StickScreen.tryGet();
        if (ss != null){
            ss.getUi_stage().addActor(ice);
            // toBack draws the overlay beneath the other UI-stage actors.
            ice.toBack();
        }
        // Named so end_buf_ice can find the overlay again through findActor.
        ice.setName(TAG_ICE);

        return ice;
    }

    static final String TAG_ICE = "ice-actor";

    /**
     * Plays the "out" animation and fades alpha over that animation's duration plus 0.05 s, then
     * removes the actor. For example, a 0.5 s "out" gives a 0.55 s fade. It returns quietly when
     * there is no screen or no actor with this name.
     */
    public static void end_buf_ice(){
        StickScreen ss = StickScreen.tryGet();
        if (ss == null){
            return;
        }
        Group root = ss.getUi_stage().getRoot();
        Actor e = root.findActor(TAG_ICE);
        if (e == null){
            return;
        }
        // The actor found under TAG_ICE is assumed to be the SkeletonActor that start_buf_ice
        // created.
        SkeletonActor ice = (SkeletonActor) e;
        PlatformDC dc = PlatformDC.get();
        SpineData spine = dc.csv().getSpineData("BufIce");
        AnimationState state = ice.getAnimationState();
        state.setAnimation(0, spine.s("out"), false);
        AnimationState.TrackEntry e0 = state.getCurrent(0);
        float d = e0.getAnimation().getDuration();
        ice.addAction(Actions.sequence(
                Actions.alpha(0f, d + 0.05f), Actions.removeActor()));
    }

    public static Actor start_buf_ice(ComponentActor ca){
        // A time scale of 0 freezes the actor. The IcePart is added after that, and the returned
        // field holds the overlay only once enter() has built it.
        ca.setTimeScale(0);
        IcePart p = new IcePart();
        ca.addComponent(p);

        return p.ice;
    }

    public static void end_buf_ice(ComponentActor ca){
        // Does nothing when the actor carries no IcePart.
        IcePart p = ca.getComponentByType(IcePart.class);
        if (p != null){
            ca.removeComponent(p);
        }
    }

    /**
     * Component that shows a translucent ice block over its actor. The block is created in enter()
     * and faded away in exit().
     */
    public static class IcePart extends BaseBehavior{
        ScalableAnchorActor ice;

        @Override
        public void enter(){
            super.enter();
            final ComponentActor ca = getActor();
            if (ca == null){
                return;
            }
            TextureAtlas effect = Utils.load_get("bomb.atlas");
            ice = new ScalableAnchorActor(null);

            float cx = ca.getX();
            float cy = ca.getY();
            // Ice placement is read from the CharacterData held by the part tagged
            // CharacterData.TAG. The keys are iceName (default "iceBlock"), offsets iceOffx and
            // iceOffy, and iceScale as a percent. For example, iceScale=150 gives scale 1.5.
            ObjectPart op_data = (ObjectPart) ca.getPartComponentByTag(CharacterData.TAG);
            CharacterData bc = (CharacterData) op_data.attachment();
            String b_ice_block = bc.getString("iceName", "iceBlock");
            TextureAtlas.AtlasRegion ice_r = effect.findRegion(b_ice_block);

            ice.setTextureRegion(ice_r);
            float ice_offx = bc.getInt("iceOffx", 0);
            float ice_offy = bc.getInt("iceOffy", 0);
            float ice_scale = bc.getInt("iceScale", 100) / 100f;
            ice.setPosition(cx + ice_offx, cy + ice_offy);
            ice.setScale(ice_scale);
            ice.setRotation(ca.getRotation());
            // Starts fully transparent, waits 0.6 s, then fades to alpha 0.6 over 0.2 s.
            ice.setColor(1, 1, 1, 0f);

            AlphaAction alpha = Actions.alpha(0.6f, 0.2f);
            SequenceAction seq = Actions.sequence(Actions.delay(0.6f), alpha);
            ice.addAction(seq);

            Group parent = ca.getParent();
            // If the actor sits in a PolyGroup, the block joins the group's parent instead, so it
            // is a sibling of that group. Without a parent the block is never added.
            if (parent instanceof PolyGroup){
                parent = parent.getParent();
            }
            if (parent != null){
                parent.addActor(ice);
            }
        }

        @Override
        public void update(float delta) {

        }

        @Override
        public void exit() {
            ScalableAnchorActor ice = IcePart.this.ice;
            final ComponentActor ca = getActor();
            if (ice != null){
                // Fades over 0.5s, then restores the time scale unless the actor is iced again,
                // then removes the overlay. Without an overlay the time scale is not restored here.
                ice.addAction(Actions.sequence(
                        Actions.alpha(0f, 0.5f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if (ca != null && ca.getComponentByType(IcePart.class) == null){
                                    ca.setTimeScale(1);
                                }
                            }
                        }),
                        Actions.removeActor()));
            }
            super.exit();
        }
    }
}
