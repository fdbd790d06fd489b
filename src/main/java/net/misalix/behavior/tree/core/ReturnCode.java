package net.misalix.behavior.tree.core;

/**
 * result of one tick of a behavior node
 */
public enum ReturnCode {
  Success, Failure, Running
}
