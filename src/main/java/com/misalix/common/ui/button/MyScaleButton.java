package com.misalix.common.ui.button;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** A button that grows by its scale factor (1.1 by default) while pressed. */
public class MyScaleButton extends MyBaseButton {

    public MyScaleButton(TextureRegion region) {
        super(region);
        setScaleFactor(1.1f);
    }

    @Override
    public MyScaleButton setScaleFactor(float scaleFactor) {
        super.setScaleFactor(scaleFactor);
        return this;
    }
}
