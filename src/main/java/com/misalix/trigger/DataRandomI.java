/*
 * Wraps a data source so that int reads can be randomized. Strings and key lists pass straight
 * through, while an int key that has a companion key (the key plus suffix) yields a random value
 * between the two.
 */
package com.misalix.trigger;

import java.util.Set;

public class DataRandomI implements DataSource {

    public interface RandomKeys{
        String name(String key, int rand);
    }

    DataSource dataSource;
    String suffix;

    public DataRandomI(DataSource wrapped, String key2){
        this.dataSource = wrapped;
        this.suffix = key2;
    }

    /**
     * Default suffix "2", so "speed" pairs with "speed2".
     */
    public DataRandomI(DataSource wrapped){
        this(wrapped, "2");
    }

    @Override
    public String getString(String key, String defaultVal) {
        return dataSource.getString(key, defaultVal);
    }

    /**
     * A missing base gives defaultVal, and a missing companion gives base unchanged. Otherwise the
     * result is base + (int)(random * (companion - base)): base 10 with companion 20 gives 10 to
     * 19, never the companion itself. If the companion is below base, truncation toward zero means
     * base 10 with companion 5 gives 6 to 10.
     */
    @Override
    public Integer getInt(String key, Integer defaultVal) {
        Integer base = dataSource.getInt(key, null);
        if(base == null) return defaultVal;
        Integer weight = dataSource.getInt(key+suffix, null);
        if(weight == null) return base;
        return base + (int)(Math.random() * (weight - base));
    }

    @Override
    public String getString(String key) {
        return dataSource.getString(key);
    }

    /**
     * Same range as the two-argument form, but a missing base is left to the wrapped source's
     * getInt(key).
     */
    @Override
    public int getInt(String key) {
        int base = dataSource.getInt(key);
        Integer weight = dataSource.getInt(key+suffix, null);
        if(weight == null) return base;
        return base + (int)(Math.random() * (weight - base));
    }

    @Override
    public Set<String> getStringKeys() {
        return dataSource.getStringKeys();
    }

    @Override
    public Set<String> getIntKeys() {
        return dataSource.getIntKeys();
    }
}
