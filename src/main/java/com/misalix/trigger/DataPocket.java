/*
 * Layers a writable runtime store over a config source. Reads try runtime first and fall back to
 * config, so a value that is set shadows the config value with the same key, and config itself is
 * never written. Key listings are the union of both layers, with each name appearing once.
 */
package com.misalix.trigger;

import java.util.HashSet;
import java.util.Set;

public class DataPocket extends AbstractDataSource implements MapSetter {

    DataSource config;
    DataRuntime runtime;

    public DataPocket(DataSource config){
        this.config = config;
        runtime = new DataRuntime();
    }

    /**
     * Runtime is searched before config. defaultVal is returned only when neither layer has the
     * key.
     */
    @Override
    public String getString(String key, String defaultVal) {
        return DataSourceUtils.getString(key, defaultVal, this.runtime, this.config);
    }

    @Override
    public Integer getInt(String key, Integer defaultVal) {
        return DataSourceUtils.getInt(key, defaultVal, this.runtime, this.config);
    }

    /**
     * Writes land only in runtime. Returns this for chaining.
     */
    @Override
    public DataPocket setString(String key, String val) {
        runtime.setString(key, val);
        return this;
    }

    @Override
    public DataPocket setInt(String key, Integer val) {
        runtime.setInt(key, val);
        return this;
    }

    @Override
    public Set<String> getStringKeys() {
        Set<String> keys = new HashSet<String>();
        keys.addAll(config.getStringKeys());
        keys.addAll(runtime.getStringKeys());
        return keys;
    }

    @Override
    public Set<String> getIntKeys() {
        Set<String> keys = new HashSet<String>();
        keys.addAll(config.getIntKeys());
        keys.addAll(runtime.getIntKeys());
        return keys;
    }
}
