/*
 * Leaf that returns Running until its count-th tick, then returns Success and resets the counter;
 * cancel also resets it.
 */
package net.misalix.behavior.tree.core;

public class NoopCount implements BehaviorComponent, Cancelable {
  int cc, count;

  public NoopCount(int count) {
    this.count = count;
  }


  @Override
  public ReturnCode behave(float dt) {
    cc++;
    // Count 3 gives Running, Running, Success; a count of 0 or 1 succeeds on every tick.
    if (cc >= count) {
      cc = 0;
      return ReturnCode.Success;
    }
    return ReturnCode.Running;
  }

  @Override
  public void cancel() {
    cc = 0;
  }
}
