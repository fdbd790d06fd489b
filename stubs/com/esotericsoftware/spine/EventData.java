// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

/** A named event declared in the skeleton JSON. */
public class EventData {
    final String name;

    EventData(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
