/*
 * Behaviour-tree leaf for a Spine AnimationState. Every tick calls setAnimation again, so a parent
 * that ticks this node more than once sets the animation anew each time.
 */
package com.misalix.stickboy.newworld.utils;

import com.esotericsoftware.spine.AnimationState;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

/**
 * Behaviour tree leaf that switches track 0 to an animation and succeeds at once.
 */
public class AnimationBehavior implements BehaviorComponent {
    final AnimationState state;
    final String animation;
    final boolean loop;

    public AnimationBehavior(AnimationState state, String animation, boolean loop) {
        this.state = state;
        this.animation = animation;
        this.loop = loop;
    }

    @Override
    public ReturnCode behave(float dt) {
        // The animation is set before the return, so when the parent sees Success the new entry is
        // already on track 0.
        state.setAnimation(0, animation, loop);
        return ReturnCode.Success;
    }
}
