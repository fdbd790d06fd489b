package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** A button that keeps its size while pressed; subclasses usually override onClick(). */
public class MySimpleButton extends MyBaseButton {

    public MySimpleButton(TextureRegion region) {
        super(region);
    }
}
