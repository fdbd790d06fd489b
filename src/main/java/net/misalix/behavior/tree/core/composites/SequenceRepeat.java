package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Composite node that runs Tasks in sequence (first child is run,
 * then the second child is run, and so on). Running through the
 * sequence continues so long as the current node returns success.
 * If any child fails, the control returns false. Once the entire
 * sequence is complete, control returns true. When the sequence
 * ends the loop continues by starting from the beginning again.
 * (only contains leaf but must success at last)
 */
public class SequenceRepeat extends Composite {
  private short index = 0;

  public SequenceRepeat(BehaviorComponent... components) {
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
    // Two children that succeed at once give Running, Running, Success, and the call after that
    // starts over from the first child.
    while (index < components.length) {
      r = components[index].behave(dt);
      switch (r) {
        case Failure:
          // Failure restarts from the first child on the next call; the children already run are
          // not cancelled.
          index = 0;
          return ReturnCode.Failure;
        case Success:
          index++;
          return ReturnCode.Running;
        case Running:
          return ReturnCode.Running;
      }
    }
    index = 0;
    return ReturnCode.Success;
  }
}
