package com.misalix.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.misalix.common.TextureString;
import com.misalix.common.Utils;
import com.misalix.platform.desktop.Network;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.ui.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's shared platform state: saved settings, data tables, sound, the polygon batch,
 * loaded skeletons and fonts, and what the platform told at start (network, server time, first
 * open). Set up by the first get(), which the program makes at its start, once Gdx is ready.
 */
public class PlatformDC {
    static final String PREFERENCES = "stickboy";

    static PlatformDC instance;

    public static PlatformDC get() {
        if (instance == null) instance = new PlatformDC();
        return instance;
    }

    final Settings settings;
    final SoundPlayer player;
    final AdPolicy adPolicy = new AdPolicy();
    final boolean netOpen;
    final long startServerTime;
    /** Whether this run is the first launch; stays so for the whole run. */
    final boolean firstOpen;
    CSV_center csv;
    PolygonSpriteBatch polygonSpriteBatch;
    final Map<String, SkeletonData> skeletons = new HashMap<String, SkeletonData>();
    final Map<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();
    final Map<String, TextureString> textureStrings = new HashMap<String, TextureString>();

    int mainCount;
    int lastPlayedGlv;
    int lastPlayedEndlessIndex;
    public boolean hasClickDaily;

    PlatformDC() {
        settings = new Settings(Gdx.app.getPreferences(PREFERENCES));
        player = new SoundPlayer(settings);
        netOpen = Network.isOpen();
        startServerTime = Network.serverTime();
        firstOpen = settings.tryFirstOpen(false);
    }

    /** The CSV tables, loaded on first use. */
    public CSV_center csv() {
        if (csv == null) {
            CSV_center c = new CSV_center();
            c.loadCSVs();
            csv = c;
        }
        return csv;
    }

    public Settings getSettings() {
        return settings;
    }

    public SoundPlayer getPlayer() {
        return player;
    }

    public PolygonSpriteBatch getPolygonSpriteBatch() {
        if (polygonSpriteBatch == null) polygonSpriteBatch = new PolygonSpriteBatch();
        return polygonSpriteBatch;
    }

    /** A fresh bundle for passing level values to a dialog. */
    public Bundle getBundle() {
        return new Bundle();
    }

    /**
     * The skeleton of a spinedata row (spine/&lt;file&gt;) read against the row's atlas. It is
     * cached by key; reload reads it again against the atlas as now loaded.
     */
    public SkeletonData getSkeletonData(SpineData data, boolean reload) {
        SkeletonData sd = skeletons.get(data.key());
        if (sd == null || reload) {
            SkeletonJson json = new SkeletonJson(Utils.load_get(data.spineAtlas()));
            sd = json.readSkeletonData(Gdx.files.internal("spine/" + data.skeletonFile()));
            skeletons.put(data.key(), sd);
        }
        return sd;
    }

    /** A font the platform supplies itself: none on this build. */
    public BitmapFont tryGetBMF() {
        return null;
    }

    /** The platform's font if it has one, else the bitmap font at path (loaded once). */
    public BitmapFont tryGetBMF(String path) {
        BitmapFont f = tryGetBMF();
        if (f != null) return f;
        f = fonts.get(path);
        if (f == null) {
            f = new BitmapFont(Gdx.files.internal(path));
            fonts.put(path, f);
        }
        return f;
    }

    /** Digits name0..name9 of tower.atlas as a TextureString. */
    public TextureString getTextureString(String name) {
        TextureString ts = textureStrings.get(name);
        if (ts == null) {
            ts = new TextureString();
            ts.addDigits(Utils.load_get("tower.atlas"), name);
            textureStrings.put(name, ts);
        }
        return ts;
    }

    public boolean isNetOpen() {
        return netOpen;
    }

    /** Server time in seconds, as read at start. */
    public long getStartServerTime() {
        return startServerTime;
    }

    public boolean isFirstOpen() {
        return firstOpen;
    }

    /** Counts the main menus built in this run. */
    public void incMainCount() {
        mainCount++;
    }

    public int getMainCount() {
        return mainCount;
    }

    /** The level the map was left at in this run; 0 before any. */
    public int last_played_glv() {
        return lastPlayedGlv;
    }

    public void last_played_glv(int glv) {
        lastPlayedGlv = glv;
    }

    public int last_played_endless_index() {
        return lastPlayedEndlessIndex;
    }

    public void last_played_endless_index(int index) {
        lastPlayedEndlessIndex = index;
    }

    public AdPolicy getAdPolicy() {
        return adPolicy;
    }

    /** Shows a full-screen ad after every INTERVAL-th interruption (a level's end). */
    public static class AdPolicy {
        static final int INTERVAL = 3;
        int interrupts;

        public void addInterrupt() {
            if (++interrupts % INTERVAL == 0) PlatformUtils.showFullAd();
        }
    }
}
