package com.misalix.trigger;

/**
 * A source whose values can be written.
 */
public interface MapSetter {

    MapSetter setString(String key, String val);

    MapSetter setInt(String key, Integer val);
}
