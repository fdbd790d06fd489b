package com.misalix.components;

/** A behaviour: updated on every act of its actor with the actor's scaled delta. */
public abstract class BaseBehavior extends Component {

    @Override
    public final Subsystem subsystem() {
        return Subsystem.BEHAVIOR;
    }

    public void update(float dt) {
    }
}
