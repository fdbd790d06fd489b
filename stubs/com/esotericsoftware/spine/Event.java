// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

/** An event key of an animation, passed to AnimationStateListener.event when its time is passed. */
public class Event {
    final EventData data;

    Event(EventData data) {
        this.data = data;
    }

    public EventData getData() {
        return data;
    }
}
