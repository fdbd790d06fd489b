// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.Attachment;

/** One posable instance of a SkeletonData: bones, slots, skin, flip and position. */
public class Skeleton {
    final SkeletonData data;
    final Array<Bone> bones = new Array<Bone>();
    final Array<Slot> slots = new Array<Slot>();
    Skin skin;
    boolean flipX, flipY;
    float x, y;

    public Skeleton(SkeletonData data) {
        this.data = data;
        for (int i = 0; i < data.bones.size; i++) {
            BoneData boneData = data.bones.get(i);
            Bone parent = boneData.parent == null ? null : bones.get(data.bones.indexOf(boneData.parent, true));
            bones.add(new Bone(boneData, this, parent));
        }
        for (int i = 0; i < data.slots.size; i++) {
            SlotData slotData = data.slots.get(i);
            slots.add(new Slot(slotData, bones.get(data.bones.indexOf(slotData.boneData, true))));
        }
    }

    /** Bones come parents first, so one pass is enough. */
    public void updateWorldTransform() {
        for (int i = 0; i < bones.size; i++)
            bones.get(i).updateWorldTransform(flipX, flipY);
    }

    public void setToSetupPose() {
        for (int i = 0; i < bones.size; i++)
            bones.get(i).setToSetupPose();
        setSlotsToSetupPose();
    }

    public void setSlotsToSetupPose() {
        for (int i = 0; i < slots.size; i++)
            slots.get(i).setToSetupPose();
    }

    Attachment getAttachment(int slotIndex, String name) {
        if (skin != null) {
            Attachment attachment = skin.getAttachment(slotIndex, name);
            if (attachment != null) return attachment;
        }
        return data.defaultSkin == null ? null : data.defaultSkin.getAttachment(slotIndex, name);
    }

    public SkeletonData getData() {
        return data;
    }

    /** In data order, parents first. */
    public Array<Bone> getBones() {
        return bones;
    }

    public Bone getRootBone() {
        return bones.size == 0 ? null : bones.first();
    }

    /** Null if unknown. */
    public Bone findBone(String name) {
        int index = data.findBoneIndex(name);
        return index == -1 ? null : bones.get(index);
    }

    /** Null if unknown. */
    public Slot findSlot(String name) {
        int index = data.findSlotIndex(name);
        return index == -1 ? null : slots.get(index);
    }

    /** -1 if unknown. */
    public int findSlotIndex(String name) {
        return data.findSlotIndex(name);
    }

    /** Null until a skin is set; attachments then come from the default skin only. */
    public Skin getSkin() {
        return skin;
    }

    /** Takes effect on the slots with the next setToSetupPose/setSlotsToSetupPose. */
    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    public void setSkin(String skinName) {
        Skin skin = data.findSkin(skinName);
        if (skin == null) throw new IllegalArgumentException("Skin not found: " + skinName);
        setSkin(skin);
    }

    public boolean getFlipX() {
        return flipX;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public void setFlip(boolean flipX, boolean flipY) {
        this.flipX = flipX;
        this.flipY = flipY;
    }

    /** Added by the renderer only; bone world values leave it out. */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
