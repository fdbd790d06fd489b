/*
 * Turns the attachment in a skeleton slot into a separate WeaponBehavior actor placed where that
 * attachment is drawn. It scales the skeleton root, refreshes the world transforms, then copies
 * the region, world scale, rotation and position onto the new weapon.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.components.ComponentActor;

public class Utils {
    static WeaponBehavior createWeapon(Slot slot) {
        return createWeapon(slot, 1f);
    }


    /**
     * Shared scratch vector; createWeapon overwrites it on every call.
     */
    public static final Vector2 v = new Vector2();

    static WeaponBehavior createWeapon(Slot slot, float scaleOfSkeleton) {
        // Returns null when there is no slot or no attachment. Any attachment that is not a
        // RegionAttachment makes the cast throw.
        if (slot == null || slot.getAttachment() == null) return null;
        RegionAttachment att = (RegionAttachment) slot.getAttachment();
        Skeleton ske = slot.getSkeleton();
        Bone bone = slot.getBone();
        // The root scale set here stays on the skeleton after the call.
        ske.getRootBone().setScale(scaleOfSkeleton);
        ske.updateWorldTransform();

        WeaponBehavior weapon = new WeaponBehavior(ske.getSkin().getName());
        weapon.setRegion(att.getRegion());

        // global position and rotation
        float sx = att.getScaleX() * bone.getWorldScaleX();
        float sy = att.getScaleY() * bone.getWorldScaleY();
        float rot = att.getRotation() + bone.getWorldRotation();
        // A flipped skeleton forces the rotation to -180 whatever the bone says, and the weapon is
        // also flipped vertically below.
        if (ske.getFlipX()) rot = -180f;

        ComponentActor ca = weapon.getActor();
        ca.setScale(sx, sy);
        ca.setRotation(rot);

        weapon.setRotateSpeed(200f);
        // The attachment offset is scaled and rotated by the attachment's own values before the
        // bone carries it into world space. The skeleton position is then added.
        bone.localToWorld(v.set(att.getX(), att.getY())
                .scl(att.getScaleX(), att.getScaleY())
                .rotate(att.getRotation()))
                .add(ske.getX(), ske.getY());
        ca.setPosition(v.x, v.y);

        if (ske.getFlipX()) weapon.setFlipY(true);

        return weapon;
    }

}
