package com.misalix.stickboy.newworld.kongfu;

/**
 * Per-level kung-fu values an enemy may refer to; no kung-fu level has any yet.
 */
public class LevelKongFuData {
}
