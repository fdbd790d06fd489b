/*
 * Animates a displayed integer toward a target. set_dest_value starts the motion, each update call
 * moves the current value closer, and current_str and dest_str format either value with thousands
 * separators through Helper. onDone is an empty hook that subclasses can override to react when
 * the value arrives.
 */
package com.misalix.stickboy.newworld.ui;

import com.misalix.stickboy.Helper;

public class DigitNumber {
    private long dest_value;
    private double current_value;
    private boolean ok_;
    private int fraction_n = -1;

    // let value same initially
    public DigitNumber(long value) {
        dest_value = value;
        current_value = value;
        ok_ = true;
    }

    public DigitNumber(long value, int fractionN) {
        this(value);
        fraction_n = fractionN;
    }

    static public int digits(long value) {
        long n = value;
        int i = 1;
        // Counts decimal digits by dividing by ten, e.g. 12345 gives 5 and 0 gives 1. Any value
        // below 10, negatives included, gives 1.
        while (n > 9) {
            n /= 10;
            i++;
        }

        return i;
    }

    static public StringBuilder format(StringBuilder builder, long value, int fractionN) {
        StringBuilder sb = builder;
        sb.setLength(0);
        sb.append(Helper.formatNumberThousandSeparator(value));
        return builder;
    }

    public DigitNumber set_dest_value(long value) {
        dest_value = value;
        ok_ = false;
        return this;
    }

    public StringBuilder current_str(StringBuilder builder) {
        return format(builder, (long) current_value, fraction_n);
    }

    public StringBuilder dest_str(StringBuilder builder) {
        return format(builder, dest_value, fraction_n);
    }

    public boolean update(float delta) {
        if (ok_)
            return false;

        // Closes 20% of the gap per call, e.g. 0 toward 1000 goes 200, 360, 488. Once within 1 it
        // snaps to the target, fires onDone and returns true one last time.
        if (Math.abs(current_value - dest_value) < 1) {
            current_value = dest_value;
            onDone();
            ok_ = true;
        }
        else {
            current_value = current_value * 0.8 + dest_value * (1 - 0.8);
        }
        return true;
    }

    public void onDone() {}

}
