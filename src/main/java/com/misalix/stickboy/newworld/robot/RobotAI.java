/*
 * Drives a robot enemy as a behavior-tree component: each behave tick checks both characters'
 * health, then runs the top entry of a stack of behaviors. Whenever that stack is empty it picks a
 * near, mid or far step from the horizontal gap to the player. init reads the distance bands and
 * sensor timing from the DataSource, and makeAI must then build the worker table of
 * animation-plus-timer behaviors that the step classes draw from by weight. Two inputs write the
 * same stack: a bullet sensor that swaps in defense start and end animations, and a hurt counter
 * whose hits, after a delay and a random roll, push an evasive worker over the current step. A
 * Spine listener clears the stack when a defenseEnd clip completes, so the next tick picks a fresh
 * step.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.common.utils.Selector;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.entry.ArrayQueue;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.SpineData;

import java.util.HashMap;
import java.util.Map;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.RandomTimer;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

public class RobotAI implements BehaviorComponent {
    /**
     * Distance steps returned by determineStep. They share numeric values with the worker keys
     * below, with NEAR and RUSH both 1. Steps are compared in switchStep and takeDefense, while
     * the keys only index workers.
     */
    static final int FAR = 3;
    static final int MID = 2;
    static final int NEAR = 1;
    /**
     * Keys into workers, each naming one behavior instance built in makeAI.
     */
    static final int RUSH = 1;
    static final int LIFT = 2;
    static final int FIRE = 3;
    static final int IDLE = 6;
    static final int IDLE_DEFENSE = 7;
    static final int MOVE = 8;
    static final int MOVE_SHAKE = 9;
    static final int MOVE_FIX = 10;

    /**
     * makeDefense and setDefenseEnd compare the stack top by identity with the START_DEFENSE
     * entry, so that entry must stay the single instance stored in workers.
     */
    static final int START_DEFENSE = 4;
    static final int END_DEFENSE = 5;
    static final int DRAWBACK_DEFENSE = 11;

    static final int INT_LEVEL_ACT = 11;    // 动作的打断级别
    static final int INT_LEVEL_DEFENSE = 10;    //防御动作的打断级别
    static final int INT_LEVEL_IDLE = 12;   // idle的打断级别

    DataSource dataSource;
    RobotBehavior robot;
    SpineData spineData;
    SkeletonComponent skeletonComponent;

    /**
     * takeDefense compares this by identity with the IDLE worker instance.
     */
    BehaviorComponent last_behavior;    // 上个周期的behavior，用于区分当前状态是idle还是move

    PlayerBehavior player;
    /**
     * Used as a stack: behave runs only peek(), pops it once it stops returning Running, and
     * passes the entry beneath through tryReset. Defense code may clear it or push over the
     * current step.
     */
    Array<BehaviorComponent> bcs = new Array<>(2);

    BulletSensor bulletSensor = new BulletSensor();

    boolean interruptible = true;

    int int_level = 1;  // 打断级别, 值越大，动作的打断级别越高, 默认普通等级
    /**
     * Each entry is one shared instance, so the same worker can sit on the stack, in far and
     * inside the step selectors at once, and resetting it in one place resets it for all of them.
     */
    Map<Integer, BehaviorComponent> workers = new HashMap<>(4);

    /**
     * Ascending x thresholds for determineStep. Below the first is near, and between the first two
     * is a random near-or-mid blend. Up to the third is mid, up to the fourth a mid-or-far blend,
     * and beyond it far. init may replace them from distSeg.
     */
    float[] prob_seg = {100, 200, 400, 450};

    HurtCount hc;
    DefenseParameter dp;
    /**
     * Hurt value captured by HurtCount.do_defense and consumed by try_switch_behavior; zero or
     * less means nothing is pending.
     */
    int pendingDefense = 0;

    /**
     * Countdown in seconds before a pending defense is acted on. It is only decremented while
     * something is pending, and do_defense reloads it whenever it sets pendingDefense.
     */
    float switch_delay = 0.3f;
    int die = 0;    // 死亡动画状态, 0 - 表示尚未播发

    /**
     * Step behaviors pushed by switchStep. far is the RUSH worker itself, while mid and near are
     * the inner step classes built in makeAI.
     */
    BehaviorComponent far;
    BehaviorComponent mid;
    BehaviorComponent near;

    /**
     * Evasive worker keys that takeDefense picks from at random: idle_up when the robot was
     * idling, move_front when the hurt value equals NEAR, and move_up when it equals MID.
     */
    int[] idle_up = {IDLE_DEFENSE, MOVE_SHAKE, DRAWBACK_DEFENSE};
    int[] move_up = {IDLE_DEFENSE, MOVE_SHAKE, MOVE_FIX};
    int[] move_front = {MOVE_SHAKE, MOVE};  // 近距离才调用

    /**
     * The optional distSeg must be exactly four comma-separated numbers, e.g. "80,160,300,380".
     * Any other count throws IllegalArgumentException, and a non-numeric part makes Float.valueOf
     * throw NumberFormatException.
     */
    RobotAI init(RobotBehavior robot) {
        this.robot = robot;

        spineData = robot.getSpineData();
        dataSource = robot.dataSource;
        skeletonComponent = CharacterBehavior.getSkeletonComponent(robot.getActor());

        String distSeg = dataSource.getString("distSeg", null);
        if(distSeg != null) {
            String[] strs = distSeg.split(",");
            if(strs == null || strs.length != 4) throw new IllegalArgumentException("distSeg needs 4 ints in string map");

            for(int i = 0; i < strs.length; i++) {
                prob_seg[i] = Float.valueOf(strs[i]);
            }
        }

        return init2();
    }

    RobotAI init2() {
        robot.getCharacterData();
        dataSource.getInt("scale", 100);

        bulletSensor.dx = robot.getHitX() - 80;
        bulletSensor.dy = robot.getHitHeight() + 60;
        // detectPeriod is in milliseconds, so the default 100 becomes a 0.1 second scan interval.
        bulletSensor.detect_period = dataSource.getInt("detectPeriod", 100) / 1000f;
        bulletSensor.dx = 60;
        bulletSensor.dy = 90;

        return this;
    }

    /**
     * Does nothing when defense is disabled, because only initDefenseParameters creates hc. time
     * must be in milliseconds on the System.currentTimeMillis clock, since HurtCount ages items
     * against it.
     */
    public void addHurtItem(long time, int value) {
        if(hc != null) hc.addHurt(time, value);
    }

    float moveSpeed() {
        return robot.moveSpeed();
    }

    float rushSpeed() {
        return robot.rushSpeed();
    }

    BehaviorComponent wrapMove() {
        return wrapMove("move");
    }

    /**
     * Builds a looping move: each pass restarts the named clip, then moves the actor at move speed
     * for a timed span. Durations come from moveTime and moveTime2 in ms. With the default
     * moveTime2 of -1, t2 is -0.001, not above t1, so makeTimer uses a fixed 2 second Timer.
     */
    BehaviorComponent wrapMove(String actionID) {
        ComponentActor actor = robot.getActor();
        String name_move = spineData.s(actionID);

        Animation anim = skeletonComponent.getSkeleton().getData().findAnimation(name_move);
        // Negated so x decreases, which shrinks the dx that determineStep measures while the robot
        // stands to the player's right.
        float speed = -moveSpeed();

        int minTime = dataSource.getInt("moveTime", 2000);
        float t1 = minTime/1000f;

        int maxTime = dataSource.getInt("moveTime2", -1);
        float t2 = maxTime/1000f;

        // The inner MoveBehavior never finishes on its own, so the timer is what bounds each
        // movement span.
        BehaviorComponent move = makeTimer(new MoveBehavior(actor).setVelocity(speed, 0), t1, t2);

        // 播放动画，设置循环动画
        BehaviorComponent action_move = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                AnimationState animationState = skeletonComponent.getAnimationState();
                animationState.setAnimation(0, anim, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose(); //重置到初始姿态

                return ReturnCode.Success;
            }
        };

        SequenceRepeat anim_wrapper = new SequenceRepeat(action_move, move);

        // Act forwards cancel to the SequenceRepeat when it is Cancelable, which tryReset relies
        // on when the step is resumed or chosen again.
        Act result = new Act(anim_wrapper, anim);
        return result;
     }

    /**
     * Same shape as wrapMove, but with rush speed and the rushTime and rushTime2 keys. makeAI
     * stores it as the RUSH worker and also uses it directly as the far step.
     */
    BehaviorComponent wrapRush() {
        RobotBehavior actor = robot;
        String name_rush = spineData.s("rush");
        Animation anim = skeletonComponent.getSkeleton().getData().findAnimation(name_rush);
        float speed = -rushSpeed();

        int minTime = dataSource.getInt("rushTime", 2000);
        float t1 = minTime/1000f;

        int maxTime = dataSource.getInt("rushTime2", -1);
        float t2 = maxTime/1000f;

        BehaviorComponent rush = makeTimer(new MoveBehavior(actor.getActor()).setVelocity(speed, 0), t1, t2);

        // 播放动画：
        BehaviorComponent action_rush = new BehaviorComponent() {

            @Override
            public ReturnCode behave(float delta) {
                AnimationState animationState = skeletonComponent.getAnimationState();
                animationState.setAnimation(0, anim, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();    //重置到初始姿态

                return ReturnCode.Success;
            }
        };

        SequenceRepeat anim_wrapper = new SequenceRepeat(action_rush, rush);

        Act result = new Act(anim_wrapper, anim);
        return result;
    }

    /**
     * Variant of wrapRush that wraps the timed movement in a Repeat with a count of -1 before
     * pairing it with the rush clip.
     */
    BehaviorComponent wrapRush2() {
        RobotBehavior actor = robot;
        String name_rush = spineData.s("rush");
        Animation anim = skeletonComponent.getSkeleton().getData().findAnimation(name_rush);
        float speed = -rushSpeed();

        int minTime = dataSource.getInt("rushTime", 2000);
        float t1 = minTime/1000f;

        int maxTime = dataSource.getInt("rushTime2", -1);
        float t2 = maxTime/1000f;

        BehaviorComponent rush_sequence = makeTimer(new MoveBehavior(actor.getActor()).setVelocity(speed, 0), t1, t2);
        Repeat rush = new Repeat(rush_sequence, -1);

        // 播放动画：
        BehaviorComponent action_rush = new BehaviorComponent() {

            @Override
            public ReturnCode behave(float delta) {
                AnimationState animationState = skeletonComponent.getAnimationState();
                animationState.setAnimation(0, anim, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();    //重置到初始姿态

                return ReturnCode.Success;
            }
        };

        SequenceRepeat anim_wrapper = new SequenceRepeat(action_rush, rush);

        Act result = new Act(anim_wrapper, anim);
        return result;
    }

    /**
     * Queues the idle loop after whatever is on track 0 instead of replacing it, then succeeds at
     * once.
     */
    BehaviorComponent idle() {
        final String name_idle = spineData.s("idle");

        BehaviorComponent animation = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                AnimationState animationState = skeletonComponent.getAnimationState();
                animationState.addAnimation(0, name_idle, true, 0);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();

                return ReturnCode.Success;
            }
        };

        return animation;
    }

    /**
     * Picks a fixed Timer when t2 does not exceed t1, otherwise a RandomTimer over t1..t2. The -1
     * ms defaults for the second bound therefore give fixed durations.
     */
    static BehaviorComponent makeTimer(BehaviorComponent worker, float t1, float t2) {
        if(t2 <= t1) {
            return new Timer(worker, t1);
        }
        else {
            return new RandomTimer(worker, t1, t2);
        }
    }

    /**
     * Same rule as makeTimer for a plain wait: NoopTime(t1) unless t2 is larger, and then
     * RandomDelay(t1, t2).
     */
    static BehaviorComponent wrapDelay(float t1, float t2) {
        if(t2 <= t1) {
            BehaviorComponent component = new NoopTime(t1);
            return component;
        }
        else {
            BehaviorComponent component = new RandomDelay(t1, t2);
            return component;
        }
    }

    /**
     * The wait covers the clip length d plus a configured extra: with t1 0.5, t2 1.0 and a 0.8
     * second clip, it is random in 1.3..1.8 seconds. The clip must exist in the skeleton data,
     * because findAnimation returns null for an unknown name and getDuration is then called on it.
     */
    BehaviorComponent makeAction(String name, float t1, float t2) {
        Animation anim = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(name));

        // 播放动画：
        BehaviorComponent action_play =  new BehaviorComponent() {

            @Override
            public ReturnCode behave(float delta) {
                AnimationState animationState = skeletonComponent.getAnimationState();
                animationState.setAnimation(0, anim, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();    //重置到初始姿态

                return ReturnCode.Success;
            }
        };

        float d = anim.getDuration();
        BehaviorComponent timer = wrapDelay(t1 + d, t2 + d);

        SequenceRepeat result = new SequenceRepeat(action_play, timer);
        return result;
    }

    /**
     * Like makeAction, but the clip-length wait and the outer package's MoveBehavior at negative
     * move speed are combined in a ParallelSelector1. The moveDelay, moveFixDelay and
     * moveShakeDelay keys feed t1 and t2.
     */
    BehaviorComponent makeMove(String name, float t1, float t2) {
        Animation anim = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(name));

        // 播放动画：
        BehaviorComponent action_play =  new BehaviorComponent() {

            @Override
            public ReturnCode behave(float delta) {
                AnimationState animationState = skeletonComponent.getAnimationState();
                animationState.setAnimation(0, anim, true);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();    //重置到初始姿态

                return ReturnCode.Success;
            }
        };

        float d = anim.getDuration();
        BehaviorComponent timer = wrapDelay(t1 + d, t2 + d);

        float speed = -moveSpeed();
        // This uses the MoveBehavior from com.misalix.stickboy.newworld, not the inner class
        // below.
        com.misalix.stickboy.newworld.MoveBehavior mv_action = new com.misalix.stickboy.newworld.MoveBehavior(robot.getActor())
                .setVelocity(speed, 0);

        ParallelSelector1 parallel = new ParallelSelector1(timer, mv_action);
        SequenceRepeat result = new SequenceRepeat(action_play, parallel);
        return result;
    }

    /**
     * Plays the clip once without looping and queues the idle loop behind it, so fire and lift
     * fall back to idle on their own. With the default fireDelay 1 and fireDelay2 -1, the bounds
     * are d + 0.001 and d - 0.001, so the wait is a fixed d + 0.001 seconds.
     */
    BehaviorComponent makeAction2(String name, float t1, float t2) {
        Animation anim = skeletonComponent.getSkeleton().getData().findAnimation(spineData.s(name));

        // 播放动画：
        BehaviorComponent action_play =  new BehaviorComponent() {

            @Override
            public ReturnCode behave(float delta) {
                AnimationState animationState = skeletonComponent.getAnimationState();
                animationState.setAnimation(0, anim, false);
                animationState.addAnimation(0, spineData.s("idle"), true, 0);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();

                return ReturnCode.Success;
            }
        };

        float d = anim.getDuration();
        BehaviorComponent timer = wrapDelay(t1 + d, t2 + d);

        SequenceRepeat result = new SequenceRepeat(action_play, timer);
        return result;
    }

    /**
     * Sets the idle loop and succeeds on the same tick, so a stack entry of it is popped the first
     * time behave runs it.
     */
    BehaviorComponent makeIdle() {
        // 播放动画：
        BehaviorComponent action_play2 =  new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
                return ReturnCode.Success;
            }
        };

        return action_play2;
    }

    /**
     * Loops idleDefense for a wait of t1..t2 seconds. makeAI passes 1 and 1.5, giving a random
     * hold of 1 to 1.5 seconds, while equal bounds fall back to a fixed NoopTime.
     */
    BehaviorComponent makeIdleDefense(float t1, float t2) {
        BehaviorComponent timer = (t1 < t2) ? new RandomDelay(t1, t2) : new NoopTime(t1);

        // 播放动画：
        BehaviorComponent action_play2 =  new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idleDefense"), true);
                return ReturnCode.Success;
            }
        };

        SequenceRepeat result = new SequenceRepeat(action_play2, timer);
        return result;
    }

    /**
     * With defenseEnabled 0, hc and dp stay null, so addHurtItem does nothing and
     * try_switch_behavior always returns false. defenseT, defenseMinCount and defenseSwitchDelay
     * override the defaults only when positive. defenseProb always overwrites, so it is 0 when
     * absent. defenseSwitchDelay is in ms, e.g. 400 becomes 0.4 seconds.
     */
    void initDefenseParameters() {
        boolean enabled = (dataSource.getInt("defenseEnabled", 1) != 0);
        if(!enabled) return;

        hc = new HurtCount();
        dp = new DefenseParameter();

        int defense_time_interval = dataSource.getInt("defenseT", -1);
        if(defense_time_interval > 0) dp.defense_time_interval = defense_time_interval;

        int defense_count = dataSource.getInt("defenseMinCount", -1);
        if(defense_count > 0) dp.defense_count = defense_count;

        int prob = dataSource.getInt("defenseProb", 0);
        dp.defense_prob = prob;

        int switch_delay = dataSource.getInt("defenseSwitchDelay", -1);
        if(switch_delay > 0) dp.switch_delay = switch_delay / 1000f;
    }

    /**
     * initDefenseParameters must run first, and FIRE, LIFT, MOVE, MOVE_SHAKE, MOVE_FIX and RUSH must be
     * in workers before MidAction and AttackAction are built. Their initializers read those
     * entries.
     */
    BehaviorComponent makeAI() {
        initDefenseParameters();

        // ############## 创建分步骤
        workers.put(FIRE, makeAction2("fire", dataSource.getInt("fireDelay", 1)/1000f, dataSource.getInt("fireDelay2", -1)/1000f));    // 开火，应该快速结束，然后回到idle状态
        workers.put(LIFT, makeAction2("lift", dataSource.getInt("liftDelay", 1)/1000f, dataSource.getInt("liftDelay2", -1)/1000f));
        workers.put(RUSH, wrapRush());
        workers.put(IDLE, makeIdle());
        workers.put(MOVE, makeMove("move", dataSource.getInt("moveDelay", 1)/1000f, dataSource.getInt("moveDelay2", -1)/1000f));    // 普通移动
        workers.put(IDLE_DEFENSE, makeIdleDefense(1f, 1.5f));
        workers.put(MOVE_FIX, makeMove("moveFix", dataSource.getInt("moveFixDelay", 1)/1000f, dataSource.getInt("moveFixDelay2", -1)/1000f));
        workers.put(MOVE_SHAKE, makeMove("moveShake", dataSource.getInt("moveShakeDelay", 1)/1000f, dataSource.getInt("moveShakeDelay2", -1)/1000f));

        // Returns Success at once, so if behave reaches it the stack pops it on that tick.
        // setDefenseEnd swaps it for END_DEFENSE only while it is still on top.
        workers.put(START_DEFENSE, new BehaviorComponent() { // 被攻击启用防御
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().setAnimation(0, spineData.s("defenseStart"), false);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();    //重置到初始姿态

                return ReturnCode.Success;
            }
        });

        // Queues defenseEnd and then the idle loop behind the current clip. The listener below
        // clears the stack when defenseEnd completes.
        workers.put(END_DEFENSE, new BehaviorComponent() { //不再被攻击则取消防御
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("defenseEnd"), false, 0);
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0);
                return ReturnCode.Success;
            }
        });

        // These are separate instances from the START_DEFENSE and END_DEFENSE workers. The
        // drawback sequence is therefore its own stack entry, which makeDefense and setDefenseEnd
        // never match by identity.
        BehaviorComponent dbh_start = new BehaviorComponent() { // 被攻击启用防御
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().setAnimation(0, spineData.s("defenseStart"), false);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();    //重置到初始姿态

                return ReturnCode.Success;
            }
        };

        BehaviorComponent dbh_hold_delay = new RandomDelay(1.5f, 2.5f);
        BehaviorComponent dbh_end = new BehaviorComponent() { //不再被攻击则取消防御
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("defenseEnd"), false, 0);
                skeletonComponent.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0);
                return ReturnCode.Success;
            }
        };
        BehaviorComponent dbh_delay = new NoopTime(0.77f);

        // Runs start, a random 1.5 to 2.5 second hold, end, and then a fixed 0.77 second wait, all
        // as one stack entry.
        SequenceRepeat drawback = new SequenceRepeat(dbh_start, dbh_hold_delay, dbh_end, dbh_delay);
        workers.put(DRAWBACK_DEFENSE, drawback);

        // ############## 创建距离衡量标准

        far = workers.get(RUSH);
        // Each holds its own selectors and its own idle makeAction but shares the other worker
        // instances from the table.
        mid = new MidAction();
        near = new AttackAction();

        // On each completion event, looks at that track's current entry. If it is defenseEnd, the
        // stack is emptied, dropping END_DEFENSE and anything beneath, so the next behave chooses
        // a fresh step from distance.
        skeletonComponent.getAnimationState().addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(int trackIndex, int loopCount) {
                AnimationState.TrackEntry current = skeletonComponent.getAnimationState().getCurrent(trackIndex);
                if(current != null && current.getAnimation() != null) {
                    String name = current.getAnimation().getName();
                    if(name.equals(spineData.s("defenseEnd"))) {
                        bcs.clear();
                    }
                }
            }
        });

        return this;
    }

    /**
     * Counts dead ticks in die: only the call that finds die at 0 starts the death via
     * on_die_start, and every call returns Failure.
     */
    ReturnCode robot_die() {
        if(die++ == 0) { // 第一次 - 播放动画, 以后返回Failure
            robot.on_die_start();
        }
        return ReturnCode.Failure;
    }

    /**
     * AttackAction and MidAction treat cancel as a request to reselect on their next tick, and Act
     * forwards it to what it wraps. Components that are not Cancelable are returned unchanged.
     */
    static BehaviorComponent tryReset(BehaviorComponent bc) {
        if(bc instanceof Cancelable) ((Cancelable)bc).cancel();
        return bc;
    }

    /**
     * Maps dx, robot x minus player x, onto prob_seg. In a blend band the chance of the farther
     * step rises linearly: with the defaults, dx 150 gives MID with p 0.5, and dx 440 gives FAR
     * with p 0.8. A robot left of the player has negative dx and is always NEAR.
     */
    int determineStep() {
        Actor actor = robot.getActor();
        Actor other = player.getActor();

        float dx = actor.getX() - other.getX();
        if(dx < prob_seg[0]) {
            return NEAR;
        }
        else if(dx < prob_seg[1]) {
            float p = (dx - prob_seg[0]) / (prob_seg[1] - prob_seg[0]);
            boolean b = MathUtils.randomBoolean(p);

            return b ? MID : NEAR;
        }
        else if(dx < prob_seg[2]){
            return MID;
        }
        else if(dx < prob_seg[3]){
            float p = (dx - prob_seg[2]) / (prob_seg[3] - prob_seg[2]);
            boolean b = MathUtils.randomBoolean(p);

            return b ? FAR : MID;
        }
        else {
            return FAR;
        }
    }

    /**
     * Pushes the chosen step after tryReset, so a reused near or mid picks a new action instead of
     * resuming its last one. Values other than the three steps push nothing.
     */
    void switchStep(int step) {
        switch (step) {
            case NEAR: bcs.add(tryReset(near)); break;
            case MID: bcs.add(tryReset(mid)); break;
            case FAR: bcs.add(tryReset(far)); break;
        }
    }

    /**
     * MathUtils.random(0, 100) is inclusive, giving 101 outcomes. The roll succeeds when it
     * exceeds defense_prob, so the default 50 succeeds on 51..100, which is 50 of 101, and 0
     * succeeds unless 0 is rolled.
     */
    boolean isLuckEnoughToDefense() {
        int prob = MathUtils.random(0, 100);
        return dp.defense_prob < prob;
    }

    /**
     * Counts switch_delay down only while a hurt value is pending. When the delay runs out, it
     * rolls once, may push an evasive worker, clears the pending value and returns true. behave
     * then skips choosing a new step on that tick, even if the stack is empty.
     */
    boolean try_switch_behavior(float delta) {
        if(dp == null) return false;
        if(pendingDefense <= 0) return false;
        if((switch_delay -= delta) <= 0) {
            boolean b = isLuckEnoughToDefense();
            if(b) takeDefense(pendingDefense);

            pendingDefense = 0;
            return true;
        }
        return false;
    }

    /**
     * Pushes over the current step rather than replacing it, so the interrupted step resumes after
     * the evasive worker ends, reset first by behave. The idle test wins over the hurt value. Any
     * value other than NEAR or MID after a non-idle behavior pushes nothing.
     */
    void takeDefense(int attacker_step) {
        if(last_behavior == workers.get(IDLE)) {
            int rand_idx = MathUtils.random(0, idle_up.length-1);
            bcs.add(workers.get(idle_up[rand_idx]));
        }
        else if(attacker_step == NEAR) {
            int rand_idx = MathUtils.random(0, move_front.length-1);
            bcs.add(workers.get(move_front[rand_idx]));
        }
        else if(attacker_step == MID) {
            int rand_idx = MathUtils.random(0, move_up.length-1);
            bcs.add(workers.get(move_up[rand_idx]));
        }
    }

    /**
     * While the player is dead, the IDLE worker is pushed and run only if it is not already on
     * top. Later ticks then return Success without running the stack, so the idle loop is not
     * restarted every frame.
     */
    @Override
    public ReturnCode behave(float delta) {
        if(!robot.health.isAlive()) {
            return robot_die();
        }
        if(!player.health.isAlive()) {
            BehaviorComponent bc = workers.get(IDLE);
            if(bcs.size == 0 || bcs.peek() != bc) {
                bcs.add(bc);
                bcs.peek().behave(delta);
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
            }
            return ReturnCode.Success;
        }

        if(try_switch_behavior(delta)) { //受伤计时器，已下放延时触发
        }
        else if(bcs.size == 0) { // whenever empty, new step
            switchStep(determineStep());
        }

        // Failure is returned when the stack is empty, e.g. on a tick where try_switch_behavior
        // fired on an empty stack and pushed no worker.
        ReturnCode result = ReturnCode.Failure;
        if(bcs.size > 0) {
            // Recorded before running, so takeDefense sees what ran on the previous tick.
            last_behavior = bcs.peek();
            result = bcs.peek().behave(delta);
            // Success and Failure both end the entry. The entry beneath goes through tryReset
            // before it runs again on the next tick.
            if(result != ReturnCode.Running) { // anyway remove
                bcs.pop();
                if(bcs.size > 0) {
                    tryReset(bcs.peek());
                }
            }
        }

        return result;
    }

    /**
     * Called by the bullet sensor. It drops every queued step and pushes START_DEFENSE, unless
     * that is already on top, so repeated dangerous scans do not restart the defense clip.
     */
    void makeDefense() {
        BehaviorComponent defense_bc = workers.get(START_DEFENSE);
        if(bcs.size > 0) {
            if(bcs.peek() != defense_bc) { // 仅在不一致的情况下，打断当前步骤开始防御动作
                bcs.clear();
                bcs.add(defense_bc);
            }
        }
        else {
            bcs.add(defense_bc);
        }
    }

    /**
     * Called when a scan finds no dangerous bullet. It acts only while START_DEFENSE is still on
     * top, replacing the whole stack with END_DEFENSE.
     */
    void setDefenseEnd() {
        if(bcs.size > 0 && bcs.peek() == workers.get(START_DEFENSE)) { // 下一个动作是防御结束
            bcs.clear();
            bcs.add(workers.get(END_DEFENSE));
        }
    }

    /**
     *  近距动作的原则：
     *      优先循环，嵌套动作保持自主结束的特性，
     *      以免在循环中被意外转成其它动作。
     */
    class AttackAction implements BehaviorComponent, Cancelable {
        /**
         * Current pick, kept until it returns something other than Running; need_select then makes
         * the next behave choose again by weight.
         */
        BehaviorComponent current;
        AnimationSelector<BehaviorComponent> animations;

        boolean need_select = true;

        {
            // Runs when makeAI constructs this, so FIRE, LIFT, MOVE and MOVE_SHAKE must already be
            // in workers. setAnimations drops items with weight 0 or less. The idle option is a
            // fresh makeAction owned by this instance, with attackIdleTime in ms.
            animations = new AnimationSelector<>();
            int t1 = dataSource.getInt("attackIdleTime", 1);
            int t2 = dataSource.getInt("attackIdleTime2", -1);
            animations.setAnimations(
                    new RandomItem<>(dataSource.getInt("attackFireWeight", 1), workers.get(FIRE)),
                    new RandomItem<>(dataSource.getInt("attackLiftWeight", 1), workers.get(LIFT)),
                    new RandomItem<>(dataSource.getInt("attackIdleWeight", 1), makeAction("idle", t1/1000f, t2/1000f)),
                    new RandomItem<>(dataSource.getInt("attackMoveWeight", 1), workers.get(MOVE)),
                    new RandomItem<>(dataSource.getInt("attackMoveShakeWeight", 1), workers.get(MOVE_SHAKE))
            );

        }

        /**
         * Forces a given behavior as the next one to run, resetting it first and suppressing the
         * weighted pick.
         */
        void selectAction(BehaviorComponent bc) {
            need_select = false;

            current = bc;
            tryReset(current);
        }

        /**
         * Returns the child's code unchanged, so the outer stack pops this step as soon as one
         * chosen action finishes.
         */
        @Override
        public ReturnCode behave(float delta) {
            if(need_select) {
                need_select = false;

                current = animations.select();
                tryReset(current);
            }
            ReturnCode code = current.behave(delta);
            if(code != ReturnCode.Running) {
                need_select = true;
            }
            return code;
        }

        /**
         * Only flags a reselect: the previous action is not cancelled here, but the newly picked
         * one is reset before it runs.
         */
        @Override
        public void cancel() {
            need_select = true;
        }
    }

    /**
     * 中距离行动方案：
     *  大约分为两个大方案：
     *  1，移动，加随机走位
     *  2. 待机，加随机走位
     *
     *  移动，需要设置一个移动的时间阈值，
     *  待机，通过循环达到效果。
     *
     *  确定后就不能在当前步骤中改变了。
     */
    class MidAction implements BehaviorComponent, Cancelable {
        BehaviorComponent current_animation;
        /**
         * step1 chooses between the move and idle selectors by their weights, and selectAction
         * then asks the chosen selector for a behavior, so each pick makes two draws.
         */
        final AnimationSelector<AnimationSelector<BehaviorComponent>> step1 = new AnimationSelector<>();

        final AnimationSelector<BehaviorComponent> select_move = new AnimationSelector<>();
        final AnimationSelector<BehaviorComponent> select_idle = new AnimationSelector<>();

        boolean need_select = true;

        {
            // Runs when makeAI constructs this, so RUSH, MOVE, MOVE_SHAKE and MOVE_FIX must be
            // present. The RUSH entry is the same instance used as far.
            select_move.setAnimations(
                    new RandomItem<>(dataSource.getInt("midRushWeight", 1), workers.get(RUSH)),
                    new RandomItem<>(dataSource.getInt("midMoveWeight", 1), workers.get(MOVE)),
                    new RandomItem<>(dataSource.getInt("midMoveShakeWeight", 1), workers.get(MOVE_SHAKE)),
                    new RandomItem<>(dataSource.getInt("midMoveFixWeight", 1), workers.get(MOVE_FIX))
            );

            // midIdleTime values are in ms and are shared by both idle options. Both options are
            // built fresh here, and the idleDefense one comes from makeAction rather than from the
            // IDLE_DEFENSE worker.
            int t1 = dataSource.getInt("midIdleTime", 1);
            int t2 = dataSource.getInt("midIdleTime2", -1);
            select_idle.setAnimations(
                    new RandomItem<>(dataSource.getInt("midIdleWeight", 1), makeAction("idle", t1/1000f, t2/1000f)),
                    new RandomItem<>(dataSource.getInt("midIdleDefenseWeight", 1), makeAction("idleDefense", t1/1000f, t2/1000f))
            );

            step1.setAnimations(
                    new RandomItem<>(dataSource.getInt("midSelMoveWeight", 1), select_move),
                    new RandomItem<>(dataSource.getInt("midSelIdleWeight", 1), select_idle)
            );
        }

        BehaviorComponent selectAction() { return step1.select().select(); }

        void selectAction(BehaviorComponent bc) {
            need_select = false;

            current_animation = bc;
            tryReset(current_animation);
        }

        BehaviorComponent select_idle() { return select_idle.select(); }
        BehaviorComponent select_move() { return select_move.select(); }

        /**
         * Same tick contract as AttackAction: one chosen action per step, with its return code
         * passed through.
         */
        @Override
        public ReturnCode behave(float delta) {
            if(need_select) {
                need_select = false;

                current_animation = selectAction();
                tryReset(current_animation);
            }
            ReturnCode code = current_animation.behave(delta);
            if(code != ReturnCode.Running) {
                need_select = true;
            }
            return code;
        }

        @Override
        public void cancel() {
            need_select = true;
        }
    }

    /**
     * Pairs a weight with a choice; AnimationSelector keeps only items whose weight is above 0.
     */
    static class RandomItem<T> {
        float random_weight;
        T object;

        RandomItem(float weight, T object) {
            this.random_weight = weight;
            this.object = object;
        }
    }

    /**
     * Supplies the item count and weights to Selector through SelectOp. select returns the object
     * at whatever index Selector.select yields.
     */
    static class AnimationSelector <T> implements Selector.SelectOp {
        final Array<RandomItem<T>> items = new Array<>();
        Selector selector = new Selector(this);

        @Override
        public int getSize() {
            return items.size;
        }

        @Override
        public float getWeight(int idx) {
            return items.get(idx).random_weight;
        }

        /**
         * Replaces every item, drops non-positive weights, then calls selector.reset so the
         * selector works from the new list.
         */
        AnimationSelector setAnimations(RandomItem<T> ...data) {
            items.clear();

            for(RandomItem<T> item : data) {
                if(item.random_weight > 0) items.add(item);
            }
            selector.reset(this);

            return this;
        }
        AnimationSelector addAnimation(RandomItem<T> item) {
            if(item.random_weight > 0) items.add(item);
            return this;
        }

        T select() {
            int idx = Selector.select(this);
            return items.get(idx).object;
        }
    }


    /**
     * Moves the actor along x only, by vx times delta per tick: vx -120 over a 0.016 second frame
     * shifts it 1.92 to the left. The y given to setVelocity is ignored, and behave always returns
     * Running, so an enclosing timer must end it.
     */
    class MoveBehavior implements BehaviorComponent {
        float vx;
        Actor actor;

        public MoveBehavior(Actor actor) {
            this.actor = actor;
        }

        public Actor getActor() {
            return actor;
        }

        public void setActor(Actor actor) {
            this.actor = actor;
        }

        public MoveBehavior setVelocity(float x, float y) {
            this.vx = x;
            return this;
        }

        public float getVx() {
            return vx;
        }

        @Override
        public ReturnCode behave(float delta) {
            float xx = actor.getX() + vx * delta;
            actor.setX(xx);
            return ReturnCode.Running;
        }
    }

    /**
     * Wraps a behavior together with the clip it plays. behave delegates, and cancel is forwarded
     * only when the wrapped component is Cancelable.
     */
    static class Act implements BehaviorComponent, Cancelable {
        BehaviorComponent component;
        Animation animation;


        Act(BehaviorComponent component, Animation animation) {
            this.component = component;
            this.animation = animation;
        }

        @Override
        public ReturnCode behave(float delta) {
            return component.behave(delta);
        }

        @Override
        public void cancel() {
            if(component instanceof Cancelable) {
                ((Cancelable)component).cancel();
            }
        }
    }

    /**
     * 子弹传感器，检测玩家子弹是否构成威胁
     */
    class BulletSensor {
        /**
         * Offsets from the robot's position: dx extends the danger zone along x, and dy extends it
         * above the hit height. init2 sets both.
         */
        float dx, dy;     //身体中轴线前方

        /**
         * Seconds accumulated since the last scan, compared against detect_period, which is also
         * in seconds.
         */
        float detect_elapsed;
        float detect_period;

        float urgency;      // 紧急度，要实现伤害相等情况下，越近的子弹越危险

        // 与中轴线有交叉，且y位于某个之间，则是有威胁的
        boolean isDanger(float x, float y) {

            // A bullet is a threat when it is left of x + dx and no higher than height + dy above
            // the robot's y. It is also a threat when it is left of the robot itself and within
            // its body height. With the robot at (500, 0), height 100, dx 60 and dy 90, a bullet
            // at (540, 150) matches the first test, since 540 < 560 and 150 <= 190.
            ComponentActor actor = robot.getActor();
            float height = robot.getHitHeight();

            boolean cond1 = (x < actor.getX() + dx) && (y <= actor.getY() + height + dy);
            boolean cond2 = (x < actor.getX()) && (y > actor.getY()) && (y < actor.getY() + height);

            return cond1 || cond2;
        }

        /**
         * Scans at most once per detect_period of accumulated time. The counter resets to 0, so
         * any overshoot past the period is discarded.
         */
        void update_detect(float delta) {
            detect_elapsed += delta;
            if(detect_elapsed < detect_period) return;
            detect_elapsed = 0;
            do_detect();
        }

        /**
         * Hit height divided by the bullet's height above the robot, with the gap floored at 0.1.
         * Height 100 and a bullet 120 above give about 0.83, while a bullet at or below the
         * robot's y gives 1000.
         */
        float calculateUrgency(ComponentActor a) {
            ComponentActor actor = robot.getActor();
            float dy = Math.max(0.1f, a.getY() - actor.getY());

            float urgent = robot.getHitHeight() / dy;
            return urgent;
        }

        /**
         * Only urgency above 0.6 starts defense, so with height 100 a bullet must be less than
         * about 167 above the robot's y.
         */
        void notifyDanger(float urgency) {
            if(urgency > 0.6f) makeDefense();
        }

        /**
         * Returns early when there is no playground or no player bullet, so an empty bullet list
         * leaves an active defense in place.
         */
        void do_detect() {
            PlaygroundRobot pg = robot.getPg();
            if(pg == null) return;

            Array bullets = pg.bulletsP;

            if(bullets.size == 0) return;

            // Bullets are handled in array order. setDefenseEnd is called only when no bullet in
            // the pass is dangerous.
            boolean anyDanger = false;
            // Each dangerous bullet may call makeDefense, but after the first, the START_DEFENSE
            // identity check makes the rest do nothing while it stays on top.
            for(ComponentActor a : (Array<ComponentActor>) bullets) {
                boolean danger = isDanger(a.getX(), a.getY());
                if(danger) {
                    anyDanger = true;
                    float u = calculateUrgency(a);
                    notifyDanger(u);
                }
            }
            if(!anyDanger) {
                setDefenseEnd();
            }
        }
    }

    /**
     * One recorded hit. data is the hurt value passed to addHurtItem and later used as the step in
     * takeDefense, and time is in ms.
     */
    static class HurtItem {
        int data;
        long time;
    }

    /**
     *  统计一定时间内的受击次数
     */
    class HurtCount {
        /**
         * Recycles HurtItem objects: items leave the queue only when check ages them out, and they
         * are returned to the pool there.
         */
        Pool<HurtItem> pool = new Pool<HurtItem>() {
            @Override
            protected HurtItem newObject() {
                return new HurtItem();
            }
        };
        ArrayQueue<HurtItem> queue = new ArrayQueue<>();

        /**
         * Records a hit and immediately tests whether enough recent hits have built up.
         */
        void addHurt(long now, int data) {
            HurtItem item = pool.obtain();
            item.time = now;
            item.data = data;

            queue.push(item);

            check(item);
        }

        /**
         * Old items are trimmed only once the queue holds defense_count items. With count 2 and
         * interval 4000, hits at 0 and 3000 ms are both kept and trigger defense. Hits at 0 and
         * 5000 ms drop the first and trigger nothing. Triggering does not empty the queue, so each
         * later hit within the window triggers again.
         */
        void check(HurtItem item) {
            // 触发条件。
            // 1，攻击次数
            // 2，时间间隔
            long now = System.currentTimeMillis();

            if(queue.size() >= dp.defense_count) {
                while (queue.size() > 0) {
                    HurtItem front = queue.get(0);
                    long now1 = now - front.time;
                    if(now1 > dp.defense_time_interval) { //超时的从队列中删除
                        queue.pop();
                        pool.free(front);
                    }
                    else {
                        break;
                    }
                }
            }
            if(queue.size() < dp.defense_count) return;

            do_defense(item);
        }

        /**
         * The latest hit's value becomes pendingDefense and the countdown restarts, so a new
         * trigger before the delay ends postpones the pending switch.
         */
        void do_defense(HurtItem item) {
            // 检查完后，不删除，仅额外等待一会
            pendingDefense = item.data;
            switch_delay = dp.switch_delay;
        }
    }

    /**
     * Defaults used unless initDefenseParameters overrides them. defense_time_interval is in
     * milliseconds, switch_delay is in seconds, and defense_prob is compared with a 0..100 roll.
     */
    static class DefenseParameter {
        int defense_count = 2;
        int defense_time_interval = 4_000;
        int defense_prob = 50;
        float switch_delay = 0.4f;
    }
}
