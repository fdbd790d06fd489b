package com.misalix.components;

/** Takes the events sent with ComponentActor.event; handlers run by ascending priority. */
public interface EventHandler {
    /** True stops the event from reaching the later handlers. */
    boolean invoke(short code, int msg, Object arg);

    int priority();
}
