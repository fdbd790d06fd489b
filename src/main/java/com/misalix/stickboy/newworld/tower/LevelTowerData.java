package com.misalix.stickboy.newworld.tower;

/**
 * Per-level tower values: the hp thresholds that decide how many stars the remaining tower hp is
 * worth (see Helper.updateStars).
 */
public class LevelTowerData {
    int[] stars;
}
