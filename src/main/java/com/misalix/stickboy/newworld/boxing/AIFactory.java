package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.misalix.stickboy.newworld.GameState;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.ParallelSequence;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Timer;

/**
 * Enemy behaviour trees.
 */
public class AIFactory {

    /** distance between hit bodies at which the chase ends and the swing starts */
    static final float REACH = 12;
    /** chase acceleration per unit of speed still missing towards the player */
    static final float CHASE_ACC = 8;
    /** angular velocity of a swing */
    static final float SWING_AV = 8;

    /**
     * While the group is RUNNING: bob (wave), and over and over chase the player (at most 3 s),
     * swing the whole body at it, rest 0.5 to 1.5 s. Forces go through tryApplyForce, so a hit
     * that cools the stick down also stops its chase for a moment.
     */
    public static BehaviorComponent make1(final FooGroup group, final StickHuman stick) {
        final Vector2 tmp = new Vector2();

        BehaviorComponent wave = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                stick.wave(dt);
                return ReturnCode.Success;
            }
        };

        BehaviorComponent chase = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                StickPlayer player = group.getPlayer();
                if (player == null || !player.getHealth().isAlive()) return ReturnCode.Failure;
                Body body = stick.hitBody;
                Vector2 d = tmp.set(player.hitBody.getPosition()).sub(body.getPosition());
                if (d.len() < REACH) return ReturnCode.Success;
                d.nor();
                float missing = stick.getDesignV() - body.getLinearVelocity().dot(d);
                if (missing > 0) {
                    d.scl(missing * CHASE_ACC * stick.getTotalMass());
                    Vector2 c = body.getWorldCenter();
                    stick.tryApplyForce(body, d.x, d.y, c.x, c.y, true);
                }
                return ReturnCode.Running;
            }
        };

        BehaviorComponent swing = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                StickPlayer player = group.getPlayer();
                if (player == null) return ReturnCode.Failure;
                // a player on the right is hit by turning clockwise
                float dx = player.hitBody.getPosition().x - stick.hitBody.getPosition().x;
                stick.rotate2(dx > 0 ? -SWING_AV : SWING_AV);
                return ReturnCode.Success;
            }
        };

        final BehaviorComponent fight = new ParallelSequence(wave,
                new SequenceRepeat(new Timer(chase, 3f), swing, new RandomDelay(0.5f, 1.5f)));

        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                // forces given while the world does not step would pile up until it does
                if (group.getState() != GameState.RUNNING) return ReturnCode.Failure;
                return fight.behave(dt);
            }
        };
    }
}
