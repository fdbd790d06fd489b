/*
 * Loads the game's CSV tables from the "cs/" folder into lookups. Spine data, character data and
 * bullet configs go into sorted maps keyed by each row's key, id or tag. Level (Glv) rows and
 * bundle rows are kept as ordered lists read by index. loadCSVs must run before any getter, since
 * the two lists are null until then and the maps are empty. When two rows share a key, the later
 * row replaces the earlier one in its map.
 */
package com.misalix.stickboy.data;

import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.BundleData;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.SpineData;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CSV_center {
    Map<String, CharacterData> char_data = new TreeMap<String, CharacterData>();
    Map<String, SpineData> spine_Data = new TreeMap<String, SpineData>();
    Map<String, BulletConfig> bulletConfigMap = new TreeMap<String, BulletConfig>();
    List<GlvObj> glvObjs;
    List<BundleData> bundleData;


    public BundleData getBundleData(int i) {
        return bundleData.get(i);
    }

    public CharacterData getCharData(String key) {
        return char_data.get(key);
    }

    public SpineData getSpineData(String key) {
        return spine_Data.get(key);
    }

    public Collection<SpineData> getSpineDataList() {
        return spine_Data.values();
    }

    /**
     * Level locations are 1-based: location 1 returns the first row, so 0 or a value above
     * getGlvLen is outside the list.
     */
    public GlvObj getGlvObj(int Glv_location) {//here glv is the location.
        return glvObjs.get(Glv_location - 1);
    }

    public int getGlvLen() {
        return glvObjs.size();
    }

    public BulletConfig getBulletConfig(String key) {
        return bulletConfigMap.get(key);
    }

    public void loadCSVs() {
        loadNewWorld();
    }

    void loadNewWorld() {
        String path = "cs/";

        List<SpineData> spineData_csv = Helper.loadCSV(SpineData.class, path + "spinedata.csv");
        for (SpineData spineData : spineData_csv) {
            // Each spine row is initialized before it is stored, so entries read from the map are
            // already set up.
            spineData.init();
            spine_Data.put(spineData.key(), spineData);
        }

        List<CharacterData> charaterData_csv = Helper.loadCSV(CharacterData.class, path + "character.csv");
        for (CharacterData cd : charaterData_csv) {
            char_data.put(cd.id(), cd);
        }

        List<BulletConfig> bulletConfigList = Helper.loadCSV(BulletConfig.class, path + "bullet_component.csv");
        for (BulletConfig bc : bulletConfigList) {
            bulletConfigMap.put(bc.getTag(), bc);
        }

        glvObjs = Helper.loadCSV(GlvObj.class, path + "/Glv.csv");
        bundleData = Helper.loadCSV(BundleData.class, path + "BundleData.csv");
    }


}
