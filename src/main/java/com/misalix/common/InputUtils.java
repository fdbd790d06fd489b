package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public class InputUtils {
    static boolean backDown;

    /**
     * True once per press of the back key (Escape on desktop): only the first call after the key
     * goes down answers true, until it is released.
     */
    public static boolean isBackKeyOK() {
        boolean down = Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(Input.Keys.ESCAPE);
        boolean ok = down && !backDown;
        backDown = down;
        return ok;
    }
}
