/*
 * Leaf that waits a random time between min and max, then succeeds and draws a new time for the
 * next wait; cancel also draws a new time.
 */
package net.misalix.behavior.tree.core;

public class RandomDelay implements BehaviorComponent, Cancelable {
  float min, max;
  float duration, elapsed;

  public RandomDelay(float min, float max) {
    this.min = min;
    this.max = max;
    init(min, max);
  }

  void init(float min, float max) {
    // Math.random lies in [0, 1), so min 1 and max 3 give a duration from 1 up to, but not
    // including, 3.
    duration = min + (max - min) * (float) Math.random();
    elapsed = 0f;
  }

  @Override
  public ReturnCode behave(float dt) {
    elapsed += dt;
    // Time that exactly reaches duration counts as finished.
    if (elapsed < duration) {
      return ReturnCode.Running;
    }
    init(min, max);
    return ReturnCode.Success;
  }

  @Override
  public void cancel() {
    init(min, max);
  }
}
