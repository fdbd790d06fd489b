package com.misalix.rube;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

/**
 * Draws the images of a loaded scene on its bodies, in list order. An image whose region the
 * mapper does not know is skipped.
 */
public class ImageDrawer {
    final Drawer drawer = new Drawer();
    final Array<ImageData> images = new Array<ImageData>();
    final Array<TextureRegion> regions = new Array<TextureRegion>();
    final Array<Body> bodies = new Array<Body>();

    public ImageDrawer setPhy2Pix(float phy2pix) {
        drawer.setPhy2pix(phy2pix);
        return this;
    }

    /**
     * bodies is the loader's list, in the order of the scene's body list; it may be set up again
     * with new bodies.
     */
    public ImageDrawer setup(Array<ImageData> imageList, Array<Body> bodyList, TextureMapper mapper) {
        images.clear();
        regions.clear();
        bodies.clear();
        for (ImageData id : imageList) {
            images.add(id);
            regions.add(mapper.mapR(id.filename));
            bodies.add(id.bodyIndex < 0 ? null : bodyList.get(id.bodyIndex));
        }
        return this;
    }

    public void draw(SpriteBatch batch, float parentAlpha) {
        for (int i = 0; i < images.size; i++) {
            TextureRegion region = regions.get(i);
            if (region != null) {
                drawer.draw(batch, region, images.get(i), bodies.get(i), parentAlpha);
            }
        }
    }
}
