package com.misalix.rube;

/**
 * An "image" entry of a scene. The file name is kept without folder and extension:
 * "../images/bgBox.png" gives "bgBox".
 */
public class ImageData extends Drawer.ImageVertex {
    String filename;
    /** index in the scene's body list, -1 for none */
    int bodyIndex = -1;

    public String getFilename() {
        return filename;
    }

    public int getBodyIndex() {
        return bodyIndex;
    }
}
