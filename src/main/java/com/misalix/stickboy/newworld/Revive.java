/*
 * Static helpers that bring an actor back: refill its health part tagged hp, return its Spine
 * skeleton to setup pose looping the idle animation, and give it a shield buff. The two nested
 * parts repeat the health and skeleton resets in enter, so these happen when the part becomes
 * active. They assume the actor already has the hp part, an ObjectPart<SpineData> tagged
 * spine-data and a SkeletonComponent.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;

public class Revive {

    public static Health reviveHealth(Health hp) {
        hp.setHP_unsafe(hp.getMax());
        StickScreen g = StickScreen.tryGet();
        // The broadcast needs a running StickScreen; with none, only the value changes. The shared
        // message goes out on channel 2 with f = 1, which SceneUI reads as a full health bar.
        if (g != null) {
            MessageChannels.Message msg = g.getShareMessage();
            msg.f = 1f;
            g.getHub().sendMessage(msg, 2);
        }
        return hp;
    }

    public static Health reviveHealth(ComponentActor actor) {
        Health hp = (Health) actor.getPartComponentByTag("hp");
        return reviveHealth(hp);
    }

    public static SkeletonComponent resetSkeleton(ComponentActor actor) {
        ObjectPart<SpineData> o = (ObjectPart<SpineData>) actor.getPartComponentByTag("spine-data");
        SkeletonComponent sc = actor.getComponentByType(SkeletonComponent.class);
        sc.getAnimationState().setAnimation(0, o.attachment().s("idle"), true);
        sc.getSkeleton().setToSetupPose();
        return sc;
    }

    public static Buf.Shield addShield(ComponentActor actor) {
        BufList buf_list = actor.getComponentByType(BufList.class);
        // The buff list is created and attached on first use, so repeated calls add further
        // shields to the same list.
        if (buf_list == null) {
            buf_list = new BufList();
            actor.addComponent(buf_list);
        }
        Buf.Shield shield = new Buf.Shield(3);
        buf_list.addBuf(shield);
        return shield;
    }

    public static class SkeletonPart extends PartComponent {
        public SkeletonPart() {
            setTag("reset-skeleton");
        }

        @Override
        public void enter() {
            super.enter();

            ComponentActor actor = getActor();
            ObjectPart<SpineData> o = (ObjectPart<SpineData>) actor.getPartComponentByTag("spine-data");
            SkeletonComponent sc = actor.getComponentByType(SkeletonComponent.class);
            sc.getSkeleton().setToSetupPose();
            sc.getAnimationState().setAnimation(0, o.attachment().s("idle"), true);
        }
    }

    public static class HealthPart extends PartComponent {
        public HealthPart() {
            setTag("health-part");
        }

        @Override
        public void enter() {
            super.enter();

            Health hp = (Health) getActor().getPartComponentByTag("hp");
            hp.setHP_unsafe(hp.getMax());
        }
    }
}
