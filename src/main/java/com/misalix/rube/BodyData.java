package com.misalix.rube;

import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.utils.Array;

public class BodyData {
    String name;
    /** name of the object the body came from; "" for a body of the scene itself */
    String path = "";
    Properties properties;
    /** the body as read, in scene coordinates; the loader copies it for each load */
    final BodyDef def = new BodyDef();
    final Array<FixtureData> fixtures = new Array<FixtureData>();

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Properties getProperties() {
        return properties;
    }
}
