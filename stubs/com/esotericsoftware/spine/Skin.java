// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.attachments.Attachment;

/** Attachments by slot index and attachment name. */
public class Skin {
    final String name;
    final IntMap<ObjectMap<String, Attachment>> attachments = new IntMap<ObjectMap<String, Attachment>>();

    Skin(String name) {
        this.name = name;
    }

    void addAttachment(int slotIndex, String name, Attachment attachment) {
        ObjectMap<String, Attachment> map = attachments.get(slotIndex);
        if (map == null) attachments.put(slotIndex, map = new ObjectMap<String, Attachment>());
        map.put(name, attachment);
    }

    /** Null if this skin has no such attachment for the slot. */
    public Attachment getAttachment(int slotIndex, String name) {
        ObjectMap<String, Attachment> map = attachments.get(slotIndex);
        return map == null ? null : map.get(name);
    }

    public String getName() {
        return name;
    }
}
