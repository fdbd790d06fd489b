package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.SpineData;

/**
 * The kung-fu player. It stands at x 400 and answers touches on the game stage as the tutorial
 * teaches them: a tap attacks toward the half of the screen it started on, a swipe up jumps at
 * the floaters and a swipe down sweeps, which is the heavy attack. With a weapon in hand a tap
 * swings or throws it, as WeaponState decides. Blows land at HIT_POINT of their animation.
 */
public class PlayerBehavior extends CharacterBehavior {
    /** bare-hand attacks, one drawn per tap */
    static final String[] attackKeys = {"punch1", "punch2"};
    /** a vertical move shorter than this, in stage units, is a tap */
    static final float SWIPE = 30;
    /** how far above the hit box the jump attack reaches */
    static final float JUMP_REACH = 150;
    /** point of an attack animation, as a fraction of its length, where the blow lands */
    static final float HIT_POINT = 0.5f;

    DataSource dataSource;
    int glv;
    Health health;
    PlayerBody body;
    Bone bone_body;
    final WeaponState weaponState = new WeaponState();

    private int lightPower, heavyPower, jumpAttackPower, weaponPower;
    private final Rectangle jumpBox = new Rectangle();

    InputListener touchListener;
    Group touchRoot;

    public PlayerBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }

    private void init() {
        ComponentActor actor = init_character();
        SpineData sd = getSpineData();
        // Revive.resetSkeleton reads the idle animation through this part.
        actor.addComponent(new ObjectPart<SpineData>(sd, "spine-data"));
        getSkeletonComponent(actor).setAnimation(0, sd.s("idle"), true);
    }

    /**
     * The body slots ("bodySlots", comma separated) and the body bone ("bodyBone") must exist in
     * the skeleton. The touch listener goes onto the stage root on the actor's first act.
     */
    public PlayerBehavior setup(int glv) {
        this.glv = glv;
        ComponentActor actor = getActor();

        Helper.setCharacterScales(this, dataSource);
        resetPowers(getCharacterData());

        health = Objects.getComponent(Health.class);
        health.init(dataSource.getInt("hp", 1));
        actor.addComponent(health);

        Skeleton skeleton = getSkeleton(actor);
        body = new PlayerBody(skeleton, dataSource.getString("bodySlots", "body").split(","));
        body.actor = actor;
        bone_body = skeleton.findBone(dataSource.getString("bodyBone", "body"));
        weaponState.init();

        registerBlows(getSkeletonComponent(actor));

        actor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                addTouch();
                return true;
            }
        });
        return this;
    }

    /**
     * Every power falls back to "power" when its own key is missing.
     */
    void resetPowers(CharacterData cd) {
        int power = cd.getInt("power", 1);
        lightPower = cd.getInt("lightPower", power);
        heavyPower = cd.getInt("heavyPower", power);
        jumpAttackPower = cd.getInt("jumpPower", power);
        weaponPower = cd.getInt("weaponPower", power);
    }

    /**
     * Raises every power the way the stimulant buf does in the other modes: power * K + B.
     * resetPowers undoes it.
     */
    void addPowerByStimulant() {
        float k = Const.getStimulantPowerK(glv);
        int b = Const.getStimulantPowerB(glv);
        lightPower = (int) (lightPower * k + b);
        heavyPower = (int) (heavyPower * k + b);
        jumpAttackPower = (int) (jumpAttackPower * k + b);
        weaponPower = (int) (weaponPower * k + b);
    }

    int getLightPower() {
        return lightPower;
    }

    int getHeavyPower() {
        return heavyPower;
    }

    int getJumpAttackPower() {
        return jumpAttackPower;
    }

    int getWeaponPower() {
        return weaponPower;
    }

    float getHitWidth() {
        ComponentActor actor = getActor();
        float w = getCharacterData().hit_width;
        return actor != null ? w * actor.getScaleX() : w;
    }

    float getHitHeight() {
        ComponentActor actor = getActor();
        float h = getCharacterData().hit_height;
        return actor != null ? h * actor.getScaleY() : h;
    }

    String randomAttackKey() {
        return attackKeys[MathUtils.random(attackKeys.length - 1)];
    }

    /**
     * The actor sits inside the playground's PolyGroup; null while detached.
     */
    PlaygroundKongfu getPg() {
        ComponentActor actor = getActor();
        if (actor == null) return null;
        Group group = actor.getParent();
        if (group instanceof PolyGroup) group = group.getParent();
        return group == null ? null : (PlaygroundKongfu) group;
    }

    Slot try_get_weapon_slot() {
        return getSkeleton(getActor()).findSlot(dataSource.getString("weaponSlot", ""));
    }

    /**
     * The weapon is the skin of its name; the first attack with it may be a swing.
     */
    void action_take_weapon(Skeleton skeleton, String weaponName) {
        skeleton.setSkin(weaponName);
        skeleton.setSlotsToSetupPose();
        weaponState.init();
    }

    /**
     * Called by the playground on the killing blow, after it turned the skeleton toward the enemy.
     */
    void on_die(SkeletonComponent sc) {
        sc.getSkeleton().setToSetupPose();
        sc.getAnimationState().setAnimation(0, getSpineData().s("die"), false);
    }

    /**
     * Tests rect, turned by degree about its point (relativeX, relativeY), against the body slots.
     * The same turn about the centre of a rect moved into tmp is what PlayerBody takes.
     */
    boolean is_hit_skeleton(Rectangle rect, float relativeX, float relativeY, float degree,
                            Rectangle tmp, SkeletonComponent sc) {
        ComponentActor actor = getActor();
        float ax = rect.x + rect.width * relativeX;
        float ay = rect.y + rect.height * relativeY;
        v.set(rect.width * (0.5f - relativeX), rect.height * (0.5f - relativeY)).rotate(degree);
        tmp.set(ax + v.x - rect.width / 2, ay + v.y - rect.height / 2, rect.width, rect.height);

        sc.getSkeleton().setPosition(actor.getX(), actor.getY());
        body.prepareCheck();
        return body.check(tmp, degree) != null;
    }

    @Override
    public void update(float delta) {
        if (!health.isAlive()) return;
        PlaygroundKongfu pg = getPg();
        if (pg != null) pg.check_and_equip();
    }

    @Override
    public void exit() {
        if (touchRoot != null) touchRoot.removeListener(touchListener);
        touchRoot = null;
        super.exit();
    }

    void addTouch() {
        Stage stage = getActor().getStage();
        if (stage == null) return;
        touchListener = new InputListener() {
            int pointer = -1;
            float x0, y0;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (this.pointer != -1) return false;
                this.pointer = pointer;
                x0 = event.getStageX();
                y0 = event.getStageY();
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (pointer != this.pointer) return;
                this.pointer = -1;
                on_touch(x0, event.getStageY() - y0);
            }
        };
        touchRoot = stage.getRoot();
        touchRoot.addListener(touchListener);
    }

    /**
     * @param x0 stage x where the touch started; left of 400 faces left
     * @param dy vertical move from press to release
     */
    void on_touch(float x0, float dy) {
        PlaygroundKongfu pg = getPg();
        if (pg == null || pg.paused || pg.state != PlaygroundKongfu.GAME_STATE_RUNNING) return;
        if (!health.isAlive()) return;

        boolean left = x0 < 400;
        SpineData sd = getSpineData();
        if (dy >= SWIPE) {
            play(sd.s("jump"), left);
        } else if (dy <= -SWIPE) {
            play(sd.s("down"), left);
        } else {
            SkeletonComponent sc = getSkeletonComponent(getActor());
            // WeaponState looks for targets on the side the player faces.
            sc.getSkeleton().setFlipX(left);
            String anim = weaponState.decide_attack_action(pg, sc);
            if (anim.equals(sd.s("attackW"))) weaponState.addAttackCount();
            play(anim, left);
        }
    }

    void play(String anim, boolean flipX) {
        SkeletonComponent sc = getSkeletonComponent(getActor());
        Skeleton skeleton = sc.getSkeleton();
        skeleton.setFlipX(flipX);
        skeleton.setToSetupPose();
        AnimationState state = sc.getAnimationState();
        state.setAnimation(0, anim, false);
        state.addAnimation(0, getSpineData().s("idle"), true, 0);
    }

    /**
     * A blow landing at HIT_POINT of an animation, on every play, while the player is in the
     * playground.
     */
    abstract class Blow extends MyUevent {
        Blow(String key) {
            super(getSpineData().s(key), HIT_POINT, PlayerBehavior.this);
        }

        @Override
        public boolean invoke(int trackIndex, Object payload) {
            PlaygroundKongfu pg = getPg();
            if (pg != null) land(pg);
            return false;
        }

        abstract void land(PlaygroundKongfu pg);
    }

    /**
     * One hook per attack animation; each stays registered for every later play.
     */
    void registerBlows(final SkeletonComponent sc) {
        AnimationState.Hook hook = sc.getAnimationState().getHook();
        for (String key : attackKeys) {
            hook.register(new Blow(key) {
                void land(PlaygroundKongfu pg) {
                    pg.on_player_attack_enemies(sc, false);
                }
            });
        }
        hook.register(new Blow("down") {
            void land(PlaygroundKongfu pg) {
                pg.on_player_attack_enemies(sc, true);
            }
        });
        hook.register(new Blow("jump") {
            void land(PlaygroundKongfu pg) {
                pg.on_player_attack_enemy_jump(jumpBox());
            }
        });
        hook.register(new Blow("attackW") {
            void land(PlaygroundKongfu pg) {
                pg.on_player_attack_enemies_weapon(sc);
            }
        });
        hook.register(new Blow("throw") {
            void land(PlaygroundKongfu pg) {
                throw_weapon(pg);
            }
        });
    }

    /**
     * Reach of the jump: the player's bare-hand reach to each side, from the feet to JUMP_REACH
     * above the hit box.
     */
    Rectangle jumpBox() {
        ComponentActor actor = getActor();
        float w = getHitWidth() / 2 + Const.KONGFU_PLAYER_ATTACK_RADIUS;
        return jumpBox.set(actor.getX() - w, actor.getY(), 2 * w, getHitHeight() + JUMP_REACH);
    }

    /**
     * The weapon in hand flies off the way the player faces, as the enemies throw theirs, and the
     * hands are empty again.
     */
    void throw_weapon(PlaygroundKongfu pg) {
        ComponentActor actor = getActor();
        Skeleton skeleton = getSkeleton(actor);
        skeleton.setPosition(actor.getX(), actor.getY());
        WeaponBehavior weapon = Utils.createWeapon(try_get_weapon_slot(), actor.getScaleX());
        if (weapon != null) {
            weapon.setType(WeaponBehavior.WEAPON_PLAYER);
            weapon.setPower(getWeaponPower());
            weapon.setRotateSpeed(400);
            weapon.destY = actor.getY() + getHitHeight() / 2;
            weapon.make_speed_x(skeleton.getFlipX() ? -300 : 300);
            pg.addPlayerWeapon(weapon.getActor());
        }
        skeleton.setSkin(skeleton.getData().getDefaultSkin());
        skeleton.setSlotsToSetupPose();
        weaponState.clear();
    }
}
