/*
 * Base decorator that holds one child node, which can be replaced at any time. By default behave
 * forwards to the child, and cancel forwards only when the child implements Cancelable.
 */
package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.BehaviorComponentAdapter;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

public abstract class Wrapper extends BehaviorComponentAdapter {
  private BehaviorComponent behaviorComponent;

  public Wrapper(BehaviorComponent behaviorComponent) {
    this.behaviorComponent = behaviorComponent;
  }

  public BehaviorComponent getBehaviorComponent() {
    return behaviorComponent;
  }

  public void setBehaviorComponent(BehaviorComponent behaviorComponent) {
    this.behaviorComponent = behaviorComponent;
  }

  @Override
  public ReturnCode behave(float dt) {
    // With no child set, this call throws NullPointerException.
    return behaviorComponent.behave(dt);
  }

  @Override
  public void cancel() {
    // instanceof is false for null, so a missing child or one that cannot be cancelled is skipped.
    if (behaviorComponent instanceof Cancelable) {
      ((Cancelable) behaviorComponent).cancel();
    }
  }
}
