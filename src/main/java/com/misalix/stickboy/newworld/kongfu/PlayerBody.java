/*
 * Tests another actor's rectangle against a set of named skeleton slots. The constructor resolves
 * each slot name once and keeps slots index-aligned with names. prepareCheck copies the actor's
 * scale onto the root bone and refreshes world transforms. It needs actor set and should run
 * before check, so that the boxes match the current pose and scale. check builds a centered box
 * for each region or skinned-mesh attachment and returns the first slot name whose rotated box
 * overlaps the given rectangle.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;
import com.misalix.components.ComponentActor;

public class PlayerBody {
    ComponentActor actor;

    Skeleton skeleton;
    String[] names;
    Slot[] slots;


    public PlayerBody(Skeleton skeleton, String[] slotNames) {
        this.skeleton = skeleton;
        this.names = slotNames;
        slots = new Slot[slotNames.length];
        for (int i = 0, len = slotNames.length; i < len; i++) {
            // slots[i] pairs with names[i], which is what check returns on a hit.
            slots[i] = skeleton.findSlot(slotNames[i]);
        }
    }

    void prepareCheck() {
        skeleton.getRootBone().setScale(actor.getScaleX(), actor.getScaleY());
        skeleton.updateWorldTransform();
    }

    /**
     * @param rect a rectangle for another actor
     * @param rotation rotation of that rectangle
     * @return the name of the first slot intersecting the rectangle, if no intersect, return null
     */
    String check(Rectangle rect, float rotation) {
        for (int i = 0, len = slots.length; i < len; i++) {
            Slot slot = slots[i];
            Bone bone = slot.getBone();

            Attachment att = slot.getAttachment();
            float rot = bone.getWorldRotation();
            float si = bone.getWorldScaleX();
            float sj = bone.getWorldScaleY();

            if (att instanceof RegionAttachment) {
                RegionAttachment ratt = (RegionAttachment) slot.getAttachment();
                // For a region attachment, the box center is the attachment offset carried into
                // world space by its bone. Its size is the attachment size times the attachment
                // scale and the bone's world scale.
                v.set(ratt.getX(), ratt.getY());
                bone.localToWorld(v).add(skeleton.getX(), skeleton.getY());

                box.width = ratt.getWidth() * ratt.getScaleX() * si;
                box.height = ratt.getHeight() * ratt.getScaleY() * sj;
            } else if (att instanceof SkinnedMeshAttachment) {
                SkinnedMeshAttachment xatt = (SkinnedMeshAttachment) att;
                // A skinned mesh has no offset here, so the bone origin is used as the center.
                bone.localToWorld(v.set(0, 0)).add(skeleton.getX(), skeleton.getY());
                box.width = xatt.getWidth() * si;
                box.height = xatt.getHeight() * sj;
            } else {
                // Any other attachment, including an empty slot, has no box and is skipped.
                continue;
            }
            // Converts the center into the lower-left corner: a center of (100, 50) with size 40
            // by 20 gives x = 80 and y = 40.
            box.x = v.x - box.width / 2;
            box.y = v.y - box.height / 2;

            // Both rectangles rotate about their own centers, the caller's by rotation and the box
            // by the bone's world rotation.
            boolean isIntersect = com.misalix.common.Utils.isIntersect(rect, 0.5f, 0.5f, rotation,
                    box, 0.5f, 0.5f, rot);
            if (isIntersect) {
                return names[i];
            }
        }

        return null;
    }

    /**
     * Scratch objects reused for every slot in every check call, so no new objects are created per
     * test.
     */
    final Rectangle box = new Rectangle();
    final Vector2 v = new Vector2();
}
