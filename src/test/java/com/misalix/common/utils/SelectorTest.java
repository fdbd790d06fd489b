/*
 * Samples Selector.select 8000 times over weights 1, 0, 3, 4, which total 8. It expects index 1,
 * with weight zero, never to be picked, and each other index's share to be within 0.03 of weight /
 * 8, e.g. index 3 near 4 / 8 = 0.5. A single entry must always give index 0.
 */
package com.misalix.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SelectorTest {

    static Selector.SelectOp weights(final float... w) {
        return new Selector.SelectOp() {
            @Override
            public int getSize() {
                return w.length;
            }

            @Override
            public float getWeight(int idx) {
                return w[idx];
            }
        };
    }

    @Test
    public void picksEachIndexInProportionToItsWeight() {
        int[] hits = new int[4];
        Selector.SelectOp op = weights(1, 0, 3, 4);
        int n = 8000;
        for (int i = 0; i < n; i++) hits[Selector.select(op)]++;
        assertEquals(0, hits[1]);
        assertEquals(1 / 8f, hits[0] / (float) n, 0.03f);
        assertEquals(3 / 8f, hits[2] / (float) n, 0.03f);
        assertEquals(4 / 8f, hits[3] / (float) n, 0.03f);
        assertEquals(0, Selector.select(weights(2)));
    }
}
