package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Maps an image name of a scene (its file name without folder and extension) to a region, or null.
 */
public interface TextureMapper {
    TextureRegion mapR(String name);
}
