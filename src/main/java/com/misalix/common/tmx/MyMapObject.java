package com.misalix.common.tmx;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** A map object drawn by an actor (see MyOrthogonalTiledMapRenderer.renderObject). */
public class MyMapObject extends MapObject {
    public Actor actor;
}
