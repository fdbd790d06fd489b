package com.misalix.components;

/**
 * Velocity and acceleration (units per second) of its actor, moved by the DynamicSystem it is
 * registered in; the actor's delta is scaled by time_scale. Leaving the actor unregisters it.
 */
public class DynamicComponent extends SystemComponent {
    public float vx, vy, ax, ay;
    public float time_scale = 1;
    DynamicSystem system;

    @Override
    public Subsystem subsystem() {
        return Subsystem.DYNAMIC;
    }

    @Override
    public void exit() {
        if (system != null)
            system.removeComponent(this);
        super.exit();
    }

    @Override
    public void reset() {
        super.reset();
        vx = vy = ax = ay = 0;
        time_scale = 1;
    }
}
