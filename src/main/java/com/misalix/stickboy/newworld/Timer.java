/*
 * Countdown of total_seconds that advances only while unpaused and calls the overridable timeout()
 * once, on the update that crosses the end. An elapsed time of -1 marks "not started": the first
 * unpaused update only sets it to 0. A new timer starts paused, and reset() returns it to not
 * started.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.math.MathUtils;

public class Timer
{
    float total_seconds;
    float elapsed_seconds;
    boolean paused;
    
    public Timer(float total_seconds)
    {
        this.total_seconds = total_seconds;
        elapsed_seconds = -1;
        paused = true;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public Timer setPaused(boolean paused)
    {
        this.paused = paused;
        return this;
    }
    
    /**
     * Remaining fraction: with a 60 s total and 15 s elapsed this gives 0.75; it stays at 1 before
     * start and at 0 past the end.
     */
    public float getLeftPercent()
    {
        if (elapsed_seconds < 0)
            return 1;
        float p = elapsed_seconds / total_seconds;
        return 1 - MathUtils.clamp(p, 0, 1);
    }
    public float getElapsed() {
        return MathUtils.clamp(elapsed_seconds, 0, total_seconds);
    }

    public float getDuration() {
        return total_seconds;
    }
    
    public void update(float delta)
    {
        if (paused)
            return ;
        if (elapsed_seconds < 0)
        {
            elapsed_seconds = 0;
            return ;
        }
        
        float new_elapsed_time = elapsed_seconds + delta;
        // Testing the old value too means timeout fires only on the crossing update, not again on
        // later ones.
        if (elapsed_seconds < total_seconds && new_elapsed_time >= total_seconds)
            timeout();
        elapsed_seconds = new_elapsed_time;
    }
    public  void reset()
    {
        elapsed_seconds = -1;
    }
    public void timeout()
    {}
}
