/*
 * Drives one enemy in the airplane stage. setup reads the enemy's settings from a DataSource into
 * an AirEnemyData, attaches a pooled Health component and finds the optional emit slot on the
 * Spine skeleton. One of the make* factories then builds a behavior tree, and update() forwards
 * each tick to it once setRoot has stored it. Every factory's root is a MonitorSelector that puts
 * a death check ahead of a movement or attack sequence. Shots start from hooks on Spine animation
 * events: prepare_shoot spawns a bullet at the emit slot, a velocity is added, and PlaygroundAir
 * receives the bullet. setup must run before any factory, because the factories read data, health
 * and emitSlot.
 */
package com.misalix.stickboy.newworld.airplane;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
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
import net.misalix.behavior.tree.core.decorators.RandomTimer;
import net.misalix.behavior.tree.core.decorators.Timer;

public class EnemyBehavior extends CharacterBehavior {
    /** top border */
    public static final int ceilY = 375;
    /** ground level */
    private static final int floorY = 110;

    /**
     * Static scratch vector shared by every instance. Each method that uses it reads the result
     * straight away, before another call can overwrite it.
     */
    private static final Vector2 tmpVector = new Vector2();

    /**
     * Stays null until setRoot is called; until then update does nothing.
     */
    BehaviorComponent ai_root;
    DataSource dataSource;
    /**
     * Filled by setup; the factories and firing methods dereference it, so they need setup to have
     * run first.
     */
    AirEnemyData data;

    /**
     * Null when the data names no emit slot; prepare_shoot and firePlayer then return early
     * without firing.
     */
    Slot emitSlot;
    BulletConfig bulletConfig;

    Health health;

    /**
     * Only hands the character data to the superclass; setup must be called afterwards to build
     * the components and read the settings.
     */
    public EnemyBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
    }

    private void init() {
        // Turning touch off keeps pointer input from hitting the enemy actor.
        init_character().setTouchable(Touchable.disabled);
    }

    /**
     * Reads each setting with a default and returns this for chaining. Units follow from how later
     * code divides the values: scale is a percentage (100 means 1.0), and attackInterval is in
     * milliseconds (make3 divides it by 1000). With the defaults, hp and power are 1 and moveSpeed
     * and bulletSpeed are 100.
     */
    public EnemyBehavior setup(int defaultCharacterData) {
        init();

        DataSource ds = dataSource;
        getCharacterData();

        CSV_center csv = PlatformDC.get().csv();
        Helper.setCharacterScales(this, dataSource);

        String bulletConfigName = dataSource.getString("config", "");
        bulletConfig = csv.getBulletConfig(bulletConfigName);

        ComponentActor actor = getActor();
        AirEnemyData data = new AirEnemyData();
        data.hp = ds.getInt("hp", 1);
        data.power = ds.getInt("power", 1);
        data.scale = ds.getInt("scale", 100);
        data.coin_value = ds.getInt("coinValue", 1);
        data.move_speed = ds.getInt("moveSpeed", 100);
        data.attack_interval = ds.getInt("attackInterval", 1000);
        data.bullet_speed = ds.getInt("bulletSpeed", 100);

        data.bullet_resource = ds.getString("bullet", null);
        data.emit_slot_name = ds.getString("emitSlot", null);
        // The emit offsets are only read when an emit slot is named, because only the firing code
        // that needs a slot uses them.
        if (data.emit_slot_name != null) {
            data.emit_off_x = ds.getInt("emitOffx", 0);
            data.emit_off_y = ds.getInt("emitOffy", 0);
        }

        // Health comes from the component pool and is set to full hp before it is attached.
        // DieComponent later polls it through the field.
        health = Objects.getComponent(Health.class);
        health.init(data.hp);
        actor.addComponent(health);

        Skeleton skeleton = getSkeleton(actor);
        if (data.emit_slot_name != null) {
            emitSlot = skeleton.findSlot(data.emit_slot_name);
            // A slot name with no matching slot throws at setup time, so a bad configuration fails
            // when the enemy is built rather than at its first shot.
            if (emitSlot == null) {
                throw new RuntimeException("emit slot not found=" + data.emit_slot_name);
            }
        }

        // data is assigned only after every lookup has succeeded, so an exception above leaves the
        // field as it was.
        this.data = data;

        return this;
    }

    /**
     * Looks the slot up again from data. Unlike setup, it skips an empty name and leaves emitSlot
     * null rather than throwing when the slot is absent.
     */
    private void setupEmitSlot() {
        String emitSlotName = data.emit_slot_name;
        if (emitSlotName != null && emitSlotName.length() != 0) {
            Skeleton skeleton = getSkeleton(getActor());
            emitSlot = skeleton.findSlot(emitSlotName);
        }
    }

    public PlaygroundAir getPg() {
        Actor a = getActor();
        if (a == null) return null;

        // Enemies may sit inside a PolyGroup, so one extra parent level is skipped. The resulting
        // parent must be a PlaygroundAir or null, otherwise the cast throws.
        Group parent = a.getParent();
        if (parent instanceof PolyGroup) {
            parent = parent.getParent();
        }
        return parent == null ? null : (PlaygroundAir) parent;
    }

    public void setRoot(BehaviorComponent root) {
        this.ai_root = root;
    }

    @Override
    public void update(float delta) {
        if (ai_root != null) ai_root.behave(delta);
    }

    public Health getHealth() {
        return health;
    }

    AirEnemyData getData() {
        return data;
    }

    /**
     * Returns null while the actor is not attached to a playground.
     */
    ComponentActor getPlayer() {
        PlaygroundAir pg = getPg();
        return pg == null ? null : pg.getPlayer();
    }

    /**
     * Turns the emit slot's bone so that its attachment points at the vertical centre of the
     * player's hitbox. It needs a player with a HIT component, and the slot's current attachment
     * must be a RegionAttachment.
     */
    public void adjustSkeleton() {
        if (emitSlot == null) return;

        Skeleton skeleton = getSkeleton(getActor());

        RegionAttachment attachment = (RegionAttachment) emitSlot.getAttachment();

        // update attachment with latest position
        skeleton.updateWorldTransform();

        float rotation = attachment.getRotation();
        float x = attachment.getX();
        float y = attachment.getY();
        Bone bone = emitSlot.getBone();

        Vector2 v = tmpVector;
        bone.localToWorld(v.set(x, y));

        // Bone world coordinates are relative to the skeleton origin, so the skeleton position is
        // added to get stage coordinates.
        float wx = v.x + skeleton.getX(), wy = v.y + skeleton.getY();

        ComponentActor player = getPlayer();
        HitBoxComponent hitbox = (HitBoxComponent) player.getComponent(Subsystem.HIT);

        final float dx = player.getX() - wx;
        final float dy = player.getY() + hitbox.height * 0.5f - wy;
        // Example: a player 100 right and 100 above the muzzle gives atan2(100, 100), which is 45
        // degrees.
        float deg = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
        // A flipped skeleton mirrors angles about the vertical axis, so 30 degrees becomes 150.
        if (skeleton.getFlipX()) deg = 180 - deg;
        Bone parentBone = bone.getParent();
        // A bone that inherits rotation takes a local angle, so the parent's world rotation is
        // subtracted. The attachment's own rotation is then removed so that the attachment, not
        // the bare bone, ends up on the aim line.
        float nextDeg = bone.getData().getInheritRotation() ? deg - parentBone.getWorldRotation() : deg;
        nextDeg -= rotation;
        bone.setRotation(nextDeg);
    }

    /**
     * Returns null when the actor has no SkeletonComponent as its render component.
     */
    AnimationState getAnimationState() {
        SkeletonComponent skeletonComponent = (SkeletonComponent) getActor().getComponent(Subsystem.RENDER);
        return skeletonComponent == null ? null : skeletonComponent.getAnimationState();
    }

    private void registerShootHook() {
        SpineData spineData = getSpineData();
        String shootEvent = spineData.s("shoot");

        // The second argument scales shoot_percent from thousandths, so 500 becomes 0.5.
        getAnimationState().getHook().register(new MyUevent(shootEvent, data.shoot_percent / 1000.0f, this) {
            @Override
            public boolean invoke(int trackIndex, Object obj) {
                ComponentActor player = getPlayer();
                firePlayer(player);
                return false;
            }
        });
    }

    /**
     * Returns at once without an emit slot. Otherwise it first re-aims the bone through
     * adjustSkeleton, so the emit point below is computed with the new rotation.
     */
    void firePlayer(ComponentActor fireTarget) {
        if (emitSlot == null) return;
        getActor();
        adjustSkeleton();
        Skeleton skeleton = getSkeleton(getActor());
        AirEnemyData data = this.data;

        skeleton.updateWorldTransform();
        // emit slot
        RegionAttachment attachment = (RegionAttachment) emitSlot.getAttachment();

        float rotation = attachment.getRotation();
        // Half the bullet width is added along the attachment's x axis so the bullet's centre sits
        // ahead of the muzzle point. Both offsets are scaled by the attachment's scale.
        float ax = (data.emit_off_x + bulletConfig.getWidth() / 2) * attachment.getScaleX();
        float ay = data.emit_off_y * attachment.getScaleY();

        float cos = MathUtils.cosDeg(rotation);
        float sin = MathUtils.sinDeg(rotation);
        // Standard 2D rotation of the offset into the bone's space. For example, ax 10, ay 0 and
        // rotation 90 give rx equal to the attachment x and ry equal to 10 plus the attachment y.
        float rx = ax * cos - ay * sin + attachment.getX();
        float ry = ax * sin + ay * cos + attachment.getY();

        Bone bone = emitSlot.getBone();
        Vector2 v = tmpVector;
        bone.localToWorld(v.set(rx, ry));
        float wx = v.x + skeleton.getX(), wy = v.y + skeleton.getY();
        HitBoxComponent hitbox = (HitBoxComponent) fireTarget.getComponent(Subsystem.HIT);

        final float dx = fireTarget.getX() - wx;
        final float dy = fireTarget.getY() + hitbox.height * 0.5f - wy;
        Math.atan2(dy, dx);
        skeleton.getFlipX();
        if (bone.getData().getInheritRotation()) {
            bone.getWorldRotation();
        }
    }

    /**
     * Time scale is reset to 1 so the death animation plays at normal speed even if the actor was
     * slowed or sped up. Slots go back to the setup pose so attachments swapped by earlier
     * animations do not linger. Each call adds a new completion listener; DieComponent makes sure
     * this runs only once per enemy.
     */
    void on_die_start(String key) {
        ComponentActor actor = getActor();
        actor.setTimeScale(1);

        SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        AnimationState state = skeletonComponent.getAnimationState();
        SpineData spineData = getSpineData();
        String dieAnimation = spineData.s(key);
        state.setAnimation(0, dieAnimation, false);
        skeletonComponent.getSkeleton().setSlotsToSetupPose();
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(int trackIndex, int loopCount) {
                on_die_cleanup();
            }
        });
    }

    void on_die_cleanup() {
        final ComponentActor actor = getActor();
        // Removal is queued as an actor action instead of running inside the animation callback,
        // so the actor is destroyed, detached and returned to the pool during its next act. Once
        // it is pooled, this behavior must not touch the actor again.
        actor.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                actor.destroy();
                actor.remove();
                Objects.putCA(actor); // release
            }
        }));
    }

    /**
     * A reusable listener that runs the same cleanup as the one on_die_start adds.
     */
    final AnimationState.AnimationStateListener asListener_Die = new AnimationState.AnimationStateAdapter() {
        @Override
        public void complete(int trackIndex, int loopCount) {
            on_die_cleanup();
        }
    };

    /**
     * Takes a pooled actor when none is given. Image bullets get an image component. Spine bullets
     * get a skeleton whose hook copies the actor's rotation onto the root bone on each update, so
     * the graphic turns with the actor, and which mirrors the enemy's flip. Any other type returns
     * the actor with no visual component.
     */
    ComponentActor buildBullet(ComponentActor actor, BulletConfig bulletConfig) {
        if (actor == null)
            actor = Objects.getCA();

        BulletConfig.BulletType type = bulletConfig.getResource_type();
        if (type == BulletConfig.BulletType.Image) {
            actor.addComponent(bulletConfig.buildImage(bulletConfig.getResourceName()));
        } else if (type == BulletConfig.BulletType.Spine) {
            String resourceName = bulletConfig.getResourceName();
            final SkeletonComponent sc = bulletConfig.buildSkeleton(resourceName);
            actor.addComponent(sc);

            final ComponentActor bulletActor = actor;
            sc.setHook(new SkeletonComponent.Hook() {
                @Override
                public void update(Skeleton skeleton) {
                    float rotation = bulletActor.getRotation();
                    skeleton.getRootBone().setRotation(rotation);
                }
            });

            SkeletonComponent skeletonComponent = getSkeletonComponent(getActor());
            Skeleton masterSkeleton = skeletonComponent.getSkeleton();
            sc.getSkeleton().setFlipX(masterSkeleton.getFlipX());

            // The Spine resource name has the form "file:key". The part before ':' selects the
            // SpineData and the part after it is the key of the looping animation. A name without
            // ':' throws when split[1] is read.
            String[] split = resourceName.split(":");
            SpineData spineData = PlatformDC.get().csv().getSpineData(split[0]);
            sc.getAnimationState().setAnimation(0, spineData.s(split[1]), true);
        }

        return actor;
    }

    /**
     * Builds an enemy bullet actor positioned at the emit slot.
     * <p/>
     * Please refer to {@link #tank_fire()} for how actor used.
     */
    ComponentActor prepare_shoot() {
        // Returns null when there is no emit slot or the slot shows no attachment. The root bone
        // takes the actor's scale so the emit point matches the drawn size. The offset is scaled,
        // then rotated, then added to the attachment position. Example: offset (10,0), attachment
        // at (0,0), scale 2, rotation 90 gives (0,20).
        if (emitSlot == null) return null;
        ComponentActor actor = getActor();
        Slot emitSlot = this.emitSlot;
        Skeleton skeleton = emitSlot.getSkeleton();
        Bone bone = emitSlot.getBone();
        // The root bone's scale is overwritten from the actor on every shot, so the emit point
        // follows the actor's current scale.
        skeleton.getRootBone().setScale(actor.getScaleX(), actor.getScaleY());
        skeleton.updateWorldTransform();

        RegionAttachment attachment = (RegionAttachment) emitSlot.getAttachment();
        if (attachment == null) return null;
        // Const.v0 is a shared scratch vector. Its result is copied into px and py before
        // buildBullet runs.
        Vector2 v1 = Const.v0;
        v1.set(data.emit_off_x, data.emit_off_y)
                .scl(attachment.getScaleX(), attachment.getScaleY())
                .rotate(attachment.getRotation()).add(attachment.getX(), attachment.getY());
        // start from the slot's local space, then add actor's x & y
        v1 = bone.localToWorld(v1);
        // The actor's position is added here, whereas adjustSkeleton adds the skeleton's position.
        v1.add(actor.getX(), actor.getY());

        float px = v1.x;
        float py = v1.y;

        // bullet actor
        BulletConfig config = bulletConfig;
        ComponentActor a2 = buildBullet(null, config);
        a2.setPosition(px, py);

        BulletBox bb = Objects.getComponent(BulletBox.class);
        bb.set(config);
        bb.setType(2);
        bb.setPower(data.power);
        a2.addComponent(bb);

        // Bullet scale follows the enemy's scale percentage; for example, 150 gives 1.5.
        Helper.setBulletScale(a2, bb, data.scale / 100f);

        return a2;
    }

    /**
     * Each tick flips the skeleton's facing and succeeds, so it toggles once per tick it runs.
     */
    static BehaviorComponent toggleFace(final Skeleton skeleton) {
        return new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                skeleton.setFlipX(!skeleton.getFlipX());
                return ReturnCode.Success;
            }
        };
    }

    /**
     * Tree: start the move loop, walk right until x reaches s0 (the check then switches to the
     * fall loop and succeeds), fall at move_speed until y is at or below floorY, then start the
     * move loop again and walk right.
     */
    BehaviorComponent make33() {
        AirEnemyData data = this.data;
        final ComponentActor actor = getActor();
        final SpineData spineData = getSpineData();
        final AnimationState state = getAnimationState();
        getCharacterData();

        BehaviorComponent a1 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                state.setAnimation(0, spineData.s("move"), true);
                return ReturnCode.Success;
            }
        };

        BehaviorComponent a2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0);

        BehaviorComponent a3 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                // The check returns Failure until the threshold is reached, and it is placed ahead
                // of the rightward move in the MonitorSelector.
                if (actor.getX() >= data.s0) {
                    state.setAnimation(0, spineData.s("fall"), true);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };

        BehaviorComponent a4 = new MonitorSelector(a3, a2);

        BehaviorComponent a5 = new MoveBehavior(actor).setVelocity(0, -data.move_speed);

        BehaviorComponent a6 = new CheckFlyDown(actor);

        BehaviorComponent a7 = new MonitorSelector(a6, a5);

        BehaviorComponent a8 = new SequenceRepeat(a1, a4, a7, a1, a2);

        BehaviorComponent die = new DieComponent() {
            @Override
            String getDieKey() {
                // The death key depends on height. y = 200 gives "die1" and y = 50 gives "die2".
                // At exactly floorY (110) it picks "die1", even though CheckFlyDown already counts
                // that height as landed.
                return actor.getY() >= floorY ? "die1" : "die2";
            }
        };

        BehaviorComponent root = new MonitorSelector(die, a8);
        return root;
    }

    /**
     * Cycle: loop the move animation while walking right for s0 / move_speed seconds, play shoot
     * once and queue idle, then wait for the shoot animation's length plus 0.8 s. Shots come from
     * the event hook that register_tank_shoot installs.
     */
    BehaviorComponent makeTank() {
        BehaviorComponent root;

        final ComponentActor actor = getActor();
        final AirEnemyData data = this.data;
        SpineData spineData = getSpineData();
        final SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        final AnimationState state = skeletonComponent.getAnimationState();
        final Skeleton skeleton = skeletonComponent.getSkeleton();

        final String shoot_name = spineData.s("shoot");
        final String move_name = spineData.s("move");
        final String idle_name = spineData.s("idle");
        BehaviorComponent a1 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                state.setAnimation(0, move_name, true);
                return ReturnCode.Success;
            }
        };

        BehaviorComponent a2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0);
        // The float cast avoids integer division. For example, s0 = 300 and move_speed = 100 give
        // 3 seconds. A move_speed of 0 makes t infinite or NaN.
        float t = (float) data.s0 / data.move_speed;
        BehaviorComponent b1 = new Timer(a2, t);

        // attack
        BehaviorComponent a3 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                state.setAnimation(0, shoot_name, false);
                state.addAnimation(0, idle_name, true, 0);
                return ReturnCode.Success;
            }
        };

        // findAnimation must find the shoot animation, otherwise getDuration is called on null.
        BehaviorComponent a4 = new NoopTime(skeleton.getData().findAnimation(shoot_name).getDuration() + 0.8f);

        BehaviorComponent b2 = new SequenceRepeat(a1, b1, a3, a4);
        register_tank_shoot(state, shoot_name);

        // death
        BehaviorComponent die = new DieComponent();

        BehaviorComponent mainStream = b2;
        // The move animation is set at build time so it is already showing before the tree's first
        // tick.
        state.setAnimation(0, move_name, true);
        root = new MonitorSelector(die, mainStream);

        return root;
    }

    /**
     * Only walks right at move_speed until death; it never shoots.
     */
    BehaviorComponent makeBomber() {
        BehaviorComponent root;

        final ComponentActor actor = getActor();
        final BehaviorComponent a1 = new MoveBehavior(actor).setVelocity(data.move_speed, 0);

        BehaviorComponent die = new DieComponent();

        root = new MonitorSelector(die, a1);

        AnimationState state = getAnimationState();
        state.setAnimation(0, getSpineData().s("move"), true);

        return root;
    }

    /**
     * dataSource keys
     * <li> moveTime1/2
     * <li> rotateSpeed
     * <li> shootPreDelay
     * <li> shootDelay=1500
     * <li> shootPostDelay
     */
    BehaviorComponent makeTank2() {
        BehaviorComponent root;

        final AirEnemyData data = this.data;
        final ComponentActor actor = getActor();
        final SpineData spineData = getSpineData();
        final SkeletonComponent skeletonComponent = getSkeletonComponent(actor);
        final Skeleton skeleton = skeletonComponent.getSkeleton();
        final AnimationState state = skeletonComponent.getAnimationState();

        String idle_name1 = spineData.s("idle");
        String move_name1 = spineData.s("move");
        String pre_shoot_name1 = spineData.s("shoot");

        final String idle_name = idle_name1;
        final String move_name = move_name1;
        final String shoot_name = pre_shoot_name1;

        /** move with moveAnim, track 0 */
        BehaviorComponent a1 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                skeletonComponent.getAnimationState().setAnimation(0, move_name, true);
                return ReturnCode.Success;
            }
        };

        /** move for a random time */
        BehaviorComponent a2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0);
        // Times are in milliseconds. moveTime2 = -1 means the same as moveTime1, so the move phase
        // lasts a fixed time. For example, moveTime1 = 1000 and moveTime2 = 3000 give a random 1
        // to 3 seconds.
        float time1 = dataSource.getInt("moveTime1", 1000) / 1000f;
        float time2 = dataSource.getInt("moveTime2", -1);
        if (time2 == -1) time2 = time1;
        else time2 /= 1000f;

        BehaviorComponent b1 = new RandomTimer(new SequenceRepeat(a1, a2), time1, time2);

        // shoot & rotate until killed
        BehaviorComponent a3 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                skeletonComponent.getSkeleton().setSlotsToSetupPose();
                skeletonComponent.getAnimationState().setAnimation(0, idle_name, true);
                return ReturnCode.Success;
            }
        };

        // The setup pose is applied first so that the joint rotation copied into the actor is the
        // turret's rest angle.
        skeleton.setToSetupPose();
        // start angle
        final Bone bone_joint = skeleton.findBone("tankpao1");
        // The actor's rotation stores the turret angle. The hook writes it onto the tankpao1 bone
        // on each skeleton update, and TankAttack and tank_fire read and change that same
        // rotation. The bone must exist or findBone returns null.
        actor.setRotation(bone_joint.getRotation());
        skeletonComponent.setHook(new SkeletonComponent.Hook() {
            @Override
            public void update(Skeleton skeleton) {
                bone_joint.setRotation(actor.getRotation());
            }
        });

        BehaviorComponent a4 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                state.setAnimation(0, shoot_name, false);
                state.addAnimation(0, idle_name, true, 0);
                return ReturnCode.Success;
            }
        };
        // rotateSpeed is in degrees per second, because rotate_joint multiplies it by dt.
        // shootDelay is the wait after each shot inside TankAttack. shootPreDelay and
        // shootPostDelay are the pauses before and after a whole attack; the post delay is fixed
        // because both bounds are equal.
        int speed2 = dataSource.getInt("rotateSpeed", 40);
        float middle1 = dataSource.getInt("shootDelay", 1500) / 1000f;
        float middle2 = dataSource.getInt("shootPreDelay", 1000) / 1000f;
        float middle3 = dataSource.getInt("shootPostDelay", 1000) / 1000f;

        // The constructor's defaults are replaced here by the configured names, rotation speed and
        // delay.
        TankAttack tankAttack = new TankAttack();
        tankAttack.shoot_name = shoot_name;
        tankAttack.idle_name = idle_name;
        tankAttack.rotate_speed = speed2;
        tankAttack.delay = middle1;

        BehaviorComponent a5 = tankAttack;
        BehaviorComponent sr028 = new SequenceRepeat(a3, new NoopTime(middle2), a5, new RandomDelay(middle3, middle3));

        // The timed move phase is followed by one attack cycle, and the sequence then repeats.
        BehaviorComponent c1 = new SequenceRepeat(b1, sr028);
        b1 = c1;

        register_tank_shoot(state, shoot_name);

        // death
        BehaviorComponent die = new BehaviorComponent() {
            int c = 0;

            @Override
            public ReturnCode behave(float delta) {
                if (health.isAlive()) return ReturnCode.Failure;
                if (c == 0) {
                    c++;
                    on_die_start("die");
                    S.play(51);
                }
                return ReturnCode.Success;
            }
        };
        root = new MonitorSelector(die, b1);

        // Keeps the engine sound tied to the move animation. Each start of the move animation
        // takes a new tag, each loop of it plays the sound again, and ending it stops only the
        // sound with this enemy's tag.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void start(int trackIndex) {
                AnimationState.TrackEntry current = state.getCurrent(trackIndex);
                String animName = current.getAnimation().getName();
                if (animName.equals(move_name)) {
                    soundChannelTag = soundTag++;
                    S.play(53, soundChannelTag, false);
                }
            }

            @Override
            public void complete(int trackIndex, int loopCount) {
                AnimationState.TrackEntry current = state.getCurrent(trackIndex);
                String animName = current.getAnimation().getName();
                if (animName.equals(move_name) && current.getLoop()) {
                    S.play(53, soundChannelTag, false);
                }
            }

            @Override
            public void end(int trackIndex) {
                AnimationState.TrackEntry current = state.getCurrent(trackIndex);
                String animName = current.getAnimation().getName();
                if (animName.equals(move_name)) {
                    S.stopByTag(soundChannelTag);
                }
            }
        });
        return root;
    }

    /**
     * Counter shared by all enemies, so each move sound gets a distinct tag that stopByTag can end
     * without silencing another enemy.
     */
    static int soundTag = 1;
    int soundChannelTag;

    /** Rotates the tank's turret towards targets and shoots. */
    class TankAttack implements BehaviorComponent {
        /**
         * tc is the countdown used by behave2; a value at or below zero means no wait is running.
         */
        String shoot_name;
        String idle_name;
        float tc;

        float delay;
        float elapsed;
        AnimationState state;
        Vector2 target = new Vector2();
        Skeleton skeleton;
        float rotate_speed;
        /**
         * index counts phases. Even values rotate toward a target and odd values wait after a
         * shot, so one run takes targetYY.length * 2 phases.
         */
        int index;
        /**
         * NaN means no target has been chosen yet and a new one must be picked.
         */
        float dest_degree;
        Slot slot_joint;
        Slot slot_pao;
        /**
         * Candidate target heights. Every target is placed at x = 800.
         */
        int[] targetYY = {200, 320, 480};

        boolean hasShoot() {
            return true;
        }

        TankAttack() {
            init_tank();
        }

        /**
         * Needs the enclosing behavior's actor to already have its skeleton, and looks up the
         * joint and barrel slots by name. Defaults set here can be overwritten by the creator.
         */
        void init_tank() {
            SkeletonComponent skeletonComponent = CharacterBehavior.getSkeletonComponent(EnemyBehavior.this.getActor());
            this.skeleton = skeletonComponent.getSkeleton();
            this.state = skeletonComponent.getAnimationState();
            this.slot_joint = skeleton.findSlot("tankpao1");
            this.slot_pao = skeleton.findSlot("tankpao3");

            rotate_speed = 40;
            index = 0;
            dest_degree = Float.NaN;
            delay = 1.5f;

            tc = -1;
        }

        Vector2 generate_target2(Vector2 out) {
            return out;
        }

        /**
         * Variant tick using a countdown. While tc is positive it counts down. Otherwise it picks
         * a target if none is set, rotates toward it, and on arrival starts the delay and the
         * shot. hasShoot always returns true, so every path returns Running.
         */
        public ReturnCode behave2(float dt) {
            if (tc > 0) {
                tc -= dt;
                return hasShoot() ? ReturnCode.Running : ReturnCode.Success;
            }
            if (Float.isNaN(dest_degree)) {
                generate_target(target);
                dest_degree = calculate_dest_degree(target);
                dest_degree = dest_degree_to_local(dest_degree);
            }
            if (rotate_joint(dt)) {
                tc = delay;
                dest_degree = Float.NaN; // renew
                state.setAnimation(0, shoot_name, false);
                state.addAnimation(0, idle_name, true, 0);
            }
            return ReturnCode.Running;
        }

        /**
         * Trace: index 0 rotate, 1 wait, 2 rotate, 3 wait, 4 rotate, 5 wait. Reaching 6 resets the
         * index and returns Success, so one run aims and shoots three times.
         */
        @Override
        public ReturnCode behave(float dt) {
            if (index % 2 == 0) {
                if (Float.isNaN(dest_degree)) {
                    dest_degree = wrap_generate_degree();
                }
                if (rotate_joint(dt)) {
                    index++;
                    elapsed = 0;
                    state.setAnimation(0, shoot_name, false);
                    state.addAnimation(0, idle_name, true, 0);
                }
            } else {
                elapsed += dt;
                if (elapsed >= delay) {
                    index++;
                    dest_degree = Float.NaN;
                    if (index == targetYY.length * 2) {
                        index = 0;
                        return ReturnCode.Success;
                    }
                }
            }
            return ReturnCode.Running;
        }

        /**
         * Moves the actor's rotation toward dest_degree by at most rotate_speed * dt without
         * overshooting. For example, rotation 10, target 30, speed 40 and dt 0.1 give a step of 4,
         * so the new rotation is 14. The clamp makes the final step land exactly on the target,
         * which satisfies the 0.005 degree check.
         */
        boolean rotate_joint(float dt) {
            ComponentActor actor = EnemyBehavior.this.getActor();
            float rotation = actor.getRotation();

            float gap = rotate_speed * dt;
            float next;
            if (rotation > dest_degree) {
                next = Math.max(dest_degree, rotation - gap);
            } else {
                next = Math.min(dest_degree, rotation + gap);
            }
            actor.setRotation(next);
            return Math.abs(next - dest_degree) < 0.005f;
        }

        Vector2 generate_target(Vector2 out) {
            out.x = 800;
            // The final y is a random pick from targetYY, which overwrites the index-based value
            // set just above.
            out.y = targetYY[index / 2];

            int low = 0;
            int high = targetYY.length - 1;
            int idx = MathUtils.random(low, high);
            out.y = targetYY[idx];
            return out;
        }

        /**
         * Each try draws from a range that shrinks toward the front of the list: first any of the
         * three heights, then the first two, then only the first. It accepts the first local angle
         * within 0 to 40 degrees. If no try is accepted, it returns a random angle from 9 to 20.
         */
        float wrap_generate_degree() {
            float d;
            // pick targets from a shrinking range until one is reachable
            for (int k = targetYY.length - 1; k >= 0; k--) {
                target.set(800, targetYY[MathUtils.random(0, k)]);
                d = calculate_dest_degree(target);
                d = dest_degree_to_local(d);
                if (d >= 0 && d <= 40) {
                    return d;
                }
            }

            return MathUtils.random(9f, 20f);
        }

        /**
         * Sets the joint bone to the actor's current rotation and refreshes the transform, so the
         * barrel's world angle (bone world rotation plus attachment rotation) is current. The gap
         * between that angle and the desired angle d0 is then added to the joint's local rotation.
         * For example, local 10, barrel 25 and desired 40 give 25. This has a side effect on the
         * bone and on the world transform.
         */
        float dest_degree_to_local(float d0) {
            Bone bone = slot_joint.getBone();
            bone.setRotation(EnemyBehavior.this.getActor().getRotation());
            // update
            skeleton.updateWorldTransform();

            // convert the world angle to the joint's local rotation
            Bone partBone = slot_pao.getBone();
            float globalShotRotation = partBone.getWorldRotation()
                    + ((RegionAttachment) slot_pao.getAttachment()).getRotation();

            float d2 = d0 - globalShotRotation;
            d2 = bone.getRotation() + d2;
            return d2;
        }

        /**
         * The target's coordinates are saved before the vector is overwritten with the joint's
         * stage position. Example: joint at (400, 200) and target (800, 320) give atan2(120, 400),
         * about 16.7 degrees.
         */
        float calculate_dest_degree(Vector2 target) {
            ComponentActor actor = EnemyBehavior.this.getActor();
            float x = target.x, y = target.y;

            // world position of the joint
            Bone bone = slot_joint.getBone();
            bone.localToWorld(target.set(0, 0)).add(actor.getX(), actor.getY());
            float dx = x - target.x, dy = y - target.y;
            float d1 = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
            return d1;
        }
    }

    /**
     * The hook passes 0.7 as the event's time argument and calls tank_fire when the shoot event
     * fires.
     */
    void register_tank_shoot(AnimationState state, String eventName) {
        float shoot_time = 0.7f;
        state.getHook().register(new MyUevent(eventName, shoot_time, this) {
            @Override
            public boolean invoke(int trackIndex, Object payload) {
                tank_fire();
                return false;
            }
        });
    }

    /**
     * emitSlot must be set, because it is dereferenced before prepare_shoot's own null check.
     * Running the skeleton hook first copies the actor's turret rotation onto the joint, so the
     * emit point and direction match the turret as it is now drawn.
     */
    ComponentActor tank_fire() {
        final Slot emitSlot = this.emitSlot;
        Skeleton skeleton = emitSlot.getSkeleton();

        // apply the turret rotation before shooting
        SkeletonComponent.Hook hook = getSkeletonComponent(getActor()).getHook();
        if (hook != null) {
            hook.update(skeleton);
        }

        skeleton.updateWorldTransform();

        ComponentActor actor = prepare_shoot();
        if (actor == null) return null;
        Bone b1 = emitSlot.getBone();
        // The bullet flies along the barrel: bone world rotation plus attachment rotation,
        // mirrored when the skeleton is flipped.
        float rotation = b1.getWorldRotation() + ((RegionAttachment) emitSlot.getAttachment()).getRotation();
        if (skeleton.getFlipX())
            rotation = 180 - rotation;

        final int s = data.bullet_speed;

        DynamicComponent dynamicComponent = Objects.getComponent(DynamicComponent.class);
        // For example, speed 100 at 30 degrees gives vx of about 86.6 and vy of 50.
        dynamicComponent.vx = s * MathUtils.cosDeg(rotation);
        dynamicComponent.vy = s * MathUtils.sinDeg(rotation);
        actor.addComponent(dynamicComponent);

        PlaygroundAir pg = getPg();
        pg.addBullet(actor);

        // sound
        S.play(52);

        return actor;
    }

    /**
     * Same path as make33, but the fall phase runs the downward move alongside a periodic shooter.
     * Every attack_interval seconds the shooter plays shoot once and queues the fall loop, and the
     * shoot event then calls shoot_parachute.
     */
    BehaviorComponent make3() {
        final AirEnemyData data = this.data;
        final ComponentActor actor = getActor();
        final SpineData spineData = getSpineData();
        final AnimationState state = getAnimationState();
        final String name_move = spineData.s("move");
        final String name_fall = spineData.s("fall");
        final String name_shoot = spineData.s("shoot");

        BehaviorComponent a1 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                state.setAnimation(0, name_move, true);
                return ReturnCode.Success;
            }
        };

        BehaviorComponent a2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0);

        BehaviorComponent a3 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                if (actor.getX() >= data.s0) {
                    state.setAnimation(0, name_fall, true);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };

        BehaviorComponent a4 = new MonitorSelector(a3, a2);

        BehaviorComponent a5 = new MoveBehavior(actor).setVelocity(0, -data.move_speed);

        final EmitterSimulator2 simulator2 = new EmitterSimulator2(data.attack_interval / 1000f).setEnabled(true);
        BehaviorComponent a6 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                simulator2.update(delta);
                if (simulator2.take()) {
                    state.setAnimation(0, name_shoot, false);
                    state.addAnimation(0, name_fall, true, 0);
                    return ReturnCode.Success;
                }
                return ReturnCode.Running;
            }
        };

        BehaviorComponent a7 = new CheckFlyDown(actor);

        BehaviorComponent a8 = new ParallelSelector1(a5, a6);

        BehaviorComponent a9 = new MonitorSelector(a7, a8);

        BehaviorComponent a10 = new SequenceRepeat(a1, a4, a9, a1, a2);

        BehaviorComponent a11 = new DieComponent() {
            @Override
            String getDieKey() {
                return actor.getY() >= floorY ? "die1" : "die2";
            }
        };

        BehaviorComponent root = new MonitorSelector(a11, a10);

        // register
        state.getHook().register(new MyUevent(name_shoot, 0.2f, this) {
            @Override
            public boolean invoke(int trackIndex, Object payload) {
                shoot_parachute();
                return false;
            }
        });
        return root;
    }

    /**
     * Does nothing without a player or without a bullet from prepare_shoot. It aims from the
     * bullet's spawn point to 20 above the player's y, mirrored when the skeleton is flipped. For
     * example, dx = dy = 100 gives 45 degrees; at speed 200 that is about 141.4 on each axis.
     */
    void shoot_parachute() {
        ComponentActor player = getPlayer();
        if (player == null) return;
        ComponentActor a2 = prepare_shoot();
        if (a2 == null) return;
        Skeleton s2 = getSkeleton(getActor());
        float dx = player.getX() - a2.getX();
        float dy = player.getY() + 20 /*hit center*/ - a2.getY();
        float degree2 = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
        if (s2.getFlipX()) {
            degree2 = 180 - degree2;
        }
        final float s = data.bullet_speed;
        DynamicComponent dc2 = Objects.getComponent(DynamicComponent.class);
        dc2.vx = s * MathUtils.cosDeg(degree2);
        dc2.vy = s * MathUtils.sinDeg(degree2);
        a2.addComponent(dc2);

        PlaygroundAir pg = getPg();
        pg.addBullet(a2);

        S.play(31);
    }

    /**
     * Same path as make33, but it resets the slots to the setup pose at each animation switch so
     * attachments from the previous animation do not linger.
     */
    BehaviorComponent makePlain() {
        BehaviorComponent root;

        final AirEnemyData data = this.data;
        final ComponentActor actor = getActor();
        final Skeleton skeleton = getSkeleton(actor);
        final SpineData spineData = getSpineData();
        final AnimationState state = getAnimationState();

        BehaviorComponent moveAnim = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                state.setAnimation(0, spineData.s("move"), true);
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        BehaviorComponent a2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0);

        BehaviorComponent a3 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                if (actor.getX() >= data.s0) {
                    state.setAnimation(0, spineData.s("fall"), true);
                    skeleton.setSlotsToSetupPose();
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };

        BehaviorComponent a4 = new MonitorSelector(a3, a2);

        BehaviorComponent a5 = new MoveBehavior(actor).setVelocity(0, -data.move_speed);

        BehaviorComponent a6 = new CheckFlyDown(actor);

        BehaviorComponent a7 = new MonitorSelector(a6, a5);

        BehaviorComponent a8 = new SequenceRepeat(moveAnim, a4, a7, moveAnim, a2);

        BehaviorComponent die = new DieComponent() {
            @Override
            String getDieKey() {
                return actor.getY() >= floorY ? "die1" : "die2";
            }
        };

        root = new MonitorSelector(die, a8);
        return root;
    }

    /** falling in the sky */
    BehaviorComponent makeFall() {
        final AirEnemyData data = this.data;
        final ComponentActor actor = getActor();
        final Skeleton skeleton = getSkeleton(actor);
        final SpineData spineData = getSpineData();
        final AnimationState state = getAnimationState();
        BehaviorComponent a1 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                state.setAnimation(0, spineData.s("move"), true);
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        BehaviorComponent a2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0);

        // fallSpeed defaults to moveSpeed when not configured.
        int fallSpeed = dataSource.getInt("fallSpeed", data.move_speed);
        BehaviorComponent a3 = new MoveBehavior(actor).setVelocity(0, -fallSpeed);

        BehaviorComponent a4 = new CheckFlyDown(actor);

        BehaviorComponent a5 = new MonitorSelector(a4, a3);

        // The sequence starts with the fall, which lasts until the floor check succeeds; only then
        // do the move animation and the rightward walk begin.
        BehaviorComponent a6 = new SequenceRepeat(a5, a1, a2);

        BehaviorComponent die = new DieComponent() {
            @Override
            String getDieKey() {
                return actor.getY() >= floorY ? "die1" : "die2";
            }
        };

        BehaviorComponent root = new MonitorSelector(die, a6);

        // The fall animation is set at build time because the first branch never sets an animation
        // itself.
        state.setAnimation(0, spineData.s("fall"), true);
        return root;
    }

    /**
     * @param shootsAir whether the enemy shoots at the player while falling
     */
    BehaviorComponent make_parachute(boolean shootsAir) {
        BehaviorComponent root;
        final AirEnemyData data = this.data;
        final ComponentActor actor = getActor();
        final Skeleton skeleton = getSkeleton(actor);
        final SpineData spineData = getSpineData();
        final AnimationState state = getAnimationState();
        final ParachuteComponent parachuteComponent = new ParachuteComponent();
        parachuteComponent.setTag("parachute");

        // Runs after landing. It clears the flying flag, which the death key depends on, and picks
        // the move loop that matches whether the shield remains.
        BehaviorComponent a1 = new BehaviorComponent() {
            @Override
            public ReturnCode behave(float delta) {
                parachuteComponent.set_flying(false);
                String anim = parachuteComponent.has_shield() ? spineData.s("move1") : spineData.s("move2");
                state.setAnimation(0, anim, true);
                skeleton.setSlotsToSetupPose();
                return ReturnCode.Success;
            }
        };

        BehaviorComponent a2 = new MoveBehavior(actor).setVelocity(data.move_speed, 0);

        int fallSpeed = dataSource.getInt("fallSpeed", data.move_speed);
        BehaviorComponent a3 = new MoveBehavior(actor).setVelocity(0, -fallSpeed);

        BehaviorComponent b3;
        if (shootsAir) {
            final EmitterSimulator2 simulator2 = new EmitterSimulator2(data.attack_interval / 1000f).setEnabled(true);
            final String name_shoot1 = spineData.s("shootair1");
            final String name_shoot2 = spineData.s("shootair2");
            final String name_fall1 = spineData.s("fall1");
            final String name_fall2 = spineData.s("fall2");

            BehaviorComponent b = new BehaviorComponent() {
                @Override
                public ReturnCode behave(float delta) {
                    simulator2.update(delta);
                    if (simulator2.take()) {
                        String s1 = parachuteComponent.has_shield() ? name_shoot1 : name_shoot2;
                        state.setAnimation(0, s1, false);
                        String s = parachuteComponent.has_shield() ? name_fall1 : name_fall2;
                        state.addAnimation(0, s, true, 0);
                        return ReturnCode.Success;
                    }
                    return ReturnCode.Running;
                }
            };

            ParallelSelector1 parallelSelector1 = new ParallelSelector1(a3, b);

            b3 = parallelSelector1;
            // Both shoot events are hooked because the animation played depends on whether the
            // shield is still present.
            state.getHook().register(new MyUevent(name_shoot1, 0.2f, this) {
                @Override
                public boolean invoke(int trackIndex, Object payload) {
                    shoot_parachute();
                    return false;
                }
            });

            state.getHook().register(new MyUevent(name_shoot2, 0.2f, this) {
                @Override
                public boolean invoke(int trackIndex, Object payload) {
                    shoot_parachute();
                    return false;
                }
            });
        } else {
            b3 = a3;
        }

        BehaviorComponent a4 = new CheckFlyDown(actor);

        BehaviorComponent a5 = new MonitorSelector(a4, b3);

        BehaviorComponent a6 = new SequenceRepeat(a5, a1, a2);

        BehaviorComponent die = new DieComponent() {
            @Override
            String getDieKey() {
                // Chooses among four death animations. With the shield: die1 when flying, die3 on
                // the ground. Without it: die2 when flying, die4 on the ground.
                return parachuteComponent.has_shield() ? (parachuteComponent.is_flying() ? "die1" : "die3") : (parachuteComponent.is_flying() ? "die2" : "die4");
            }
        };

        root = new MonitorSelector(die, a6);

        state.setAnimation(0, spineData.s("fall1"), true);

        // The component tag "parachute" and the actor name "para" are what test_shield looks up,
        // so they must match.
        actor.addComponent(parachuteComponent);
        actor.setName("para");

        return root;
    }

    /**
     * Try to destroy the shield of parachute enemy
     * If successful, return true and you should drop the event.
     *
     * @return true if destroy shield successfully
     */
    boolean test_shield() {
        ComponentActor a = getActor();
        String tag = a.getName();
        if (tag == null || !tag.equals("para")) {
            return false;
        }
        // Actors without the shield component, or whose shield is already gone, return false and
        // leave the animation unchanged. Otherwise the shield is removed and the unshielded loop
        // for the current phase is played.
        ParachuteComponent c = (ParachuteComponent) a.getPartComponentByTag("parachute");
        boolean ret = c != null && c.has_shield();
        if (ret) {
            c.destroy_shield();

            SpineData spineData = getSpineData();
            SkeletonComponent sc = getSkeletonComponent(a);
            AnimationState state = sc.getAnimationState();
            Skeleton skeleton = sc.getSkeleton();
            String anim;
            if (c.is_flying()) {
                anim = spineData.s("fall2");
                state.setAnimation(0, anim, true);
            } else {
                anim = spineData.s("move2");
                state.setAnimation(0, anim, true);
            }
            skeleton.setSlotsToSetupPose();
        }
        return ret;
    }

    boolean isShooting() {
        return true;
    }

    public void startShooting() {

    }

    public void stopShooting() {

    }

    /**
     * Returns Success at or below floorY and Failure above it; it never returns Running.
     */
    static class CheckFlyDown implements BehaviorComponent {
        Actor actor;

        public CheckFlyDown(Actor a) {
            actor = a;
        }

        @Override
        public ReturnCode behave(float delta) {
            return actor.getY() <= floorY ? ReturnCode.Success : ReturnCode.Failure;
        }
    }

    /**
     * Returns Running until the actor reaches ceilY, then Success; it never returns Failure.
     */
    static class CheckFlyUp implements BehaviorComponent {
        Actor actor;

        public CheckFlyUp(Actor a) {
            actor = a;
        }

        @Override
        public ReturnCode behave(float delta) {
            return actor.getY() >= ceilY ? ReturnCode.Success : ReturnCode.Running;
        }
    }

    /**
     * Fires invoke each time the emitter period elapses and returns its result. On other ticks it
     * returns rc, which defaults to Running.
     */
    abstract static class Simulate implements BehaviorComponent {
        EmitterSimulator2 simulator2;
        ReturnCode rc;

        public Simulate(float time, ReturnCode rc) {
            simulator2 = new EmitterSimulator2(time).setEnabled(true);
            this.rc = rc;
        }

        public Simulate(float time) {
            this(time, ReturnCode.Running);
        }

        @Override
        public ReturnCode behave(float delta) {
            simulator2.update(delta);
            if (simulator2.take()) {
                return invoke();
            }
            return rc;
        }

        public abstract ReturnCode invoke();
    }

    static class Shoot extends Simulate {
        AnimationState state;
        ComponentActor actor;

        Shoot(float time) {
            super(time);
        }

        Shoot(float time, ReturnCode rc) {
            super(time, rc);
        }

        Shoot setState(AnimationState state) {
            this.state = state;
            return this;
        }

        Shoot setActor(ComponentActor a) {
            this.actor = a;
            return this;
        }

        @Override
        public ReturnCode invoke() {
            state.setAnimation(0, "", false);
            return ReturnCode.Running;
        }
    }

    /**
     * Returns Failure while the enemy is alive. Once health reports death, it starts the death
     * animation for getDieKey exactly once, tracked by dieCount, and then returns Success on every
     * tick.
     */
    class DieComponent implements BehaviorComponent {
        int dieCount = 0;

        @Override
        public ReturnCode behave(float delta) {
            if (health.isAlive()) return ReturnCode.Failure;

            if (dieCount == 0) {
                on_die_start(getDieKey());
                dieCount++;
            }
            return ReturnCode.Success;
        }

        /**
         * Subclasses override this to pick the death animation key from the enemy's state.
         */
        String getDieKey() {
            return "die";
        }
    }
}
