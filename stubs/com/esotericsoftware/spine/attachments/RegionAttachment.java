// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;

/**
 * An image of width x height centred on (x, y) in its bone's space, rotated and scaled around
 * that centre. A trimmed atlas region keeps its place inside the untrimmed size.
 */
public class RegionAttachment extends Attachment {
    final TextureRegion region;
    final float x, y, scaleX, scaleY, rotation, width, height;
    /** Bone-space corners (bottom-left, top-left, top-right, bottom-right) and their u, v. */
    final float[] offset = new float[8], uvs = new float[8];
    final float[] worldVertices = new float[20];
    static final Vector2 tmp = new Vector2();

    /** region may be null (not in the atlas): nothing is drawn then. */
    public RegionAttachment(TextureRegion region, float x, float y, float scaleX, float scaleY,
                            float rotation, float width, float height) {
        this.region = region;
        this.x = x;
        this.y = y;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        if (region == null) return;

        float packedW = region.getRegionWidth(), packedH = region.getRegionHeight();
        float originalW = packedW, originalH = packedH, offX = 0, offY = 0;
        boolean rotate = false;
        if (region instanceof AtlasRegion) {
            AtlasRegion r = (AtlasRegion) region;
            packedW = r.packedWidth;
            packedH = r.packedHeight;
            originalW = r.originalWidth;
            originalH = r.originalHeight;
            offX = r.offsetX;
            offY = r.offsetY;
            rotate = r.rotate;
        }
        float sx = width / originalW * scaleX, sy = height / originalH * scaleY;
        float left = -width / 2 * scaleX + offX * sx, bottom = -height / 2 * scaleY + offY * sy;
        float right = left + packedW * sx, top = bottom + packedH * sy;
        float cos = MathUtils.cosDeg(rotation), sin = MathUtils.sinDeg(rotation);
        float[] corners = {left, bottom, left, top, right, top, right, bottom};
        for (int i = 0; i < 8; i += 2) {
            float cx = corners[i], cy = corners[i + 1];
            offset[i] = cx * cos - cy * sin + x;
            offset[i + 1] = cx * sin + cy * cos + y;
        }
        float u = region.getU(), v = region.getV(), u2 = region.getU2(), v2 = region.getV2();
        float[] uv = rotate ? new float[] {u2, v, u2, v2, u, v2, u, v} : new float[] {u, v2, u, v, u2, v, u2, v2};
        System.arraycopy(uv, 0, uvs, 0, 8);
    }

    /** x, y, colour, u, v of the four corners, in stage space (skeleton position added). */
    public float[] updateWorldVertices(Slot slot, float color) {
        Skeleton skeleton = slot.getSkeleton();
        for (int i = 0, j = 0; i < 8; i += 2, j += 5) {
            slot.getBone().localToWorld(tmp.set(offset[i], offset[i + 1]));
            worldVertices[j] = tmp.x + skeleton.getX();
            worldVertices[j + 1] = tmp.y + skeleton.getY();
            worldVertices[j + 2] = color;
            worldVertices[j + 3] = uvs[i];
            worldVertices[j + 4] = uvs[i + 1];
        }
        return worldVertices;
    }

    /** Null when the atlas has no region of this attachment's name. */
    public TextureRegion getRegion() {
        return region;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
