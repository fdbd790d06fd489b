package com.misalix.trigger;

import java.util.Set;

/**
 * Read-only key/value source of strings and ints. The two-argument getters return the default
 * for a missing key; the one-argument getters throw NoSuchElementException.
 */
public interface DataSource {

    String getString(String key, String defaultVal);

    Integer getInt(String key, Integer defaultVal);

    String getString(String key);

    int getInt(String key);

    Set<String> getStringKeys();

    Set<String> getIntKeys();
}
