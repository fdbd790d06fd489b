/*
 * Runs the AI for one enemy in the kung-fu playground. It reads tuning values from a DataSource,
 * builds a behavior tree for one enemy kind (walker, rushers, weapon thrower, weapon fighter, hook
 * rider), and steps that tree on each update call. update runs only the component on top of the
 * ai_bc stack, which setBC and pushBC fill; temporary trees such as the drawback reaction pop
 * themselves off that stack. Most guards compare the actor's X with the screen centre 400 and
 * switch Spine animations on track 0. setup must run before any make* method, because the trees
 * read data and health. flags records the kind and whether a rusher is mid-attack, and attack_time
 * throttles attacks.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MoveAccBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.utils.AnimationBehavior;

import java.util.ArrayList;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.ParallelSequence;
import net.misalix.behavior.tree.core.composites.Sequence0;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

public class EnemyBehavior extends CharacterBehavior {
    /**
     * 16|32 is 48, so a floater carries both kind bits; isRusher masks with 0xf0 and gets 48, not
     * 16, so a floater never counts as a rusher.
     */
    static final int E_TYPE_FLOAT = 16 | 32;
    static final int E_TYPE_NORMAL = 32;
    static final int E_TYPE_RUSHER = 16;
    /**
     * Tag given to every PartJ so the hook part can be found on the actor by tag.
     */
    static final String J_TAG = "Jou";
    /**
     * Shared by all enemies and post-incremented whenever a sound channel is claimed, so each
     * claim gets a tag that no earlier claim used.
     */
    static int soundTag = 1;
    static final Vector2 v2 = new Vector2();
    /**
     * Milliseconds from System.currentTimeMillis of the last attack; it starts at 0, so the first
     * check passes for any realistic pause.
     */
    long attack_time;
    DataSource dataSource;
    KongFuData data;
    LevelKongFuData levelData;
    /**
     * Stack of behavior trees; only the last entry is run by update, and it is popped when behave
     * returns null.
     */
    ArrayList<BehaviorComponent> ai_bc = new ArrayList<BehaviorComponent>();
    /**
     * Filled only by makeJ(boolean), with the enemy actor first and the hook's actor second.
     */
    Array<ComponentActor> help_actors;
    PlayerBehavior playerBehavior;
    Health health;
    /**
     * High nibble is the kind (16 rusher, 32 normal, 48 floater); bit 0x01 is set by a rusher's
     * startAttack and cleared by stopAttack.
     */
    private int flags;
    int glv;
    /**
     * Tag of the sound started for this enemy, kept so S.stopByTag can stop that same sound later.
     */
    int soundChannelTag;
    private int coinValue;
    private int normalPower;
    private int weaponPower;

    public EnemyBehavior(DataSource data) {
        super(data.getCharacterData());
        this.dataSource = data;
        init();
    }

    /**
     * A specific power that is absent or 0 falls back to "power" (default 1); with power=3, no
     * normalPower and weaponPower=5 the result is normal 3, weapon 5. A configured 0 is treated
     * like a missing key.
     */
    void resetPowers(CharacterData charData) {
        int defaultPower = dataSource.getInt("power", 1);
        normalPower = dataSource.getInt("normalPower", 0);
        if (normalPower == 0) {
            normalPower = defaultPower;
        }
        weaponPower = dataSource.getInt("weaponPower", 0);
        if (weaponPower == 0) {
            weaponPower = defaultPower;
        }
    }

    void init() {
        init_character();
    }

    /**
     * Must be called once before any make* method: it creates the KongFuData and Health those
     * trees read. Scales are applied before the rest of the values are read, and the method
     * returns this so it can be chained after the constructor.
     */
    EnemyBehavior setup(int glv) {
        this.glv = glv;
        CharacterData charData = getCharacterData();
        ComponentActor actor = getActor();

        Helper.setCharacterScales(this, dataSource);
        resetPowers(charData);

        data = new KongFuData();
        // Defaults: speed 100 and attack radius 90 when the keys are absent.
        data.speed = dataSource.getInt("moveSpeed", 100);
        data.radius = dataSource.getInt("attackRadius", 90);
        coinValue = dataSource.getInt("coinValue", 1);
        int maxHp = dataSource.getInt("hp", 1);

        // The Health component is attached to the actor here; every dying guard in the trees reads
        // it through the health field.
        health = Objects.getComponent(Health.class);
        health.init(maxHp);
        actor.addComponent(health);
        return this;
    }

    /**
     * The enemy's parent may be a PolyGroup wrapper; in that case the playground is one level
     * higher. The result is null when the actor is not attached to anything.
     */
    PlaygroundKongfu getPg() {
        Group group = getActor().getParent();
        if (group instanceof PolyGroup)
            group = group.getParent();
        return group==null ? null : (PlaygroundKongfu) group;
    }

    /**
     * The hit box in the character data is unscaled, so each hit getter multiplies by the actor's
     * scale on its axis; hit_width 80 at scaleX 0.5 gives 40. With no actor the raw value is
     * returned.
     */
    float getHitWidth() {
        ComponentActor actor = getActor();
        float sw = getCharacterData().hit_width;
        return (actor!=null) ? sw * actor.getScaleX() : sw;
    }

    float getHitHeight() {
        ComponentActor actor = getActor();
        float sh = getCharacterData().hit_height;
        return (actor!=null) ? sh * actor.getScaleY() : sh;
    }

    /**
     * The offsets scale the same way as the sizes, so the box keeps its place relative to a scaled
     * sprite.
     */
    float getHitX() {
        float x = getCharacterData().hit_x;
        Actor actor = getActor();
        return (actor!=null) ? x * actor.getScaleX() : x;
    }

    float getHitY() {
        float y = getCharacterData().hit_y;
        Actor actor = getActor();
        return (actor!=null) ? y * actor.getScaleY() : y;
    }

    /**
     * True only when flags is exactly 17: a rusher whose startAttack has set the 0x01 bit.
     */
    boolean isRushRusher() {
        return flags == (E_TYPE_RUSHER | 0x01);
    }

    /**
     * True only for a rusher whose attack bit has been cleared, or was never set.
     */
    boolean isWeakRusher() {
        return flags == E_TYPE_RUSHER;
    }

    /**
     * Only reads the timer; update_attack_time stamps it separately. With pause 1500, a last
     * attack at 10000 and now 11200, 1200 < 1500 gives false.
     */
    boolean may_attack(long pause) {
        return System.currentTimeMillis() - attack_time >= pause;
    }

    void update_attack_time() {
        attack_time = System.currentTimeMillis();
    }

    /**
     * Check and stamp in one call: when the pause has passed, the attack time moves to now, so a
     * second call right after returns false.
     */
    boolean try_attack(long pause) {
        long now = System.currentTimeMillis();
        if (now - attack_time >= pause) {
            attack_time = now;
            return true;
        }
        return false;
    }

    public int getCoinValue() {
        return coinValue;
    }

    /**
     * Masks off the low bits so the 0x01 attack bit does not matter; both 16 and 17 count as
     * rushers.
     */
    boolean isRusher() {
        return (flags & 0xf0) == E_TYPE_RUSHER;
    }

    boolean isFloater() {
        return flags == E_TYPE_FLOAT;
    }

    /**
     * Caches the player once found; while the enemy is not yet in a playground it returns null and
     * tries again on the next call.
     */
    PlayerBehavior getPlayer() {
        if (playerBehavior == null) {
            playerBehavior = getPg() == null ? null : getPg().getPlayerBehavior();
        }
        return playerBehavior;
    }

    /**
     * Drops every stacked tree. Passing null leaves the stack empty, so update does nothing
     * afterwards; the dying guards use this to stop the AI.
     */
    void setBC(BehaviorComponent bc) {
        ai_bc.clear();
        if (bc != null)
            ai_bc.add(bc);
    }

    /**
     * The interrupted tree is cancelled but left on the stack beneath the new one. It runs again
     * once the new top is removed.
     */
    void pushBC(BehaviorComponent bc) {
        // 中断当前行为
        int N = ai_bc.size();
        if (N > 0) {
            BehaviorComponent component = ai_bc.get(N - 1);
            if (component instanceof Cancelable)
                ((Cancelable) component).cancel();
        }
        ai_bc.add(bc);
    }

    /**
     * Only the top tree advances. Failure, Success and Running all keep it on the stack; only a
     * null return code pops it.
     */
    @Override
    public void update(float dt) {
        int N = ai_bc.size();
        if (N == 0) return;
        int ind = N-1;
        BehaviorComponent bc = ai_bc.get(ind);
        ReturnCode code = bc.behave(dt);
        if (code == null) {
            ai_bc.remove(ind);
        }
    }

    /**
     * The slot name comes from the "weaponSlot" key; Spine's findSlot returns null when no slot
     * has that name.
     */
    Slot try_get_weapon_slot(Skeleton skeleton) {
        String slotName = dataSource.getString("weaponSlot", "");
        return skeleton.findSlot(slotName);
    }

    /**
     * Removes any IcePart before the death animation starts. die1 is used when isFlipX is true and
     * die2 otherwise. Slots are reset so the previous pose's attachments do not linger into the
     * death animation.
     */
    void on_die(boolean isFlipX) {
        final ComponentActor actor = getActor();
        BufList.IcePart ice = actor.getComponentByType(BufList.IcePart.class);
        if (ice != null)
            actor.removeComponent(ice);

        SkeletonComponent skCom = getSkeletonComponent(actor);
        final Skeleton skeleton = skCom.getSkeleton();
        AnimationState state = skCom.getAnimationState();
        String dieAni = isFlipX ? "die1" : "die2";
        state.setAnimation(0, getSpineData().s(dieAni), false);
        skeleton.setSlotsToSetupPose();
        // The listener reacts to the completion of any animation on this state; the death
        // animation is the one set just before, and its completion leads to on_die_clean.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(int trackIndex, int loopCount) {
                on_die_clean();
            }
        });
    }

    /**
     * Destruction is wrapped in an Action that returns true, so it runs once on the actor's next
     * act pass rather than inside the Spine callback that triggered it. destroy is called before
     * the actor leaves its parent.
     */
    void on_die_clean() {
        final ComponentActor c_actor = getActor();
        c_actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                c_actor.destroy();
                c_actor.remove();
                return true;
            }
        });
    }

    /**
     * Plays "hit" once, then queues whatever was on track 0 with its own loop flag, so a looping
     * walk resumes after the flinch. With nothing on the track, looping idle is queued instead.
     */
    void hitLight() {
        SkeletonComponent skCom = getSkeletonComponent(getActor());
        SpineData spineData = getSpineData();
        AnimationState state = skCom.getAnimationState();
        AnimationState.TrackEntry track = state.getCurrent(0);
        String curAni;
        boolean isLoop;
        if (track == null) {
            curAni = spineData.s("idle");
            isLoop = true;
        } else {
            curAni = track.getAnimation().getName();
            isLoop = track.getLoop();
        }
        state.setAnimation(0, spineData.s("hit"), false);
        state.addAnimation(0, curAni, isLoop, 0);
    }

    //////////////// AI 模块 /////////////////

    /**
     * @param attackType 1: normal attack; 3: weapon attack
     */
    void check_attack(int attackType) {
        // With no playground there is nobody to hit, so the attack is dropped.
        PlaygroundKongfu pg = getPg();
        if (pg == null) return;
        // Type 3 uses the weapon power; every other type uses the normal power.
        int power = 3 == attackType ? getWeaponPower() : getNormalPower();
        pg.check_attack_player(this, power, attackType);
    }

    /**
     * 步行型，会近身攻击
     * 普通攻击
     */
    BehaviorComponent makeFight() {
        // The kind is set while the tree is built, before the tree first runs.
        flags = E_TYPE_NORMAL;
        final ComponentActor actor = getActor();

        SkeletonComponent skCom = getSkeletonComponent(actor);
        final Skeleton skeleton = skCom.getSkeleton();
        final AnimationState state = skCom.getAnimationState();
        final SpineData spineData = getSpineData();
        final String name_idle = spineData.s("idle");
        final String name_attack = spineData.s("attack");

        // Enemies that spawn right of the centre 400 face left and walk with negative speed; those
        // at or left of it walk right.
        float f = actor.getX();
        boolean finalFlipX = f > 400;
        skeleton.setFlipX(finalFlipX);
        final int speed = finalFlipX ? -data.speed : data.speed;

        AnimationBehavior walking = new AnimationBehavior(state, spineData.s("move"), true);
        MoveBehavior moving = new MoveBehavior(actor).setVelocity(speed, 0);

        // Guard that passes once the actor is within data.radius of the centre; with radius 90,
        // any X from 310 to 490 passes. On success it switches to looping idle and resets slots.
        BehaviorComponent targetOk = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                boolean ok = Math.abs(400 - actor.getX()) <= data.radius;
                if (ok) {
                    state.setAnimation(0, spineData.s("idle"), true);
                    skeleton.setSlotsToSetupPose();
                }
                return ok ? ReturnCode.Success : ReturnCode.Failure;
            }
        };
        MonitorSelector moveUntilOk = new MonitorSelector(targetOk, moving);

        RandomDelay r_delay = new RandomDelay(0.2f, 0.8f);

        // Plays the attack 1 to 3 times in a row: random(0, 2) extra copies are queued after the
        // first, then looping idle. A roll of 2 gives three attacks.
        BehaviorComponent attack = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                state.setAnimation(0, name_attack, false);
                int repeat = MathUtils.random(0, 2);
                while (repeat-- > 0) {
                    state.addAnimation(0, name_attack, false, 0);
                }
                state.addAnimation(0, name_idle, true, 0);
                return ReturnCode.Success;
            }
        };
        // Two seconds between attack bursts; Repeat with -1 keeps the burst and pause cycle going
        // for the rest of the tree's life.
        NoopTime attackPause = new NoopTime(2);
        Repeat attack123 = new Repeat(new SequenceRepeat(attack, attackPause), -1);

        // Walk animation, approach the centre, wait a random 0.2 to 0.8 s, then attack in a loop.
        SequenceRepeat pattern = new SequenceRepeat(walking, moveUntilOk,
                r_delay, attack123);

        // Fails while the enemy lives. Once dead it empties the AI stack, so no further branch of
        // this tree runs.
        BehaviorComponent dying = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                }
                setBC(null);
                return ReturnCode.Success;
            }
        };

        // 事件：伤害
        state.getHook().register(new MyUevent(name_attack, 0.65f, this) {
            @Override
            public boolean invoke(int trackIndex, Object event) {
                check_attack(1);
                return false;
            }
        });

        MonitorSelector root = new MonitorSelector(dying, pattern);

        return root;
    }

    /**
     * 步行型，会近身攻击，会出屏
     * 普通攻击
     */
    BehaviorComponent makeRush() {
        // Rusher trees reuse the 0x01 flag bit as an "is rushing" marker that isRushRusher reads.
        flags = E_TYPE_RUSHER;
        final ComponentActor actor = getActor();

        SkeletonComponent skCom = getSkeletonComponent(actor);
        final Skeleton skeleton = skCom.getSkeleton();
        final AnimationState state = skCom.getAnimationState();
        final SpineData spineData = getSpineData();
        final String name_idle = spineData.s("idle");
        String name_rest = spineData.s("rest");

        // dp is the rush's distance past the centre, ds is how far beyond the screen edges the
        // walk goes, and the two times are milliseconds converted to seconds below. Both speeds
        // default to 10.
        final int dp = dataSource.getInt("dp", 0);
        final int ds = dataSource.getInt("ds", 0);
        final int rest_time = dataSource.getInt("restTime", 0);
        final int round_time = dataSource.getInt("roundTime", 0);

        final int moveSpeed = dataSource.getInt("moveSpeed", 10);

        final int rushSpeed = dataSource.getInt("rushSpeed", 10);

        boolean flip = actor.getX() > 400;
        skeleton.setFlipX(flip);

        final int facing = flip ? -1 : +1;
        final boolean flipX = flip;

        final MoveBehavior moveRightFirst = new MoveBehavior(actor).setVelocity(moveSpeed, 0);
        // Ends the rightward walk once X exceeds ds+800, then turns the enemy to face left and
        // idles. While walking it restarts the looping move animation if track 0 is empty.
        final BehaviorComponent moveRightNear = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() > ds + 800) {
                    skeleton.setFlipX(true);
                    state.setAnimation(0, name_idle, true);
                    return ReturnCode.Success;
                }
                if (state.getCurrent(0) == null) {
                    state.setAnimation(0, spineData.s("move"), true);
                    skeleton.setSlotsToSetupPose();
                }
                return ReturnCode.Failure;
            }
        };

        final MoveBehavior moveLeftFirst = new MoveBehavior(actor).setVelocity(-moveSpeed, 0);
        // Mirror of the right walk: ends once X drops below -ds and turns the enemy to face right.
        // With ds=100 that is X < -100.
        final BehaviorComponent moveLeftNear = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() < -ds) {
                    skeleton.setFlipX(false);
                    state.setAnimation(0, name_idle, true);
                    return ReturnCode.Success;
                }
                if (state.getCurrent(0) == null) {
                    state.setAnimation(0, spineData.s("move"), true);
                    skeleton.setSlotsToSetupPose();
                }
                return ReturnCode.Failure;
            }
        };

        // Ends the leftward rush once X drops below 400-dp, playing "rest" once and then looping
        // idle. With dp=200 the rush stops left of X=200.
        final BehaviorComponent moveLeftFar = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() < 400 - dp) {
                    skCom.getSkeleton().setToSetupPose();
                    skCom.getAnimationState().setAnimation(0, name_rest, false);
                    skCom.getAnimationState().addAnimation(0, name_idle, true, 0);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
        final MoveBehavior leftRush = new MoveBehavior(actor).setVelocity(-rushSpeed, 0);

        // Ends the rightward rush once X passes 400+dp; with dp=200 that is X > 600.
        final BehaviorComponent moveRightFar = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() > 400 + dp) {
                    skCom.getSkeleton().setToSetupPose();
                    skCom.getAnimationState().setAnimation(0, name_rest, false);
                    skCom.getAnimationState().addAnimation(0, name_idle, true, 0);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
        final MoveBehavior rightRush = new MoveBehavior(actor).setVelocity(rushSpeed, 0);

        final MoveBehavior moveFirst = new MoveBehavior(actor).setVelocity(moveSpeed * facing, 0);
        BehaviorComponent testing = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                boolean outOfScreen = flipX ? actor.getX()<700 : actor.getX()>100;
                return outOfScreen ? ReturnCode.Success : ReturnCode.Failure;
            }
        };
        MonitorSelector moveUntilOut = new MonitorSelector(testing, moveFirst);

        // Rest follows each rush and round follows each walk; a value of 1500 ms becomes a 1.5 s
        // wait.
        NoopTime restTime = new NoopTime(rest_time / 1000f);
        NoopTime roundTime = new NoopTime(round_time / 1000f);

        MonitorSelector leftFar = new MonitorSelector(moveLeftFar, leftRush);
        MonitorSelector rightFar = new MonitorSelector(moveRightFar, rightRush);
        MonitorSelector leftNear = new MonitorSelector(moveLeftNear, moveLeftFirst);
        MonitorSelector rightNear = new MonitorSelector(moveRightNear, moveRightFirst);

        final String name_attack = spineData.s("attack");
        // Sets the rushing bit and loops the attack animation for the length of the rush.
        BehaviorComponent startAttack = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                flags |= 0x01;
                skCom.getAnimationState().setAnimation(0, name_attack, true);
                skCom.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        AnimationBehavior moveAni = new AnimationBehavior(state, spineData.s("move"), true);
        // Clears the rushing bit so isRushRusher reports false during rest and walk.
        BehaviorComponent stopAttack = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                flags &= ~0x01;
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        // One round, starting toward the side the enemy faces: rush past the centre, rest, walk
        // past the far screen edge and turn, wait, then do the same in the other direction. From
        // the right side: rush left to 400-dp, walk left to -ds, then rush right to 400+dp and
        // walk right to ds+800.
        SequenceRepeat runRound = flip
                ? new SequenceRepeat(startAttack, leftFar, stopAttack, restTime, moveAni, leftNear, roundTime,
                startAttack, rightFar, stopAttack, restTime, moveAni, rightNear, roundTime)
                : new SequenceRepeat(startAttack, rightFar, stopAttack, restTime, moveAni, rightNear, roundTime,
                startAttack, leftFar, stopAttack, restTime, moveAni, leftNear, roundTime);
        Repeat bhv = new Repeat(runRound, -1);

        // 被消灭了，系统可清理
        BehaviorComponent dying = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                }
                setBC(null);
                return ReturnCode.Success;
            }
        };

        MonitorSelector root = new MonitorSelector(dying, bhv);

        return root;
    }

    /**
     * 步行型，会近身攻击，会出屏
     * 普通攻击
     */
    BehaviorComponent makeRush2() {
        flags = E_TYPE_RUSHER;
        final ComponentActor actor = getActor();

        SkeletonComponent skCom = getSkeletonComponent(actor);
        final Skeleton skeleton = skCom.getSkeleton();
        final AnimationState state = skCom.getAnimationState();
        final SpineData spineData = getSpineData();
        final String name_idle = spineData.s("idle");

        // Uses data.speed (moveSpeed, default 100) for walking; the rushes use a fixed speed of
        // 400.
        final int speed_normal = data.speed;
        float f = actor.getX();
        boolean finalFlipX = f > 400;
        skeleton.setFlipX(finalFlipX);
        boolean flipX = finalFlipX;

        AnimationBehavior attack = new AnimationBehavior(state, spineData.s("attack"), true);
        AnimationBehavior moveAni = new AnimationBehavior(state, spineData.s("move"), true);

        MoveBehavior moveRightFirst = new MoveBehavior(actor).setVelocity(speed_normal, 0);
        // Walking right ends once X passes 100, i.e. when the enemy is on screen; the idle
        // animation then starts.
        BehaviorComponent moveRightNear = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() > 100) {
                    state.setAnimation(0, name_idle, true);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };

        MoveBehavior shadowRightFar = new MoveBehavior(actor).setVelocity(400, 0);
        // The rightward rush runs until X passes 1000, then the enemy turns left to come back.
        BehaviorComponent shadowRightRush = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() > 1000) {
                    skeleton.setFlipX(true);
                    state.setAnimation(0, name_idle, true);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };

        MoveBehavior moveLeftFirst = new MoveBehavior(actor).setVelocity(-speed_normal, 0);
        // Walking left ends once X drops below 700.
        BehaviorComponent moveLeftNear = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() < 700) {
                    state.setAnimation(0, name_idle, true);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };

        MoveBehavior shadowLeftFar = new MoveBehavior(actor).setVelocity(-400, 0);
        // The leftward rush runs until X drops below -200, then the enemy turns right.
        BehaviorComponent shadowLeftRush = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() < -200) {
                    skeleton.setFlipX(false);
                    state.setAnimation(0, name_idle, true);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
        // Resets slots after a rush so attack-only attachments do not carry into the walk.
        BehaviorComponent clean = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        // One RandomDelay instance is placed at several points in the sequence, and each of those
        // steps waits between 1.2 and 2.0 s.
        RandomDelay rDelay = new RandomDelay(1.2f, 2.0f);

        MonitorSelector moveLeft = new MonitorSelector(moveLeftNear, moveLeftFirst);
        MonitorSelector moveRight = new MonitorSelector(moveRightNear, moveRightFirst);
        MonitorSelector rushLeft = new MonitorSelector(shadowLeftRush, shadowLeftFar);
        MonitorSelector rushRight = new MonitorSelector(shadowRightRush, shadowRightFar);
        // 走近，冲刺出屏，再从另一侧回来
        SequenceRepeat act = flipX
                ? new SequenceRepeat(moveAni, moveLeft, rDelay, attack, rushLeft, clean, //
                rDelay, moveAni, moveRight, rDelay, attack, rushRight, clean)
                : new SequenceRepeat(moveAni, moveRight, rDelay, attack, rushRight, clean, //
                rDelay, moveAni, moveLeft, rDelay, attack, rushLeft, clean);

        return new Repeat(act, -1);
    }

    /**
     * 步行型，会近身攻击，会出屏
     * 普通攻击
     */
    BehaviorComponent makeRushInScreen() {
        // Same round structure as makeRush, but the walk ends at fixed points 60 and 740, so the
        // enemy turns inside the screen instead of leaving it.
        flags = E_TYPE_RUSHER;
        final ComponentActor actor = getActor();

        SkeletonComponent skCom = getSkeletonComponent(actor);
        final Skeleton skeleton = skCom.getSkeleton();
        final AnimationState state = skCom.getAnimationState();
        final SpineData spineData = getSpineData();
        final String name_idle = spineData.s("idle");
        final String name_rest = spineData.s("rest");
        final String name_attack = spineData.s("attack");
        final int dp = dataSource.getInt("dp", 0);
        final int rest_time = dataSource.getInt("restTime", 0);
        final int round_time = dataSource.getInt("roundTime", 0);

        // 攻击动画开始时播放声音，攻击动画结束时停止该声音

        state.getHook().register(new MyUevent(name_attack, 0, null) {
            @Override
            public boolean invoke(int trackIndex, Object event) {
                soundChannelTag = soundTag++;
                S.play(5, soundChannelTag, false);
                return false;
            }
        });
        // When a track ends and the state still reports the attack animation there, the sound
        // started for it is stopped by its tag. A missing entry or missing animation is skipped.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void end(int trackIndex) {
                AnimationState.TrackEntry curTrack = state.getCurrent(trackIndex);
                if (curTrack == null) return;
                Animation curAnimation = curTrack.getAnimation();
                if (curAnimation == null) return;
                String curName = curAnimation.getName();
                if (curName.equals(name_attack)) {
                    S.stopByTag(soundChannelTag);
                }
            }
        });

        float f = actor.getX();
        boolean finalFlipX = f > 400;
        skeleton.setFlipX(finalFlipX);
        final int speed_normal = dataSource.getInt("moveSpeed", 10);
        final int rush_speed = dataSource.getInt("rushSpeed", 10);
        final boolean flipX = finalFlipX;
        final int facing = flipX ? -1 : 1;

        final MoveBehavior moveRightFirst = new MoveBehavior(actor).setVelocity(speed_normal, 0);
        // Walking right ends past 400+340 = 740, then the enemy turns left and idles.
        final BehaviorComponent moveRightNear = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() > 400 + 340) {
                    skeleton.setFlipX(true);
                    state.setAnimation(0, name_idle, true);
                    return ReturnCode.Success;
                }
                if (state.getCurrent(0) == null) {
                    state.setAnimation(0, spineData.s("move"), true);
                    skeleton.setSlotsToSetupPose();
                }
                return ReturnCode.Failure;
            }
        };

        final MoveBehavior moveLeftFirst = new MoveBehavior(actor).setVelocity(-speed_normal, 0);
        // Walking left ends below 400-340 = 60, then the enemy turns right and idles.
        final BehaviorComponent moveLeftNear = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() < 400 - 340) {
                    skeleton.setFlipX(false);
                    state.setAnimation(0, name_idle, true);
                    return ReturnCode.Success;
                }
                if (state.getCurrent(0) == null) {
                    state.setAnimation(0, spineData.s("move"), true);
                    skeleton.setSlotsToSetupPose();
                }
                return ReturnCode.Failure;
            }
        };

        // Rush end points follow the same dp rule as makeRush: below 400-dp when going left, above
        // 400+dp when going right.
        final BehaviorComponent moveLeftFar = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() < 400 - dp) {
                    skCom.getSkeleton().setToSetupPose();
                    skCom.getAnimationState().setAnimation(0, name_rest, false);
                    skCom.getAnimationState().addAnimation(0, name_idle, true, 0);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
        final MoveBehavior leftRush = new MoveBehavior(actor).setVelocity(-rush_speed, 0);

        final BehaviorComponent moveRightFar = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (actor.getX() > 400 + dp) {
                    skCom.getSkeleton().setToSetupPose();
                    skCom.getAnimationState().setAnimation(0, name_rest, false);
                    skCom.getAnimationState().addAnimation(0, name_idle, true, 0);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
        final MoveBehavior rightRush = new MoveBehavior(actor).setVelocity(rush_speed, 0);

        final MoveBehavior moveFirst = new MoveBehavior(actor).setVelocity(speed_normal * facing, 0);
        BehaviorComponent testing = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                boolean outOfScreen = flipX ? actor.getX()<700 : actor.getX()>100;
                return outOfScreen ? ReturnCode.Success : ReturnCode.Failure;
            }
        };
        MonitorSelector moveUntilOut = new MonitorSelector(testing, moveFirst);


        NoopTime restTime = new NoopTime(rest_time / 1000f);
        NoopTime roundTime = new NoopTime(round_time / 1000f);

        // 移动一轮的组合
        MonitorSelector leftFar = new MonitorSelector(moveLeftFar, leftRush);
        MonitorSelector rightFar = new MonitorSelector(moveRightFar, rightRush);
        MonitorSelector leftNear = new MonitorSelector(moveLeftNear, moveLeftFirst);
        MonitorSelector rightNear = new MonitorSelector(moveRightNear, moveRightFirst);

        BehaviorComponent startAttack = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                flags |= 0x01;
                skCom.getAnimationState().setAnimation(0, name_attack, true);
                skCom.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };
        AnimationBehavior moveAni = new AnimationBehavior(state, spineData.s("move"), true);
        BehaviorComponent stopAttack = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                flags &= ~0x01;
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        // Identical round order to makeRush: start with the rush toward the side the enemy faces,
        // then reverse.
        SequenceRepeat runRound = flipX
                ? new SequenceRepeat(startAttack, leftFar, stopAttack, restTime, moveAni, leftNear, roundTime,
                startAttack, rightFar, stopAttack, restTime, moveAni, rightNear, roundTime)
                : new SequenceRepeat(startAttack, rightFar, stopAttack, restTime, moveAni, rightNear, roundTime,
                startAttack, leftFar, stopAttack, restTime, moveAni, leftNear, roundTime);
        Repeat bhv = new Repeat(runRound, -1);

        // 被消灭了，系统可清理
        BehaviorComponent dying = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                }
                setBC(null);
                return ReturnCode.Success;
            }
        };

        MonitorSelector root = new MonitorSelector(dying, bhv);

        return root;

    }

    /**
     * 步行型，会近身攻击，会出屏
     * 普通攻击
     */
    BehaviorComponent makeRush3() {
        // Rushes back and forth a fixed number of times and then removes itself from the scene.
        // Unlike makeRush2, there is no walk-in phase.
        flags = E_TYPE_RUSHER;
        final ComponentActor c_actor = getActor();

        SkeletonComponent skCom = getSkeletonComponent(c_actor);
        final Skeleton skeleton = skCom.getSkeleton();
        final AnimationState state = skCom.getAnimationState();
        final SpineData spineData = getSpineData();
        final String name_idle = spineData.s("idle");

        final int speed_normal = data.speed;
        float f = c_actor.getX();
        boolean finalFlipX = f > 400;
        skeleton.setFlipX(finalFlipX);
        boolean flipX = finalFlipX;

        AnimationBehavior attack = new AnimationBehavior(state, spineData.s("attack"), true);
        AnimationBehavior moveAni = new AnimationBehavior(state, spineData.s("move"), true);

        // Both rushes use a fixed speed of 350; the turn points are X > 1000 on the right and X <
        // -200 on the left.
        MoveBehavior moveRightFar = new MoveBehavior(c_actor).setVelocity(350, 0);
        BehaviorComponent shadowRightRush = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (c_actor.getX() > 1000) {
                    skeleton.setFlipX(true);
                    state.setAnimation(0, name_idle, true);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };

        MoveBehavior moveLeftFar = new MoveBehavior(c_actor).setVelocity(-350, 0);
        BehaviorComponent shadowLeftRush = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (c_actor.getX() < -200) {
                    skeleton.setFlipX(false);
                    state.setAnimation(0, name_idle, true);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
        BehaviorComponent clean = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        RandomDelay rDelay = new RandomDelay(1.2f, 2.0f);

        MonitorSelector moveLeftFar1 = new MonitorSelector(shadowLeftRush, moveLeftFar);
        MonitorSelector moveRightFar1 = new MonitorSelector(shadowRightRush, moveRightFar);
        // Starting on the right: pause, attack, rush off to the left, reset slots, pause, attack,
        // rush off to the right, reset slots.
        SequenceRepeat act = flipX
                ? new SequenceRepeat(rDelay, attack, moveLeftFar1, clean, //
                rDelay, attack, moveRightFar1, clean)
                : new SequenceRepeat(rDelay, attack, moveRightFar1, clean, //
                rDelay, attack, moveLeftFar1, clean);
        // 重复三次攻击
        Repeat rpt3 = new Repeat(act, 3);

        // 攻击结束后从场景中移除
        BehaviorComponent step0 = new BehaviorComponent() {
            // Runs after the repeats. Removal is deferred to an Action so it happens on the next
            // act pass: the enemy is first taken out of the playground's enemy list (compared by
            // identity), then destroyed.
            @Override
            public ReturnCode behave(float dt) {
                c_actor.addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        PlaygroundKongfu pg = getPg();
                        if (pg != null) {
                            pg.getEnemies().removeValue(EnemyBehavior.this, true);
                        }
                        c_actor.destroy();
                        // Inside the Action, actor is the Action's own field, i.e. the actor this
                        // action was added to (c_actor), so this detaches the enemy from its
                        // parent.
                        actor.remove();
                        return true;
                    }
                });
                return ReturnCode.Success;
            }
        };

        SequenceRepeat root = new SequenceRepeat(rpt3, step0);
        return root;
    }

    public int getNormalPower() {
        return normalPower;
    }

    public int getWeaponPower() {
        return weaponPower;
    }

    /**
     * 扔武器
     */
    BehaviorComponent makeWeapon1(String skinName) {
        // Builds a tree that walks in carrying a weapon skin, throws the weapon once, and then
        // hands control back to whatever tree is stacked beneath it.
        final ComponentActor actor = getActor();

        SkeletonComponent skCom = getSkeletonComponent(actor);
        final Skeleton skeleton = skCom.getSkeleton();
        final AnimationState state = skCom.getAnimationState();
        final SpineData spineData = getSpineData();
        // The weapon skin is applied before the setup pose is restored, so the slots pick up the
        // skin's attachments.
        skeleton.setSkin(skinName);
        skeleton.setToSetupPose();

        final int speed_normal = data.speed;

        float f = actor.getX();
        boolean finalFlipX = f > 400;
        skeleton.setFlipX(finalFlipX);

        final int speed = finalFlipX ? -speed_normal : speed_normal;

        AnimationBehavior moveAni = new AnimationBehavior(state, spineData.s("move"), true);
        MoveBehavior moveRequest = new MoveBehavior(actor).setVelocity(speed, 0);
        BehaviorComponent testing = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                // The thrower stops farther out than melee enemies: anywhere within 300 of the
                // centre, X 100 to 700.
                boolean ok = Math.abs(400 - actor.getX()) <= 300;
                if (ok) {
                    state.setAnimation(0, spineData.s("idle"), true);
                    skeleton.setSlotsToSetupPose();
                }
                return ok ? ReturnCode.Success : ReturnCode.Failure;
            }
        };
        MonitorSelector moveUntilOk = new MonitorSelector(testing, moveRequest);

        RandomDelay r_delay = new RandomDelay(0.6f, 1.0f);

        BehaviorComponent throwAni = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                state.setAnimation(0, spineData.s("throw"), false);
                state.addAnimation(0, spineData.s("idle"), true, 0);
                return ReturnCode.Success;
            }
        };

        // The wait after the throw is at least the throw animation's full length, up to 0.5 s
        // longer, so the next step does not cut the throw short.
        String name_attack = spineData.s("throw");
        float duration = skeleton.getData().findAnimation(name_attack).getDuration();

        RandomDelay r_delay2 = new RandomDelay(duration, duration + 0.5f);

        // 将敌人的武器换成普通
        final BehaviorComponent shadowLeftRush = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                int N = ai_bc.size();
                if (N > 0)
                    ai_bc.remove(N-1);
                skeleton.setSkin(skeleton.getData().getDefaultSkin());
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        // Walk, approach, wait, throw, wait out the throw, then pop.
        Sequence0 act2 = new Sequence0(moveAni, moveUntilOk, r_delay, //
                throwAni, r_delay2, shadowLeftRush);

        // 系统清理
        BehaviorComponent dying = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                }
                return ReturnCode.Success;
            }
        };

        // 事件：扔出武器
        MyUevent attackEvent = new MyUevent(name_attack, 0.4f, this) {
            @Override
            public boolean invoke(int trackIndex, Object event) {
                on_throw_weapon();
                return true;
            }
        };
        state.getHook().register(attackEvent);

        MonitorSelector root = new MonitorSelector(dying, act2);

        return root;
    }

    /**
     * 扔出武器
     */
    void on_throw_weapon() {
        // The skeleton is moved to the actor's position before the weapon is created from the
        // weapon slot.
        ComponentActor actor = getActor();
        Skeleton enemySkeleton = getSkeletonComponent(actor).getSkeleton();
        enemySkeleton.setPosition(actor.getX(), actor.getY());
        WeaponBehavior behavior = Utils.createWeapon(try_get_weapon_slot(enemySkeleton), actor.getScaleX());
        if (behavior != null) {
            // The thrown weapon gets type 2, this enemy's weapon power, a spin of 400 and a target
            // height of 220. Its horizontal speed is 300 toward the side the skeleton faces, -300
            // when flipped.
            behavior.setType(2);
            behavior.setPower(getWeaponPower());
            behavior.setRotateSpeed(400); // 旋转角速度
            behavior.destY = 220;
            behavior.make_speed_x(enemySkeleton.getFlipX() ? -300 : 300);
            // 添加到场景
            PlaygroundKongfu pg = getPg();
            if (pg != null) {
                pg.addEnemyWeapon(behavior.getActor());
            }
        }
        // 卸载武器
        enemySkeleton.setSkin(enemySkeleton.getData().getDefaultSkin());
        enemySkeleton.setSlotsToSetupPose();
        S.play(54);
    }

    /**
     * Knock-back from an unarmed hit: speed 560 over 0.35 s.
     */
    BehaviorComponent make_drawback() {
        return make_drawback(560, 0.35f);
    }

    /**
     * Knock-back from a weapon hit: speed 400 over 0.3 s.
     */
    BehaviorComponent make_drawback_weapon() {
        return make_drawback(400, 0.3f);
    }

    /**
     * Builds a temporary reaction tree: slide away from the centre and slow to a stop, idle
     * briefly, then pop itself and restart the tree beneath. The hitback or idle animation starts
     * right away, while the tree is built, not when it first runs.
     */
    BehaviorComponent make_drawback(float vx, float duration) {
        final ComponentActor actor = getActor();

        SkeletonComponent skCom = getSkeletonComponent(actor);
        final SpineData spineData = getSpineData();
        final Skeleton skeleton = skCom.getSkeleton();

        // 方向：往左还是往右
        float f = actor.getX();
        boolean flipX = f > 400;
        // An enemy right of centre is pushed further right (positive vx); one at or left of centre
        // is pushed left.
        if (!flipX) vx = -vx;

        // 平滑减速，duration 结束时速度刚好是 0
        float ax = -vx / duration;
        MoveBehavior drawback = new MoveAccBehavior(actor).setAcc(ax, 0).setVelocity(vx, 0);
        Timer drawbackTime = new Timer(drawback, duration);

        BehaviorComponent idle = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                skCom.getAnimationState().setAnimation(0, spineData.s("idle"), true);
                return ReturnCode.Success;
            }
        };

        RandomDelay idleTime = new RandomDelay(0.25f, 0.7f);

        // Pops only when another tree lies beneath; that tree is then cancelled so it restarts
        // from its beginning. The move animation is set back either way.
        BehaviorComponent drawbackOver = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                int N = ai_bc.size();
                if (N > 1) {
                    ai_bc.remove(N-1);
                    BehaviorComponent component = ai_bc.get(ai_bc.size()-1);
                    if (component instanceof Cancelable)
                        ((Cancelable) component).cancel();
                }
                skCom.getAnimationState().setAnimation(0, spineData.s("move"), true);
                skCom.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        // 没有 hitback 动画时直接用待机动画

        if (spineData.s("hitback") == null)
            skCom.getAnimationState().setAnimation(0, spineData.s("idle"), true);
        else {
            skCom.getAnimationState().setAnimation(0, spineData.s("hitback"), false);
            skCom.getAnimationState().addAnimation(0, spineData.s("idle"), true, 0);
        }

        // Death during the knock-back pops the reaction tree the same way drawbackOver does and
        // plays die2 once.
        BehaviorComponent dieImmediately = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                }
                int N = ai_bc.size();
                if (N > 1) {
                    ai_bc.remove(N-1);
                    BehaviorComponent component = ai_bc.get(ai_bc.size()-1);
                    if (component instanceof Cancelable)
                        ((Cancelable) component).cancel();
                }
                skCom.getAnimationState().setAnimation(0, spineData.s("die2"), false);
                skCom.getSkeleton().setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        // Slide for the timer's length, switch to idle, wait 0.25 to 0.7 s, then finish.
        SequenceRepeat subBhc = new SequenceRepeat(drawbackTime, idle, idleTime, drawbackOver);
        return new MonitorSelector(dieImmediately, subBhc);
    }

    /**
     * 步行型，持武器近身攻击
     */
    BehaviorComponent makeBattle(String skinName) {
        // Same flow as makeFight, but with a weapon skin, the "attackW" animation and hits that
        // use the weapon power.
        flags = E_TYPE_NORMAL;
        final ComponentActor actor = getActor();

        SkeletonComponent skCom = getSkeletonComponent(actor);
        final Skeleton skeleton = skCom.getSkeleton();
        final AnimationState state = skCom.getAnimationState();
        final SpineData spineData = getSpineData();
        final String name_idle = spineData.s("idle");
        final String name_attack = spineData.s("attackW");

        float f = actor.getX();
        boolean finalFlipX = f > 400;
        skeleton.setFlipX(finalFlipX);
        // The skin is set after the facing is chosen, and slots are reset so the weapon attachment
        // shows at once.
        skeleton.setSkin(skinName);
        skeleton.setSlotsToSetupPose();
        final int speed = finalFlipX ? -data.speed : data.speed;

        AnimationBehavior walking = new AnimationBehavior(state, spineData.s("move"), true);
        MoveBehavior moving = new MoveBehavior(actor).setVelocity(speed, 0);

        BehaviorComponent targetOk = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                // Unlike makeFight's guard, this one does not reset slots on arrival, so the
                // weapon attachment stays visible.
                boolean ok = Math.abs(400 - actor.getX()) <= data.radius;
                if (ok) {
                    state.setAnimation(0, name_idle, true);
                }
                return ok ? ReturnCode.Success : ReturnCode.Failure;
            }
        };
        MonitorSelector moveUntilOk = new MonitorSelector(targetOk, moving);

        RandomDelay r_delay = new RandomDelay(0.2f, 0.8f);

        BehaviorComponent attack = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                state.setAnimation(0, name_attack, false);
                int repeat = MathUtils.random(0, 2);
                while (repeat-- > 0) {
                    state.addAnimation(0, name_attack, false, 0);
                }
                state.addAnimation(0, name_idle, true, 0);
                return ReturnCode.Success;
            }
        };
        NoopTime attackPause = new NoopTime(2);
        Repeat attack123 = new Repeat(new SequenceRepeat(attack, attackPause), -1);

        SequenceRepeat pattern = new SequenceRepeat(walking, moveUntilOk,
                r_delay, attack123);

        // 被消灭了，系统可清理
        BehaviorComponent dying = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                }
                setBC(null);
                return ReturnCode.Success;
            }
        };

        // 事件：伤害
        state.getHook().register(new MyUevent(name_attack, 0.6f, this) {
            @Override
            public boolean invoke(int trackIndex, Object event) {
                check_attack(3);
                return false;
            }
        });

        MonitorSelector root = new MonitorSelector(dying, pattern);

        return root;
    }

    /**
     * Plays sound 20 under this enemy's tag, but only when there is an actor and it is at or below
     * Y 500.
     */
    void playSound_hook() {
        ComponentActor actor = getActor();
        if (actor == null) return;
        if (actor.getY() > 500) return;

        S.play(20, soundChannelTag, false);
    }

    /**
     * Builds the tree for an enemy hanging from a rotating hook (Jz) owned by a PartJ on the
     * actor. While alive, the enemy's position and rotation follow the hook, and the idle
     * animation plays once every 2 to 3 s.
     */
    BehaviorComponent makeJ(final boolean flipX) {
        flags = E_TYPE_FLOAT;

        // The hook turns at 30, negated when the enemy is flipped.
        float speed = flipX ? -30 : +30;

        final PartJ j = new PartJ(speed, flipX);
        final ComponentActor actor = getActor();
        help_actors = new Array<>(1);
        help_actors.add(actor);
        actor.addComponent(j);

        SkeletonComponent skCom = getSkeletonComponent(actor);
        Skeleton skeleton = skCom.getSkeleton();
        final SpineData spineData = getSpineData();
        AnimationState state = skCom.getAnimationState();
        final String name_idle = spineData.s("idle");

        skeleton.setFlipX(flipX);

        // One tag is claimed for this enemy's whole life; every idle sound is played and stopped
        // under it.
        soundChannelTag = soundTag++;
        // Idle starting plays the sound, idle ending stops it, and complete re-runs the start
        // check so the sound plays again after each idle pass.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void start(int trackIndex) {
                AnimationState.TrackEntry curTrack = state.getCurrent(trackIndex);
                String tag = curTrack.getAnimation().getName();
                if (tag.equals(name_idle)) {
                    playSound_hook();
                }
            }

            @Override
            public void end(int trackIndex) {
                AnimationState.TrackEntry curTrack = state.getCurrent(trackIndex);
                String tag = curTrack.getAnimation().getName();
                if (tag.equals(name_idle)) {
                    S.stopByTag(soundChannelTag);
                }
            }

            @Override
            public void complete(int trackIndex, int loopCount) {
                start(trackIndex);
            }
        });

        AnimationBehavior hrot = new AnimationBehavior(state, name_idle, false);
        RandomDelay waitHRot = new RandomDelay(2, 3);

        SequenceRepeat wrap = new SequenceRepeat(hrot, waitHRot);

        final Jz rotatingHook = j.jouTarget;
        {
            help_actors.add(rotatingHook.getActor());
        }
        // Puts the enemy on a circle around the hook with radius (rotate_radius - 20) * scaleX and
        // angle rotation - 90. With rotate_radius 100, scale 1 and rotation -180, the angle is
        // -270 and the enemy sits 180 above the hook's Y; at rotation 0 it sits 20 above. It
        // returns Running while alive and Failure after death.
        final BehaviorComponent flying = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (!health.isAlive()) {
                    return ReturnCode.Failure;
                }
                ComponentActor target = rotatingHook.getActor();
                float jouOffset = (rotatingHook.rotate_radius - 20) * target.getScaleX();
                float angle = target.getRotation() - 90;
                float x = target.getX() + MathUtils.cosDeg(angle) * jouOffset;
                float y = target.getY() + rotatingHook.rotate_radius + jouOffset * MathUtils.sinDeg(angle);

                actor.setPosition(x, y);
                actor.setRotation(target.getRotation());
                return ReturnCode.Running;
            }
        };

        // Each skeleton update copies the hook's rotation onto the root bone, negated when flipped
        // so the mirrored skeleton turns the same way on screen.
        skCom.setHook(new SkeletonComponent.Hook() {
            @Override
            public void update(Skeleton skeleton) {
                if (!health.isAlive()) return;
                ComponentActor target = rotatingHook.getActor();
                if (target!=null) {
                    float rotation = target.getRotation();
                    if (flipX)
                        rotation = -rotation;
                    skeleton.getRootBone().setRotation(rotation);
                }
            }
        });

        // 当敌人消失后，插件解除
        BehaviorComponent dying = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                }
                setBC(null);
                S.stopByTag(soundChannelTag);
                skCom.setHook(null);
                actor.removeComponent(j);
                return ReturnCode.Success;
            }
        };

        // 把 Jz 的 actor 加入场景
        actor.addAction(new Action(){
            @Override
            public boolean act(float delta) {
                getPg().addActor(rotatingHook.getActor());
                return true;
            }
        });
        // The hook starts at -180, which puts the enemy above the hook on the first flying step.
        rotatingHook.getActor().setRotation(-180);

        return new MonitorSelector(dying, new ParallelSequence(flying, wrap));
    }

    /**
     * Variant without flipping: the hook spins at the default 30, the root bone copies the hook's
     * rotation unchanged, and no idle sound is tied to the animation.
     */
    BehaviorComponent makeJ() {
        flags = E_TYPE_FLOAT;
        final PartJ j = new PartJ();
        final ComponentActor actor = getActor();
        actor.addComponent(j);

        SkeletonComponent skCom = getSkeletonComponent(actor);
        Skeleton skeleton = skCom.getSkeleton();
        final SpineData spineData = getSpineData();
        AnimationState state = skCom.getAnimationState();
        final String name_idle = spineData.s("idle");

        AnimationBehavior hrot = new AnimationBehavior(state, name_idle, false);
        RandomDelay waitHRot = new RandomDelay(2, 3);

        SequenceRepeat wrap = new SequenceRepeat(hrot, waitHRot);

        final Jz rotatingHook = j.jouTarget;
        final BehaviorComponent flying = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (!health.isAlive()) {
                    return ReturnCode.Failure;
                }
                ComponentActor target = rotatingHook.getActor();
                float jouOffset = (rotatingHook.rotate_radius - 20) * target.getScaleX();
                float angle = target.getRotation() - 90;
                float x = target.getX() + MathUtils.cosDeg(angle) * jouOffset;
                float y = target.getY() + rotatingHook.rotate_radius + jouOffset * MathUtils.sinDeg(angle);
                actor.setPosition(x, y);
                actor.setRotation(target.getRotation());
                return ReturnCode.Running;
            }
        };

        skCom.setHook(new SkeletonComponent.Hook() {
            @Override
            public void update(Skeleton skeleton) {
                if (!health.isAlive()) return;
                ComponentActor target = rotatingHook.getActor();
                if (target!=null) {
                    skeleton.getRootBone().setRotation(target.getRotation());
                }
            }
        });

        // 当敌人消失后，插件解除
        BehaviorComponent dying = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float dt) {
                if (health.isAlive()) {
                    return ReturnCode.Failure;
                }
                setBC(null);
                skCom.setHook(null);
                actor.removeComponent(j);
                return ReturnCode.Success;
            }
        };

        // 把 Jz 的 actor 加入父节点
        actor.addAction(new Action(){
            @Override
            public boolean act(float delta) {
                actor.getParent().addActor(rotatingHook.getActor());
                return true;
            }
        });
        rotatingHook.getActor().setRotation(-180);

        final TextureRegion debug = Helper.getDebugMask();
        // Draws a red box from PartJ.getBox, rotated with the enemy. It queues its own removal
        // once the hook is gone or dead.
        Actor d = new Actor() {
            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                if (j.jouTarget==null || j.jouTarget.isDead()) {
                    addAction(Actions.removeActor());
                    return;
                }
                batch.setColor(Color.RED);
                Rectangle box = j.getBox(actor);
                float originX = box.getWidth() / 2;
                float originY = box.getHeight() / 2;
                batch.draw(debug, box.x, box.y, originX, originY, //
                        box.width, box.height, 1, 1, actor.getRotation());
            }
        };
        // The box actor is added to the enemy's parent on the next act pass.
        actor.addAction(new Action(){
            @Override
            public boolean act(float delta) {
                actor.getParent().addActor(d);
                return true;
            }
        });


        return new MonitorSelector(dying, new ParallelSequence(flying, wrap));
    }

    ////////////////////////////////////////////////////////////

    static class SoundChannel {
        int tag;
    }

    /**
     * Holds the movement speed and the approach radius that setup reads from moveSpeed and
     * attackRadius.
     */
    static class KongFuData {
        int speed;
        int radius;
    }

    /**
     * Attaches a rotating hook to an enemy: it owns the Jz, tags itself with J_TAG, and supplies a
     * fixed-size box around the actor.
     */
    static class PartJ extends PartComponent {
        private Jz jouTarget;
        private Rectangle box = new Rectangle();

        PartJ() {
            setTag(J_TAG);
            this.jouTarget = new Jz(30);
        }

        PartJ(float speed, boolean flipX) {
            setTag(J_TAG);
            this.jouTarget = new Jz(speed);
            jouTarget.flipX = flipX;
        }

        /**
         * Marks the hook dead before the usual exit, so the debug box actor removes itself.
         */
        @Override
        public void exit() {
            jouTarget.setDead();
            super.exit();
        }

        /**
         * A 50 by 26 box centred on the actor's position; an actor at (300, 200) gives x 275 and y
         * 187. The same Rectangle is reused on each call, so callers should not keep it between
         * calls.
         */
        Rectangle getBox(ComponentActor myActor) {
            float hitSizeX = 50;
            float hitSizeY = 26;
            box.setSize(hitSizeX, hitSizeY);
            box.setPosition(myActor.getX() - box.width/2, myActor.getY() - box.height/2);
            return box;
        }

        Jz getJz() {
            return jouTarget;
        }
    }
}
