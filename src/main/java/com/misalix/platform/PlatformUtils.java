package com.misalix.platform;

import com.misalix.platform.desktop.Ads;
import com.misalix.platform.desktop.Analytics;
import com.misalix.platform.desktop.Billing;
import com.misalix.platform.desktop.CrossPromo;
import com.misalix.stickboy.newworld.ui.ShopScreen;

/**
 * Bridge from the game to what the phone's platform did: analytics, ads, billing, cross-promotion
 * and rating. This build hands each call to the stand-ins in com.misalix.platform.desktop.
 */
public class PlatformUtils {
    /** Answer to {@link #query(int)}. */
    public static class Result {
        public boolean b;
    }

    /** query code: is a full-screen ad showing over the exit dialog? */
    public static final int Q_EXIT_AD_SHOWN = 6;
    public static final int C_RATE = 7, C_MORE_GAMES = 8;

    private PlatformUtils() {}

    public static void flurry(FlurryMessage msg) {
        Analytics.log(msg.category, msg.key, msg.value);
    }

    /** Fire-and-forget platform command. */
    public static void call0(int code) {
        switch (code) {
            case C_RATE:
                CrossPromo.rate();
                break;
            case C_MORE_GAMES:
                CrossPromo.moreGames();
                break;
            default:
                CrossPromo.call(code);
        }
    }

    public static Result query(int code) {
        Result r = new Result();
        if (code == Q_EXIT_AD_SHOWN) r.b = Ads.isShowingFullAd();
        return r;
    }

    /**
     * Buys goods idx (ShopScreen.GOODS_ID); they are credited through ShopScreen.onSuccess only
     * once the platform reports them paid.
     */
    public static void buyGoods(int idx) {
        if (Billing.buy(ShopScreen.GOODS_ID[idx])) ShopScreen.onSuccess(idx);
    }

    public static void showFullAd() {
        if (!PlatformDC.get().getSettings().isAdFree()) Ads.showFullAd();
    }

    public static void closeFullAd() {
        Ads.closeFullAd();
    }

    public static void showFullExitAd() {
        showFullAd();
    }

    public static void forceCloseAd() {
        closeFullAd();
    }

    public static boolean isShowingFullAd() {
        return Ads.isShowingFullAd();
    }

    public static void showFeatureView() {
        CrossPromo.showFeatureView();
    }

    public static void closeFeatureView() {
        CrossPromo.closeFeatureView();
    }
}
