// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.Attachment;

/** Keyed bone, slot-attachment and event timelines; the duration is the last key time. */
public class Animation {
    final String name;
    final Array<Timeline> timelines;
    final float duration;

    Animation(String name, Array<Timeline> timelines, float duration) {
        this.name = name;
        this.timelines = timelines;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    /** Seconds. */
    public float getDuration() {
        return duration;
    }

    /** Poses the skeleton at time and collects the events keyed in (lastTime, time]. */
    void apply(Skeleton skeleton, float lastTime, float time, boolean loop, Array<Event> events) {
        if (loop && duration != 0) {
            time %= duration;
            if (lastTime > 0) lastTime %= duration; // -1 = not applied yet
        }
        for (int i = 0; i < timelines.size; i++)
            timelines.get(i).apply(skeleton, lastTime, time, events);
    }

    interface Timeline {
        void apply(Skeleton skeleton, float lastTime, float time, Array<Event> events);
    }

    /** Index of the last key at or before time; -1 before the first key. */
    static int keyAt(float[] times, float time) {
        int i = -1;
        while (i + 1 < times.length && times[i + 1] <= time) i++;
        return i;
    }

    /** Linear keys of a bone: rotate (angle added to the setup rotation), translate (added), scale (multiplied). */
    static class BoneTimeline implements Timeline {
        static final int ROTATE = 0, TRANSLATE = 1, SCALE = 2;
        final int type, boneIndex;
        final float[] times, xs, ys;

        BoneTimeline(int type, int boneIndex, float[] times, float[] xs, float[] ys) {
            this.type = type;
            this.boneIndex = boneIndex;
            this.times = times;
            this.xs = xs;
            this.ys = ys;
        }

        public void apply(Skeleton skeleton, float lastTime, float time, Array<Event> events) {
            int i = keyAt(times, time);
            if (i == -1) return;
            float x = xs[i], y = ys[i];
            if (i + 1 < times.length) {
                float percent = (time - times[i]) / (times[i + 1] - times[i]);
                float dx = xs[i + 1] - x;
                if (type == ROTATE) dx -= 360 * Math.round(dx / 360); // shortest way round
                x += dx * percent;
                y += (ys[i + 1] - y) * percent;
            }
            Bone bone = skeleton.bones.get(boneIndex);
            BoneData data = bone.data;
            if (type == ROTATE) {
                bone.rotation = data.rotation + x;
            } else if (type == TRANSLATE) {
                bone.x = data.x + x;
                bone.y = data.y + y;
            } else {
                bone.scaleX = data.scaleX * x;
                bone.scaleY = data.scaleY * y;
            }
        }
    }

    /** Switches a slot's attachment; a null name empties the slot. */
    static class AttachmentTimeline implements Timeline {
        final int slotIndex;
        final float[] times;
        final String[] names;

        AttachmentTimeline(int slotIndex, float[] times, String[] names) {
            this.slotIndex = slotIndex;
            this.times = times;
            this.names = names;
        }

        public void apply(Skeleton skeleton, float lastTime, float time, Array<Event> events) {
            int i = keyAt(times, time);
            if (i == -1) return;
            String name = names[i];
            Attachment attachment = name == null ? null : skeleton.getAttachment(slotIndex, name);
            skeleton.slots.get(slotIndex).attachment = attachment;
        }
    }

    /** Collects the events keyed after lastTime up to time; a wrapped loop collects both ends. */
    static class EventTimeline implements Timeline {
        final float[] times;
        final Event[] events;

        EventTimeline(float[] times, Event[] events) {
            this.times = times;
            this.events = events;
        }

        public void apply(Skeleton skeleton, float lastTime, float time, Array<Event> fired) {
            if (lastTime > time) {
                apply(skeleton, lastTime, Float.MAX_VALUE, fired);
                lastTime = -1;
            }
            for (int i = 0; i < times.length; i++)
                if (times[i] > lastTime && times[i] <= time) fired.add(events[i]);
        }
    }
}
