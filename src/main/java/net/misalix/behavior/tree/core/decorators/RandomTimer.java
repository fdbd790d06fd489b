/*
 * Decorator that gives its wrapped child a random time budget between min and max. The child is
 * ticked while the budget lasts; when it runs out, the child is cancelled and Success is returned.
 * A new budget is drawn when the child finishes, when time expires, or on cancel.
 */
package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

public class RandomTimer extends Wrapper {
  float min, max;
  float duration, elapsed;

  public RandomTimer(BehaviorComponent component, float min, float max) {
    super(component);

    // A negative min, or a min above max, is rejected; min equal to max gives a fixed duration.
    if (min < 0 || min > max) {
      throw new IllegalArgumentException("illegal min & max=(" + min + ", " + max + ")");
    }
    init(min, max);
  }

  void init(float min, float max) {
    this.min = min;
    this.max = max;
    init();
  }

  void init() {
    duration = min + (max - min) * (float) Math.random();
    elapsed = 0;
  }

  @Override
  public ReturnCode behave(float dt) {
    // Time is counted before the child is ticked: with duration 1 and dt 0.4, the child runs on
    // ticks 1 and 2, and tick 3 (elapsed 1.2) returns Success.
    elapsed += dt;
    if (elapsed < duration) {
      ReturnCode r = getBehaviorComponent().behave(dt);
      if (r != ReturnCode.Running) {// reset if get result, mean reset when success & failure
        init();
      }
      return r;
    }
    // success when over time
    init(min, max);
    super.cancel();
    return ReturnCode.Success;
  }

  @Override
  public void cancel() {
    super.cancel();
    init();
  }
}
