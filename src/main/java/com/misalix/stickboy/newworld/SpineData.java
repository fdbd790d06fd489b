package com.misalix.stickboy.newworld;

import com.smilerlee.util.lcsv.Column;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of cs/spinedata.csv: a skeleton (JSON under spine/), the atlas its regions come from,
 * its skin, and the map from the logical animation names the code uses to the skeleton's own
 * ("idle=stand:die=fall"). A logical name not in the map is the animation's own name.
 */
public class SpineData {
    @Column(name = "A")
    String key;
    @Column(name = "B")
    String skeleton;
    @Column(name = "C")
    String atlas;
    @Column(name = "D")
    String skin;
    @Column(name = "E")
    String animations;

    final Map<String, String> names = new HashMap<String, String>();

    /** Parses the animation map; run once after the row is read. */
    public void init() {
        names.clear();
        if (animations == null) return;
        for (String pair : animations.split(":")) {
            int eq = pair.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("spine " + key + ": illegal animation pair " + pair);
            names.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
    }

    public String key() {
        return key;
    }

    public String skeletonFile() {
        return skeleton;
    }

    public String spineAtlas() {
        return atlas;
    }

    public String skinName() {
        return skin;
    }

    /** The skeleton's animation for a logical name. */
    public String s(String name) {
        String a = names.get(name);
        return a == null ? name : a;
    }
}
