package com.misalix.rube;

import java.util.HashMap;
import java.util.Map;

/**
 * The custom properties of a scene, body, fixture or object: R.U.B.E. "customProperties" entries,
 * each a name with one typed value ("int", "float", "string", "bool" or "vec2").
 */
public class Properties {
    final Map<String, Object> values = new HashMap<String, Object>();

    /**
     * Returns null when the property is missing or holds another type: an "int" property is an
     * Integer, a "float" one a Float.
     */
    public <T> T get(String name, Class<T> type) {
        Object v = values.get(name);
        return type.isInstance(v) ? type.cast(v) : null;
    }

    public static int getInt(Properties ppt, String name, int defaultV) {
        Integer v = ppt == null ? null : ppt.get(name, Integer.class);
        return v == null ? defaultV : v;
    }

    public static String getString(Properties ppt, String name, String defaultV) {
        String v = ppt == null ? null : ppt.get(name, String.class);
        return v == null ? defaultV : v;
    }
}
