// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;

/**
 * A triangle mesh whose vertices are weighted over several bones. vertices holds, per vertex,
 * the bone count and then (bone index, x, y, weight) for each of those bones.
 */
public class SkinnedMeshAttachment extends Attachment {
    final TextureRegion region;
    final float[] vertices, uvs, worldVertices;
    final short[] triangles;
    final float width, height;
    static final Vector2 tmp = new Vector2();

    /** regionUVs are 0..1 inside the region; region may be null (nothing is drawn then). */
    public SkinnedMeshAttachment(TextureRegion region, float[] vertices, float[] regionUVs,
                                 short[] triangles, float width, float height) {
        this.region = region;
        this.vertices = vertices;
        this.triangles = triangles;
        this.width = width;
        this.height = height;
        uvs = new float[regionUVs.length];
        worldVertices = new float[regionUVs.length / 2 * 5];
        if (region == null) return;
        float u = region.getU(), v = region.getV(), w = region.getU2() - u, h = region.getV2() - v;
        boolean rotate = region instanceof AtlasRegion && ((AtlasRegion) region).rotate;
        for (int i = 0; i < uvs.length; i += 2) {
            uvs[i] = rotate ? u + regionUVs[i + 1] * w : u + regionUVs[i] * w;
            uvs[i + 1] = rotate ? v + h - regionUVs[i] * h : v + regionUVs[i + 1] * h;
        }
    }

    /** x, y, colour, u, v per vertex, in stage space (skeleton position added). */
    public float[] updateWorldVertices(Slot slot, float color) {
        Skeleton skeleton = slot.getSkeleton();
        for (int v = 0, w = 0, uv = 0; w < worldVertices.length; w += 5, uv += 2) {
            float wx = 0, wy = 0;
            for (int n = (int) vertices[v++]; n > 0; n--, v += 4) {
                Bone bone = skeleton.getBones().get((int) vertices[v]);
                bone.localToWorld(tmp.set(vertices[v + 1], vertices[v + 2]));
                wx += tmp.x * vertices[v + 3];
                wy += tmp.y * vertices[v + 3];
            }
            worldVertices[w] = wx + skeleton.getX();
            worldVertices[w + 1] = wy + skeleton.getY();
            worldVertices[w + 2] = color;
            worldVertices[w + 3] = uvs[uv];
            worldVertices[w + 4] = uvs[uv + 1];
        }
        return worldVertices;
    }

    public short[] getTriangles() {
        return triangles;
    }

    public TextureRegion getRegion() {
        return region;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
