package com.misalix.common;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;

/**
 * The game: owns the asset manager and the current screen. A screen that is replaced is disposed,
 * except the screen a shop was pushed over, which is kept to go back to.
 */
public abstract class BaseGame extends Game {
    AssetManager assetManager;

    public BaseGame() {
        Utils.game = this;
    }

    public AssetManager getAssetManager() {
        if (assetManager == null)
            assetManager = new AssetManager();
        return assetManager;
    }

    public BaseScreen getBaseScreen() {
        return (BaseScreen) getScreen();
    }

    @Override
    public void setScreen(Screen screen) {
        Screen old = getScreen();
        super.setScreen(screen);
        if (old == null || old == screen)
            return;
        if (screen instanceof ShopScreen && ((ShopScreen) screen).getOldScreen() == old)
            return;
        old.dispose();
    }

    @Override
    public void dispose() {
        super.dispose();
        Screen screen = getScreen();
        if (screen != null)
            screen.dispose();
        if (assetManager != null)
            assetManager.dispose();
    }
}
