package com.misalix.stickboy.newworld;

/**
 * Values of one character placed in a level: its character.csv row, then the BundleData row the
 * level gives it, then the caller's default.
 */
public class DataSource {
    final CharacterData characterData;
    final BundleData bundleData;

    public DataSource(CharacterData characterData, BundleData bundleData) {
        this.characterData = characterData;
        this.bundleData = bundleData;
    }

    public CharacterData getCharacterData() {
        return characterData;
    }

    public int getInt(String key, int defaultValue) {
        return characterData.getInt(key, bundleData.getInt(key, defaultValue));
    }

    public String getString(String key, String defaultValue) {
        return characterData.getString(key, bundleData.getString(key, defaultValue));
    }
}
