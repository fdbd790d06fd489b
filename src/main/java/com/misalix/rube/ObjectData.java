package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;

/**
 * A placed copy of another scene file ("object" entry: name, file, position, angle). Its bodies
 * join the scene with this name as their path.
 */
public class ObjectData {
    String name;
    String file;
    final Vector2 position = new Vector2();
    float angle;
    Properties properties;

    public String getName() {
        return name;
    }

    public Properties getProperties() {
        return properties;
    }
}
