/*
 * Timer that also tracks star thresholds: the int values are copied to floats, and each update
 * passes the remaining seconds and the cached star count to Helper.updateStars, keeping its
 * result. setStars has to be called before the first update.
 */
package com.misalix.stickboy.newworld;

import com.misalix.stickboy.Helper;

public class TimerStick extends Timer {
    private float[] stars;
    private int cache_star;
    
    public TimerStick(float total_seconds)
    {
        super(total_seconds);
    }
    
    public TimerStick setStars(int[] stars)
    {
        final int len = stars.length;
        this.stars = new float[len];
        for (int i = 0; i < len; i++)
            this.stars[i] = stars[i];
        // The cache starts at the number of thresholds passed in.
        cache_star = len;
        return this;
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public float[] getStars()
    {
        return stars;
    }

    @Override
    public void update(float delta)
    {
        super.update(delta);

        final float left_time = getLeftPercent() * getDuration();
        cache_star = Helper.updateStars(stars, left_time, cache_star);
    }
    
}
