/*
 * Holds a static table of atlas and spine file lists keyed by integer, plus a small loader that
 * drives an AssetManager until a SwapResource has finished loading. The caller sets SwapMode's
 * assetManager and swap, calls init to start the load, and then calls update each frame.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.assets.AssetManager;

import java.util.HashMap;
import java.util.Map;

public class Resource {
    public static interface SwapResource {
        String[] getResourceFiles();

        void load();

        void onFinishedLoading();
    }

    static class ResourceConfig {
        String[] atlas;
        String[] spineList;

        ResourceConfig setup(String[] atlas, String[] spines) {
            this.atlas = atlas;
            this.spineList = spines;
            return this;
        }
    }

    /**
     * Keys 0 to 5 each map to their own atlas files; every entry set here has an empty spine list.
     */
    public static Map<Integer, ResourceConfig> resourceConfigs = new HashMap<Integer, ResourceConfig>(5);
    static {
        ResourceConfig rc = new ResourceConfig();
        resourceConfigs.put(0, new ResourceConfig().setup(
                new String[]{"bgTower.atlas", "ca.atlas"}, new String[0]));
        resourceConfigs.put(1, new ResourceConfig().setup(
                new String[]{"bgs/bgAir.atlas", "ca.atlas"}, new String[0]));
        resourceConfigs.put(3, new ResourceConfig().setup(
                new String[]{"bgs/bgSubmarine.atlas", "submarine.atlas"}, new String[0]));
        resourceConfigs.put(4, new ResourceConfig().setup(
                new String[]{"bgRobot.atlas", "robot.atlas"}, new String[0]));
        resourceConfigs.put(2, new ResourceConfig().setup(
                new String[]{"bgs/bgKongfu.atlas", "kongfu.atlas"}, new String[0]));
        resourceConfigs.put(5, new ResourceConfig().setup(
                new String[]{"stick.atlas"}, new String[0]));
    }

    static class SwapMode {
        AssetManager assetManager;
        boolean done;

        SwapResource swap;

        void init() {
            swap.load();
        }

        void update(float dt) {
            if (done) return;

            // AssetManager.update(20) loads for up to about 20 ms and returns true once every
            // queued asset is loaded; because done is checked first, onOK, and so
            // onFinishedLoading, runs only once.
            done = assetManager.update(20);
            if (done) {
                onOK();
            }
        }

        void onOK() {
            swap.onFinishedLoading();
        }
    }
}
