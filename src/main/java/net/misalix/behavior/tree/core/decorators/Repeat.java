package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * run wrapped multiple times, returning Running until it has finished
 * counter times, then return the result of the last run
 */
public class Repeat extends Wrapper {
  protected int counter, cc;

  public Repeat(BehaviorComponent component, int counter) {
    super(component);
    this.counter = counter;
    this.cc = 0;
  }

  @Override
  public ReturnCode behave(float dt) {
    ReturnCode r = getBehaviorComponent().behave(dt);
    switch (r) {
      case Running:
        return ReturnCode.Running;
      case Success:
      case Failure:
        // Both Success and Failure count as a run; with counter 3 the first two finished runs
        // report Running, and the third returns its own code and resets cc.
        cc++;
        if (cc == counter) {
          cc = 0;
        } else {
          return ReturnCode.Running;
        }
        break;
      default:
        break;
    }
    return r;
  }

  @Override
  public void cancel() {
    super.cancel();
    this.cc = 0;
  }
}
