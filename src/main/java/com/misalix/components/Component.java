package com.misalix.components;

public abstract class Component {

    /**
     * ComponentActor sets this on add and clears it on removal. A non-null value means the
     * component is owned, and every add method rejects it.
     */
    ComponentActor actor;

    public ComponentActor getActor() {
        return actor;
    }

    public abstract Subsystem subsystem();

    /**
     * remove this from actor.
     * it is equivalent to actor.removeComponent(component).
     */
    public void remove() {
        if (actor != null)
            actor.removeComponent(this);
    }

    /**
     * notify the component that i enter the game, and you need set up that which's right. for example
     * set position, speed, color and so on.
     */
    public void enter() {}

    /**
     * notify the component that i am to exit game, and you need release resource that occupy sometime.
     */
    public void exit() {}

    /**
     * in order to reuse, we must make component resetable
     */
    public void reset() {
        // Only the owner link is cleared here, so subclasses holding more state must clear it
        // themselves.
        actor = null;
    }

}
