package com.misalix.stickboy.newworld.ui;

import com.misalix.common.TextureString;
import com.misalix.common.actor.TexStringActor;

/**
 * A number drawn with one texture string. setValue counts the shown value toward the new one, as
 * DigitNumber does.
 */
public class SingleTextureNumber extends TexStringActor {
    final DigitNumber number;
    final StringBuilder text = new StringBuilder();

    public SingleTextureNumber(TextureString map, int value, int fractionN) {
        super(map);
        number = new DigitNumber(value, fractionN);
        setString(number.current_str(text));
    }

    public void setValue(int value) {
        number.set_dest_value(value);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (number.update(delta)) {
            setString(number.current_str(text));
        }
    }
}
