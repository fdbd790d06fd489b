/*
 * Runs a player character that aims and shoots at the touch points on its parent PlaygroundTower.
 * The constructor builds the actor and starts the idle animation. setup then reads parameters from
 * the DataSource, creates Health, finds the emitter slot and the waist bone, and registers a tower
 * event handler plus a deferred input listener. Touch down, drag and up store pointers in a
 * two-slot array and compute gunRotate and local_rotate through updateRotation1. Each update turns
 * the waist, advances the attack-rate simulator and spawns a bullet when the simulator allows it.
 * setup must run before update or input, since simulator, health, emitterSlot and waist are only
 * assigned there.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.EventHandler;
import com.misalix.components.Image;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.ObjectPart;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

public class PlayerBehavior extends CharacterBehavior {

    /**
     * Holds the runtime attack power; resetPower reloads it from the data source and getRtPower
     * hands it to each bullet's BulletBox.
     */
    static class PlayerParameter {
        /**
         * 攻击力
         */
        public int power;
    }

    /**
     * One tracked pointer; pointer -1 marks a free slot, which is what contains, validTouchNumber,
     * tryGet and tryPress test for.
     */
    static class Touch {
        int pointer = -1;
        float x;
        float y;

        Touch setPos(float x,float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        Touch set(int pointer,float x,float y) {
            this.pointer = pointer;
            return this.setPos(x,y);
        }
    }

    PlayerParameter data;
    int glv;

    EventHandler eventHandler;

    DataSource dataSource;

    Health health;

    EmitterSimulator2 simulator;  // 基于攻速的模拟器
    Slot emitterSlot;  // 发射插槽
    /**
     * Bone turned to aim the upper body; its name comes from "waistBone", defaulting to "bone2".
     */
    Bone waist;

    /**
     * The character data goes to the superclass before init, because init_character builds the
     * actor from it; init then attaches the SpineData as part "spine-data" and loops "idle" on
     * track 0.
     */
    public PlayerBehavior(DataSource src) {
        super(src.getCharacterData());
        dataSource = src;
        init();
    }

    private void init(){
        ComponentActor ca = init_character();
        SkeletonComponent sc = (SkeletonComponent) ca.getComponent(Subsystem.RENDER);
        SpineData sd = getSpineData();
        ca.addComponent(new ObjectPart<>(sd,"spine-data"));

        sc.setAnimation(0,sd.s("idle"),true);
    }

    /**
     * The emitter slot name is mandatory: a missing name throws NullPointerException and an
     * unknown slot throws RuntimeException, so a misconfigured player fails here rather than on
     * the first shot.
     */
    void setup(int glv) {
        this.glv = glv;
        ComponentActor ca = getActor();

        Helper.setCharacterScales(this,dataSource);

        data = new PlayerParameter();
        data.power = getPower();

        health = new Health(getHP());
        ca.addComponent(health);
        //--
        Skeleton sk = getSkeleton(ca);
        String emit_slot_name = emit_slot_name();
        if (emit_slot_name == null) {
            throw new NullPointerException("slot name cann't be null");
        }
        emitterSlot = sk.findSlot(emit_slot_name);
        if (emitterSlot  == null) {
            throw new RuntimeException("emit slot not found=" + emit_slot_name);
        }
        // The interval is stored in milliseconds and converted to seconds, e.g. the default 500
        // gives a 0.5f period for the simulator.
        simulator = new EmitterSimulator2(attack_interval() / 1000.0f);
        //----
        waist = sk.findBone(waistBone());
        if (waist == null) throw new NullPointerException("waistBone is not set");

        // addMove2 creates both Touch objects, which the input listener and update's tryGet call
        // rely on.
        addMove2();
        eventHandler = new EventHandler() {
            @Override
            public boolean invoke(short type, int param, Object payload) {
                return handleEvent(type,param,payload);
            }

            @Override
            public int priority() {
                return 1;
            }
        };
        ca.registerEventHandler(eventHandler);
    }

    public void resetPower() {
        data.power = getPower();
    }

    private int scale() {
        return dataSource.getInt("scale",100);
    }

    private int getHP() {
        return dataSource.getInt("hp",1);
    }

    private int getPower() {
        return dataSource.getInt("power", 1);
    }

    public int getRtPower() {
        return data.power;
    }

    private int attack_interval() {
        return dataSource.getInt("attackInterval",500);
    }

    private int bullet_speed() {
        return dataSource.getInt("bulletSpeed",100);
    }

    private String bullet_resource() {
        return dataSource.getString("bullet",null);
    }

    private String waistBone() {
        return dataSource.getString("waistBone","bone2");
    }

    private String emit_slot_name() {
        return dataSource.getString("emitSlot",null);
    }

    private int emitOffx() {
        return dataSource.getInt("emitOffx", 0);
    }

    private int emitOffy() {
        return dataSource.getInt("emitOffy",0);
    }

    /**
     * Only event type 3 is acted on; every other type returns true untouched. Code 1 plays the
     * tower's "die" and then onDie, and code 2 plays "hited". The animations run on pg.tower with
     * the tower behaviour's SpineData, not on the player.
     */
    private boolean handleEvent(short etype,int code /* or param*/,Object payload) {
        if (etype != 3) {
            return true;
        }
        
        ComponentActor ca = getActor();
        PlaygroundTower pg = (PlaygroundTower) ca.getParent();
        ComponentActor tower = pg.tower;
        CharacterBehavior towerBehavior = pg.towerBehavior;
        SkeletonComponent sc = getSkeletonComponent(tower);
        AnimationState ans = sc.getAnimationState();

        SpineData sd = towerBehavior.getSpineData();
        switch (code) {
            case 1:  // die
                ans.setAnimation(0,sd.s("die"),false);
                onDie();
                break;
            case 2:  // hited
                ans.setAnimation(0,sd.s("hited"),false);
                break;
        }

        // The float cast keeps integer division from truncating, e.g. 30 hp of 100 gives 0.3f
        // rather than 0. This ratio is broadcast on hub channel 2 for any code, including ones
        // with no animation.
        float ratio = (float) health.getHp() / getHP();

        StickScreen s = StickScreen.tryGet();
        if (s != null) {
            MessageChannels.Message msg = s.getShareMessage();
            msg.f = ratio;
            s.getHub().sendMessage(msg, 2);
        }


        return true;
    }

    int cache_stars_;
    LevelTowerData levelData;
    /**
     * Feeds the current hp and the previously cached star count into Helper.updateStars and keeps
     * the result for the next call; levelData must be assigned first.
     */
    void update_stars() {
        int newHp = health.getHp();
        cache_stars_ = Helper.updateStars(levelData.stars,newHp,cache_stars_);
    }

    /**
     * Plays the player's own die animation and slides the actor 180 units down over 0.7 s, while
     * handleEvent separately animates the tower.
     */
    void onDie() {
        ComponentActor ca = getActor();
        SkeletonComponent sc = getSkeletonComponent(ca);
        final AnimationState ans = sc.getAnimationState();
        SpineData sd = getSpineData();
        ans.setAnimation(0,sd.s("die"),false);
        ca.addAction(Actions.moveBy(0,-180, 0.7f));
        ans.addListener(die_listener);
    }
    AnimationState.AnimationStateListener die_listener = new AnimationState.AnimationStateAdapter() {
        @Override
        public void complete(int track, int loopCount) {
        }
    };

    /**
     * Returns null before the actor exists; otherwise it assumes the parent is a PlaygroundTower.
     */
    PlaygroundTower getPg() {
        return getActor() == null ? null : (PlaygroundTower) getActor().getParent();
    }


    @Override
    public void exit() {
        ComponentActor ca = getActor();
        // Stops this behaviour from receiving tower events and playground input after it exits.
        ca.unregisterEventHandler(eventHandler);
        if (inputListener != null && ca.getParent() != null) {
            ca.getParent().removeListener(inputListener);
        }
    }

    /**
     * The waist is adjusted before firing, so a bullet spawned this frame leaves from the freshly
     * rotated muzzle.
     */
    @Override
    public void update(float dt) {
        adjustSkeleton();
        simulator.update(dt);
        checkFire();
    }
    Vector2 dxy = new Vector2();


    /**
     * Finds the muzzle in world space. The (emitOffx, emitOffy) offset is scaled and rotated by
     * the attachment, mapped through the emitter bone, then shifted by the actor position. Setting
     * the root bone scale to the actor's scale first makes bone coordinates match the drawn size.
     * Without an attachment no bullet is made.
     */
    void fire_test2() {
        ComponentActor tower = getActor();
        Slot slot = emitterSlot;
        Bone bone = slot.getBone();
        Skeleton sk = slot.getSkeleton();
        sk.getRootBone().setScale(tower.getScaleX(),tower.getScaleY());
        sk.updateWorldTransform();
        RegionAttachment att = (RegionAttachment) slot.getAttachment();
        if (att == null) return;
        dxy.set(emitOffx(), emitOffy()).
                scl(att.getScaleX(),att.getScaleY()).rotate(att.getRotation());
        bone.localToWorld(dxy).add(tower.getX(), tower.getY());

        float x = dxy.x;
        float y = dxy.y;
        //--
        ComponentActor bullet = Objects.getCA();
        TextureAtlas atlas = Utils.load_get("ca.atlas");

        Image img = Objects.getComponent(Image.class);
        img.setRegion(atlas.findRegion("zidan"));
        bullet.addComponent(img);
        //--
        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        // The bullet heading is the muzzle's world angle, mirrored when flipped, e.g. 30° becomes
        // 150°. A speed of 100 at 30° gives vx ≈ 86.6 and vy = 50.
        float angle = bone.getWorldRotation() + att.getRotation();
        if (sk.getFlipX()) angle = 180 - angle;
        int bulletSpeed = bullet_speed();
        dc.vx = MathUtils.cosDeg(angle) * bulletSpeed;
        dc.vy = bulletSpeed * MathUtils.sinDeg(angle);
        dc.ax = 0;
        dc.ay = 0;
        bullet.addComponent(dc);
        //--
        BulletBox box = Objects.getComponent(BulletBox.class);
        box.setType(1);
        box.set(PlatformDC.get().csv().getBulletConfig("bullet0"));
        box.setPower(getRtPower());
        bullet.addComponent(box);
        //--
        bullet.setPosition(x,y);
        // A scale setting of 100 (the default) gives scale 1.0f.
        bullet.setScale(scale()/100.0f);
        getPg().addBullet(bullet);
        S.play(38);
    }

    /**
     * Fires at most once per call and only while alive; simulator.take() decides whether the
     * attack interval has elapsed.
     */
    void checkFire() {
        if (!health.isAlive()) return;
        if (!simulator.take()) return;
        fire_test2();
    }

    /**
     * 瞄准限定
     * @param angle0 角度a0
     */
    float clampRotation(float angle0) {
        // The angle is first wrapped into 0..360. Up to 90 is capped at 70, 90..270 is clamped to
        // 110..260, and above that is raised to at least 280. For example 400 → 40, 85 → 70, 100 →
        // 110, 265 → 260 and 275 → 280.
        float angle = angle0;
        while (angle > 360)  angle -= 360;
        while (angle < 0) angle += 360;
        if (angle <= 90) {
            angle = Math.min(angle,70);
        } else if (angle >= 90 && angle <= 270) {
            angle = MathUtils.clamp(angle,110,250 + 10);
        } else {
            angle = Math.max(angle,270 + 10);
        }
        return angle;
    }

    /**
     * 将玩家的枪口对准 ({@code x},{@code y})
     * @param x world坐标
     * @param y
     */
    float gunRotate;
    /**
     * Returns early when the simulator is disabled, which is why touchDown enables it before
     * calling. atan2 between the target and the muzzle gives degrees in -180..180, e.g. dx = -10,
     * dy = 10 gives 135. clampRotation then limits that value. local_rotate becomes the waist's
     * local rotation plus the gap between gunRotate and the muzzle's current world angle.
     */
    public void updateRotation1(float x,float y) {
        Bone bone = emitterSlot.getBone();
        if (bone == null) return;
        if (!simulator.isEnabled()) return;
        RegionAttachment att = (RegionAttachment) emitterSlot.getAttachment();
        if (att == null) return;
        ComponentActor ca = getActor();
        Skeleton sk = getSkeleton(ca);
        sk.getRootBone().setScale(ca.getScaleX(),ca.getScaleY());
        sk.updateWorldTransform();
        dxy.set(emitOffx(), emitOffy()).
                scl(att.getScaleX(),att.getScaleY()).rotate(att.getRotation());
        bone.localToWorld(dxy);


        float dx = (x) - (ca.getX() + dxy.x);
        float dy = (y) - (ca.getY() + dxy.y);
        double angle2 = Math.atan2(dy,dx);
        gunRotate = (float) (angle2 * 180 / Math.PI);

        gunRotate = clampRotation(gunRotate);

        // Flips whenever the target's side (dx < 0) disagrees with the current facing, so the
        // character always faces the point it aims at.
        if ((dx < 0) ^ sk.getFlipX()) {
            sk.setFlipX(!sk.getFlipX());
        }
        float rotation0 = emitterSlot.getBone().getWorldRotation() + ((RegionAttachment) emitterSlot.getAttachment()).getRotation();
        //--
        float o_rotate = waist.getWorldRotation();
        o_rotate = waist.getRotation();
        float new_rotate = gunRotate - (float)rotation0;
        if (sk.getFlipX()) {
            new_rotate = 180 - gunRotate - rotation0;
        }
        local_rotate = o_rotate + new_rotate;
    }

    /**
     * Waist rotation computed by updateRotation1; adjustSkeleton eases toward it while no pointer
     * is down.
     */
    float local_rotate;


    /**
     * 完成枪口对准
     */
    void adjustSkeleton0() {
        // Sets the emitter bone's local rotation so its world angle equals gunRotate, mirrored
        // when flipped. Subtracting the parent's world rotation only when the bone inherits
        // rotation, and then the attachment's own rotation, cancels what those would add.
        ComponentActor ca = getActor();
        Skeleton sk = getSkeleton(ca);

        Slot slot = emitterSlot;
        Bone bone = slot.getBone();
        if (bone == null) return;
        RegionAttachment att = (RegionAttachment) slot.getAttachment();
        if (att == null) return;

        float att_gun_rotate = att.getRotation();
        Bone parent = bone.getParent();

        float realRotate = gunRotate;
        if (sk.getFlipX()) {
            realRotate = 180 - realRotate;
        }
        if (bone.getData().getInheritRotation())
            realRotate -= parent.getWorldRotation();
        bone.setRotation(realRotate - (float)att_gun_rotate);
    }

    /**
     * The world transform is refreshed first so rotation0 reflects this frame's pose. With no
     * pointer down, the waist moves 10% of the way toward local_rotate each frame, e.g. 0 → 5 →
     * 9.5 toward 50. With a pointer down, the full remaining angle error is added at once.
     */
    void adjustSkeleton() {
        if (!health.isAlive()) {
            return;
        }
        ComponentActor ca = getActor();
        Skeleton sk = getSkeleton(ca);
        sk.updateWorldTransform();

        float rotation0 = emitterSlot.getBone().getWorldRotation() + ((RegionAttachment) emitterSlot.getAttachment()).getRotation();

        float o_rotate = waist.getRotation();
        float targetRotate = 0.0f;

        // 没有按下的触点时，腰部逐渐转向最后的瞄准角度
        if (tryGet() == null) {
            targetRotate = 0.9f * o_rotate + (1 - 0.9f) * local_rotate;
        } else {
            float new_rotate = gunRotate - (float)rotation0;
            if (sk.getFlipX()) {
                new_rotate = 180 - gunRotate - rotation0;
            }
            targetRotate = o_rotate + new_rotate;
        }
        waist.setRotation(targetRotate);
    }

    /**
     * Sets the waist directly to the aim angle, mirrored as 180 - r when flipped, with no easing.
     */
    void adjustSkeleton2() {
        if (!health.isAlive()) {
            return;
        }
        Skeleton sk = getSkeleton(getActor());
        float r = gunRotate;
        float target = r;
        if (sk.getFlipX()) {
            target = 180 - r;
        }
        waist.setRotation(target);
    }

    void fire() {
        SpineData sd = getSpineData();
        ComponentActor ca = getActor();
        SkeletonComponent sc = getSkeletonComponent(ca);
        AnimationState ans = sc.getAnimationState();
        ans.setAnimation(0,sd.s("shoot"),true);
    }

    /**
     * Resetting slots to the setup pose undoes slot changes left by the shoot animation.
     */
    void releaseFire() {
        SpineData sd = getSpineData();
        SkeletonComponent sc = getSkeletonComponent(getActor());
        Skeleton sk = sc.getSkeleton();
        AnimationState ans = sc.getAnimationState();
        ans.setAnimation(0,sd.s("idle"),true);
        sk.setSlotsToSetupPose();
    }

    // ----------------------
    final Touch[] touches = new Touch[2];
    /**
     * Kept so exit can remove exactly this listener from the parent.
     */
    private InputListener inputListener;
    /**
     * Returns the slot index holding the pointer, or -1. Passing -1 matches a free slot.
     */
    int contains(int pointer) {
        for (int i=0;i<touches.length;++i) {
            if (touches[i].pointer == pointer) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts active slots, so the result is 0, 1 or 2.
     */
    int validTouchNumber() {
        int cnt = 0;
        for (Touch touch : touches) {
            if (touch.pointer >= 0) {
                ++cnt;
            }
        }
        return cnt;
    }

    /**
     * Positions of pointers not being tracked are ignored.
     */
    void updateTouchXY(int pointer,float x,float y) {
        int idx = contains(pointer);
        if (idx >= 0) {
            touches[idx].setPos(x,y);
        }
    }
    /**
     * Scans from index 1 downward, so the most recently placed active touch wins.
     */
    Touch tryGet() {
        for (int i=touches.length - 1; i >= 0; i--) {
            if (touches[i].pointer >= 0) {
                return touches[i];
            }
        }
        return null;
    }
    /**
     * 如果不存在pointer,返回新的pointer
     * @param pointer
     * @param x
     * @param y
     * @return 返回创建的对象
     */
    Touch tryPress(int pointer, float x,float y) {
        // Trace: with both slots free, pointer 3 takes index 0 and then pointer 5 takes index 1. A
        // third pointer finds no free slot and gets null, which touchDown rejects.
        int idx = contains(pointer);
        if (idx < 0) {
            for (int i=0;i<touches.length;++i) {
                if (touches[i].pointer < 0) {
                    // 逻辑：当有新的pointer按下，即使touches[0].pointer >= 0,
                    // 还是创建新的pointer
                    touches[i].pointer = pointer;
                    touches[i].setPos(x,y);
                    return touches[i];
                }
            }
        } else {
            Touch touch = touches[idx];
            // 逻辑：当有已存在某个pointer时，确保这个pointer为touches[1]
            // 修改position
            if (idx == 0 && touches[1].pointer >= 0) {
                touches[0] = touches[1];
                touches[1] = touch;
            }
            return touch.setPos(x, y);
        }
        return null;
    }

    /**
     * Swaps the Touch objects themselves, so references such as the listener's touch field keep
     * their pointer and position.
     */
    void swapTouches(int i,int j) {
        Touch u = touches[i];
        touches[i] = touches[j];
        touches[j] = u;
    }

    /**
     * 调整 0,1 下标的pointer
     * @param pointer
     */
    void cancelPoint(int pointer) {
        // Trace: for [3, 5], cancelling 3 leaves [-1, 5], which is swapped to [5, -1]. The
        // remaining touch moves to index 0, and index 1 is freed for the next press.
        if (touches[1].pointer == pointer) {
            touches[1].pointer = -1;
            return;
        }
        if (touches[0].pointer == pointer) {
            touches[0].pointer = -1;
            // swap
            if (touches[1].pointer >= 0) {
                swapTouches(0,1);
            }
        }
    }

    /**
     * Stops the shoot animation and disables the simulator so checkFire stops spawning bullets.
     */
    void cancelShoot() {
        releaseFire();
        simulator.setEnabled(false);
    }

    /**
     * Listener registration is wrapped in an action so getParent() is read when the actor first
     * acts, not during setup.
     */
    public void addMove2() {
        final ComponentActor ca = getActor();
        final SkeletonComponent sc = (SkeletonComponent) ca.getComponent(Subsystem.RENDER);
        final Skeleton skeleton = sc.getSkeleton();
        touches[0] = new Touch();
        touches[1] = new Touch();
        ca.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                ca.getParent().addListener(inputListener = new InputListener() {
                    // The touch currently used for aiming; drags re-aim at its stored coordinates.
                    Touch touch;
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // tryPress has already stored the pointer before the alive check, so a
                        // dead player's touches still occupy slots. Returning true lets scene2d
                        // route this pointer's drag and up events here.
                        Touch touch1 = tryPress(pointer, event.getStageX(),event.getStageY());
                        if (touch1 == null) return false;
                        touch = touch1;
                        if (!health.isAlive()) return false;

                        simulator.setEnabled(true);

                        updateRotation1(event.getStageX(), event.getStageY());
                        fire();
                        adjustSkeleton();
                        skeleton.updateWorldTransform();

                        return true;
                    }

                    @Override
                    public void touchDragged(InputEvent event,float x,float y,int pointer) {
                        // Any tracked pointer's position is updated, but aiming follows the touch
                        // field, so dragging an older finger moves its stored point without
                        // re-aiming.
                        int idx = contains(pointer);
                        if (idx >= 0) {
                            touches[idx].setPos(event.getStageX(),event.getStageY());
                        }
                        if (touch != null) {
                            if (getActor() == null) {
                                return;
                            }
                            updateRotation1(touch.x,touch.y);
                        }
                    }

                    @Override
                    public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
                        // The pointer is freed before tryGet, so touch becomes a remaining finger
                        // or null.
                        cancelPoint(pointer);
                        touch = tryGet();
                        // A dead player keeps the die animation; the last lift still stops
                        // shooting, so a revive does not fire without a touch.
                        if (!health.isAlive()) {
                            if (touch == null && validTouchNumber() == 0) simulator.setEnabled(false);
                            return;
                        }
                        if (touch == null && validTouchNumber() == 0) {
                            // On the last lift the player aims once more at the lift point before
                            // returning to idle. This must happen before the simulator is
                            // disabled, because updateRotation1 returns early when it is off.
                            updateRotation1(event.getStageX(),event.getStageY());
                            releaseFire();
                            simulator.setEnabled(false);
                        } else {
                            updateRotation1(touch.x,touch.y);
                            fire();
                            adjustSkeleton();
                            skeleton.updateWorldTransform();
                        }
                    }

                });
            }
        }));
    }
}
