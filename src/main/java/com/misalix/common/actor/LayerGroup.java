package com.misalix.common.actor;

import com.badlogic.gdx.scenes.scene2d.Group;

/** A screen layer: a group drawn without a transform of its own. */
public class LayerGroup extends Group {
    public LayerGroup() {
        setTransform(false);
    }
}
