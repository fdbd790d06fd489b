/*
 * Moves an actor in a straight line at a fixed velocity as a behavior-tree component; the velocity
 * fields are package-visible so MoveAccBehavior can change them.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.scenes.scene2d.Actor;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

public class MoveBehavior implements BehaviorComponent {
    Actor actor;
    float vx;
    float vy;

    public MoveBehavior(Actor actor) {
        this.actor = actor;
    }

	public Actor getActor() {
		return actor;
	}

	public void setActor(Actor actor) {
		this.actor = actor;
	}

    /**
     * 设置初速度
     */
    public MoveBehavior setVelocity(float vx, float vy) {
        this.vx = vx;
        this.vy = vy;
        return this;
    }

    public float getVx() {
        return vx;
    }

    public float getVy() {
        return vy;
    }

    @Override
    public ReturnCode behave(float delta) {
        // Each tick adds velocity times elapsed seconds, so vx 100 and delta 0.016 moves 1.6
        // units; it reports Running every time and so never finishes on its own.
        float x = actor.getX() + vx * delta;
        float y = actor.getY() + vy * delta;
        actor.setPosition(x, y);
        return ReturnCode.Running;
    }
}
