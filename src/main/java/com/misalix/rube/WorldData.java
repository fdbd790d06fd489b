package com.misalix.rube;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

/**
 * A scene read by JsonLoader. Bodies, joints and images of its objects are merged into the lists,
 * after the scene's own.
 */
public class WorldData {

    /** a "joint" entry; its body indices count from base in the merged body list */
    static class JointData {
        JsonValue json;
        int base;
    }

    Properties properties;
    final Array<BodyData> bodies = new Array<BodyData>();
    final Array<JointData> joints = new Array<JointData>();
    final Array<ImageData> images = new Array<ImageData>();
    final Array<ObjectData> objects = new Array<ObjectData>();

    public Properties getProperties() {
        return properties;
    }

    public Array<BodyData> getBodyList() {
        return bodies;
    }

    public Array<ImageData> getImageList() {
        return images;
    }

    public Array<ObjectData> getObjectList() {
        return objects;
    }

    public ObjectData findObjectByName(String name) {
        for (ObjectData od : objects) {
            if (od.name.equals(name)) {
                return od;
            }
        }
        return null;
    }
}
