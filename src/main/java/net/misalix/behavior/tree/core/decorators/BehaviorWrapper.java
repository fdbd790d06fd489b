package net.misalix.behavior.tree.core.decorators;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * can wrapper a BehaviorComponent, or skip the BehaviorComponent when it's null,
 * just return a user-defined ReturnCode directly.
 */
public class BehaviorWrapper extends Wrapper {

  ReturnCode rc;

  /**
   * Neither component nor return code is set; both stay null until assigned.
   */
  public BehaviorWrapper() {
    this(null);
  }

  public BehaviorWrapper(BehaviorComponent component) {
    this(component, null);
  }

  /**
   * rc is returned as is, even null, so a parent that switches on the result needs it set.
   */
  public BehaviorWrapper(BehaviorComponent component, ReturnCode rc) {
    super(component);
    this.rc = rc;
  }

  public void setReturnCode(ReturnCode rc) {
    this.rc = rc;
  }

  public ReturnCode getReturnCode() {
    return rc;
  }

  @Override
  public ReturnCode behave(float dt) {
    BehaviorComponent in = getBehaviorComponent();
    return in != null ? in.behave(dt) : rc;
  }
}
