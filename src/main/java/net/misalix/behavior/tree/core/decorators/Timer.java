package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * runs the wrapped component for at most duration seconds; the fixed twin of RandomTimer
 */
public class Timer extends Wrapper {
  float duration, elapsed;

  public Timer(BehaviorComponent component, float duration) {
    super(component);
    this.duration = duration;
    elapsed = 0;
  }

  @Override
  public ReturnCode behave(float dt) {
    elapsed += dt;
    if (elapsed < duration) {
      ReturnCode r = getBehaviorComponent().behave(dt);
      if (r != ReturnCode.Running) {// reset when success & failure
        elapsed = 0;
      }
      return r;
    }
    // success when over time, the running child starts fresh next time
    elapsed = 0;
    super.cancel();
    return ReturnCode.Success;
  }

  @Override
  public void cancel() {
    super.cancel();
    elapsed = 0;
  }
}
