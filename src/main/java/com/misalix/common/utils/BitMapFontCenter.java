/*
 * Resolves the game's BitmapFont. A platform-supplied font comes first; otherwise "font/font.fnt"
 * is taken from the game's AssetManager.
 */
package com.misalix.common.utils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;

public class BitMapFontCenter {
    /**
     * Does not load the font. If the platform has none and "font/font.fnt" is not yet loaded,
     * AssetManager.get throws.
     */
    public static BitmapFont tryGet() {
        BitmapFont bmf = PlatformDC.get().tryGetBMF();
        if (bmf != null)
            return bmf;
        AssetManager assets = Utils.getBaseGame().getAssetManager();
        bmf = assets.get("font/font.fnt");
        return bmf;
    }

    public static BitmapFont getNormalFont() {
        BitmapFont bmf = PlatformDC.get().tryGetBMF();
        if (bmf == null) {
            AssetManager assets = Utils.getBaseGame().getAssetManager();
            // Loads synchronously: finishLoading blocks until the font is ready. Linear filtering
            // is then applied, but only on this fallback path.
            assets.load("font/font.fnt", BitmapFont.class);
            assets.finishLoading();
            bmf = assets.get("font/font.fnt");
            bmf.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        }
        return bmf;
    }
}
