/*
 * Leaf that calls its run hook on the first tick after creation or cancel and returns first then,
 * and returns remaining on every later tick.
 */
package net.misalix.behavior.tree.core;

public class OnceBehavior implements BehaviorComponent, Runnable, Cancelable {
  ReturnCode first;
  ReturnCode remaining;
  int cc = 0;

  @Override
  public ReturnCode behave(float dt) {
    ReturnCode r;
    if (cc == 0) {
      cc++;
      run();
      r = first;
    } else {
      r = remaining;
    }
    return r;
  }

  @Override
  public void cancel() {
    cc = 0;
  }

  @Override
  public void run() {}
}
