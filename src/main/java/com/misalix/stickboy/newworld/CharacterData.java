/*
 * CharacterData is one character's CSV row. Columns A and B hold its id and Spine key, columns C-F
 * hold its hit box, and columns G and H hold extra string and int settings as ':'-separated
 * "key=value" pairs. The settings are parsed lazily on first lookup, like BundleData. A repeated
 * key here overwrites the earlier one instead of throwing.
 */
package com.misalix.stickboy.newworld;

import com.smilerlee.util.lcsv.Column;

import java.util.HashMap;
import java.util.Map;

public class CharacterData {

    /**
     * Tag under which an ObjectPart holds this data, as looked up by getPartComponentByTag.
     */
    public static final String TAG = "char-data";

    @Column (name = "A")
    String id;

    public String id(){
        return id;
    }

    @Column(name = "B")
    String spine_key;

    public String spineKey(){
        return spine_key;
    }


    /**
     * Hit box position and size, columns C to F, read directly by callers.
     */
    @Column(name = "C")
    public int hit_x;

    @Column(name = "D")
    public int hit_y;

    @Column(name = "E")
    public int hit_width;

    @Column(name = "F")
    public int hit_height;

    @Column(name = "G")
    String stringValues;

    @Column(name = "H")
    String intValues;

    Map<String, String> str_map = new HashMap<String, String>();
    Map<String, Integer> int_map = new HashMap<String, Integer>();


    private static boolean compare(String prefix, CharSequence another, int start){
        final int prefix_len = prefix.length();
        if (start + prefix_len > another.length()){
            return false;
        }
        for (int i = 0; i < prefix_len; ++i){
            if (prefix.charAt(i) != another.charAt(i + start)){
                return false;
            }
        }
        return true;
    }

    private static void cache_strs_helper(Map<String, String> map, String str){
        if ((str == null) || (str.length() == 0)){
            return;
        }
        String[] split = str.split(":");
        for (String s: split){
            s = s.trim();
            int eq_id = s.indexOf('=');
            if (eq_id < 0){
                throw new IllegalArgumentException("illegal character data = " + s);
            }
            String key = s.substring(0, eq_id);
            String value = s.substring(eq_id + 1);
            // Duplicate keys are not rejected; the last one wins, so "a=1:a=2" gives a→"2".
            map.put(key, value);
        }
    }

    public static String getString(String[] data, String key, String defaultValue){
        if (data == null){
            return defaultValue;
        }
        int key_len = key.length();
        for (String s: data){
            s = s.trim();
            // Needs the key to be followed directly by '='. A trimmed entry equal to the key alone
            // is skipped.
            if (compare(key, s, 0) && s.length() != key_len){
                if (s.charAt(key_len) == '='){
                    return s.substring(key_len + 1);
                }
            }
        }
        return defaultValue;
    }

    public String getString(String key, String defaultValue){
        String v = str_map.get(key);
        // The string column is parsed on the first miss and never again once the map holds
        // entries.
        if ((v == null) && (stringValues != null) && (str_map.size() == 0)){
            cache_strs_helper(str_map, stringValues);
            v = str_map.get(key);
        }
        return v == null ? defaultValue : v;
    }

    public int getInt(String key, int defaultValue){
        Integer v = int_map.get(key);
        // Values go through Integer.valueOf, so a non-numeric value throws NumberFormatException.
        if ((v == null) && (intValues != null) && (int_map.size() == 0)){
            Map<String, String> old = new HashMap<String, String>();
            cache_strs_helper(old, intValues);
            for (String k: old.keySet()){
                int_map.put(k, Integer.valueOf(old.get(k)));
            }
            v = int_map.get(key);
        }
        return (v != null) ? v.intValue() : defaultValue;
    }

    public String getStringValues(){
        return stringValues;
    }

    public String getIntValues(){
        return intValues;
    }
}
