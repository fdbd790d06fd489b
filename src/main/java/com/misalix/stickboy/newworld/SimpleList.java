package com.misalix.stickboy.newworld;

/**
 * Read-only indexed list.
 */
public interface SimpleList<T> {
    int size();

    T get(int index);
}
