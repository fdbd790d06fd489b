/*
 * Ticks its children in order within one call and returns the first Success or Running. A Failure
 * moves on to the next child, and Failure is returned when all children fail.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * the same as fail over selector
 */
public class MonitorSelector extends Composite {

  public MonitorSelector(BehaviorComponent... components) {
    super(components);
  }

  @Override
  public ReturnCode behave(float dt) {
    ReturnCode r;
    BehaviorComponent[] components = components();
    // Each call restarts from the first child, so an earlier child that stops failing is chosen
    // ahead of a later one that was running.
    for (int i = 0, len = components.length; i < len; i++) {
      r = components[i].behave(dt);
      switch (r) {
        case Success:
        case Running:
          return r;
        case Failure:
          break;
      }
    }
    return ReturnCode.Failure;
  }
}
