/*
 * Holds the top behavior node together with input and output objects that callers reach through
 * in() and out(). update ticks the top node once per call and discards its result.
 */
package net.misalix.behavior.tree.core;

public class Root {
  private Object in_param;
  private Object out_param;
  private BehaviorComponent root;

  public Object in() {
    return in_param;
  }

  public Object out() {
    return out_param;
  }

  public Root(BehaviorComponent root, Object in_param, Object out_param) {
    this.in_param = in_param;
    this.out_param = out_param;
    this.root = root;
  }

  public void setParams(Object in_param, Object out_param) {
    this.in_param = in_param;
    this.out_param = out_param;
  }


  public void update(float dt) {
    // A null top node makes update do nothing.
    if (root != null) {
      root.behave(dt);
    }
  }
}
