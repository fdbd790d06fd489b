/*
 * Keeps its dynamic components in a list and links each back through its system field, so
 * addComponent first detaches a component from any other system and ignores a repeated add.
 */
package com.misalix.components;

import com.badlogic.gdx.utils.Array;

/** Moves the actors of its dynamic components on every update. */
public class DynamicSystem {
    final Array<DynamicComponent> components = new Array<DynamicComponent>();

    public void addComponent(DynamicComponent c) {
        if (c.system == this)
            return;
        if (c.system != null)
            c.system.removeComponent(c);
        c.system = this;
        components.add(c);
    }

    public void removeComponent(DynamicComponent c) {
        if (c.system != this)
            return;
        c.system = null;
        components.removeValue(c, true);
    }

    /** Velocity first, then position. */
    public void update(float dt) {
        // Runs from the end, so removing the current component mid-step leaves the unvisited ones
        // in place.
        for (int i = components.size - 1; i >= 0; --i) {
            DynamicComponent c = components.get(i);
            ComponentActor a = c.getActor();
            if (a == null)
                continue;
            // Example: dt 0.02, time_scale 0.5, ax 10, vx 0 gives t 0.01, then vx 0.1 and an x
            // step of 0.001.
            float t = dt * c.time_scale;
            c.vx += c.ax * t;
            c.vy += c.ay * t;
            a.setPosition(a.getX() + c.vx * t, a.getY() + c.vy * t);
        }
    }
}
