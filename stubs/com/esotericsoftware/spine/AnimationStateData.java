// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

/** The skeleton data an AnimationState plays from. */
public class AnimationStateData {
    final SkeletonData skeletonData;

    public AnimationStateData(SkeletonData skeletonData) {
        this.skeletonData = skeletonData;
    }

    public SkeletonData getSkeletonData() {
        return skeletonData;
    }

    /** Animations are not cross-faded by this stand-in: a new one takes over at once. */
    public void setDefaultMix(float defaultMix) {
    }
}
