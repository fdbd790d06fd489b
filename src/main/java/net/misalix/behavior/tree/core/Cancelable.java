package net.misalix.behavior.tree.core;

/**
 * a node that keeps state between ticks and can be reset to start over
 */
public interface Cancelable {
  void cancel();
}
