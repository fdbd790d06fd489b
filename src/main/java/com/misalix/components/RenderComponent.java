/*
 * Base renderer for an actor's RENDER slot; ComponentActor.draw calls draw, which is empty here,
 * so subclasses supply the drawing. Both debugDraw overloads tint a mask region with the actor's
 * color at alpha 0.6. They then fill the actor's HitBoxComponent and BulletBox rectangles, offset
 * from the actor's position.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonRegion;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.Utils;
import com.misalix.stickboy.newworld.BulletBox;

public class RenderComponent extends SystemComponent {
    /**
     * Static, so every instance shares one scratch Color. Each debugDraw call overwrites it with
     * the actor's color and alpha 0.6.
     */
    static final Color debug_color = new Color(1, 0, 0, 0.6f);
    /**
     * Gates only the SpriteBatch debugDraw and is false by default.
     */
    boolean debug;


    /**
     * Two triangles, (0,1,2) and (2,3,0), which together cover the quad given by v.
     */
    short[] triangles = {0, 1, 2, 2, 3, 0};
    /**
     * Corners of the unit square, counter-clockwise from top-right, used as polygon vertices in
     * region space.
     */
    float[] v = {
        // x y
        1.0f, 1.0f,
        0.0f, 1.0f,
        0.0f, 0.0f,
        1.0f, 0.0f,
    };

    /**
     * Fixed to RENDER, so this component always lands in the slot that ComponentActor.draw and
     * setRenderComponent use.
     */
    @Override
    public final Subsystem subsystem() {
        return Subsystem.RENDER;
    }

    protected void debugDraw(SpriteBatch batch, float parentAlpha) {
        if (!debug)
            return;

        TextureAtlas atlas = Utils.getTextureAtlas("ui.atlas");
        TextureAtlas.AtlasRegion maskPlane1 = atlas.findRegion("maskPlane1");
        TextureRegion maskPlane = maskPlane1;
        // Falls back to the single texel at (1, 1) inside maskPlane, which is stretched over each
        // rectangle.
        if (maskPlane == null) {
            maskPlane1 = atlas.findRegion("maskPlane");
            maskPlane = new TextureRegion(maskPlane1, 1, 1, 1, 1);
        }

        if (maskPlane == null)
            return;

        ComponentActor actor = getActor();
        if (actor == null)
            return;

        float sx = actor.getScaleX();
        float sy = actor.getScaleY();
        float r = actor.getRotation();
        debug_color.set(actor.getColor());
        debug_color.a = 0.6f;

        // The hit box is drawn axis-aligned and unscaled, at the actor's position plus the offset
        // and sized by width and height.
        HitBoxComponent hb = actor.getComponentByType(HitBoxComponent.class);
        if (hb != null) {
            float x0 = hb.offX;
            float y0 = hb.offY;
            float x = actor.getX() + x0;
            float y = actor.getY() + y0;
            batch.setColor(debug_color);
            batch.draw(maskPlane, x, y, hb.width, hb.height);
        }
        BulletBox bb = actor.getComponentByType(BulletBox.class);
        if (bb != null) {
            float x0 = bb.getOffX();
            float y0 = bb.getOffY();
            float x = actor.getX() + x0;
            float y = actor.getY() + y0;
            batch.setColor(debug_color);
            // An origin of (-x0, -y0) puts the scale and rotation pivot at the actor's own
            // position. For example, offX -10 draws from actorX - 10 with origin 10, so it pivots
            // on actorX.
            batch.draw(maskPlane, x, y, -x0, -y0, bb.getWidth(), bb.getHeight(), sx, sy, r);
        }

    }

    /**
     * Works like the SpriteBatch overload but without the debug check. It loads the atlas through
     * Utils.load_get and draws both boxes as stretched polygon regions with no rotation or scale.
     */
    protected void debugDraw(PolygonSpriteBatch batch) {
        TextureAtlas atlas = Utils.load_get("ui.atlas");
        TextureAtlas.AtlasRegion maskPlane1 = atlas.findRegion("maskPlane1");
        TextureRegion maskPlane = maskPlane1;
        if (maskPlane == null) {
            maskPlane1 = atlas.findRegion("maskPlane");
            maskPlane = new TextureRegion(maskPlane1, 1, 1, 1, 1);
        }

        // The unit-square polygon covers the region, and draw then stretches it to each box's
        // width and height.
        PolygonRegion polygonRegion = new PolygonRegion(maskPlane, v, triangles);

        if (maskPlane == null)
            return;

        ComponentActor actor = getActor();
        if (actor == null)
            return;

        float sx = actor.getScaleX();
        float sy = actor.getScaleY();
        float r = actor.getRotation();
        debug_color.set(actor.getColor());
        debug_color.a = 0.6f;

        HitBoxComponent hb = actor.getComponentByType(HitBoxComponent.class);
        if (hb != null) {
            float x0 = hb.offX;
            float y0 = hb.offY;
            float x = actor.getX() + x0;
            float y = actor.getY() + y0;
            batch.setColor(debug_color);
            batch.draw(polygonRegion, x, y, hb.width, hb.height);
        }
        BulletBox bb = actor.getComponentByType(BulletBox.class);
        if (bb != null) {
            float x0 = bb.getOffX();
            float y0 = bb.getOffY();
            float x = actor.getX() + x0;
            float y = actor.getY() + y0;
            batch.setColor(debug_color);
            batch.draw(polygonRegion, x, y, bb.getWidth(), bb.getHeight());
        }

    }


    /** 绘制组件 */
    public void draw(SpriteBatch batch, float parentAlpha) {

    }
}
