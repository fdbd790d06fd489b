package com.misalix.stickboy.newworld.boxing;

/**
 * Place for the state of an enemy's AI. The behaviour itself is the tree AIFactory builds.
 */
public class StickAi {
}
