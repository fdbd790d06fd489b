/*
 * A tagged part that carries one arbitrary object so code can find it on an actor by tag, as
 * Revive does with SpineData under spine-data.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.PartComponent;

public class ObjectPart<T> extends PartComponent {
    T obj;

    public ObjectPart() {
    }

    public ObjectPart init(T obj, String tag) {
        this.obj = obj;
        setTag(tag);
        return this;
    }

    public ObjectPart(T obj, String tag) {
        this.obj = obj;
        setTag(tag);
    }

    public T attachment() {
        return obj;
    }

    /**
     * Swaps in the new object and hands back the one it replaced.
     */
    public T attachment(T obj) {
        T old = this.obj;
        this.obj = obj;
        return old;
    }
}
