/*
 * Defines an enemy character for the submarine playground: it reads its stats, bullet style and
 * timing from a DataSource and drives itself through a behavior tree that the shown code ticks in
 * update. setup must run after construction to attach Health and the bullet config, and a tree
 * from build0 or build1 must be handed to setRoot before update has any effect. Each tree has two
 * branches: a sinking branch that applies once health runs out, and a movement branch (plus
 * periodic shooting in build1). Shooting goes through start_shoot, which builds a bullet with
 * prepare_shoot and gives it its own AI tree. Water-bomb bullets end in on_water_bomb, which
 * damages the player, plays an effect and recycles the bullet.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.components.AIComponent;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MoveAccBehavior;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.NoopTime;
import net.misalix.behavior.tree.core.RandomDelay;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Repeat;

public class EnemyBehavior extends CharacterBehavior {
    static int tag_i = 0;
    DataSource dataSource;
    BulletConfig bulletConfig;
    Health health;
    private int score;
    BehaviorComponent root;
    String tag;
    /**
     * Holds -1 until getMoveSpeed first resolves a positive speed, after which that value is
     * reused.
     */
    private int speed = -1;

    /**
     * The superclass receives the character data, and init builds the actor and turns off touch so
     * it never receives input events.
     */
    public EnemyBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }

    private void init() {
        ComponentActor a = init_character();
        a.setTouchable(Touchable.disabled);
    }

    /**
     * Must run after construction and before any shooting: with no "config" key bulletConfig stays
     * null, so prepare_shoot returns null and every shot fails. Score and hp both default to 1
     * when missing. Returns this so calls can be chained.
     */
    EnemyBehavior setup(int tag) {
        ComponentActor a = getActor();
        CSV_center csv_center = PlatformDC.get().csv();

        Helper.setCharacterScales(this, dataSource);

        String s = dataSource.getString("config", null);
        if (s != null) {
            bulletConfig = csv_center.getBulletConfig(s);
        }
        this.score = dataSource.getInt("score", 1);
        int hp = dataSource.getInt("hp", 1);
        health = Objects.getComponent(Health.class);
        health.init(hp);
        a.addComponent(health);
        registerDie();
        return this;
    }

    /**
     * The raw hit width is scaled by the actor's current X scale, e.g. hit_width 40 at scale 0.5
     * gives 20. With no actor the raw value is returned.
     */
    float getHitWidth() {
        ComponentActor a = getActor();
        float w = getCharacterData().hit_width;
        if (a != null) w *= a.getScaleX();
        return w;
    }

    float getHitHeight() {
        ComponentActor a = getActor();
        float w = getCharacterData().hit_height;
        if (a != null) w *= a.getScaleY();
        return w;
    }

    /**
     * The hit offsets scale the same way as the sizes, X with scaleX and Y with scaleY.
     */
    float getHitX() {
        float w = getCharacterData().hit_x;
        Actor character = getActor();
        if (character != null) {
            w *= character.getScaleX();
        }
        return w;
    }

    float getHitY() {
        float w = getCharacterData().hit_y;
        Actor character = getActor();
        if (character != null) {
            w *= character.getScaleY();
        }
        return w;
    }

    public void setRoot(BehaviorComponent root) {
        this.root = root;
    }

    int getScore() {
        return score;
    }

    Health getHealth() {
        return health;
    }

    public int getHp() {
        return health.getHp();
    }

    public boolean isAlive() {
        return health.isAlive();
    }

    /**
     * Enemies may sit inside a PolyGroup, so one level is skipped in that case to reach the
     * playground. Returns null only when there is no parent; any other parent type fails the cast
     * with a ClassCastException.
     */
    public PlaygroundSubmarine getPg() {
        Group parent = getActor().getParent();
        if (parent instanceof PolyGroup) {
            parent = parent.getParent();
        }
        if (parent == null) {
            return null;
        }
        return (PlaygroundSubmarine) parent;
    }

    @Override
    public void update(float dt) {
        // Until setRoot supplies a tree the enemy stays idle on each tick.
        if (root != null) {
            root.behave(dt);
        }
    }

    /**
     * Leaf that returns Success once health reports not alive and Failure while alive. dieCount
     * moves from 0 to 1 on the first dead tick and stays there.
     */
    class DieComponent implements BehaviorComponent {
        int dieCount = 0;

        @Override
        public ReturnCode behave(float dt) {
            if (!health.isAlive()) {
                if (dieCount == 0) {
                    dieCount++;
                }
                return ReturnCode.Success;
            }
            return ReturnCode.Failure;
        }

        String getDieKey() {
            return "die";
        }
    }

    /**
     * When the spine data has no animation for the key, nothing is played and on_die_cleanup is
     * never reached through this path.
     */
    void on_die_start(String key) {
        String n = getSpineData().s(key);
        ComponentActor actor = getActor();
        if (n != null) {
            AnimationState state = getSkeletonComponent(actor).getAnimationState();
            // Track 0 plays once without looping, so the listener's complete callback fires at its
            // end.
            state.setAnimation(0, n, false);
            state.addListener(new AnimationState.AnimationStateAdapter() {
                @Override
                public void complete(int trackIndex, int loopCount) {
                    // Cleanup is queued as an actor action that returns true, so it runs once
                    // during the actor's next act instead of inside the animation callback.
                    actor.addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            on_die_cleanup();
                            return true;
                        }
                    });
                }
            });
        }
    }

    /**
     * The first positive result is cached. With moveSpeed 60 and moveSpeed2 90 a random integer
     * from 60 to 90 is picked once and kept. Without moveSpeed2 (read as -1) moveSpeed is used as
     * is. A resolved speed of zero or below is not treated as cached, so the lookups and any
     * random pick repeat on each call.
     */
    int getMoveSpeed() {
        int s = speed;
        if (s > 0) return s;
        speed = dataSource.getInt("moveSpeed", 1);
        int speed2 = dataSource.getInt("moveSpeed2", -1);
        if (speed2 < 0) return speed;
        speed = MathUtils.random(speed, speed2);
        return speed;
    }

    void on_die_cleanup() {
        ComponentActor actor = getActor();
        actor.destroy();
        getPg().removeEnemy(actor);
    }

    /**
     * Builds a tree that only moves horizontally, with the death sequence listed ahead of the
     * movement in the MonitorSelector.
     */
    BehaviorComponent build0() {
        ComponentActor actor = getActor();
        int moveSpeed = getMoveSpeed();
        // Enemies starting right of x 400 head left, e.g. speed 60 at x 500 becomes -60.
        if (actor.getX()> 400) {
            moveSpeed = -moveSpeed;
        }
        MoveBehavior m0 = new MoveBehavior(actor).setVelocity(moveSpeed, 0);
        // 死亡后下沉
        DieComponent dieC = new DieComponent();
        MoveBehavior mv = new MoveBehavior(actor).setVelocity(0, -40);
        BehaviorComponent stopC = new NoopTime(0.2f);
        // After death the enemy pauses 0.2 seconds, then moves with velocity (0, -40) so it sinks.
        SequenceRepeat seq = new SequenceRepeat(dieC, stopC, mv);
        MonitorSelector dieSeleCC= new MonitorSelector(seq, m0);
        return dieSeleCC;
    }

    /**
     * Same layout as build0, but the live branch runs movement and a shooting loop side by side in
     * a ParallelSelector1. racibaleC is the single-shot step repeated by the loop.
     */
    BehaviorComponent build_shoot(BehaviorComponent racibaleC)
    {
        ComponentActor actor = getActor();
        // 移动
        // 攻击
        int moveSpeed = getMoveSpeed();
        if (actor.getX()> 400) {
            moveSpeed = -moveSpeed;
        }
        MoveBehavior m0 = new MoveBehavior(actor).setVelocity(moveSpeed, 0);
        // 攻击间隔
        float interval = dataSource.getInt("attackInterval", 1000)/1000.0f;
        // The jitter e is drawn once per build, so every gap between shots for this enemy falls in
        // the same window, e.g. 1 s with e 0.1 gives gaps between 0.9 and 1.1 seconds.
        float e = MathUtils.random(0.2f);
        RandomDelay delay = new RandomDelay(interval-e, interval+e);
        SequenceRepeat loopShootC = new SequenceRepeat(racibaleC, delay);
        // firstAttackDelay is also in milliseconds, default 0, and runs once before the repeating
        // shoot-and-wait loop starts.
        float firstDelay = dataSource.getInt("firstAttackDelay", 0)/1000.0f;
        NoopTime postponeC = new NoopTime(firstDelay);
        SequenceRepeat poR = new SequenceRepeat(postponeC, new Repeat(loopShootC, -1));
        ParallelSelector1 shootC = new ParallelSelector1(m0, poR);
        // 死亡后下沉
        DieComponent dieC = new DieComponent();
        MoveBehavior mv = new MoveBehavior(actor).setVelocity(0, -40);
        BehaviorComponent stopC = new NoopTime(0.2f);
        SequenceRepeat seq = new SequenceRepeat(dieC, stopC, mv);
        MonitorSelector dieSeleCC= new MonitorSelector(seq, shootC);
        return dieSeleCC;
    }

    /**
     *      入射方式有不同
     *      延迟发射
     *      周期
     */
    BehaviorComponent build1() {
        // The shot step is start_shoot, so each shot's outcome follows the configured "type"
        // string.
        return build_shoot(new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                return start_shoot();
            }
        });
    }

    /**
     * The movement starts with no actor; start_shoot binds it to the bullet afterwards. Upward
     * acceleration of 80 with a random integer X speed from -100 to 100 and an initial Y speed of
     * 20 traces a curve that bends upward.
     */
    MoveAccBehavior make_para_curve(boolean updateRot) {
        MoveAccBehavior mc = new MoveAccBehavior(null);
        mc.setAcc(0, 80);
        mc.setVelocity(MathUtils.random(-100, 100), 20);
        mc.updateRotation(updateRot);
        return mc;
    }

    /**
     * "type" must be exactly two characters, default "ol". The second picks the path: 'l' straight
     * up at 200, 'p' the curve from make_para_curve. The first picks the launch: 'o' plain, 's'
     * water bomb. Any other length or character returns Failure. For "sp" the bullet follows the
     * curve and explodes after bombDelay, default 500 ms, i.e. 0.5 seconds.
     */
    ReturnCode start_shoot() {
        String type = dataSource.getString("type", "ol");
        if (type.length() != 2) {
            return ReturnCode.Failure;
        }
        MoveBehavior b;

        char c = type.charAt(1);
        switch (c) {
            case 'l':
                b = new MoveBehavior(null).setVelocity(0, 200);
                break;
            case 'p':
                b = make_para_curve(true);
                break;
            default:
                // error
                return ReturnCode.Failure;
        }
        ComponentActor shoot = null;
        c = type.charAt(0);
        switch (c) {
            case 'o':
                shoot = shoot_out(b);
                break;
            case 's':
                // 出水即爆
                shoot = shoot_water(b, dataSource.getInt("bombDelay", 500)/1000.0f);
                break;
            default:
                // error
                return ReturnCode.Failure;
        }

        if (shoot == null)
            return ReturnCode.Failure;
        // The movement is created before the bullet exists, so it is bound to the bullet here,
        // after a launch succeeds.
        b.setActor(shoot);
        return ReturnCode.Success;
    }

    /**
     * Places the bullet at the enemy's position and lets the given tree move it. The DYNAMIC
     * component that prepare_shoot attached is removed afterwards.
     */
    ComponentActor shoot_out(BehaviorComponent input) {
        ComponentActor actor = getActor();
        ComponentActor shoot = prepare_shoot();
        if (shoot == null) {
            return null;
        }
        getPg().addBullet(shoot);
        shoot.setPosition(actor.getX(), actor.getY());

        AIComponent ai = new AIComponent();
        ai.setRoot(input);
        shoot.addComponent(ai);
        shoot.removeComponent(Subsystem.DYNAMIC);
        return shoot;
    }

    /**
     * 水雷炸弹
     * wait
     */
    ComponentActor shoot_water(BehaviorComponent input, float delay) {
        ComponentActor actor = getActor();
        ComponentActor shoot = prepare_shoot();
        if (shoot == null) {
            return null;
        }
        getPg().addBullet(shoot);
        shoot.setPosition(actor.getX(), actor.getY());
        BehaviorComponent timeLimitCC = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                if (shoot.getY() < 360) {
                    return ReturnCode.Failure;
                }
                return ReturnCode.Success;
            }
        };

        MonitorSelector monitorSelectorCC = new MonitorSelector(timeLimitCC, input);
        BehaviorComponent delayCC = new NoopTime(delay);
        BehaviorComponent bombCC = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                on_water_bomb(shoot);
                return ReturnCode.Success;
            }
        };

        SequenceRepeat sq = new SequenceRepeat(monitorSelectorCC, delayCC, bombCC);

        AIComponent ai = new AIComponent();
        ai.setRoot(sq);
        shoot.addComponent(ai);
        shoot.removeComponent(Subsystem.DYNAMIC);
        return shoot;
    }

    /**
     * Same structure as shoot_water, but the bullet always rises at 100 per second and detonates
     * after a fixed 0.5 second delay. The movement is bound to the bullet at creation.
     */
    void shoot1()
    {
        ComponentActor actor = getActor();
        ComponentActor shoot = prepare_shoot();
        if (shoot == null) {
            return ;
        }
        getPg().addBullet(shoot);
        shoot.setPosition(actor.getX(), actor.getY());
        BehaviorComponent timeLimitCC = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                if (shoot.getY() < 360) {
                    return ReturnCode.Failure;
                }
                return ReturnCode.Success;
            }
        };
        MoveBehavior b = new MoveBehavior(shoot).setVelocity(0, 100);
        MonitorSelector monitorSelectorCC = new MonitorSelector(timeLimitCC, b);
        BehaviorComponent delayCC = new NoopTime(0.5f);
        BehaviorComponent bombCC = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                on_water_bomb(shoot);
                return ReturnCode.Success;
            }
        };
        SequenceRepeat sq = new SequenceRepeat(monitorSelectorCC, delayCC, bombCC);
        AIComponent ai = new AIComponent();
        ai.setRoot(sq);
        shoot.addComponent(ai);
        shoot.removeComponent(Subsystem.DYNAMIC);
    }

    /**
     * The bullet's parent is cast to the playground, so the bullet must still be attached when
     * this runs. The player is hit with value 5 within a range of 24 around the bullet, before the
     * bullet is taken out of the container.
     */
    void on_water_bomb(ComponentActor shoot)
    {
        // 处理攻击目标
        PlaygroundSubmarine pg = (PlaygroundSubmarine) shoot.getParent();
        int v = 5;
        float range = 24;
        pg.handle_bomb_to_player(shoot, v, range);
        // 炸弹爆炸效果
        pg.removeBulletFromContainer(shoot);

        BulletConfig bulletConfig = this.bulletConfig;
        float x = shoot.getX();
        float y = shoot.getY();

        SpineData spineData = PlatformDC.get().csv().getSpineData("eSubQiantingbaozha");
        ComponentActor actor = EffectUtils.play(spineData, "animation");
        actor.setPosition(x, y);
        pg.addActor(actor);
        // The explosion sound hook is registered only for blasts with x strictly between 0 and
        // 800, so blasts outside that range stay silent.
        if (x > 0 && x < 800) {
            SkeletonComponent c = (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
            bomb_hook.reset(spineData.s("animation"), 0.5f, null);
            c.getAnimationState().getHook().register(bomb_hook);
        }
        // Destroying, detaching and returning the bullet to the Objects pool is deferred to an
        // action that runs once on the bullet's next act.
        shoot.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                shoot.destroy();
                shoot.remove();
                Objects.putCA(shoot);
                return true;
            }
        });
    }

    /**
     * A single static hook is shared by all enemies and reset before each registration. When
     * invoked it plays sound 2 and returns true.
     */
    static MyUevent bomb_hook = new MyUevent() {
        @Override
        public boolean invoke(int code, Object obj) {
            S.play(2);
            return true;
        }
    };

    /**
     * Spawns a bullet with no AI tree, so it keeps the DynamicComponent from prepare_shoot with vy
     * 50 and ay 10.
     */
    void shoot2()
    {
        ComponentActor actor = getActor();
        ComponentActor shoot = prepare_shoot();
        if (shoot == null) {
            return ;
        }
        getPg().addBullet(shoot);
        shoot.setPosition(actor.getX(), actor.getY());
    }

    /**
     * Returns null when there is no bullet config. The bullet gets a BulletBox of type 2 and power
     * 2, and a visual and hitbox only for the Image or Spine resource types.
     */
    ComponentActor prepare_shoot() {
        BulletConfig bulletConfig = this.bulletConfig;
        if (bulletConfig == null) {
            return null;
        }
        ComponentActor actor = Objects.getCA();
        BulletBox bulletBoxC = Objects.getComponent(BulletBox.class);
        actor.addComponent(bulletBoxC);
        bulletBoxC.setType(2);
        bulletBoxC.setPower(2);
        BulletConfig.BulletType type = bulletConfig.getResource_type();
        if (type == BulletConfig.BulletType.Image) {
            actor.addComponent(bulletConfig.buildImage(bulletConfig.getResourceName()));

            // The hitbox is offset by minus half its size so it is centered on the actor origin,
            // e.g. width 30 and height 20 give an offset of (-15, -10).
            bulletBoxC.set(bulletConfig, -bulletConfig.getWidth() / 2, -bulletConfig.getHeight() / 2);
        } else if (type == BulletConfig.BulletType.Spine) {
            SkeletonComponent skeletonC = bulletConfig.buildSkeleton(bulletConfig.getResourceName());

            actor.addComponent(skeletonC);

            // The Spine resource name is split on ':', and the part after the first colon names
            // the looping animation, so a name of the form a:b plays b.
            skeletonC.getAnimationState().setAnimation(0, bulletConfig.getResourceName().split(":")[1], true);
            skeletonC.setHook(new SkeletonComponent.Hook() {
                @Override
                public void update(Skeleton skeleton) {
                    // Each update copies the actor's rotation onto the root bone, so the sprite
                    // turns with bullets whose movement updates rotation.
                    skeleton.getRootBone().setRotation(actor.getRotation());
                }
            });
            bulletBoxC.set(bulletConfig, -bulletConfig.getWidth() / 2, -bulletConfig.getHeight() / 2);
        }
        // 设置缩放
        Helper.setBulletScale(actor, bulletBoxC, dataSource.getInt("scale", 100)/100.0f);
        DynamicComponent dynamicC = Objects.getComponent(DynamicComponent.class);
        dynamicC.vy = 50;
        dynamicC.ay = 10;
        actor.addComponent(dynamicC);
        return actor;
    }

    /**
     * Called at the end of setup. It has no body, so it adds nothing there.
     */
    void registerDie() {
    }
}
