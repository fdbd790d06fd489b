/*
 * Leaf that adds each frame's time and returns Running until the total strictly exceeds duration,
 * then succeeds and resets the timer.
 */
package net.misalix.behavior.tree.core;

public class NoopTime implements BehaviorComponent, Cancelable {
  float duration, elapsed;

  public NoopTime(float duration) {
    this.duration = duration;
    elapsed = 0;
  }

  @Override
  public ReturnCode behave(float dt) {
    elapsed += dt;
    // Because the test is strict, duration 1 with dt 0.5 succeeds on the third tick, not the
    // second.
    if (elapsed > duration) {
      elapsed = 0;
      return ReturnCode.Success;
    }
    return ReturnCode.Running;
  }

  @Override
  public void cancel() {
    elapsed = 0;
  }
}
