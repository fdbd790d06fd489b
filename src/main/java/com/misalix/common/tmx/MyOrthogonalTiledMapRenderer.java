/*
 * Draws a TiledMap orthogonally. It adds two steps to the base libGDX renderer: map objects that
 * carry an actor are drawn through that actor, and the MyAnimatedTiledMapTile base time is updated
 * before every render pass.
 */
package com.misalix.common.tmx;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;

import java.util.Iterator;

public class MyOrthogonalTiledMapRenderer extends OrthogonalTiledMapRenderer {

    public MyOrthogonalTiledMapRenderer(TiledMap map) {
        super(map);
    }

    public MyOrthogonalTiledMapRenderer(TiledMap map, SpriteBatch batch) {
        super(map, batch);
    }

    public MyOrthogonalTiledMapRenderer(TiledMap map, float unitScale) {
        super(map, unitScale);
    }

    public MyOrthogonalTiledMapRenderer(TiledMap map, float unitScale, SpriteBatch batch) {
        super(map, unitScale, batch);
    }

    /**
     * Reads each property key of the object and its value. Nothing is stored or returned.
     */
    void dump(MapObject object) {
        MapProperties props = object.getProperties();
        Iterator<String> keys = props.getKeys();
        while (keys.hasNext()) {
            String name = keys.next();
            Object value = props.get(name);
        }
    }

    /**
     * Draws only MyMapObject instances that hold an actor, at full parent alpha, using the
     * renderer's own spriteBatch. Any other object is skipped.
     */
    public void renderObject(MapObject object) {
        if (!(object instanceof MyMapObject))
            return;
        MyMapObject my = (MyMapObject)object;
        if (my.actor != null)
            my.actor.draw(spriteBatch, 1.0f);
    }

    public void render() {
        // Refreshes the shared animation base time before any layer is drawn, so animated tiles in
        // this pass read the new value.
        MyAnimatedTiledMapTile.updateAnimationBaseTime();
        super.render();
    }

    public void render(int[] layers) {
        MyAnimatedTiledMapTile.updateAnimationBaseTime();
        super.render(layers);
    }
}
