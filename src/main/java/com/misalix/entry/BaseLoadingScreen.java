package com.misalix.entry;

import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;

/**
 * A loading screen: onEnter runs when it is first shown (it queues the loads); once the asset
 * manager has loaded everything and isReady() agrees, switchScreen() runs, once.
 */
public abstract class BaseLoadingScreen extends BaseScreen {
    boolean switched;

    public BaseLoadingScreen(BaseGame game) {
        super(game);
    }

    public abstract boolean isReady();

    public abstract void switchScreen();

    @Override
    public void render(float delta) {
        super.render(delta);
        if (!switched && Utils.getAssetManager().update() && isReady()) {
            switched = true;
            switchScreen();
        }
    }
}
