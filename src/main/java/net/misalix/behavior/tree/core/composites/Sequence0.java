package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * any one in the sequence return ReturnCode.Failure,
 * directly return the ReturnCode.Failure, and if
 * any one in the sequence return ReturnCode.Running,
 * return the ReturnCode.Running directly,until none of them
 * failed( so, if 'running' returned,we just need update running node in the
 * sequences),
 * <p/>
 * user should update the running node manually.
 */
public class Sequence0 extends Composite {
  /**
   * index of the child being run
   */
  int index = 0;

  public Sequence0(BehaviorComponent... components) {
    super(components);
  }

  @Override
  public ReturnCode behave(float dt) {
    ReturnCode r;
    BehaviorComponent[] components = components();
    // index is reset only by cancel, so after the last child succeeds every call returns Success
    // without ticking any child.
    while (index < components.length) {
      r = components[index].behave(dt);
      switch (r) {
        case Failure:
          // Failure keeps index, so the failing child is ticked again on the next call.
          return ReturnCode.Failure;
        case Success:
          // One child advances per call; the next child is ticked on the following call.
          index++;
          return ReturnCode.Running;
        case Running:
          return ReturnCode.Running;
      }
    }
    return ReturnCode.Success;
  }

  @Override
  public void cancel() {
    super.cancel();
    index = 0;
  }
}
