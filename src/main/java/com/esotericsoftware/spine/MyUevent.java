package com.esotericsoftware.spine;

/**
 * A callback registered on AnimationState.getHook(): invoke runs when the animation of the given
 * name passes position, a fraction 0..1 of its duration (0 = as it starts).
 */
public abstract class MyUevent {
    String name;
    float position;
    Object owner;

    public MyUevent() {
    }

    public MyUevent(String name, float position, Object owner) {
        reset(name, position, owner);
    }

    /** Takes effect for the next register call. */
    public void reset(String name, float position, Object owner) {
        this.name = name;
        this.position = position;
        this.owner = owner;
    }

    /**
     * @param payload the owner given at construction or reset
     * @return true when done (the hook drops it), false to keep it for the next pass
     */
    public abstract boolean invoke(int trackIndex, Object payload);
}
