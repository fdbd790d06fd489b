// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;

/**
 * Plays animations on tracks. update advances time, fires hooks and complete, and moves on to a
 * queued entry or clears a finished one-shot; apply poses the skeleton and fires keyed events.
 * Listener order: complete(old), end(old), start(new); during end the ending entry is still
 * current. Listeners may remove themselves or set animations from inside a callback.
 */
public class AnimationState {
    final AnimationStateData data;
    final Array<TrackEntry> tracks = new Array<TrackEntry>();
    final Array<Event> events = new Array<Event>();
    final Array<AnimationStateListener> listeners = new Array<AnimationStateListener>();
    final Hook hook = new Hook();
    float timeScale = 1;

    public AnimationState(AnimationStateData data) {
        this.data = data;
    }

    public void update(float delta) {
        delta *= timeScale;
        for (int i = 0; i < tracks.size; i++) {
            TrackEntry current = tracks.get(i);
            if (current == null) continue;
            float hookFrom = current.hookTime;
            current.time += delta;
            current.hookTime = current.time;
            hook.fire(i, current, hookFrom);
            if (getCurrent(i) != current) continue;

            float endTime = current.endTime, lastTime = current.lastTime, time = current.time;
            if (current.loop ? lastTime % endTime > time % endTime : lastTime < endTime && time >= endTime) {
                int count = (int) (time / endTime);
                for (AnimationStateListener listener : snapshot())
                    listener.complete(i, count);
                if (getCurrent(i) != current) continue;
            }

            TrackEntry next = current.next;
            if (next != null) {
                next.time = current.lastTime - next.delay;
                if (next.time >= 0) setCurrent(i, next);
            } else if (!current.loop && current.lastTime >= endTime) {
                clearTrack(i);
            }
        }
    }

    public void apply(Skeleton skeleton) {
        for (int i = 0; i < tracks.size; i++) {
            TrackEntry current = tracks.get(i);
            if (current == null) continue;
            float time = current.time, lastTime = current.lastTime;
            if (!current.loop) {
                time = Math.min(time, current.endTime);
                lastTime = Math.min(lastTime, current.endTime);
            }
            events.clear();
            current.animation.apply(skeleton, lastTime, time, current.loop, events);
            current.lastTime = current.time;
            if (events.size == 0) continue;
            for (Event event : events.<Event>toArray(Event.class))
                for (AnimationStateListener listener : snapshot())
                    listener.event(i, event);
        }
    }

    public TrackEntry setAnimation(int trackIndex, String animationName, boolean loop) {
        return setAnimation(trackIndex, find(animationName), loop);
    }

    /** Replaces the current entry and drops what was queued after it. */
    public TrackEntry setAnimation(int trackIndex, Animation animation, boolean loop) {
        TrackEntry entry = new TrackEntry(animation, loop);
        setCurrent(trackIndex, entry);
        return entry;
    }

    /**
     * Queues after the last entry of the track. A delay of 0 or less means when that entry ends
     * (plus the delay); on an empty track the entry starts at once.
     */
    public TrackEntry addAnimation(int trackIndex, String animationName, boolean loop, float delay) {
        TrackEntry entry = new TrackEntry(find(animationName), loop);
        TrackEntry last = getCurrent(trackIndex);
        if (last == null) {
            setCurrent(trackIndex, entry);
            return entry;
        }
        while (last.next != null) last = last.next;
        last.next = entry;
        entry.delay = delay <= 0 ? delay + last.endTime : delay;
        return entry;
    }

    Animation find(String animationName) {
        Animation animation = data.getSkeletonData().findAnimation(animationName);
        if (animation == null) throw new IllegalArgumentException("Animation not found: " + animationName);
        return animation;
    }

    void setCurrent(int trackIndex, TrackEntry entry) {
        if (getCurrent(trackIndex) != null) {
            for (AnimationStateListener listener : snapshot())
                listener.end(trackIndex);
        }
        while (tracks.size <= trackIndex) tracks.add(null);
        tracks.set(trackIndex, entry);
        for (AnimationStateListener listener : snapshot())
            listener.start(trackIndex);
    }

    void clearTrack(int trackIndex) {
        if (getCurrent(trackIndex) == null) return;
        for (AnimationStateListener listener : snapshot())
            listener.end(trackIndex);
        tracks.set(trackIndex, null);
    }

    /** Ends every track. */
    public void clearTracks() {
        for (int i = 0; i < tracks.size; i++)
            clearTrack(i);
        tracks.clear();
    }

    /** Null when the track is empty, including once a finished one-shot with nothing queued is cleared. */
    public TrackEntry getCurrent(int trackIndex) {
        return trackIndex < tracks.size ? tracks.get(trackIndex) : null;
    }

    public AnimationStateData getData() {
        return data;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    /** Listeners may be removed or added while a copy is being notified. */
    AnimationStateListener[] snapshot() {
        return listeners.<AnimationStateListener>toArray(AnimationStateListener.class);
    }

    public void addListener(AnimationStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AnimationStateListener listener) {
        listeners.removeValue(listener, true);
    }

    public void clearListeners() {
        listeners.clear();
    }

    public Hook getHook() {
        return hook;
    }

    public static class TrackEntry {
        final Animation animation;
        boolean loop;
        final float endTime;
        float time, lastTime = -1, hookTime = -1, delay;
        TrackEntry next;

        TrackEntry(Animation animation, boolean loop) {
            this.animation = animation;
            this.loop = loop;
            endTime = animation.getDuration();
        }

        public Animation getAnimation() {
            return animation;
        }

        public boolean getLoop() {
            return loop;
        }

        public void setLoop(boolean loop) {
            this.loop = loop;
        }
    }

    public interface AnimationStateListener {
        /** The entry is current now. */
        void start(int trackIndex);

        /** The entry is still current while this runs. */
        void end(int trackIndex);

        /** A loop or a one-shot reached its end; loopCount counts the whole loops so far. */
        void complete(int trackIndex, int loopCount);

        void event(int trackIndex, Event event);
    }

    public static class AnimationStateAdapter implements AnimationStateListener {
        public void start(int trackIndex) {
        }

        public void end(int trackIndex) {
        }

        public void complete(int trackIndex, int loopCount) {
        }

        public void event(int trackIndex, Event event) {
        }
    }

    /**
     * Calls registered MyUevents when an animation of their name passes their position (a
     * fraction of its duration) on any track: once per pass of a one-shot, once per loop of a
     * looping entry, and at the start of an entry for position 0. invoke returning true drops the
     * registration. Name and position are copied at register, so one MyUevent can be reset and
     * registered again elsewhere.
     */
    public class Hook {
        final Array<Registration> registrations = new Array<Registration>();

        public void register(MyUevent event) {
            registrations.add(new Registration(event));
        }

        /** The entry's time went from "from" (-1 before its first update) to entry.time. */
        void fire(int trackIndex, TrackEntry entry, float from) {
            if (registrations.size == 0) return;
            for (Registration r : registrations.<Registration>toArray(Registration.class)) {
                if (getCurrent(trackIndex) != entry) return;
                if (!entry.animation.name.equals(r.name)) continue;
                float duration = entry.endTime, at = r.position * duration;
                if (entry.loop && duration > 0) at += duration * Math.max(0, (float) Math.floor((from - at) / duration) + 1);
                if (from < at && at <= entry.time && r.event.invoke(trackIndex, r.owner))
                    registrations.removeValue(r, true);
            }
        }
    }

    static class Registration {
        final MyUevent event;
        final String name;
        final float position;
        final Object owner;

        Registration(MyUevent event) {
            this.event = event;
            name = event.name;
            position = event.position;
            owner = event.owner;
        }
    }
}
