package com.misalix.stickboy.newworld;

/**
 * States of a running level.
 */
public enum GameState {
    INIT_READY, RUNNING, PAUSED, REVIVING, WINNING, WON
}
