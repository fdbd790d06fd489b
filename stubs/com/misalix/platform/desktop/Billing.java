package com.misalix.platform.desktop;

/** Stands in for the phone's in-app billing: nothing can be paid here, so no purchase succeeds. */
public class Billing {
    /** Returns whether goods were paid: never. */
    public static boolean buy(String goods) {
        System.out.println("billing: " + goods + " not paid");
        return false;
    }
}
