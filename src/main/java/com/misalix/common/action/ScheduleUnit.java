package com.misalix.common.action;

/**
 * Callback of {@link ScheduleAction}.
 */
public interface ScheduleUnit {
    /**
     * @param count how many times it was called before, from 0
     * @return true to finish the action
     */
    boolean schedule(int count);
}
