package com.misalix.components;

/** A part, kept on the actor under its tag. The tag survives reset, so a pooled part keeps it. */
public abstract class PartComponent extends Component {
    String tag;

    @Override
    public final Subsystem subsystem() {
        return Subsystem.PART;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
