package com.misalix.common;

/**
 * A screen shown over another one: pushShop keeps the screen it covers (getOldScreen) alive, so
 * the shop can draw it underneath and go back to it.
 */
public abstract class ShopScreen extends BaseScreen {
    BaseScreen oldScreen;

    public ShopScreen(BaseGame game) {
        super(game);
    }

    public static void pushShop(ShopScreen shop) {
        shop.oldScreen = shop.game.getBaseScreen();
        shop.game.setScreen(shop);
    }

    public BaseScreen getOldScreen() {
        return oldScreen;
    }
}
