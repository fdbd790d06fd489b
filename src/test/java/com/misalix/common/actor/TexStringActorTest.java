/*
 * Builds a TextureString from ten digit regions and checks a TexStringActor's size, its layout
 * under anchor and scale, and its resize after setString. Digit d is 10 + d wide and 20 high,
 * except '2', which is 24 high. Draw calls go to an overridden SpriteBatch.draw that records them
 * as text, so the checks work on numbers, not pixels.
 */
package com.misalix.common.actor;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.misalix.GdxTest;
import com.misalix.common.TextureString;

import org.junit.Test;

public class TexStringActorTest {

    @Test
    public void digitsAreLaidOutLeftToRightFromTheAnchor() {
        GdxTest.run(new Runnable() {
            public void run() {
                Texture texture = new Texture(new Pixmap(64, 32, Pixmap.Format.RGBA8888));
                TextureAtlas atlas = new TextureAtlas();
                for (int d = 0; d <= 9; ++d)
                    atlas.addRegion("lv" + d, texture, 0, 0, 10 + d, d == 2 ? 24 : 20);
                TextureString digits = new TextureString();
                digits.addDigits(atlas, "lv");

                TexStringActor text = new TexStringActor(digits, "12 0");
                // 11 + 12 + a space as wide as '0' + 10, by the tallest glyph
                assertEquals(43f, text.getWidth(), 0f);
                assertEquals(24f, text.getHeight(), 0f);

                // Anchor (1, 0.5) puts the right edge and the vertical middle of the string on the
                // position.
                text.setAnchor(1, 0.5f);
                text.setPosition(200, 100);
                text.setScale(0.5f);
                final StringBuilder drawn = new StringBuilder();
                SpriteBatch batch = new SpriteBatch() {
                    @Override
                    public void draw(TextureRegion region, float x, float y, float originX, float originY,
                                     float width, float height, float scaleX, float scaleY, float rotation) {
                        // glyph position and width, and the point it scales about
                        drawn.append((int) x).append('/').append((int) width).append('@')
                                .append((int) (x + originX)).append(',').append((int) (y + originY))
                                .append(' ');
                    }
                };
                text.draw(batch, 1);
                // At full size the right edge sits on 200, so '1' starts at 200 - 43 = 157, '2' at
                // 157 + 11 = 168, and '0' at 168 + 12 + 10 = 190. The space draws nothing. The 0.5
                // scale does not change x; it goes to draw with each glyph's origin on the anchor
                // point (200,100), so the batch shrinks the whole string toward that point.
                assertEquals("157/11@200,100 168/12@200,100 190/10@200,100 ", drawn.toString());

                text.setString("7");
                // '7' alone is 10 + 7 = 17 wide, so setString recomputes the size.
                assertEquals(17f, text.getWidth(), 0f);
                batch.dispose();
                texture.dispose();
            }
        });
    }
}
