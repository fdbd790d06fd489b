/*
 * Calls PlatformUtils.buyGoods for every index in ShopScreen.GOODS_ID with no purchase made, and
 * checks that coins, the ad-free flag and the bomb buffer count stay as they were.
 */
package com.misalix.platform;

import static org.junit.Assert.assertEquals;

import com.misalix.GdxTest;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.ShopScreen;

import org.junit.Test;

public class PlatformUtilsTest {

    @Test
    public void unpaidPurchasesCreditNothing() {
        GdxTest.start();
        Settings s = PlatformDC.get().getSettings();
        // Read before buying, so the test compares against whatever the shared save held at that
        // point.
        long coin = s.getCoin();
        boolean adFree = s.isAdFree();
        int bufs = s.getBufNumber(Const.BUF_ID_BOMB);
        // coin packs 0-5 and the two limited-sale packs
        for (int i = 0; i < ShopScreen.GOODS_ID.length; i++) {
            PlatformUtils.buyGoods(i);
        }
        assertEquals(coin, s.getCoin());
        assertEquals(adFree, s.isAdFree());
        assertEquals(bufs, s.getBufNumber(Const.BUF_ID_BOMB));
    }
}
