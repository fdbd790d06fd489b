// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

/** Setup pose of a bone, read from the skeleton JSON. */
public class BoneData {
    final String name;
    final BoneData parent;
    float x, y, rotation, scaleX = 1, scaleY = 1;
    boolean inheritRotation = true;

    BoneData(String name, BoneData parent) {
        this.name = name;
        this.parent = parent;
    }

    public boolean getInheritRotation() {
        return inheritRotation;
    }
}
