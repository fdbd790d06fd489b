/*
 * Paces a repeating trigger: update accumulates time, and take succeeds once per interval while
 * enabled. If the trigger had been on, one extra take is still allowed after it is switched off.
 */
package com.misalix.stickboy.newworld;

// cache：启用过后被禁用时，仍允许再触发一次
public class EmitterSimulator {
    float interval;
    float elapsed;
    boolean enabled;
    boolean cache;
    public EmitterSimulator(float interval){
        this.interval = interval;
        this.elapsed = 0;
        this.enabled = false;
        this.cache = false;
    }

    public void setInterval(float interval){
        this.interval = interval;
    }

    public boolean isEnabled(){return enabled;}

    public void clear(){
        elapsed = 0;
        cache = false;
    }

    public EmitterSimulator setEnabled(boolean e){
        if(e){
            this.cache = true;
        }
        // Re-enabling after idling with a backlog clamps the backlog to one interval, so interval
        // 1 and elapsed 3.5 yield one take instead of three.
        if((!this.enabled) && elapsed>=interval){
            elapsed = interval;
            this.cache = false;
        }
        this.enabled = e;
        return this;
    }

    public void update(float dt){
        this.elapsed += dt;
    }

    public boolean take(){
        if(elapsed < interval)  return false;
        boolean canTake = (enabled || cache);
        if(!canTake)  return false;
        // Subtracting keeps the remainder, so one long frame can allow several takes in a row.
        elapsed -= interval;
        if(!enabled)    cache = false;
        return true;
    }
}
