package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;

/**
 * runs the wrapped component for at most duration seconds; the fixed twin of RandomTimer
 */
public class Timer extends RandomTimer {

  public Timer(BehaviorComponent component, float duration) {
    super(component, duration, duration);
  }
}
