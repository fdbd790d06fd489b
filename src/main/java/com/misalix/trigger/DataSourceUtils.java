/*
 * Static helpers shared by the data sources. They cover ordered lookup across several sources,
 * throwing variants of that lookup, a random-range int read, a text dump of a source's keys,
 * parsing separated key-value strings into maps, and merging sources into a MapBundle.
 */
package com.misalix.trigger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Pattern;

public class DataSourceUtils {

    private DataSourceUtils(){}


    /**
     * A missing key and a key mapped to null both give defaultVal.
     */
    public static String retS(Map<String,String> map, String key, String defaultVal){
        String val = map.get(key);
        return val == null ? defaultVal : val;
    }

    public static Integer retI( Map<String,Integer> map, String key, Integer defaultVal){
        Integer val = map.get(key);
        return val == null ? defaultVal : val;
    }

    /**
     * Each source is asked with a null default, so absence can be detected. The first non-null
     * answer wins, so earlier sources override later ones. With no sources, defaultVal is
     * returned.
     */
    public static String getString(String key, String defaultVal, DataSource ...ds){
        String val;
        for(DataSource value : ds){
            if( (val = value.getString(key, null)) != null ) return val;
        }
        return defaultVal;
    }

    public static Integer getInt(String key, Integer defaultVal, DataSource ...ds){
        Integer val;
        for(DataSource value : ds){
            if( (val = value.getInt(key, null)) != null ) return val;
        }
        return defaultVal;
    }

    /**
     * Like the lookup above, but throws NoSuchElementException instead of returning null when no
     * source has the key.
     */
    public static String getString(String key, DataSource ...ds){
        String val = getString(key, null, ds);
        if(val == null) throw new NoSuchElementException("not found string with key=" + key);
        return val;
    }

    public static int getInt(String key, DataSource ...ds){
        Integer val = getInt(key, null, ds);
        if(val == null) throw new NoSuchElementException("not found int with key=" + key);
        return val;
    }

    /**
     * Same rule as DataRandomI.getInt, with a suffix chosen by the caller: base 3 with companion 7
     * gives 3 to 6. No base gives defaultVal, and no companion gives base.
     */
    public static int getIntR(DataSource ds, String key, int defaultVal, String suffix){
        Integer base = ds.getInt(key, null);
        if(base == null) return defaultVal;
        Integer weight = ds.getInt(key+suffix, null);
        if(weight == null) return base;
        return base + (int)(Math.random() * (weight - base));
    }

    /**
     * Appends strings as key="value" and then ints as key=5, each followed by a comma and a
     * newline. Order follows the key sets' iteration, and values are re-read with the single-key
     * getters. Returns sb for chaining.
     */
    public static StringBuilder string(StringBuilder sb, DataSource source){
        Set<String> keys = source.getStringKeys();
        for(String k : keys){
            sb.append(k);
            sb.append('=');
            sb.append('\"');
            sb.append(source.getString(k));
            sb.append('\"');
            sb.append(',');
            sb.append('\n');
        }

        keys = source.getIntKeys();
        for(String k : keys){
            sb.append(k);
            sb.append('=');
            sb.append(source.getInt(k));
            sb.append(',');
            sb.append('\n');
        }

        return sb;
    }

    /**
     * Returns null, not the given map, for null or empty data. sep splits literally, so '.' or
     * '|' work too. An empty pair in the middle throws, while trailing separators are dropped.
     * Only the first kvsep splits a pair, and a later duplicate key overwrites an earlier one.
     */
    public static Map<String,String> parse_to_str_map_helper(Map<String,String> map,
                                                             String data,
                                                             char sep,
                                                             char kvsep){

        if(data == null || data.length() == 0) return null;
        if(map == null) map = new HashMap<String, String>();

        String[] arr = data.split(Pattern.quote(""+sep));
        String k, v;
        int p;
        for (String value : arr) {
            // The whole pair is trimmed, not the key and value separately: " a = b " gives key "a
            // " and value " b".
            value = value.trim();
            p = value.indexOf(kvsep);
            if(p < 0) throw new IllegalArgumentException("KV separator not found, illegal character data = " + value);
            k = value.substring(0, p);
            v = value.substring(p+1);
            map.put(k, v);
        }
        return map;
    }

    /**
     * Parses through a temporary string map, then converts each value with Integer.valueOf, which
     * throws NumberFormatException on non-digits. Values are not trimmed, so "a= 5" fails. Results
     * go into map, which is created when null, and parsed keys overwrite entries already there.
     */
    public static Map<String,Integer> parse_to_int_map_helper(Map<String,Integer> map,
                                                              String data,
                                                              char sep,
                                                              char kvsep){
        if(map == null) map = new HashMap<String, Integer>();
        Map<String, String> tmp = new HashMap<String, String>();
        tmp = parse_to_str_map_helper(tmp, data, sep, kvsep);
        // empty or missing data yields no entries
        if(tmp == null) return map;
        Iterator<String> itr = tmp.keySet().iterator();
        while(itr.hasNext()){
            String k = itr.next();
            map.put(k, Integer.valueOf(tmp.get(k)));
        }
        return map;
    }

    /**
     * Copies every key of each source into tm's maps unless that key is already present, so keys
     * already in tm and keys from earlier sources win. If A has x="1" and B has x="2", the result
     * keeps "1". tm is filled in place and returned; a null tm is replaced with a new bundle.
     */
    public static DataSource merge(MapBundle tm, DataSource ...ds){
        if(tm == null) tm = new MapBundle();
        Map<String, String> s_map = tm.getStrMap();
        Map<String, Integer> i_map = tm.getIntMap();

        for(DataSource s : ds){
            Set<String> keys = s.getStringKeys();
            for(String k : keys){
                if(!s_map.containsKey(k)) s_map.put(k, s.getString(k));
            }

            keys = s.getIntKeys();
            for(String k : keys){
                if(!i_map.containsKey(k)) i_map.put(k, s.getInt(k));
            }
        }

        return tm;
    }

}
