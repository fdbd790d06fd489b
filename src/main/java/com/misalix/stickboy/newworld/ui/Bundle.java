package com.misalix.stickboy.newworld.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values a level hands to its dialogs (scene UI, pause, revive, game over). A get with a
 * default of another type than the one put returns the default.
 */
public class Bundle {
    final Map<String, Object> values = new HashMap<String, Object>();

    public void put(String key, int value) {
        values.put(key, value);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void putObject(String key, Object value) {
        values.put(key, value);
    }

    public int get(String key, int defaultValue) {
        Object v = values.get(key);
        return v instanceof Integer ? (Integer) v : defaultValue;
    }

    public String get(String key, String defaultValue) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : defaultValue;
    }

    public <T> T getObject(String key, Class<T> type) {
        return type.cast(values.get(key));
    }
}
