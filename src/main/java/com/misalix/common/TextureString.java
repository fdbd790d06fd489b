package com.misalix.common;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.IntMap;

/**
 * Glyphs for drawing text from atlas regions: each char maps to a region. Chars without a glyph
 * take no room, except the space, which is as wide as the glyph '0' (or the widest glyph).
 */
public class TextureString {
    final IntMap<TextureRegion> glyphs = new IntMap<TextureRegion>();
    float height, maxWidth;

    public TextureString add(char c, TextureRegion region) {
        if (region == null)
            return this;
        glyphs.put(c, region);
        height = Math.max(height, region.getRegionHeight());
        maxWidth = Math.max(maxWidth, region.getRegionWidth());
        return this;
    }

    /** '0'..'9' from the regions prefix + "0" .. prefix + "9". */
    public TextureString addDigits(TextureAtlas atlas, String prefix) {
        for (char c = '0'; c <= '9'; ++c)
            add(c, atlas.findRegion(prefix + c));
        return this;
    }

    public TextureRegion getTex(char c) {
        return glyphs.get(c);
    }

    public float getSpaceWidth() {
        TextureRegion zero = glyphs.get('0');
        return zero != null ? zero.getRegionWidth() : maxWidth;
    }

    /** The tallest glyph. */
    public float getHeight() {
        return height;
    }

    public float getWidth(CharSequence s) {
        float w = 0;
        for (int i = 0, n = s.length(); i < n; ++i) {
            char c = s.charAt(i);
            TextureRegion r = glyphs.get(c);
            if (r != null)
                w += r.getRegionWidth();
            else if (c == ' ')
                w += getSpaceWidth();
        }
        return w;
    }
}
