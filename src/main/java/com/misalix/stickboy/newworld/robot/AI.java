/*
 * Builds behavior trees for a robot enemy from small leaves that start spine animations named
 * through robot.map and, for move and rush, drive the actor with a MoveBehavior. make chains a
 * random move or rush, idle, a delay, a random shield or fire, idle and another delay into a
 * repeating sequence. makeAI hands three children to a MonitorSelector in order: a death monitor,
 * a player-position check that leads to a random attack animation, and the sequence from make.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.RandomSelector;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Timer;

@Deprecated
public class AI {

	/**
	 * 随机移动
	 */
	static BehaviorComponent wrapMove(final RobotBehavior robot) {
		ComponentActor robotActor = robot.getActor();
		final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(robotActor);
		final String moveName = robot.map("move");
		// The speed is negated before it becomes the first velocity component; the second
		// component is zero.
		final int speed = -robot.moveSpeed();
		MoveBehavior move = new MoveBehavior(robotActor).setVelocity(speed, 0);
		// The move is wrapped in a Timer of 2.0f, and the sequence below runs the animation leaf
		// before it.
		Timer timeout = new Timer(move, 2.0f);
		BehaviorComponent animate = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float delta) {
				AnimationState animationState = skeletonComponent.getAnimationState();
				animationState = skeletonComponent.getAnimationState();
				// The third argument, true, loops the move animation, and setSlotsToSetupPose
				// resets slot attachments after the switch.
				animationState.setAnimation(0, moveName, true);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
		return new SequenceRepeat(animate, timeout);
	}

	/**
	 * 随机冲刺
	 */
	static BehaviorComponent wrapRush(final RobotBehavior robot) {
		ComponentActor robotActor = robot.getActor();
		final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(robotActor);
		final String rush = robot.map("rush");
		final int speed = -robot.rushSpeed();
		MoveBehavior move = new MoveBehavior(robotActor).setVelocity(speed, 0);
		Timer timeout = new Timer(move, 2.0f);
		BehaviorComponent animated = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float delta) {
				AnimationState animationState = skeletonComponent.getAnimationState();
				animationState.setAnimation(0, rush, true);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};

		return new SequenceRepeat(animated, timeout);
	}

	/**
	 * 随机防卫
	 */
	static BehaviorComponent wrapShield(RobotBehavior robot) {
		ComponentActor robotActor = robot.getActor();
		final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(robotActor);
		final String name_lift = robot.map("lift");
		final AnimationState state = skeletonComponent.getAnimationState();
		skeletonComponent.getSkeleton();
		BehaviorComponent lift = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float delta) {
				// The lift plays once (loop false), with no movement and no slot reset.
				state.setAnimation(0, name_lift, false);
				return ReturnCode.Success;
			}
		};
		return lift;
	}

	/**
	 * 随机投掷
	 */
	static BehaviorComponent wrapFire(RobotBehavior robot) {
		ComponentActor robotActor = robot.getActor();
		final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(robotActor);
		final String name_fire = robot.map("fire");
		BehaviorComponent fire = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float delta) {
				skeletonComponent.getAnimationState().setAnimation(0, name_fire, false);
				return ReturnCode.Success;
			}
		};
		return fire;
	}

	static BehaviorComponent idle(RobotBehavior robot) {
		ComponentActor robotActor = robot.getActor();
		final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(robotActor);
		final String name_idle = robot.map("idle");
		BehaviorComponent restore = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float delta) {
				// addAnimation queues a looping idle behind the current entry on track 0 with zero
				// delay instead of replacing what is playing.
				skeletonComponent.getAnimationState().addAnimation(0, name_idle, true, 0);
				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
		return restore;
	}

	static BehaviorComponent wrapDelay(RobotBehavior robot, float low, float high) {
		// Waits a random time between low and high.
		return new RandomDelay(low, high);
	}

	BehaviorComponent make(RobotBehavior robot) {
		// define behaviors ...
		// Move
		BehaviorComponent move = wrapMove(robot);
		// Rush
		BehaviorComponent rush = wrapRush(robot);
		// Shield
		BehaviorComponent shield = wrapShield(robot);
		// Fire
		BehaviorComponent fire = wrapFire(robot);
		// Idle
		BehaviorComponent idle = idle(robot);
		// build behaviors
		RandomSelector randomMoveBehavior = new RandomSelector(move, rush);
		// Each RandomSelector holds two options, move or rush above and shield or fire here.
		RandomSelector randomAttackBehavior = new RandomSelector(shield, fire);
		BehaviorComponent delay1 = wrapDelay(robot, 2.8f, 3.2f);
		// The pause after an attack (3.2 to 4.0) is longer than the one after a move (2.8 to 3.2).
		BehaviorComponent delay3 = wrapDelay(robot, 3.2f, 4.0f);
		// Select
		SequenceRepeat seq =
				new SequenceRepeat(randomMoveBehavior, // 移动...
						idle, delay1,
						randomAttackBehavior, // 攻击
						idle, delay3);

		return seq;
	}

	BehaviorComponent makeAI(final RobotBehavior robot) {
		// the AI
		final BehaviorComponent move_attack_ = make(robot);

		// .... Die Monitor
		BehaviorComponent die = new BehaviorComponent() {
			// The counter lets on_die_start run only on the first call after death; later calls
			// just return Success.
			int calls = 0;

			@Override
			public ReturnCode behave(float delta) {
				// While the robot is alive the monitor fails.
				if (robot.health.isAlive()) {
					return ReturnCode.Failure;
				}
				// 只调用一次，一旦挂了...
				if (calls++ == 0) {
					robot.on_die_start();
				}
				return ReturnCode.Success;
			}
		};
		final ComponentActor actor = robot.getActor();
		final SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(actor);
		BehaviorComponent move_attack_animated = new BehaviorComponent() {
			@Override
			public ReturnCode behave(float delta) {
				AnimationState animationState = skeletonComponent.getAnimationState();

				// A coin flip plays either fire or lift once, and each branch then queues a
				// looping idle behind it.
				boolean lift = MathUtils.randomBoolean();
				if (lift) {
					animationState.setAnimation(0, robot.map("fire"), false);
					animationState.addAnimation(0, robot.map("idle"), true, 0f);
				} else {
					animationState.setAnimation(0, robot.map("lift"), false);
					animationState.addAnimation(0, robot.map("idle"), true, 0f);
				}

				skeletonComponent.getSkeleton().setSlotsToSetupPose();
				return ReturnCode.Success;
			}
		};
		// move->attack->delay
		BehaviorComponent delay = new RandomDelay(2.0f, 3.0f);
		// 移动中攻击敌人
		BehaviorComponent moveAttackCheck = new BehaviorComponent() {
			boolean should_move_attack() {
				PlaygroundRobot pg = robot.getPg();
				if (pg.gameover) return false;
				// 玩家走到我对面了?
				ComponentActor playerActor = pg.player.getActor();
				// right_move is true when the player stands at least 10 units to the right of the
				// robot, e.g. robot at 300 and player at 310.
				boolean right_move = (playerActor.getX() >= actor.getX() + 10);
				return !right_move;
			}

			@Override
			public ReturnCode behave(float delta) {
				// Success, which lets the sequence go on to the attack animation and delay, comes
				// only when should_move_attack is false: game over, or the player at least 10
				// units to the right.
				if (should_move_attack())
					return ReturnCode.Failure;
				return ReturnCode.Success;
			}
		};
		// 只有在没有attack的情况下才可以move...
		// 死亡与攻击在同一条线上...
		BehaviorComponent move_attack = new SequenceRepeat(moveAttackCheck, move_attack_animated, delay);

		// The children are passed in this order: death monitor, position-gated attack, then the
		// patrol sequence.
		return new MonitorSelector(die, move_attack, move_attack_);
	}
}
