/*
 * Decorator that ticks its wrapped child and swaps Success and Failure, passing Running through
 * unchanged.
 */
package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * invert return code as following:
 * <p/>
 * Success -> Failure
 * Failure -> Success
 * Running -> Running
 */
public class Inverter extends Wrapper {

  public Inverter(BehaviorComponent component) {
    super(component);
  }

  @Override
  public ReturnCode behave(float dt) {
    // Needs a non-null wrapped child.
    ReturnCode r = getBehaviorComponent().behave(dt);
    switch (r) {
      case Success:
        return ReturnCode.Failure;
      case Failure:
        return ReturnCode.Success;
      case Running:
        return ReturnCode.Running;
    }
    // Reached only for a ReturnCode value that none of the three cases match; a null result throws
    // at the switch instead.
    throw new NullPointerException("unknown return code");
  }
}
