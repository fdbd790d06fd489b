// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.SkinnedMeshAttachment;

/**
 * Draws the slots in order at the skeleton position, tinted with the batch colour. Call
 * updateWorldTransform first. Attachments without an atlas region draw nothing.
 */
public class SkeletonRenderer {
    static final short[] QUAD_TRIANGLES = {0, 1, 2, 2, 3, 0};
    final float[] quad = new float[20];

    /** Meshes are drawn triangle by triangle, each as a quad whose last corner repeats the third. */
    public void draw(SpriteBatch batch, Skeleton skeleton) {
        // Only the batch colour tints the vertices in this stub, unlike Spine, which also
        // multiplies in the skeleton and slot colours and switches blending for additive slots.
        float color = batch.getColor().toFloatBits();
        // This stub draws in slot order, unlike Spine, which walks the skeleton's draw order, so a
        // changed draw order has no effect here.
        for (int i = 0; i < skeleton.slots.size; i++) {
            Slot slot = skeleton.slots.get(i);
            Attachment attachment = slot.attachment;
            if (attachment instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) attachment;
                if (region.getRegion() == null) continue;
                batch.draw(region.getRegion().getTexture(), region.updateWorldVertices(slot, color), 0, 20);
            } else if (attachment instanceof SkinnedMeshAttachment) {
                SkinnedMeshAttachment mesh = (SkinnedMeshAttachment) attachment;
                if (mesh.getRegion() == null) continue;
                float[] vertices = mesh.updateWorldVertices(slot, color);
                short[] triangles = mesh.getTriangles();
                for (int t = 0; t < triangles.length; t += 3) {
                    for (int corner = 0; corner < 4; corner++)
                        System.arraycopy(vertices, triangles[t + Math.min(corner, 2)] * 5, quad, corner * 5, 5);
                    batch.draw(mesh.getRegion().getTexture(), quad, 0, 20);
                }
            }
        }
    }

    public void draw(PolygonSpriteBatch batch, Skeleton skeleton) {
        float color = batch.getColor().toFloatBits();
        for (int i = 0; i < skeleton.slots.size; i++) {
            Slot slot = skeleton.slots.get(i);
            Attachment attachment = slot.attachment;
            if (attachment instanceof RegionAttachment) {
                RegionAttachment region = (RegionAttachment) attachment;
                if (region.getRegion() == null) continue;
                batch.draw(region.getRegion().getTexture(), region.updateWorldVertices(slot, color), 0, 20,
                        QUAD_TRIANGLES, 0, 6);
            } else if (attachment instanceof SkinnedMeshAttachment) {
                SkinnedMeshAttachment mesh = (SkinnedMeshAttachment) attachment;
                if (mesh.getRegion() == null) continue;
                float[] vertices = mesh.updateWorldVertices(slot, color);
                short[] triangles = mesh.getTriangles();
                batch.draw(mesh.getRegion().getTexture(), vertices, 0, vertices.length, triangles, 0, triangles.length);
            }
        }
    }
}
