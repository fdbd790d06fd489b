package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.BehaviorComponentAdapter;
import net.misalix.behavior.tree.core.Cancelable;

/**
 * base of the nodes with several children; cancel is passed on to every cancelable child
 */
public abstract class Composite extends BehaviorComponentAdapter {
  private final BehaviorComponent[] components;

  public Composite(BehaviorComponent... components) {
    this.components = components;
  }

  protected BehaviorComponent[] components() {
    return components;
  }

  @Override
  public void cancel() {
    for (BehaviorComponent component : components) {
      if (component instanceof Cancelable) {
        ((Cancelable) component).cancel();
      }
    }
  }
}
