// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * A bone of a skeleton. Local values are relative to the parent; world values are in skeleton
 * space (the skeleton position is not included) and are computed by updateWorldTransform.
 */
public class Bone {
    final BoneData data;
    final Skeleton skeleton;
    final Bone parent;
    float x, y, rotation, scaleX, scaleY;
    float m00, m01, m10, m11;
    float worldX, worldY, worldRotation, worldScaleX, worldScaleY;
    boolean worldFlipX, worldFlipY;

    Bone(BoneData data, Skeleton skeleton, Bone parent) {
        this.data = data;
        this.skeleton = skeleton;
        this.parent = parent;
        setToSetupPose();
    }

    void setToSetupPose() {
        x = data.x;
        y = data.y;
        rotation = data.rotation;
        scaleX = data.scaleX;
        scaleY = data.scaleY;
    }

    /** The parent must be updated first. The matrix carries the skeleton flip; worldRotation does not. */
    void updateWorldTransform(boolean flipX, boolean flipY) {
        if (parent != null) {
            worldX = x * parent.m00 + y * parent.m01 + parent.worldX;
            worldY = x * parent.m10 + y * parent.m11 + parent.worldY;
            worldScaleX = parent.worldScaleX * scaleX;
            worldScaleY = parent.worldScaleY * scaleY;
            worldRotation = data.inheritRotation ? parent.worldRotation + rotation : rotation;
        } else {
            worldX = flipX ? -x : x;
            worldY = flipY ? -y : y;
            worldScaleX = scaleX;
            worldScaleY = scaleY;
            worldRotation = rotation;
        }
        worldFlipX = flipX;
        worldFlipY = flipY;
        float cos = MathUtils.cosDeg(worldRotation), sin = MathUtils.sinDeg(worldRotation);
        m00 = cos * worldScaleX;
        m10 = sin * worldScaleX;
        m01 = -sin * worldScaleY;
        m11 = cos * worldScaleY;
        if (flipX) {
            m00 = -m00;
            m01 = -m01;
        }
        if (flipY) {
            m10 = -m10;
            m11 = -m11;
        }
    }

    /** Turns a point in this bone's space into skeleton space, in place. */
    public Vector2 localToWorld(Vector2 local) {
        float x = local.x, y = local.y;
        local.x = x * m00 + y * m01 + worldX;
        local.y = x * m10 + y * m11 + worldY;
        return local;
    }

    public BoneData getData() {
        return data;
    }

    public Bone getParent() {
        return parent;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public float getWorldX() {
        return worldX;
    }

    public float getWorldY() {
        return worldY;
    }

    public float getWorldRotation() {
        return worldRotation;
    }

    public float getWorldScaleX() {
        return worldScaleX;
    }

    public float getWorldScaleY() {
        return worldScaleY;
    }

    public boolean getWorldFlipX() {
        return worldFlipX;
    }

    public boolean getWorldFlipY() {
        return worldFlipY;
    }
}
