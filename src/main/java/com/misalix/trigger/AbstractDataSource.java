package com.misalix.trigger;

/**
 * Gives the strict one-argument getters on top of the ones with a default.
 */
public abstract class AbstractDataSource implements DataSource {

    @Override
    public String getString(String key) {
        return DataSourceUtils.getString(key, this);
    }

    @Override
    public int getInt(String key) {
        return DataSourceUtils.getInt(key, this);
    }
}
