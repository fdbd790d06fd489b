package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * run all always, but only return success when all of them is success
 */
public class ParallelSequence extends Composite {

  public ParallelSequence(BehaviorComponent... components) {
    super(components);
  }

  @Override
  public ReturnCode behave(float dt) {
    ReturnCode r;
    ReturnCode result = ReturnCode.Success;
    BehaviorComponent[] components = components();
    // A Running child makes the call return Running; the first Failure ends the call, so later
    // children are not ticked in that frame.
    for (int i = 0, len = components.length; i < len; i++) {
      r = components[i].behave(dt);
      switch (r) {
        case Success:
          break;
        case Running:
          result = ReturnCode.Running;
          break;
        case Failure:
          return r;
      }
    }
    return result;
  }
}
