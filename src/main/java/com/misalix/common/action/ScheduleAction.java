/*
 * Calls scheduleUnit.schedule with a zero-based call count every interval seconds once delay has
 * passed, at most once per act. It finishes when schedule returns true or, for a positive repeat,
 * after repeat calls. tmp starts at interval, so the first call comes on the first frame past the
 * delay.
 */
package com.misalix.common.action;

import com.badlogic.gdx.scenes.scene2d.Action;

/***
 * 计划任务行为，
 * <p>
 *   delta更新完后的计时器-tmp{@link #tmp}是否超过回调间隔{@link #interval}
 *   ，超过的话，通过{@link #scheduleUnit}执行回调函数
 * </p>
 *
 */
public class ScheduleAction extends Action {

    float interval = 0;
    float tmp = 0;
    int count = 0;
    int repeat = -1;
    float delay;
    float elapsed;
    ScheduleUnit scheduleUnit;

    /**
     * interval stays 0 here, so schedule runs on every act.
     */
    public ScheduleAction(ScheduleUnit scheduleUnit) {
        delay = 0;
        elapsed = 0;
        tmp = interval;

        this.scheduleUnit = scheduleUnit;
    }

    public ScheduleAction(ScheduleUnit scheduleUnit, float delay, float interval) {
        this.scheduleUnit = scheduleUnit;
        this.delay = Math.max(0, delay);
        this.interval = interval;
        this.elapsed = 0;
        tmp = interval;
    }

    public ScheduleAction(ScheduleUnit scheduleUnit, float delay, float interval, int repeat) {
        this(scheduleUnit, delay, interval);
        this.repeat = repeat;
    }

    @Override
    public boolean act(float delta) {
        elapsed += delta;
        // Same as elapsed before this frame being under delay: with delay 1 and delta 0.5, the
        // third act is the first to go on; with delay 0, the first act does.
        if (elapsed < delay + delta) {
            return false;
        }
        tmp += delta;
        if (tmp < interval) {
            return false;
        }
        // Keeps the remainder so timing doesn't drift; if tmp holds several intervals, only one
        // call is made this act.
        tmp -= interval;
        boolean finished = scheduleUnit != null ? scheduleUnit.schedule(count) : false;
        count++;
        // repeat of -1 (the default) or 0 sets no limit; only schedule returning true ends it
        // then.
        return finished || (repeat > 0 && count >= repeat);
    }

}
