package com.misalix.stickboy.newworld;

import com.misalix.common.Utils;
import com.misalix.components.Image;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.smilerlee.util.lcsv.Column;

/**
 * One row of cs/bullet_component.csv: how a bullet looks and how big its hit box is. An Image
 * bullet's resource is a region of the row's atlas; a Spine bullet's resource, like the effect
 * played when it crashes, is "spineKey:animation".
 */
public class BulletConfig {
    public enum BulletType {
        Image, Spine
    }

    @Column(name = "A")
    String tag;
    @Column(name = "B")
    BulletType resource_type;
    @Column(name = "C")
    String resource;
    @Column(name = "D")
    String atlas;
    @Column(name = "E")
    String effect;
    @Column(name = "F")
    int width;
    @Column(name = "G")
    int height;

    public String getTag() {
        return tag;
    }

    public BulletType getResource_type() {
        return resource_type;
    }

    public String getResourceName() {
        return resource;
    }

    public String getEffectName() {
        return effect;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** An Image component showing the region name of the row's atlas. */
    public Image buildImage(String name) {
        Image image = Objects.getComponent(Image.class);
        image.setRegion(Utils.load_get(atlas).findRegion(name));
        return image;
    }

    /** A skeleton component of the spine key before the ':' of "spineKey:animation". */
    public SkeletonComponent buildSkeleton(String name) {
        return Helper.buildSkeletonComponent(name.split(":")[0]);
    }
}
