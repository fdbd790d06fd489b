/*
 * Releases up to a fixed number of items over time, in the manner of a token bucket. update adds
 * the interpolation's current speed times delta to an accumulator. take spends one unit when more
 * than one has built up and the minimum interval since the last take has passed. setBucket and
 * setInterpolation must be called before update runs.
 */
package com.misalix.trigger;

public class Starter {

    /**
     * remain counts items not yet taken. It starts at 0, so a Starter without a bucket never
     * advances or releases anything.
     */
    int initial_bucket_size, remain = 0;
    Interpolation interpolation;
    float acc_bucket = 0f;
    float time = 0;
    float minimal_interval;
    float mini_elapsed = 0;

    public Starter setInterpolation(Interpolation interpolation){
        this.interpolation = interpolation;
        return this;
    }

    public Starter setBucket(int size){
        initial_bucket_size = size;
        remain = size;
        return this;
    }

    public Starter setMinimalInterval(float mi){
        this.minimal_interval = mi;
        return this;
    }

    public int getInitialSize(){
        return initial_bucket_size;
    }

    public int getRemain(){
        return remain;
    }

    /**
     * Time and the accumulator advance only while items remain, so they freeze once the bucket is
     * empty. With ConstSpeed(2) and delta 0.5, the first update gives 1.0 and the second gives
     * 2.0.
     */
    public void update(float delta){
        if(remain > 0){
            time += delta;
            mini_elapsed += delta;
            float speed = interpolation.call(time);
            acc_bucket += speed * delta;
        }
    }

    public boolean empty(){
        return remain == 0;
    }

    /**
     * The accumulator must exceed 1, not just equal it. At 1.0 take fails; at 2.0 it succeeds and
     * leaves 1.0, so the next take fails until update adds more. A successful take also restarts
     * the minimum interval.
     */
    public boolean take(){
        if(remain <= 0 || acc_bucket <= 1f  || mini_elapsed < minimal_interval) return false;
        --remain;
        acc_bucket -= 1;
        mini_elapsed = 0;
        return true;
    }
}
