/*
 * Paces a repeating trigger like EmitterSimulator, but tracks a single pending shot in cc and
 * restarts the timer from zero on each take, discarding any overshoot. test and tryTake report
 * readiness without consuming it.
 */
package com.misalix.stickboy.newworld;

public class EmitterSimulator2 {
    float interval;
    float elapsed;
    int cc;
    boolean enabled;
    public EmitterSimulator2(float ellipse){
        this.interval = ellipse;
        this.elapsed = 0;
        this.cc = 0;
        this.enabled = false;
    }
    /*
   * interval是总周期
   * */
    public void setInterval(float interval){
        this.interval = interval;
        if(this.elapsed>this.interval)
            this.elapsed = this.interval;
    }

    public boolean isEnabled(){return enabled;}

    public void clear(){
        elapsed = 0;
        cc = 0;
    }

    public EmitterSimulator2 resetCC(){
        this.cc = 0;
        return this;
    }

    /*
    * elapsed = ratio * interval，ratio 限定在 [0, 1]
    * */
    public EmitterSimulator2 setElapsed(float delay){
        if(delay<0)     delay = 0;
        else if(delay>1) delay = 1;
        // The argument is a fraction of the period: 0.5 with interval 4 gives elapsed 2.
        delay *= this.interval;
        this.elapsed = delay;
        return this;
    }

    public EmitterSimulator2 setEnabled(boolean e){
        if(e)
            this.cc = 1;
        else {
            // Switching off keeps a pending shot only past half the period: with interval 2 and
            // elapsed 1.2, 2.4 > 2, so cc stays 1.
            if(elapsed*2>interval)
                ;
            else
                this.cc = 0;
        }
        this.enabled = e;
        return this;
    }

    public void update(float dt){
        this.elapsed += dt;
    }

    public boolean test(){
        return (elapsed >= interval && cc > 0);
    }

    public boolean take(){
        if(elapsed < interval)  return false;
        if(cc==0)             return false;
        elapsed = 0;
        // After a take, another shot is pending only if the trigger is still enabled.
        cc = enabled? 1: 0;
        return true;
    }

    public boolean tryTake(){
        if(elapsed < interval)  return false;
        if(cc==0)             return false;
        return true;
    }
}
