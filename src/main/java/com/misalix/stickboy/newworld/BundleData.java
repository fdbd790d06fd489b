/*
 * BundleData is one CSV row whose columns B and C each hold "key=value" pairs separated by ':'.
 * Lookups parse a column lazily into its map the first time, and int values are parsed with
 * Integer.valueOf. A key missing from the column falls back to the caller's default. The static
 * getString searches an array that has already been split, without using the maps.
 */
package com.misalix.stickboy.newworld;

import com.smilerlee.util.lcsv.Column;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BundleData {

    /**
     * Splits on ':' and trims each pair, then cuts it at the first '=', so values may contain '='.
     * For example, "a=1:b=x=y" gives a→"1" and b→"x=y". A pair without '=' or a repeated key
     * throws IllegalArgumentException.
     */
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
            if (map.containsKey(key)){
                throw new IllegalArgumentException("duplicate key exists: key=" + key);
            }
            map.put(key, value);
        }
    }

    @Column(name = "C")
    String intValues;

    @Column(name = "B")
    String stringValues;

    Map<String, String> str_map = new HashMap<String, String>();
    Map<String, Integer> int_map = new HashMap<String, Integer>();

    /**
     * Shared row with both columns null, so every lookup on it returns the default.
     */
    public static final BundleData EMPTY = new BundleData();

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

    public static String getString(String[] data, String key, String defaultValue){
        if (data == null){
            return defaultValue;
        }
        int key_len = key.length();
        for (String s: data){
            s = s.trim();
            // Matches only "key=..." exactly. With key "a", the entry "ab=1" is skipped, and so is
            // a bare "a" with no '='.
            if (compare(key, s, 0) && s.length() != key_len){
                if (s.charAt(key_len) == '='){
                    return s.substring(key_len + 1);
                }
            }
        }
        return defaultValue;
    }

    public Set<String> getStringKeys(){
        // The key set is only filled once getString has triggered parsing; before that it is
        // empty.
        return str_map == null ? new HashSet<String>() : str_map.keySet();
    }

    public Set<String> getIntKeys(){
        return int_map == null ? new HashSet<String>() : int_map.keySet();
    }

    public String getString(String key, String defaultValue){
        String v = str_map.get(key);
        // Parsing runs only while the map is empty, so a filled map is never parsed twice. A miss
        // after parsing simply returns the default.
        if ((v == null) && (stringValues != null) && (str_map.size() == 0)){
            cache_strs_helper(str_map, stringValues);
            v = str_map.get(key);
        }
        return v == null ? defaultValue : v;
    }

    public int getInt(String key, int defaultValue){
        Integer v = int_map.get(key);
        if ((v == null) && (intValues != null) && (int_map.size() == 0)){
            Map<String, String> old = new HashMap<String, String>();
            cache_strs_helper(old, intValues);
            for (String k: old.keySet()){
                // Values are not trimmed after '=', so "a= 5" and any non-numeric value throw
                // NumberFormatException.
                int_map.put(k, Integer.valueOf(old.get(k)));
            }
            v = int_map.get(key);
        }
        return (v != null) ? v.intValue() : defaultValue;
    }

    public String getIntValues() {
        return intValues;
    }

    public String getStringValues() {
        return stringValues;
    }
}
