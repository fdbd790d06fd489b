package com.misalix.common.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A line of bitmap-font text placed by its anchor. The size is the text's bounds at scale 1; the
 * actor's scale is put on the (shared) font only while drawing. Rotation is not drawn.
 */
public class FontActor extends AnchorActor {
    final BitmapFont font;
    CharSequence text;

    public FontActor(BitmapFont font, CharSequence text) {
        this.font = font;
        setText(text);
    }

    private void setText(CharSequence text) {
        this.text = text;
        float sx = font.getScaleX(), sy = font.getScaleY();
        font.setScale(1);
        BitmapFont.TextBounds b = font.getBounds(text);
        setSize(b.width, b.height);
        font.setScale(sx, sy);
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        float sx = font.getScaleX(), sy = font.getScaleY();
        Color old = font.getColor().cpy();
        Color c = getColor();
        font.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        font.setScale(getScaleX(), getScaleY());
        float w = getWidth() * getScaleX(), h = getHeight() * getScaleY();
        // BitmapFont draws from the top of the text
        font.draw(batch, text, getX() - getAnchorX() * w, getY() - getAnchorY() * h + h);
        font.setScale(sx, sy);
        font.setColor(old);
    }
}
