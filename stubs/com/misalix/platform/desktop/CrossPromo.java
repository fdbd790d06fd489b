package com.misalix.platform.desktop;

/** Stands in for the phone's cross-promotion ("more games", feature view), rating and other platform commands: logs them. */
public class CrossPromo {
    public static void moreGames() {
        System.out.println("cross-promotion: more games");
    }

    public static void rate() {
        System.out.println("rating: open the store page");
    }

    public static void showFeatureView() {}

    public static void closeFeatureView() {}

    public static void call(int code) {
        System.out.println("platform call " + code);
    }
}
