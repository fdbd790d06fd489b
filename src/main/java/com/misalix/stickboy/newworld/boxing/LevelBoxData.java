package com.misalix.stickboy.newworld.boxing;

import com.misalix.trigger.DataSourceUtils;
import com.smilerlee.util.lcsv.Column;

import java.util.Map;

/**
 * A row of cs/lvB&lt;n&gt;.csv: row 0 is the player, every other row an enemy. ints ("hp=5:power=2:
 * coin=10") and strings ("swordL=sword") are read like GlvObj's.
 */
public class LevelBoxData {
    /** where the player is born, in pixels */
    @Column(name = "B")
    int bornX;
    @Column(name = "C")
    int bornY;
    /** the fighter's scene file under rube/ */
    @Column(name = "D")
    String rube_name;
    @Column(name = "E")
    String ints;
    @Column(name = "F")
    String strings;

    Map<String, Integer> integerMap;
    Map<String, String> stringMap;

    public String name() {
        return rube_name;
    }

    public int getInt(String key, int defaultV) {
        if (integerMap == null) {
            if (ints == null || ints.length() == 0) {
                return defaultV;
            }
            integerMap = DataSourceUtils.parse_to_int_map_helper(null, ints, ':', '=');
        }
        Integer v = integerMap.get(key);
        return v != null ? v : defaultV;
    }

    public String getString(String key, String defaultV) {
        if (stringMap == null) {
            if (strings == null || strings.length() == 0) {
                return defaultV;
            }
            stringMap = DataSourceUtils.parse_to_str_map_helper(null, strings, ':', '=');
        }
        String v = stringMap.get(key);
        return v != null ? v : defaultV;
    }
}
