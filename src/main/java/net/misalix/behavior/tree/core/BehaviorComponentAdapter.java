package net.misalix.behavior.tree.core;

/**
 * base for cancelable nodes; cancel does nothing unless overridden
 */
public abstract class BehaviorComponentAdapter implements BehaviorComponent, Cancelable {

  @Override
  public void cancel() {
  }
}
