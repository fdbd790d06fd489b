package com.misalix.stickboy.data;

import com.misalix.trigger.DataSourceUtils;
import com.smilerlee.util.lcsv.Column;

import java.util.Map;

public class GlvObj {
    /**
     * Each constant carries a numeric type code that does not follow declaration order; e.g. TOWER
     * is 0 and AIR is 1.
     */
    public enum LevelTypeName {
        //type->enum
        AIR(1), TOWER(0), SUBMARINE(3), ROBOT(4), KONGFU(2), BOX(5);

        private int type;

        LevelTypeName(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    @Column (name = "B")
    LevelTypeName typeName;
    @Column (name = "C")
    int llv;
    @Column (name = "D")
    String used_items;
    @Column (name = "E")
    String star1;
    @Column (name = "F")
    String star2;
    @Column (name = "G")
    String star3;
    @Column (name = "H")
    String lv_ints;
    @Column (name = "I")
    String lv_strings;

    Map<String, Integer> integerMap;
    Map<String, String> stringMap;

    public LevelTypeName getType() {
        return typeName;
    }

    public int getLlv() {
        return llv;
    }

    public String getItems() {
        return used_items;
    }

    /**
     * Fixed at three to match the star1 to star3 columns that getStarAt reads for indices 0 to 2.
     */
    public int getStarNumber() {
        return 3;
    }

    public String getStarAt(int i) {
        switch (i) {
            case 0:
                return star1;
            case 1:
                return star2;
            case 2:
                return star3;
            default:
                throw new IllegalArgumentException("invalid star index=" + i);
        }
    }


    public int getInt(String string, int i) {
        // The map is built lazily; with an empty column it stays null, so every call re-checks the
        // string and returns the default.
        if (integerMap == null) {
            if(lv_ints == null || lv_ints.length() == 0) {
                return i;
            }
            // The column is parsed with ':' and '=' passed as the two separator characters; the
            // same pair is used for lv_strings below.
            integerMap = DataSourceUtils.parse_to_int_map_helper(null, lv_ints, ':', '=');
        }
        Integer intValue = integerMap.get(string);
        return (intValue != null ? intValue.intValue() : i);
    }

    public String getString(String string, String default_value) {
        if(stringMap == null) {
            if(lv_strings == null || lv_strings.length() == 0) {
                return default_value;
            }
            stringMap = DataSourceUtils.parse_to_str_map_helper(null, lv_strings, ':', '=');
        }
        String strRet = stringMap.get(string);
        return (strRet == null ? default_value : strRet);
    }


}
