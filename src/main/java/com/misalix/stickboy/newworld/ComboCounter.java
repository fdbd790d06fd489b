/*
 * ComboCounter counts hits that arrive within Max_time seconds of one another. Each add resets the
 * timer and writes the count into star slot 7. update flushes once the timer reaches Max_time,
 * which zeroes the count and notifies the TextEffect.
 */
package com.misalix.stickboy.newworld;

public class ComboCounter {

    public ComboCounter(float other_max_time){
        Max_time = other_max_time;
    }

    int count;
    float elapsed;
    TextEffect textEffect;
    final float Max_time;

    public void setComboEffect(TextEffect textEffect){
        this.textEffect = textEffect;
    }

    public void update(float delta, StarEvaluateData stars){
        // The timer runs even with a count of 0, so while idle flush and onComboTimeout repeat
        // every Max_time seconds.
        if ((elapsed += delta) >= Max_time){
            flush(stars);
        }
    }

    public int add(StarEvaluateData stars){
        count += 1;
        if (count > 0){
            // 7: combo value slot
            stars.updateValue(7, count);
        }
        elapsed = 0;
        return count;
    }

    public int getCount(){
        return count;
    }

    public int flush(StarEvaluateData stars){
        // Returns the combo length reached, then resets both the count and the timer.
        int r = count;
        if (textEffect != null){
            textEffect.onComboTimeout();
        }
        elapsed = 0;
        count = 0;
        return r;
    }
}
