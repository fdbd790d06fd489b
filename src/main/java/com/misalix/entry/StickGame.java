package com.misalix.entry;

import com.misalix.common.BaseGame;
import com.misalix.platform.PlatformDC;

/**
 * The game: sets up the platform state (settings, data tables, sound) and opens the main menu.
 */
public class StickGame extends BaseGame {

    @Override
    public void create() {
        PlatformDC.get().csv();
        setScreen(new MainMenuScreen(this));
    }
}
