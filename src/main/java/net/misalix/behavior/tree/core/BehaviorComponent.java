package net.misalix.behavior.tree.core;

/**
 * a node of the behavior tree, ticked once per update with the frame time
 */
public interface BehaviorComponent {
  ReturnCode behave(float dt);
}
