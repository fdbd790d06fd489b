package com.misalix.platform.desktop;

/** Stands in for the phone's ad network: no ad is ever shown. */
public class Ads {
    public static void showFullAd() {}

    public static void closeFullAd() {}

    public static boolean isShowingFullAd() {
        return false;
    }
}
