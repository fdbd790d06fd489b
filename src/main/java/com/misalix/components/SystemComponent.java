package com.misalix.components;

/** A component that takes its subsystem's single slot on the actor (render, hit, dynamic). */
public abstract class SystemComponent extends Component {
}
