package com.misalix.platform.desktop;

/** Stands in for the phone's analytics service: logs each event. */
public class Analytics {
    public static void log(String category, String key, String value) {
        System.out.println("analytics: " + category + " " + key + (value == null ? "" : " " + value));
    }
}
