package com.misalix.common;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;

/**
 * The game: owns the asset manager and the current screen. A screen that is replaced is disposed,
 * except the screen a shop was pushed over, which is kept to go back to. A new screen is made
 * while the old one is up, so the old one's dispose keeps what the new one took (see Utils.unload).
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
        Utils.replacing = screen == Utils.newest;
        old.dispose();
        Utils.replacing = false;
    }

    @Override
    public void dispose() {
        super.dispose();
        Screen screen = getScreen();
        if (screen != null)
            screen.dispose();
        if (screen instanceof ShopScreen && ((ShopScreen) screen).getOldScreen() != null)
            ((ShopScreen) screen).getOldScreen().dispose();
        if (assetManager != null)
            assetManager.dispose();
    }
}
