package com.misalix.stickboy.newworld.boxing;

/**
 * What tells one prototype stick boy from another: the density of its parts.
 */
public class StickData {
    final float density;

    public StickData(float density) {
        this.density = density;
    }
}
