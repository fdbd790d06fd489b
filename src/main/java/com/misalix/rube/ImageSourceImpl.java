package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ImageSourceImpl {

    /**
     * Images come from the atlas region of the same name.
     */
    public static class AtlasMap implements TextureMapper {
        final TextureAtlas atlas;

        public AtlasMap(TextureAtlas atlas) {
            this.atlas = atlas;
        }

        @Override
        public TextureRegion mapR(String name) {
            return atlas.findRegion(name);
        }
    }
}
