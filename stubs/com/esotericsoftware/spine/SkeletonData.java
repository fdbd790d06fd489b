// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

/** Everything read from one skeleton JSON; shared by all skeletons built from it. */
public class SkeletonData {
    final Array<BoneData> bones = new Array<BoneData>();
    final Array<SlotData> slots = new Array<SlotData>();
    final Array<Skin> skins = new Array<Skin>();
    Skin defaultSkin;
    final Array<EventData> events = new Array<EventData>();
    final Array<Animation> animations = new Array<Animation>();

    int findBoneIndex(String name) {
        for (int i = 0; i < bones.size; i++)
            if (bones.get(i).name.equals(name)) return i;
        return -1;
    }

    int findSlotIndex(String name) {
        for (int i = 0; i < slots.size; i++)
            if (slots.get(i).name.equals(name)) return i;
        return -1;
    }

    Skin findSkin(String name) {
        for (int i = 0; i < skins.size; i++)
            if (skins.get(i).name.equals(name)) return skins.get(i);
        return null;
    }

    EventData findEvent(String name) {
        for (int i = 0; i < events.size; i++)
            if (events.get(i).name.equals(name)) return events.get(i);
        return null;
    }

    /** Null if there is no animation of that name. */
    public Animation findAnimation(String name) {
        for (int i = 0; i < animations.size; i++)
            if (animations.get(i).name.equals(name)) return animations.get(i);
        return null;
    }

    /** The skin named "default", or null. */
    public Skin getDefaultSkin() {
        return defaultSkin;
    }
}
