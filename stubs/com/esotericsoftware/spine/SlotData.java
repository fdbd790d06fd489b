// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

/** Setup state of a slot: its bone and the attachment it shows in the setup pose. */
public class SlotData {
    final String name;
    final int index;
    final BoneData boneData;
    String attachmentName;

    SlotData(String name, int index, BoneData boneData) {
        this.name = name;
        this.index = index;
        this.boneData = boneData;
    }

    public String getName() {
        return name;
    }
}
