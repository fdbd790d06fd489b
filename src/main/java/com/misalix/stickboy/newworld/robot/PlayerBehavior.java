/*
 * Player robot controller: builds a Spine-skinned, touchable component actor, reads its stats from
 * a DataSource in setup, and turns touch drags into an aim angle and launch speed. The aim state
 * (gunRotate, bullet_speed) is shared by FireHelper, the skeleton hook that bends the gun bone,
 * drawPath's dotted trajectory and create_bullet, and all of them use the same gravity so a fired
 * bullet follows the drawn dots. Hub messages on channels 60 to 63 cost hit points on endless
 * levels, or play a hit animation and a portal effect on other levels, and the remaining health
 * fraction is then re-sent on channel 2. A constructor must run first, then setup; update,
 * receiveMessage and init_rotate_bone depend on fields that setup fills in.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.Paths;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineCharacter;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import net.misalix.hub.Hub;

/**
 * Component of its own ComponentActor and a hub listener; most helpers reach the actor through
 * getActor(), which is valid once init has added this component.
 */
public class PlayerBehavior extends CharacterBehavior implements Hub.Listener<MessageChannels.Message> {
    /**
     * Scratch vector reused by drawPath and create_bullet for the muzzle position; its contents
     * are only meaningful right after one of them computes it.
     */
    final Vector2 v2 = new Vector2();
    /**
     * Set when a non-endless hit starts and cleared by the delayed action in help2; while true,
     * further help2 hits are ignored.
     */
    boolean hitPorting = false;
    MoveHelper moveHelper = new MoveHelper();
    /**
     * Base launch speed for calculateSpeed, which turns it into a speed between 450 and 900.
     */
    final float V_base1 = 300;
    final float V_base2 = 600;
    Bone bullet_bone;
    /**
     * Launch speed chosen by FireHelper from touch distance; read by drawPath and create_bullet.
     */
    float bullet_speed;
    Health health;
    /**
     * Damage given to each bullet, taken from the "power" entry.
     */
    int power;
    /**
     * Weapon slot; its bone and attachment give both the muzzle position and the current gun
     * angle.
     */
    Slot emit;
    /**
     * Bone the hook rotates so the drawn gun points along gunRotate.
     */
    Bone rotate_bone;
    int move_speed;
    /**
     * Muzzle offset in attachment-local space; setup fixes it at (100, 5).
     */
    int emit_off_x, emit_off_y;
    BulletConfig config;
    Actor path_actor;
    Paths.ParaCurve path;
    /**
     * Aim angle in degrees, world space; written by FireHelper and the hook, read when drawing and
     * firing.
     */
    float gunRotate;
    Control2 control;
    FireHelper fireHelper = new FireHelper();
    SkeletonComponent.Hook hook;
    DataSource dataSource;
    TextureRegion point;
    OrthographicCamera camera;
    RegionAttachment weapon_attachment;
    /**
     * Level index from setup; Levels.isEndlessLv on it picks between the help and help2 damage
     * paths.
     */
    int glv;
    TextureAtlas ta;

    //<editor-fold desc="init" defaultstate="collapsed">
    public PlayerBehavior(CharacterData data) {
        // On this path dataSource stays null, so setup and getBasePower need the DataSource
        // constructor.
        super(data);
        init();
    }

    public PlayerBehavior(DataSource dataSource) {
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }
    //</editor-fold>

    private void init() {
        // build component actor
        ComponentActor ca = new ComponentActor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // Ignores the coordinates: while touchable the actor claims any touch it is asked
                // about, so the control listener gets presses anywhere it is tested.
                return getTouchable() == Touchable.enabled ? this : null;
            }
        };
        SpineData spine = getSpineData();
        ca.setTouchable(Touchable.enabled);

        // add actor components
        ca.addComponent(this);
        CharacterData config = getCharacterData();
        ca.addComponent(new ObjectPart<CharacterData>(config, "char-data"));
        ca.addComponent(new ObjectPart<SpineData>(spine, "spine-data"));

        // add actor components
        ca.addComponent(SpineCharacter.buildSkeleton(config));
        ca.addComponent(SpineCharacter.buildHitBox(config));
        // modify component
        SkeletonComponent skeletonComponent
                = CharacterBehavior.getSkeletonComponent(ca);
        SkeletonComponent sc = skeletonComponent;
        // The skin is set before setToSetupPose so the setup pose shows that skin's attachments;
        // idle then loops on track 0.
        sc.getSkeleton().setSkin(spine.skinName());
        sc.getSkeleton().setToSetupPose();
        sc.setAnimation(0, spine.s("idle"), true);

        // Must follow addComponent(this), because addHandler calls getActor().
        addHandler();
    }

    float getHitWidth() {
        ComponentActor actor = getActor();
        CharacterData config = getCharacterData();
        float hitWidth = config.hit_width;
        // Configured hit size scaled by the actor's scale, e.g. hit_width 80 at scaleX 0.5 gives
        // 40; without an actor the raw value is returned.
        return actor != null ? hitWidth * actor.getScaleX() : hitWidth;
    }

    float getHitHeight() {
        ComponentActor actor = getActor();
        CharacterData config = getCharacterData();
        float hitHeight = config.hit_height;
        return actor != null ? hitHeight * actor.getScaleY() : hitHeight;
    }

    float getHitX() {
        CharacterData config = getCharacterData();
        float hit_x = config.hit_x;
        Actor actor = getActor();
        return actor != null ? hit_x * actor.getScaleX() : hit_x;
    }

    float getHitY() {
        CharacterData config = getCharacterData();
        float hit_y = config.hit_y;
        Actor actor = getActor();
        return actor != null ? hit_y * actor.getScaleY() : hit_y;
    }

    //<editor-fold desc="init step - 2" defaultstate="collapsed">
    void init_rotate_bone(SkeletonComponent component) {
        final Skeleton skeleton = component.getSkeleton();
        skeleton.setToSetupPose();
        skeleton.updateWorldTransform();

        // find attachment
        final Slot weapon = emit;
        String attachName = weapon.getData().getName();
        RegionAttachment attachment
                = weapon_attachment
                = (RegionAttachment) skeleton.getSkin().getAttachment(skeleton.findSlotIndex(attachName), attachName);
        gunRotate = weapon.getBone().getWorldRotation() + attachment.getRotation();

        // keep the rotate bone aligned with gunRotate
        hook = new SkeletonComponent.Hook() {
            @Override
            public void update(Skeleton skeleton) {
                skeleton.updateWorldTransform();

                Slot emit = PlayerBehavior.this.emit;
                RegionAttachment weapon_attachment = PlayerBehavior.this.weapon_attachment;
                float gun_angle = emit.getBone().getWorldRotation() + weapon_attachment.getRotation();
                if (!fireHelper.isHold())
                    gunRotate = gunRotate * 0.95f + gun_angle * 0.05f;

                // The correction is applied to the local rotation only; callers such as drawPath
                // run updateWorldTransform afterwards so it takes effect.
                float correction_delta = gunRotate - gun_angle;
                // correction bone angle
                float f = PlayerBehavior.this.rotate_bone.getRotation() + correction_delta;
                PlayerBehavior.this.rotate_bone.setRotation(f);
            }
        };
        component.setHook(hook);
    }

    //</editor-fold>
    public int getBasePower() {
        // Falls back to 1 when the data has no "power" entry.
        return dataSource.getInt("power", 1);
    }

    //<editor-fold desc="setup" defaultstate="collapsed">
    public void setup(int levelIndex, OrthographicCamera camera) {
        this.glv = levelIndex;
        this.camera = camera;
        // player configuration
        final CSV_center csv = PlatformDC.get().csv();
        ComponentActor actor = getActor();
        Helper.setCharacterScales(this, dataSource);
        Skeleton skeleton = getSkeleton(actor);
        // read configuration
        int hp = dataSource.getInt("hp", 1);
        health = new Health(hp);
        actor.addComponent(health);
        path = new Paths.ParaCurve(0, 0, 0, 0, getGy());
        String bulletName = dataSource.getString("bullet", "");
        config = csv.getBulletConfig(bulletName);
        this.power = getBasePower();
        this.move_speed = dataSource.getInt("moveSpeed", 1);
        // Muzzle offset is fixed here rather than read from the data.
        this.emit_off_x = 100;
        this.emit_off_y = 5;
        String emitBoneName = dataSource.getString("emitSlot", "");
        String bulletBoneName = dataSource.getString("bulletBone", "");
        String rotateBoneName = dataSource.getString("rotateBone", "");
        // bones
        emit = skeleton.findSlot(emitBoneName);
        this.bullet_bone = skeleton.findBone(bulletBoneName);
        this.rotate_bone = skeleton.findBone(rotateBoneName);
        ta = Utils.load_get("robot.atlas");
        // Small dot image drawPath stamps along the predicted trajectory.
        point = ta.findRegion("point");

        // add draw path actor
        path_actor = new Actor() {
            @Override
            public void draw(SpriteBatch batch, float parentAlpha) {
                if (!isVisible()) return;
                drawPath(batch);
            }
        };
        path_actor.setVisible(false);

        // add path to player's parent
        actor.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                getActor().getParent().addActor(path_actor);
                StickScreen.tryGet().getHub().subscribe(PlayerBehavior.this, 60, 61, 62, 63);
            }
        }));

        init_rotate_bone(CharacterBehavior.getSkeletonComponent(actor));
    }

    //</editor-fold>
    int getMoveSpeed() {
        return move_speed;
    }

    float getBulletSpeed() {
        return bullet_speed;
    }

    int getBoxWidth() {
        return (int) getHitWidth();
    }

    Slot getEmitterSlot() {
        return emit;
    }

    //<editor-fold desc="utils">
    void drawPath(SpriteBatch batch) {
        ComponentActor actor = getActor();
        Skeleton skeleton = getSkeleton(actor);
        // Matching root scale and running the hook first keeps the predicted muzzle in line with
        // the skeleton as drawn.
        skeleton.getRootBone().setScale(actor.getScaleX(), actor.getScaleY());
        hook.update(skeleton);
        skeleton.updateWorldTransform();
        Slot emit = this.emit;
        RegionAttachment attachment = (RegionAttachment) emit.getAttachment();
        // No dots are drawn while the weapon slot shows no attachment.
        if (attachment == null) return;
        Bone bone = emit.getBone();
        // calculate world x, y
        v2.set(emit_off_x, emit_off_y).scl(attachment.getScaleX(), attachment.getScaleY()).rotate(attachment.getRotation())
                .add(attachment.getX(), attachment.getY());
        bone.localToWorld(v2).add(actor.getX(), actor.getY());
        float x0 = v2.x, y0 = v2.y;
        float g_y = getGy();
        float speed = getBulletSpeed();
        float degree = gunRotate;
        // Example: speed 600 at 45 degrees gives vx ≈ vy ≈ 424; at t = 0.31 the height gain is
        // 424·0.31 − 800·0.0961 ≈ 55.
        float vx = MathUtils.cosDeg(degree) * speed;
        float vy = MathUtils.sinDeg(degree) * speed;
        int w = point.getRegionWidth();
        int h = point.getRegionHeight();
        int ox = w / 2;
        int oy = h / 2;
        float dt = 0.03f;
        float time = 0.01f;
        float max_time = 20;
        float min_y = 120;
        batch.setColor(Color.WHITE);
        // draw at most 20 points along the parabola
        for (int i = 20; time < max_time && i-- > 0; ) {
            float x = x0 + vx * time;
            float y = y0 + vy * time + 0.5f * g_y * time * time;
            // A dot at or below world y 120 ends the path.
            if (y <= min_y) break;
            // Offsets by half the region size so each dot is centered on the sampled point.
            batch.draw(point, x - ox, y - oy, -ox, -oy, w, h, 1, 1, 0);
            time += dt;
        }
    }

    //</editor-fold>

    //<editor-fold desc="create_bullet" defaultstate="collapsed">
    ComponentActor create_bullet() {
        // new bullet object
        ComponentActor playerActor = getActor(), actor;
        actor = new ComponentActor();
        SkeletonComponent playerSkeletonComp = CharacterBehavior.getSkeletonComponent(playerActor);
        PlatformDC pf = PlatformDC.get();
        CSV_center csv = pf.csv();
        Skeleton playerSkeleton = playerSkeletonComp.getSkeleton();
        playerSkeleton.getRootBone().setScale(playerActor.getScaleX(), playerActor.getScaleY());
        playerSkeleton.setPosition(playerActor.getX(), playerActor.getY());
        hook.update(playerSkeleton);
        playerSkeleton.updateWorldTransform();
        // calculate bullet position
        RegionAttachment attachment = weapon_attachment;
        Slot emit = this.emit;
        Bone bone = emit.getBone();
        // calculate world x, y
        v2.set(emit_off_x, emit_off_y).scl(attachment.getScaleX(), attachment.getScaleY())
                .rotate(attachment.getRotation()).add(attachment.getX(), attachment.getY());
        bone.localToWorld(v2).add(playerActor.getX(), playerActor.getY());
        float x_off = v2.x, y_off = v2.y;
        // Bullet scale is the gun bone's world scale times the attachment scale, so the projectile
        // matches the gun's drawn size.
        float scaleX = bone.getWorldScaleX() * attachment.getScaleX();
        float scaleY = bone.getWorldScaleY() * attachment.getScaleY();
        float dx = x_off, dy = y_off;
        float degree = gunRotate;
        float speed = getBulletSpeed();
        DynamicComponent dynamicComponent = Objects.getComponent(DynamicComponent.class);
        dynamicComponent.vx = MathUtils.cosDeg(degree) * speed;
        dynamicComponent.vy = MathUtils.sinDeg(degree) * speed;
        dynamicComponent.ay = getGy();
        actor.addComponent(dynamicComponent);
        BulletBox bulletBox = Objects.getComponent(BulletBox.class);
        actor.addComponent(bulletBox);
        bulletBox.setType(1);
        bulletBox.setPower(power);
        // Negative half-size offsets center the collision box on the bullet's origin.
        bulletBox.set(config, -config.getWidth() / 2, -config.getHeight() / 2);
        String name = "robotPlayerBullet";
        SpineData sd = csv.getSpineData(name);
        SkeletonData sk = pf.getSkeletonData(sd, false);
        SkeletonComponent spine = Objects.skeletonDataToComponent(sk);
        spine.setPolygonSpriteBatch(pf.getPolygonSpriteBatch());
        actor.addComponent(spine);
        // Turns the bullet skeleton's root with the actor's rotation on each skeleton update.
        spine.setHook(new SkeletonComponent.Hook() {
            @Override
            public void update(Skeleton skeleton) {
                skeleton.getRootBone().setRotation(actor.getRotation());
            }
        });
        spine.getAnimationState().setAnimation(0, sd.s("animation"), true);
        actor.setPosition(dx, dy);
        actor.setScale(scaleX, scaleY);
        return actor;
    }

    OrthographicCamera getCamera() {
        return camera;
    }

    public void setCamera(OrthographicCamera camera) {
        this.camera = camera;
    }

    Actor pathActor() {
        return path_actor;
    }

    PlaygroundRobot getPg() {
        Actor actor = getActor();
        // Casts the parent to PlaygroundRobot; null only when there is no actor.
        return actor == null ? null : (PlaygroundRobot) actor.getParent();
    }

    //</editor-fold>

    //<editor-fold desc="update" defaultstate="collapsed">
    @Override
    public void update(float delta) {
        // A dead player stops processing input-driven control.
        if (!health.isAlive()) return;
        control.update(delta);
    }

    //</editor-fold>

    //<editor-fold desc="control behavior" defaultstate="collapsed">
    void on_win_behavior() {
        // Disables control before switching to idle so no further input moves or fires the player.
        control.cancel();
        control.enable = false;
        ComponentActor actor = getActor();
        if (actor == null) return;
        SkeletonComponent sc = CharacterBehavior.getSkeletonComponent(actor);
        SpineData spine = getSpineData();
        sc.getAnimationState().setAnimation(0, spine.s("idle"), true);
    }

    /**
     * Clamps x to an 800-wide view centered on the camera, narrowed by the hit width plus 20.
     * Example: camera x 400, hit width 80 gives a width of 700 and a range of 50 to 750.
     */
    float wrapX(float x) {
        OrthographicCamera camera = getCamera();
        float centerX = camera.position.x;
        float width = 800;
        float hit_width = getHitWidth();
        float viewWidthR = width - (hit_width + 20);
        float xBegin = centerX - viewWidthR / 2, xEnd = centerX + viewWidthR / 2;
        return MathUtils.clamp(x, xBegin, xEnd);
    }

    /**
     * Removes whole turns, clamps the remainder, then adds the turns back: above 270 to [345,
     * 360], otherwise to [-5, 85]. Examples: 370 stays 370, 300 becomes 345, 200 becomes 85, -30
     * becomes -5.
     */
    public static float wrap_degree(float degree) {
        float r = 0;
        while (degree >= 360) {
            degree -= 360;
            r += 360;
        }
        if (degree > 270) {
            degree = MathUtils.clamp(degree, 345, 360);
        } else {
            degree = MathUtils.clamp(degree, -5, 85);
        }
        return degree + r;
    }

    //</editor-fold>

    //<editor-fold desc="calculate_angle, speed" defaultstate="collapsed">
    float calculateSpeed(float screenX, float screenY) {
        ComponentActor actor = getActor();
        CharacterData config = getCharacterData();
        float startX = actor.getX();
        float startY = actor.getY();
        startY += getHitHeight() * 3 / 4f;
        float dx = screenX - startX;
        float dy = screenY - startY;
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        d /= 200 * 4;
        d = MathUtils.clamp(d, 0, 1);
        return (V_base1 + V_base1 * d) * 1.5f;
    }

    /**
     * Angle from the top of the hit box to the touch, plus 30 degrees. Example: a touch straight
     * to the right gives 30; straight up gives 120.
     */
    float calculateAngle2(float screenX, float screenY) {
        ComponentActor actor = getActor();
        CharacterData config = getCharacterData();
        float startX = actor.getX();
        float startY = actor.getY();
        startY += getHitHeight();
        float dx = screenX - startX;
        float dy = screenY - startY;
        float r = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
        r = 30 + r;
        return r;
    }

    //</editor-fold>

    //<editor-fold desc="fire_action" defaultstate="collapsed">
    void fire_action() {
        ComponentActor actor = getActor();
        if (actor == null) return;
        SkeletonComponent sc = CharacterBehavior.getSkeletonComponent(actor);
        AnimationState animState = sc.getAnimationState();
        SpineData spine = getSpineData();
        // start
        String ani = spine.s("shoot");
        String idleAni = spine.s("idle");
        Skeleton skeleton = sc.getSkeleton();
        // Slots are reset before the shoot animation so attachments changed by an earlier
        // animation do not linger.
        skeleton.setSlotsToSetupPose();
        animState.setAnimation(0, ani, false);
        // Queued with zero delay, so idle loops once the one-shot shoot animation ends.
        animState.addAnimation(0, idleAni, true, 0f);
        ComponentActor b = create_bullet();
        getPg().addBullet(b);

        S.play(12);
    }

    //</editor-fold>
    void addHandler() {
        control = new Control2(this);
        getActor().addListener(control);
        getActor().addAction(new Action() {
            @Override
            public boolean act(float delta) {
                ScreenRobot lv = (ScreenRobot) StickScreen.tryGet();
                PlaygroundRobot pg = getPg();
                ScalableAnchorActor sprite = lv.sui.getObject("moveBack", ScalableAnchorActor.class);
                sprite.setTouchable(Touchable.enabled);
                sprite.addListener(control);
                return true;
            }
        });
    }

    //<editor-fold desc="help" defaultstate="collapsed">
    void help(int power, String failedAni) {
        // Endless-mode damage: the failure sequence runs only when addHP(-power) returns true.
        if (!health.addHP(-power)) return;
        // failed

        S.play(9);
        StickScreen.tryGet().switch_buf(false);
        SkeletonComponent sc = getSkeletonComponent(getActor());
        AnimationState animState = sc.getAnimationState();
        animState.setAnimation(0, getSpineData().s(failedAni), false);
        Skeleton skeleton = sc.getSkeleton();
        skeleton.setSlotsToSetupPose();
        // Passes the failure animation's length so the playground can wait for it; getCurrent(0)
        // is the entry set just above.
        getPg().on_failed(animState.getCurrent(0).getAnimation().getDuration());
    }

    /**
     * Non-endless hit: a shield only nudges the player 2 px left; otherwise the hit animation
     * plays, then idle loops, and after the animation's duration the action triggers the portal on
     * its first act, clears hitPorting on its second and ends on its third.
     */
    void help2(int hurt_i, String hitAniName) {
        final float time = 15f;
        PlaygroundRobot pg = getPg();
        if (pg == null) return;
        if (pg.player.health.testShield()) {
            pg.player.getActor().translate(-2, 0);
            return;
        }
        if (hitPorting) return;
        hitPorting = true;
        ComponentActor actor = getActor();
        if (actor == null) return;
        SpineData spine = getSpineData();
        SkeletonComponent sc = getSkeletonComponent(actor);
        if (sc == null) return;
        Animation ani = sc.getSkeleton().getData().findAnimation(spine.s(hitAniName));
        if (ani == null) return;
        float a_time = ani.getDuration();
        sc.getSkeleton().setSlotsToSetupPose();
        sc.getAnimationState().setAnimation(0, ani, false);
        sc.getAnimationState().addAnimation(0, spine.s("idle"), true, 0);
        // action
        pg.addAction(Actions.delay(a_time, new Action() {
            int count = 0;

            @Override
            public boolean act(float delta) {
                if (count == 0) {
                    pg.on_buf_portal();
                } else if (count == 1) {
                    hitPorting = false;
                }
                count++;
                return count > 2;
            }
        }));
        // Advances the playground timer by 15 on each hit that gets past the guards.
        pg.timer.update(time);

        S.play(60);
    }

    //</editor-fold>

    //<editor-fold desc="message handle" defaultstate="collapsed">
    // fire
    void on_fire_player(MessageChannels.Message m) {
        // Fire hits use the "fired" death or the "hitFire" reaction; hit and shock both use "die"
        // or "hitAway".
        if (Levels.isEndlessLv(glv))
            help(m.i, "fired");
        else
            help2(m.i, "hitFire");
    }

    // hit
    void on_hit_player(MessageChannels.Message m) {
        if (Levels.isEndlessLv(glv))
            help(m.i, "die");
        else
            help2(m.i, "hitAway");
    }

    // shock
    void on_shock_player(MessageChannels.Message m) {
        if (Levels.isEndlessLv(glv))
            help(m.i, "die");
        else
            help2(m.i, "hitAway");
    }

    // hurt
    void on_body_hurt(MessageChannels.Message m) {
        // Shields are tested here too, because the endless path calls help directly.
        PlaygroundRobot pg = getPg();
        if (pg == null) return;
        if (pg.player.health.testShield()) {
            pg.player.getActor().translate(-2, 0);
            return;
        }
        if (Levels.isEndlessLv(glv)) {
            ComponentActor actor = getActor();
            if (actor == null) return;
            int i = health.getHp();
            help(m.i, "die");
            // If help left hp unchanged, for example a message power of 0, the player is pushed
            // back 2 px instead.
            if (i == health.getHp())
                actor.translate(-2, 0);
        } else
            help2(m.i, "hitAway");
    }

    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        // Messages are consumed without effect once the player is dead.
        if (!health.isAlive()) return true;
        switch (channel) {
            case 60:
                on_fire_player(message);
                break;
            case 61:
                on_hit_player(message);
                break;
            case 62:
                on_shock_player(message);
                break;
            case 63:
                on_body_hurt(message);
                break;
            default:
                return false;
        }
        // set hp
        StickScreen l = StickScreen.tryGet();
        // The 1f factor forces float division; hp 3 of max 5 sends 0.6 on channel 2.
        message.f = 1f * health.getHp() / health.getMax();
        l.getHub().sendMessage(message, 2);
        return true;
    }

    //</editor-fold>
    float getGy() {
        // Gravity shared by the path curve, drawPath and bullet acceleration; they must match for
        // the dots to predict the shot.
        return -1600;
    }

    //<editor-fold desc="Control" defaultstate="collapsed">
    class MoveHelper {
        int pointer = -1;
        boolean showAnimation;
        float initScreenX;

        boolean canMove(float pos_x) {
            return true;
        }

        boolean initMove(InputEvent event, int pointer) {
            // A second pointer is rejected while one is already driving movement.
            if (this.pointer != -1) return false;
            this.pointer = pointer;
            showAnimation = false;
            move(event);
            return true;
        }

        void move(InputEvent event) {
            // Starts the looping back animation only once per press.
            if (!showAnimation) {
                showAnimation = true;
                SkeletonComponent sc = getSkeletonComponent(getActor());
                AnimationState animState = sc.getAnimationState();
                Skeleton skeleton = sc.getSkeleton();
                // start
                String back = getSpineData().s("back");
                animState.setAnimation(0, back, true);
                skeleton.setSlotsToSetupPose();
            }
        }

        void cancel() {
            showAnimation = false;
            this.pointer = -1;
        }

        /**
         * Keeps the pointer but clears showAnimation, so update stops moving the player until move
         * runs again.
         */
        void tmp_stop() {
            showAnimation = false;
            SkeletonComponent sc = getSkeletonComponent(getActor());
            AnimationState animState = sc.getAnimationState();
            String idle = getSpineData().s("idle");
            animState.setAnimation(0, idle, true);
        }

        void up() {
            pointer = -1;
            showAnimation = false;
            SkeletonComponent sc = getSkeletonComponent(getActor());
            AnimationState animState = sc.getAnimationState();
            String idle = getSpineData().s("idle");
            animState.setAnimation(0, idle, true);
            sc.getSkeleton().setToSetupPose();
        }

        void update(float dt) {
            if (pointer < 0) return;
            if (!showAnimation) return;

            Actor actor = getActor();
            float pos = actor.getX();
            if (!canMove(pos)) return;
            pos -= getMoveSpeed() * dt;
            // constraints
            pos = wrapX(pos);
            actor.setX(pos);
        }
    }

    /**
     * pointer ≥ 0 means aiming is held, which freezes the hook's easing; cc counts queued shots
     * and fire_emit paces them.
     */
    class FireHelper {
        final float CX = 350;
        final float CY = 0;
        int pointer = -1;
        float lastAngle;
        EmitterSimulator2 fire_emit = new EmitterSimulator2(0.8f).setEnabled(true);
        int cc = 0;

        boolean isHold() {
            return pointer >= 0;
        }

        void initDownAngle(InputEvent event, float screenX, float screenY) {
            SkeletonComponent sc = CharacterBehavior.getSkeletonComponent(getActor());
            Skeleton skeleton = sc.getSkeleton();
            AnimationState animState = sc.getAnimationState();
            // re-fetch gun rotate
            skeleton.updateWorldTransform();
            // Reads the animated gun angle first, but gunRotate ends as calculateAngle2's value at
            // the bottom.
            gunRotate = emit.getBone().getWorldRotation()
                    + weapon_attachment.getRotation();
            // lastAngle
            float dx = screenX - CX, dy = screenY - CY;
            // Drag angle measured from (CX, CY); calculateAngle compares later angles with it.
            lastAngle = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
            // show path
            path_actor.setVisible(true);
            // start gather animation
            String gather = getSpineData().s("gather");
            animState.setAnimation(0, gather, false);
            // calculate init speed
            bullet_speed = calculateSpeed(event.getStageX(), event.getStageY());
            gunRotate = calculateAngle2(event.getStageX(), event.getStageY());
        }

        void calculateAngle(InputEvent event) {
            Vector3 cp = getCamera().position;
            float x = event.getStageX(), y = event.getStageY();
            // Converts stage x to a camera-relative value, x − camera x + 400; a touch at the
            // camera center gives 400 and dx 50.
            x = x - cp.x + 480 - 80;
            y = y - 0;
            // 当前坐标
            final float cx = CX, cy = CY;
            float dx = x - cx, dy = y - cy;
            float dr = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
            // 此时 dr 为 [180,-180]
            float tmp = gunRotate + (dr - lastAngle) * 0.95f;
            gunRotate = wrap_degree(tmp);
            lastAngle = dr;
            bullet_speed = calculateSpeed(event.getStageX(), event.getStageY());
            gunRotate = wrap_degree(calculateAngle2(event.getStageX(), event.getStageY()));
        }

        /**
         * Stops aiming without queuing a shot, unlike up_angle.
         */
        void cancel() {
            path_actor.setVisible(false);
            pointer = -1;
        }

        void up_angle() {
            path_actor.setVisible(false);
            pointer = -1;
            // Queues one shot; update_fire fires it once the emitter allows.
            cc = 1;
        }

        void update_fire(float dt) {
            // The emitter advances on every call, so a shot queued after a pause can fire on the
            // first take.
            fire_emit.update(dt);
            if (cc <= 0) return;
            boolean shot = fire_emit.take();
            if (shot) {
                fire_action();
                cc--;
            }
        }
    }
    //</editor-fold>
}
