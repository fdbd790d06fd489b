/*
 * Ticks every secondary child on each call and ignores their results, then ticks the main child
 * and returns only its result. Cancel reaches every child that implements Cancelable, with the
 * secondary children first.
 */
package net.misalix.behavior.tree.core.composites;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * have a main/must-success node, always answer the result of this main node
 * while update main node, ensure run other nodes.
 */
public class ParallelSelector1 implements BehaviorComponent, Cancelable {
  protected BehaviorComponent main;
  protected BehaviorComponent[] behaviorComponents;

  public ParallelSelector1(BehaviorComponent main, BehaviorComponent... behaviorComponents) {
    this.main = main;
    this.behaviorComponents = behaviorComponents;
  }

  @Override
  public ReturnCode behave(float dt) {
    // Secondary children run before main in each tick, so main sees any change they make during
    // that same tick; their Success or Failure never ends this node.
    for (int i = 0, len = behaviorComponents.length; i < len; i++) {
      behaviorComponents[i].behave(dt);
    }
    return main.behave(dt);
  }

  @Override
  public void cancel() {
    for (BehaviorComponent behaviorComponent : behaviorComponents) {
      if (behaviorComponent instanceof Cancelable) {
        ((Cancelable) behaviorComponent).cancel();
      }
    }
    // main is cancelled last, after all secondary children.
    if (main instanceof Cancelable) {
      ((Cancelable) main).cancel();
    }
  }
}
