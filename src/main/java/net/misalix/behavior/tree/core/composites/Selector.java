package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * runs one child per update; returns ReturnCode.Success as soon as a child
 * succeeds, moves on to the next child (returning ReturnCode.Running) when a
 * child fails, and returns ReturnCode.Failure once every child has failed.
 */
public class Selector extends Composite {
  /**
   * index of the child being run
   */
  protected short index = 0;

  public Selector(BehaviorComponent... components) {
    super(components);
  }

  @Override
  public void cancel() {
    super.cancel();
    index = 0;
  }

  @Override
  public ReturnCode behave(float dt) {
    ReturnCode r;
    BehaviorComponent[] components = components();
    // Each call ticks at most one child. With three failing children the calls return Running,
    // Running, Running, then Failure; an empty selector fails at once.
    while (index < components.length) {
      r = components[index].behave(dt);
      switch (r) {
        case Running:
          return ReturnCode.Running;
        case Success:
          // reset the step pointer
          index = 0;
          return ReturnCode.Success;
        case Failure:
          // Failure moves to the next child, which is ticked on the following call.
          index++;
          return ReturnCode.Running;
      }
    }
    // we get here when all action failed
    index = 0;
    return ReturnCode.Failure;
  }
}
