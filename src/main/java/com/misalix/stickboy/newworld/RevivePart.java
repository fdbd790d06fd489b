/*
 * One part whose enter does both revive resets: it refills the actor's hp part to its maximum and
 * returns the skeleton to setup pose looping idle; unlike the parts in Revive it sets no tag of
 * its own.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;

public class RevivePart extends PartComponent {
    @Override
    public void enter() {
        super.enter();
        ComponentActor actor = getActor();
        // reset health
        Health hp = (Health) actor.getPartComponentByTag("hp");
        hp.setHP_unsafe(hp.getMax());
        // reset skeleton
        ObjectPart<SpineData> o = (ObjectPart<SpineData>) actor.getPartComponentByTag("spine-data");
        SkeletonComponent sc = actor.getComponentByType(SkeletonComponent.class);
        sc.getSkeleton().setToSetupPose();
        sc.getAnimationState().setAnimation(0, o.attachment().s("idle"), true);
    }

}
