/*
 * Data source backed by two hash maps, one for strings and one for ints. They are filled through
 * the protected map getters, which DataSourceUtils.merge uses directly.
 */
package com.misalix.trigger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MapBundle extends AbstractDataSource {

    private final Map<String,String> s_map = new HashMap<String,String>();
    private final Map<String,Integer> i_map = new HashMap<String,Integer>();

    /**
     * Returns the live map, not a copy, so writes made through it are seen by later reads.
     */
    protected Map<String,String> getStrMap(){
        return s_map;
    }

    protected Map<String,Integer> getIntMap(){
        return i_map;
    }

    @Override
    public String getString(String key, String defaultVal) {
        return DataSourceUtils.retS(s_map, key, defaultVal);
    }

    @Override
    public Integer getInt(String key, Integer defaultVal) {
        return DataSourceUtils.retI(i_map, key, defaultVal);
    }

    /**
     * Live key view of the map, so it changes as the map changes.
     */
    @Override
    public Set<String> getStringKeys() {
        return s_map.keySet();
    }

    @Override
    public Set<String> getIntKeys() {
        return i_map.keySet();
    }
}
