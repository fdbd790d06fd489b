package com.misalix.trigger;

/**
 * Values written while the game runs, kept in plain maps.
 */
public class DataRuntime extends MapBundle implements MapSetter {

    @Override
    public DataRuntime setString(String key, String val) {
        getStrMap().put(key, val);
        return this;
    }

    @Override
    public DataRuntime setInt(String key, Integer val) {
        getIntMap().put(key, val);
        return this;
    }
}
