// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

import com.esotericsoftware.spine.attachments.Attachment;

/** A slot on a bone; shows at most one attachment. */
public class Slot {
    final SlotData data;
    final Bone bone;
    Attachment attachment;

    Slot(SlotData data, Bone bone) {
        this.data = data;
        this.bone = bone;
        setToSetupPose();
    }

    /** The setup attachment, looked up in the current skin, then the default skin. */
    void setToSetupPose() {
        attachment = data.attachmentName == null ? null : bone.skeleton.getAttachment(data.index, data.attachmentName);
    }

    public SlotData getData() {
        return data;
    }

    public Bone getBone() {
        return bone;
    }

    public Skeleton getSkeleton() {
        return bone.skeleton;
    }

    /** Null when the slot shows nothing. */
    public Attachment getAttachment() {
        return attachment;
    }
}
