package com.misalix.components;

/** The kinds of components; ComponentActor keeps one system component per kind. */
public enum Subsystem {
    RENDER, HIT, BEHAVIOR, PART, DYNAMIC
}
