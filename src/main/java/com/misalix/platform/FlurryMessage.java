package com.misalix.platform;

/**
 * One analytics event: a category, a key (the event name, which callers may change to resend the
 * same message under a second name) and an optional value.
 */
public class FlurryMessage {
    public String category;
    public String key;
    public String value;

    public static FlurryMessage make(String category, String key, String value) {
        FlurryMessage m = new FlurryMessage();
        m.category = category;
        m.key = key;
        m.value = value;
        return m;
    }

    public static FlurryMessage make2(String category, String key) {
        return make(category, key, null);
    }

    public static FlurryMessage level(String key, int glv) {
        return make("LEVEL", key, String.valueOf(glv));
    }

    public static FlurryMessage charge(String key, String goods) {
        return make("CHARGE", key, goods);
    }
}
