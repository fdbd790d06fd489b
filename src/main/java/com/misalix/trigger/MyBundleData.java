/*
 * Holds string and int values as two separated strings, such as "a=1:b=2" with the default ':'
 * between pairs and '=' inside each. Each string is parsed into a cached map on its first read.
 * Int values use the same text form and are converted with Integer.valueOf. A static helper also
 * looks up key=value in an array of lines.
 */
package com.misalix.trigger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class MyBundleData extends AbstractDataSource {

    String stringValues;
    String intValues;
    char pair_separator;

    char key_val_separator;

    /**
     * Null until first access, then reused, so each source string is parsed at most once.
     */
    Map<String,String> str_map;
    Map<String,Integer> int_map;

    public MyBundleData(String strValues, String intValues, char sep, char kvsep){
        this.stringValues = strValues;
        this.intValues = intValues;
        this.pair_separator = sep;
        this.key_val_separator = kvsep;
    }

    public MyBundleData(String strValues, String intValues){
        this(strValues, intValues, ':', '=');
    }

    /**
     * Same parsing as DataSourceUtils.parse_to_str_map_helper, but it fills the caller's map in
     * place. Null or empty data leaves the map untouched.
     */
    private static void parse_to_str_map_helper(Map<String, String> map, String data, char sep, char kvsep){
        if(data == null || data.length() == 0) return;

        String[] arr = data.split(Pattern.quote(""+sep));
        String k, v;
        int p;
        for(int i=0,len=arr.length; i<len; ++i){
            String value = arr[i];
            value = value.trim();
            p = value.indexOf(kvsep);
            if(p < 0) throw new IllegalArgumentException("KV separator not found, illegal character data = " + value);
            k = value.substring(0, p);
            v = value.substring(p+1);
            map.put(k, v);
        }
    }

    /**
     * True when key occurs in content starting at offset. Returns false rather than reading past
     * the end of content.
     */
    private static boolean compare(String key, CharSequence content, int offset){
        final int len = key.length();
        if(offset + len > content.length()) return false;
        for(int i=0; i<len; ++i){
            if(key.charAt(i) != content.charAt(offset+i)) return false;
        }
        return true;
    }

    /**
     * Returns the text after the first trimmed line that is exactly the key followed by '='. Key
     * "hp" matches "hp=3" and gives "3", but does not match "hpmax=3" or a bare "hp". Uses '='
     * rather than the instance separator. Null lines gives defaultVal.
     */
    public static String getString(String[] lines, String key, String defaultVal){
        if(lines == null) return defaultVal;
        final int kLen = key.length();
        for(String value : lines){
            value = value.trim();
            if(!compare(key, value, 0)) continue;
            if(value.length() == kLen) continue;
            char e = value.charAt(kLen);
            if(e == '='){
                return value.substring(kLen+1);
            }
        }
        return defaultVal;
    }

    /**
     * The first call parses stringValues into str_map, so a pair with no separator throws here
     * rather than in the constructor. When stringValues is null, nothing is cached and defaultVal
     * is returned every time.
     */
    @Override
    public String getString(String key, String defaultVal) {
        String value = null;
        if(str_map != null){
            value = str_map.get(key);
        }else if(this.stringValues != null){
            str_map = cache_str_map(this.stringValues);
            value = str_map.get(key);
        }
        return value == null ? defaultVal : value;
    }

    @Override
    public Integer getInt(String key, Integer defaultVal) {
        Integer value = null;
        if(int_map != null){
            value = int_map.get(key);
        }else if(this.intValues != null){
            int_map = cache_int_map(this.intValues);
            value = int_map.get(key);
        }
        return value == null ? defaultVal : value;
    }

    public String getStringValues(){
        return this.stringValues;
    }

    public String getIntValues(){
        return this.intValues;
    }

    private Map<String,String> cache_str_map(String data){
        Map<String, String> map = new HashMap<String, String>();
        parse_to_str_map_helper(map, data, pair_separator, key_val_separator);
        return map;
    }

    /**
     * Each parsed value goes through Integer.valueOf, so a non-numeric value throws
     * NumberFormatException on the first int access.
     */
    private Map<String,Integer> cache_int_map(String data){
        Map<String, String> map;
        map = cache_str_map(data);
        Map<String, Integer> tmp = new HashMap<String, Integer>();
        Iterator<String> itr = map.keySet().iterator();
        while(itr.hasNext()){
            String k = itr.next();
            tmp.put(k, Integer.valueOf(map.get(k)));
        }
        return tmp;
    }

    /**
     * Parses on demand, like getString. With no data, a new empty set is returned; otherwise the
     * result is the cached map's live key view.
     */
    @Override
    public Set<String> getStringKeys() {
        if(str_map != null) {
            return str_map.keySet();
        }
        if(this.stringValues != null){
            this.str_map = cache_str_map(stringValues);
            return str_map.keySet();
        }
        return new HashSet<String>();
    }

    @Override
    public Set<String> getIntKeys() {
        if(int_map != null){
            return this.int_map.keySet();
        }
        if(this.intValues != null){
            this.int_map = cache_int_map(intValues);
            return int_map.keySet();
        }
        return new HashSet<String>();
    }
}
