package com.misalix.common;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.HashSet;
import java.util.Set;

/**
 * Assets go through the game's AssetManager. load and load_get load only what is not loaded yet, and
 * one unload releases it.
 */
public class Utils {
    static BaseGame game;
    /** The newest screen made, and the names load and load_get handed out since then: what it uses. */
    static BaseScreen newest;
    static final Set<String> fetched = new HashSet<String>();
    /** True while the screen that newest replaces is disposed: its unloads leave newest's files. */
    static boolean replacing;

    public static BaseGame getBaseGame() {
        return game;
    }

    public static AssetManager getAssetManager() {
        return game.getAssetManager();
    }

    /**
     * Queues the file unless it is loaded; it is there after finishLoading (or enough AssetManager
     * updates).
     */
    public static <T> void load(String fileName, Class<T> type) {
        if (!getAssetManager().isLoaded(fileName))
            getAssetManager().load(fileName, type);
        fetched.add(fileName);
    }

    public static void finishLoading() {
        getAssetManager().finishLoading();
    }

    /**
     * The atlas, loaded at once if it is not loaded yet. Queued loads are finished first, so an
     * atlas queued by load() is not loaded (and counted) twice.
     */
    public static TextureAtlas load_get(String fileName) {
        AssetManager am = getAssetManager();
        if (!am.isLoaded(fileName)) {
            am.finishLoading();
            if (!am.isLoaded(fileName)) {
                am.load(fileName, TextureAtlas.class);
                am.finishLoading();
            }
        }
        fetched.add(fileName);
        return am.get(fileName, TextureAtlas.class);
    }

    public static TextureAtlas getTextureAtlas(String fileName) {
        return load_get(fileName);
    }

    /**
     * Drops one reference; files that are not loaded are skipped, and so is the last reference of
     * a file the new screen took from load_get while the old one is disposed: the new screen's own
     * unload drops it later.
     */
    public static void unload(String fileName) {
        AssetManager am = getAssetManager();
        if (am.isLoaded(fileName) && !(replacing && fetched.contains(fileName) && am.getReferenceCount(fileName) == 1))
            am.unload(fileName);
    }

    /** The first atlas that has the region. */
    public static TextureRegion findRegion(String name, TextureAtlas... atlases) {
        for (TextureAtlas atlas : atlases) {
            TextureRegion r = atlas.findRegion(name);
            if (r != null)
                return r;
        }
        return null;
    }

    /** The region without n pixels at its left and right edges. */
    public static TextureRegion cropX(TextureRegion region, int n) {
        return new TextureRegion(region, n, 0, region.getRegionWidth() - 2 * n, region.getRegionHeight());
    }

    static final Polygon p1 = new Polygon(new float[8]), p2 = new Polygon(new float[8]);

    static Polygon box(Polygon p, Rectangle r, float ax, float ay, float rotation) {
        float[] v = p.getVertices();
        v[0] = 0; v[1] = 0;
        v[2] = r.width; v[3] = 0;
        v[4] = r.width; v[5] = r.height;
        v[6] = 0; v[7] = r.height;
        p.setPosition(r.x, r.y);
        p.setOrigin(ax * r.width, ay * r.height);
        p.setRotation(rotation);
        p.dirty();
        return p;
    }

    /**
     * Whether two rectangles overlap, each turned by its rotation (degrees) about the point at
     * the fractions (ax, ay) of its size: (0.5, 0.5) is the centre, (0, 0) the bottom-left.
     */
    public static boolean isIntersect(Rectangle r1, float ax1, float ay1, float rot1,
                                      Rectangle r2, float ax2, float ay2, float rot2) {
        return Intersector.overlapConvexPolygons(box(p1, r1, ax1, ay1, rot1), box(p2, r2, ax2, ay2, rot2));
    }

    /** As above with an unturned second rectangle. */
    public static boolean isIntersect(Rectangle r1, float ax1, float ay1, float rot1, Rectangle r2) {
        return isIntersect(r1, ax1, ay1, rot1, r2, 0, 0, 0);
    }

    /** v x s (2D cross product of a vector and a scalar), written into v. */
    public static Vector2 cross(Vector2 v, float s) {
        return v.set(s * v.y, -s * v.x);
    }

    /** (x1, y1) x (x2, y2). */
    public static float cross(float x1, float y1, float x2, float y2) {
        return x1 * y2 - y1 * x2;
    }
}
