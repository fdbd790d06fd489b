package com.misalix.common.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.common.TextureString;

/**
 * A line of text drawn with the glyphs of a TextureString, left to right, bottoms aligned. Its
 * size is the text's: the glyph widths by the tallest glyph.
 */
public class TexStringActor extends AnchorActor {
    TextureString map;
    /** Held, not copied: a StringBuilder the caller keeps changing shows its current text. */
    CharSequence string = "";

    public TexStringActor(TextureString map) {
        this(map, "");
    }

    public TexStringActor(TextureString map, CharSequence string) {
        this.map = map;
        setString(string);
    }

    public TextureString getMap() {
        return map;
    }

    public void setMap(TextureString map) {
        this.map = map;
        updateSize();
    }

    public CharSequence getString() {
        return string;
    }

    public void setString(CharSequence s) {
        string = s;
        updateSize();
    }

    void updateSize() {
        setSize(map.getWidth(string), map.getHeight());
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        drawMe(batch, parentAlpha);
    }

    /** Draws the glyphs; the batch colour is already set. */
    public void drawMe(SpriteBatch batch, float parentAlpha) {
        updateSize();
        float x = left(), y = bottom();
        // every glyph turns about the actor's origin
        float ox = getOriginX(), oy = getOriginY();
        for (int i = 0, n = string.length(); i < n; ++i) {
            char ch = string.charAt(i);
            TextureRegion r = map.getTex(ch);
            if (r == null) {
                if (ch == ' ') {
                    float w = map.getSpaceWidth();
                    x += w;
                    ox -= w;
                    continue;
                }
                Gdx.app.log("BUG", "invalid char in TexStringActor::draw = " + ch);
                continue;
            }
            float w = r.getRegionWidth(), h = r.getRegionHeight();
            batch.draw(r, x, y, ox, oy, w, h, getScaleX(), getScaleY(), getRotation());
            x += w;
            ox -= w;
        }
    }
}
