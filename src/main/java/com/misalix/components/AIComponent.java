/*
 * Runs an optional behavior tree. Each update passes the frame delta to the root's behave and does
 * nothing while no root is set.
 */
package com.misalix.components;

import net.misalix.behavior.tree.core.BehaviorComponent;

public class AIComponent extends BaseBehavior {
    BehaviorComponent root;

    public BehaviorComponent getRoot() {
        return root;
    }

    public void setRoot(BehaviorComponent root) {
        this.root = root;
    }

    public void update(float dt) {
        if (root != null)
            root.behave(dt);
    }
}
