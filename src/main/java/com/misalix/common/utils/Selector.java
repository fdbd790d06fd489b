package com.misalix.common.utils;

/**
 * Weighted random choice of an index: index i is picked with probability
 * getWeight(i) / (sum of all weights).
 */
public class Selector {

    public interface SelectOp {
        int getSize();

        float getWeight(int idx);
    }

    SelectOp op;

    public Selector(SelectOp op) {
        reset(op);
    }

    public void reset(SelectOp op) {
        this.op = op;
    }

    /**
     * @return the picked index, or -1 when op has no items
     */
    public static int select(SelectOp op) {
        int size = op.getSize();
        float total = 0;
        for (int i = 0; i < size; i++) total += op.getWeight(i);
        float r = (float) Math.random() * total;
        for (int i = 0; i < size - 1; i++) {
            r -= op.getWeight(i);
            if (r < 0) return i;
        }
        // the last item also takes what float rounding leaves over
        return size - 1;
    }
}
