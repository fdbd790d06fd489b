// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;

/**
 * Reads a Spine 2.x style skeleton JSON: bones, slots, skins (region and skinnedmesh
 * attachments), events and animations (bone rotate/translate/scale, slot attachment and event
 * keys; other keys and curves are ignored, keys are linear). Attachment images are looked up by
 * name in the atlas; a name the atlas lacks gives an attachment that draws nothing.
 */
public class SkeletonJson {
    final TextureAtlas atlas;

    public SkeletonJson(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public SkeletonData readSkeletonData(FileHandle file) {
        JsonValue root = new JsonReader().parse(file);
        SkeletonData data = new SkeletonData();

        for (JsonValue map = child(root, "bones"); map != null; map = map.next) {
            String parent = map.getString("parent", null);
            BoneData bone = new BoneData(map.getString("name"), parent == null ? null : data.bones.get(boneIndex(data, parent)));
            // Positions are read unscaled here, while the Spine runtime's SkeletonJson multiplies
            // bone x and y, and attachment and translate values, by the scale given to setScale,
            // which this stub does not have.
            bone.x = map.getFloat("x", 0);
            bone.y = map.getFloat("y", 0);
            bone.rotation = map.getFloat("rotation", 0);
            bone.scaleX = map.getFloat("scaleX", 1);
            bone.scaleY = map.getFloat("scaleY", 1);
            // Only these bone keys are read; the Spine runtime's BoneData also takes length and
            // inheritScale from the bone map.
            bone.inheritRotation = map.getBoolean("inheritRotation", true);
            data.bones.add(bone);
        }

        for (JsonValue map = child(root, "slots"); map != null; map = map.next) {
            SlotData slot = new SlotData(map.getString("name"), data.slots.size, data.bones.get(boneIndex(data, map.getString("bone"))));
            // Slot color and blending are not read here, while the Spine runtime sets them on
            // SlotData from the slot map.
            slot.attachmentName = map.getString("attachment", null);
            data.slots.add(slot);
        }

        for (JsonValue skinMap = child(root, "skins"); skinMap != null; skinMap = skinMap.next) {
            Skin skin = new Skin(skinMap.name);
            for (JsonValue slotMap = skinMap.child; slotMap != null; slotMap = slotMap.next) {
                int slotIndex = slotIndex(data, slotMap.name);
                for (JsonValue map = slotMap.child; map != null; map = map.next) {
                    String type = map.getString("type", "region");
                    String path = map.getString("path", map.getString("name", map.name));
                    TextureAtlas.AtlasRegion region = atlas.findRegion(path);
                    if (type.equals("region")) {
                        skin.addAttachment(slotIndex, map.name, new RegionAttachment(region,
                                map.getFloat("x", 0), map.getFloat("y", 0), map.getFloat("scaleX", 1), map.getFloat("scaleY", 1),
                                map.getFloat("rotation", 0), map.getFloat("width", 32), map.getFloat("height", 32)));
                    } else if (type.equals("skinnedmesh")) {
                        float[] triangles = floats(map.require("triangles"));
                        short[] shorts = new short[triangles.length];
                        for (int i = 0; i < shorts.length; i++) shorts[i] = (short) triangles[i];
                        skin.addAttachment(slotIndex, map.name, new SkinnedMeshAttachment(region,
                                floats(map.require("vertices")), floats(map.require("uvs")), shorts,
                                map.getFloat("width", 0), map.getFloat("height", 0)));
                    }
                }
            }
            data.skins.add(skin);
            if (skin.name.equals("default")) data.defaultSkin = skin;
        }

        for (JsonValue map = child(root, "events"); map != null; map = map.next)
            data.events.add(new EventData(map.name));

        for (JsonValue map = child(root, "animations"); map != null; map = map.next)
            data.animations.add(readAnimation(map, data));
        return data;
    }

    Animation readAnimation(JsonValue map, SkeletonData data) {
        Array<Animation.Timeline> timelines = new Array<Animation.Timeline>();
        float duration = 0;

        for (JsonValue boneMap = child(map, "bones"); boneMap != null; boneMap = boneMap.next) {
            int boneIndex = boneIndex(data, boneMap.name);
            for (JsonValue keys = boneMap.child; keys != null; keys = keys.next) {
                int type;
                if (keys.name.equals("rotate")) type = Animation.BoneTimeline.ROTATE;
                else if (keys.name.equals("translate")) type = Animation.BoneTimeline.TRANSLATE;
                else if (keys.name.equals("scale")) type = Animation.BoneTimeline.SCALE;
                else continue;
                float[] times = new float[keys.size], xs = new float[keys.size], ys = new float[keys.size];
                int i = 0;
                for (JsonValue key = keys.child; key != null; key = key.next, i++) {
                    times[i] = key.getFloat("time");
                    xs[i] = type == Animation.BoneTimeline.ROTATE ? key.getFloat("angle")
                            : key.getFloat("x", type == Animation.BoneTimeline.SCALE ? 1 : 0);
                    ys[i] = key.getFloat("y", type == Animation.BoneTimeline.SCALE ? 1 : 0);
                }
                timelines.add(new Animation.BoneTimeline(type, boneIndex, times, xs, ys));
                duration = Math.max(duration, times[times.length - 1]);
            }
        }

        for (JsonValue slotMap = child(map, "slots"); slotMap != null; slotMap = slotMap.next) {
            JsonValue keys = slotMap.get("attachment");
            if (keys == null) continue;
            float[] times = new float[keys.size];
            String[] names = new String[keys.size];
            int i = 0;
            for (JsonValue key = keys.child; key != null; key = key.next, i++) {
                times[i] = key.getFloat("time");
                names[i] = key.getString("name", null);
            }
            timelines.add(new Animation.AttachmentTimeline(slotIndex(data, slotMap.name), times, names));
            duration = Math.max(duration, times[times.length - 1]);
        }

        JsonValue keys = map.get("events");
        if (keys != null && keys.size > 0) {
            float[] times = new float[keys.size];
            Event[] events = new Event[keys.size];
            int i = 0;
            for (JsonValue key = keys.child; key != null; key = key.next, i++) {
                EventData eventData = data.findEvent(key.getString("name"));
                if (eventData == null) throw new IllegalArgumentException("Event not found: " + key.getString("name"));
                times[i] = key.getFloat("time");
                // The event key is read by name only; the Spine runtime also copies the key's int,
                // float and string values onto each Event, falling back to the EventData's values.
                events[i] = new Event(eventData);
            }
            timelines.add(new Animation.EventTimeline(times, events));
            duration = Math.max(duration, times[times.length - 1]);
        }
        return new Animation(map.name, timelines, duration);
    }

    static float[] floats(JsonValue array) {
        float[] values = new float[array.size];
        int i = 0;
        for (JsonValue value = array.child; value != null; value = value.next) values[i++] = value.asFloat();
        return values;
    }

    /** First child of the named member, or null if the member is missing. */
    static JsonValue child(JsonValue map, String name) {
        JsonValue value = map.get(name);
        return value == null ? null : value.child;
    }

    static int boneIndex(SkeletonData data, String name) {
        int index = data.findBoneIndex(name);
        if (index == -1) throw new IllegalArgumentException("Bone not found: " + name);
        return index;
    }

    static int slotIndex(SkeletonData data, String name) {
        int index = data.findSlotIndex(name);
        if (index == -1) throw new IllegalArgumentException("Slot not found: " + name);
        return index;
    }
}
