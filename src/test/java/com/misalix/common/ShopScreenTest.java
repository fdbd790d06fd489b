/*
 * Checks that ShopScreen.pushShop makes the shop the game's current screen and keeps the screen it
 * covers undisposed and reachable through getOldScreen. It also checks that BaseGame.setScreen
 * disposes the screen being left. The dispose overrides set flags so the test can see which
 * screens were disposed.
 */
package com.misalix.common;

import static org.junit.Assert.*;

import com.misalix.GdxTest;

import org.junit.Test;

public class ShopScreenTest {

    @Test
    public void aPushedShopKeepsTheScreenItCovers() {
        GdxTest.run(new Runnable() {
            public void run() {
                // Index 0 is set when the level is disposed, index 1 when the shop is.
                final boolean[] disposed = new boolean[2];
                BaseGame game = new BaseGame() {
                    public void create() {
                    }
                };
                BaseScreen level = new BaseScreen(game) {
                    @Override
                    public void dispose() {
                        disposed[0] = true;
                        super.dispose();
                    }
                };
                game.setScreen(level);
                ShopScreen shop = new ShopScreen(game) {
                    @Override
                    public void dispose() {
                        disposed[1] = true;
                        super.dispose();
                    }
                };
                ShopScreen.pushShop(shop);
                assertSame(shop, game.getBaseScreen());
                assertSame(level, shop.getOldScreen());
                assertFalse(disposed[0]);

                // going back disposes the shop only; a replaced screen is disposed
                game.setScreen(shop.getOldScreen());
                assertTrue(disposed[1]);
                assertFalse(disposed[0]);
                // Replacing the restored level with a fresh screen is what finally disposes the
                // level.
                game.setScreen(new BaseScreen(game) {
                });
                assertTrue(disposed[0]);
                game.dispose();
            }
        });
    }
}
