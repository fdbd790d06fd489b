/*
 * Checks that ArrayQueue hands items back in push order after its contents wrap round the end of
 * the storage and then grow. It pushes a running counter and checks each pop against a second
 * counter.
 */
package com.misalix.entry;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArrayQueueTest {

    @Test
    public void keepsFirstInFirstOutAcrossWrapAndGrowth() {
        ArrayQueue<Integer> q = new ArrayQueue<>();
        int next = 0, expect = 0;
        for (int i = 0; i < 10; i++) q.push(next++);
        for (int i = 0; i < 7; i++) assertEquals(expect++, (int) q.pop());
        // wraps round the end of the array, then grows while wrapped
        for (int i = 0; i < 30; i++) q.push(next++);
        // Ten pushed, minus seven popped, leaves 3; thirty more make 33. Index 0 is then the
        // oldest left (7) and index 32 the newest (39).
        assertEquals(33, q.size());
        assertEquals(expect, (int) q.get(0));
        assertEquals(next - 1, (int) q.get(32));
        while (q.size() > 0) assertEquals(expect++, (int) q.pop());
        assertEquals(next, expect);
    }
}
