/*
 * Draws this group's children in order, switching between the caller's sprite batch and a polygon
 * batch whenever a child's kind differs from the one before it. Only one batch is open at a time,
 * and a run of PolyDrawable children shares one begin and end of the polygon batch. Until setBatch
 * gives a batch, or while transform is on, children draw the usual Group way.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;
import com.esotericsoftware.spine.SkeletonRenderer;

/**
 * Group whose PolyDrawable children draw through a polygon batch. Runs of such children share one
 * begin/end of the polygon batch; other children draw through the stage's batch as usual.
 */
public class PolyGroup extends Group {

    public interface PolyDrawable {
        void drawPoly(PolygonSpriteBatch batch, SkeletonRenderer renderer);
    }

    PolygonSpriteBatch batch;
    final SkeletonRenderer renderer = new SkeletonRenderer();

    public PolyGroup() {
        // With transform off, the group applies no matrix of its own, so drawChildren offsets each
        // child by the group's position instead.
        setTransform(false);
    }

    public void setBatch(PolygonSpriteBatch batch) {
        this.batch = batch;
    }

    @Override
    protected void drawChildren(SpriteBatch spriteBatch, float parentAlpha) {
        if (batch == null || isTransform()) {
            super.drawChildren(spriteBatch, parentAlpha);
            return;
        }
        parentAlpha *= getColor().a;
        float offsetX = getX(), offsetY = getY();
        boolean poly = false;
        SnapshotArray<Actor> children = getChildren();
        Actor[] actors = children.begin();
        for (int i = 0, n = children.size; i < n; i++) {
            Actor child = actors[i];
            if (!child.isVisible()) continue;
            float x = child.getX(), y = child.getY();
            // The child's position is shifted by the group's offset only while it draws and is
            // restored right after.
            child.setPosition(x + offsetX, y + offsetY);
            if (child instanceof PolyDrawable) {
                if (!poly) {
                    // The sprite batch must end before the polygon batch begins, and copying its
                    // matrices makes both batches draw in the same space.
                    spriteBatch.end();
                    batch.setProjectionMatrix(spriteBatch.getProjectionMatrix());
                    batch.setTransformMatrix(spriteBatch.getTransformMatrix());
                    batch.begin();
                    poly = true;
                }
                ((PolyDrawable) child).drawPoly(batch, renderer);
            } else {
                if (poly) {
                    batch.end();
                    spriteBatch.begin();
                    poly = false;
                }
                child.draw(spriteBatch, parentAlpha);
            }
            child.setPosition(x, y);
        }
        // Reopens the sprite batch, because the caller expects it to be still begun when
        // drawChildren returns.
        if (poly) {
            batch.end();
            spriteBatch.begin();
        }
        children.end();
    }
}
