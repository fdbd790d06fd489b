/*
 * Ticks its children in order within one call and stops at the first result that is not Success,
 * returning that result. It returns Success only when every child succeeds.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * compute and operation
 */
public class And implements BehaviorComponent {
  BehaviorComponent[] behaviorComponents;

  public And(BehaviorComponent... behaviorComponents) {
    this.behaviorComponents = behaviorComponents;
  }

  @Override
  public ReturnCode behave(float dt) {
    ReturnCode r;
    // No position is kept between calls, so each call starts again from the first child and
    // re-ticks children that already succeeded.
    for (int i = 0, len = behaviorComponents.length; i < len; i++) {
      r = behaviorComponents[i].behave(dt);
      if (r != ReturnCode.Success) {
        return r;
      }
    }
    // An empty child array also yields Success.
    return ReturnCode.Success;
  }
}
