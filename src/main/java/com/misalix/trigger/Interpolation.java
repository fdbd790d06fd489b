/*
 * Maps elapsed time to a value that Starter reads as an emission speed. PowSpeed grows or decays
 * exponentially, and ConstSpeed returns a fixed value.
 */
package com.misalix.trigger;

public abstract class Interpolation {

    /**
     * T∈[0,+∞]
     * return V
     *
     * 表示插值方式
     * */
    abstract public float call(float t);

    public static class PowSpeed extends Interpolation{

        float amplitude, base, rateScale, timeOffset, valueOffset;

        public PowSpeed(float amplitude, float base, float ratio, float timeOffset, float valOffset){
            this.amplitude = amplitude;
            this.base = base;
            this.rateScale = ratio;
            this.timeOffset = timeOffset;
            this.valueOffset = valOffset;
        }

        @Override
        public float call(float t) {
            float exponent = rateScale * (t+timeOffset);
            float acc = (float) Math.pow(base, exponent);
            float ret = amplitude * acc + valueOffset;
            return ret;
        }
    }

    public static class ConstSpeed extends Interpolation{

        float speed;

        public ConstSpeed(float v){
            this.speed = v;
        }

        @Override
        public float call(float t) {
            return speed;
        }
    }
}
