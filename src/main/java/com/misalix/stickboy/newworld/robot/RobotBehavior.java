/*
 * Runs the robot boss. setup reads tuning values from a DataSource, builds the Spine actor, finds
 * the named skeleton slots used as hit regions, and installs a Health component, an animation
 * listener and a timed hook on the fire animation. On the actor's first act, on_enter adds an HP
 * bar in normal levels and builds the RobotAI tree; from then on, update ticks the newest tree
 * each frame. Each attack check fills the parent PlaygroundRobot's shared bbox1/bbox2 scratch
 * boxes from a slot and from the player's hit rectangle. When they intersect, it sends a damage
 * message on a numbered StickScreen hub channel. getPg casts the actor's parent to
 * PlaygroundRobot, so the robot must live inside one.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyHp;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StickScreen;

import java.util.HashMap;
import java.util.Map;

import net.misalix.behavior.tree.core.BehaviorComponent;

public class RobotBehavior extends CharacterBehavior {
    /**
     * Scratch vector reused by the debug draw methods for slot positions, so each draw overwrites
     * what the previous one left.
     */
    final Vector2 localPoint = new Vector2();
    /**
     * Filled in setup with only the shield slot and handed out through getDefenseSlots.
     */
    final Array<Slot> defense_slots = new Array<Slot>();
    /**
     * Maps each weak slot to a factor in the per-mille scale of get_harm_value: 2000 doubles a
     * value and 1000 keeps it.
     */
    final Map<Slot, Integer> weak_slots = new HashMap<Slot, Integer>();

    /**
     * Rewritten in place on every endless-level hit; ScreenRobot hands this same builder to the HP
     * label.
     */
    final StringBuilder boss_hp_str = new StringBuilder("0");

    DataSource dataSource;
    RobotAI robotAI;
    /**
     * Starts at 0 and changes only in the endless-level Health override, which subtracts each
     * amount passed to addHP.
     */
    long bossHP;
    Health health;
    /**
     * Per-mille factor in the get_harm_value scale, so 1000 leaves a value unchanged.
     */
    int body_hurt_factor = 1000;
    /**
     * Stack of behavior trees. update ticks only the last one, so a tree added later takes over
     * from earlier ones.
     */
    Array<BehaviorComponent> ai_behaviors = new Array<BehaviorComponent>(2);

    /**
     * setup reads dataSource, so a robot built this way needs dataSource assigned before setup is
     * called.
     */
    public RobotBehavior(CharacterData cd) {
        super(cd);
    }

    public RobotBehavior(DataSource ds) {
        super(ds.getCharacterData());
        this.dataSource = ds;
    }

    /**
     * Turns a logical animation key such as "idle" into this skeleton's animation name through
     * SpineData.
     */
    String map(String key) {
        return getSpineData().s(key);
    }

    /**
     * debug_animation picks entries by index, so the order matters: 2-3 are lift/fire and 4-5 are
     * move/rush.
     */
    private static final String[] str_key = {
            "idle",
            "die",
            "lift",
            "fire",
            "move",
            "rush",
            "hit"
    };

    int power_;
    int move_speed;
    int rush_speed;

    // body slots
    Slot shieldSlot;
    Slot fireGunSlot;

    Slot headSlot; // weak
    Slot injectorSlot; // weak

    Slot eyeSlot;
    Slot fireSlot;

    /**
     * Returns this for chaining. It builds the actor before anything reads its skeleton and defers
     * on_enter to the first act.
     */
    public RobotBehavior setup(int glv) {
        power_ = dataSource.getInt("power", 1);
        move_speed = dataSource.getInt("moveSpeed", 1);
        // The default depends on the value read just above: moveSpeed 3 with no rushSpeed entry
        // gives 12.
        rush_speed = dataSource.getInt("rushSpeed", 4 * move_speed);

        ComponentActor a = init_character();
        Helper.setCharacterScales(this, dataSource);
        a.setTouchable(Touchable.disabled);
        // Stored as an integer per mille: 1000 plays at normal speed and 1500 gives a time scale
        // of 1.5.
        int TS = dataSource.getInt("timeScale", 1000);
        float timeScale = TS / 1000f;
        a.setTimeScale(timeScale);

        SkeletonComponent sc = getSkeletonComponent(a);
        Skeleton skeleton = sc.getSkeleton();
        AnimationState state = sc.getAnimationState();
        // Every animation switch without an explicit mix crossfades over 0.2 seconds.
        state.getData().setDefaultMix(0.2f);
        // Mirrors the skeleton horizontally; the debug draws turn rotations into 180 - r to match.
        skeleton.setFlipX(true);

        String sHead1 = dataSource.getString("headSlot", "jiqirentou1");
        String sEye = dataSource.getString("eyeSlot", "jiqirenyan");
        String sInjector = dataSource.getString("injectorSlot", "jiqirenpensheqi4");

        String sShield = dataSource.getString("shieldSlot", "jiqirendunpai");
        String sFire = dataSource.getString("fireSlot", "jiqirentx18");
        
        shieldSlot = skeleton.findSlot(sShield);
        // Unlike the other slots, the gun slot name is fixed rather than read from the data
        // source.
        fireGunSlot = skeleton.findSlot("jiqirenqiang2");

        headSlot = skeleton.findSlot(sHead1);
        injectorSlot = skeleton.findSlot(sInjector);
        
        eyeSlot = skeleton.findSlot(sEye);
        fireSlot = skeleton.findSlot(sFire);

        defense_slots.add(shieldSlot);

        weak_slots.put(headSlot, 2000);
        weak_slots.put(injectorSlot, 1000);

        // Must come after init_character, because it reads the actor's AnimationState.
        register_attack_hook();
        int hp = dataSource.getInt("hp", 1);
        // Final copy so the anonymous Health subclass can capture the level.
        final int glv_version = glv;
        health = new Health(hp) {
            @Override
            public boolean addHP(int hp) {
                // endless levels only count the damage dealt instead of killing the boss
                if (Levels.isEndlessLv(glv_version)) {
                    // Returns without delegating, so the base Health value is left untouched in
                    // endless levels.
                    bossHP -= hp;
                    // Reuses the same builder rather than replacing it, so anything already
                    // holding boss_hp_str sees the new value.
                    boss_hp_str.setLength(0);
                    boss_hp_str.append(bossHP);
                    return false;
                }
                return super.addHP(hp);
            }
        };
        a.addComponent(health);
        // Returning true finishes the action after its first act, so on_enter runs once, after the
        // actor has been placed in the playground.
        a.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });
        return this;
    }

    /**
     * Endless levels get no HP bar, because they show boss_hp_str instead. The AI is added in both
     * cases.
     */
    void on_enter() {
        int glv = getPg().glv;
        if (!Levels.isEndlessLv(glv)) {
            ComponentActor a = getActor();
            EnemyHp ehp = new EnemyHp();
            ehp.setup(health, dataSource);
            a.addComponent(ehp);
        }
        addAI();
    }

    /**
     * Scales the configured width by the actor's scale; e.g. width 100 at scaleX 0.5 gives 50.
     * Before an actor exists, the raw value is returned.
     */
    float getHitWidth() {
        ComponentActor a = getActor();
        float hit_width = getCharacterData().hit_width;
        if (null != a)
            return hit_width * a.getScaleX();
        return hit_width;
    }

    float getHitHeight() {
        ComponentActor a = getActor();
        float hit_height = getCharacterData().hit_height;
        if (null != a)
            return hit_height * a.getScaleY();
        return hit_height;
    }

    /**
     * The offset is scaled the same way as the size, so the hit box keeps its place relative to a
     * scaled sprite.
     */
    float getHitX() {
        float hit_x = getCharacterData().hit_x;
        Actor a = getActor();
        if (null != a)
            return hit_x * a.getScaleX();
        return hit_x;
    }

    float getHitY() {
        float hit_y = getCharacterData().hit_y;
        Actor a = getActor();
        if (null != a)
            return hit_y * a.getScaleY();
        return hit_y;
    }

    public RobotAI getRobotAI() {
        return robotAI;
    }

    /**
     * The player must be set before makeAI builds the tree. Each call pushes another tree, and
     * update runs only the newest.
     */
    void addAI() {
        RobotAI rai = new RobotAI().init(this);

        rai.player = getPg().player;

        BehaviorComponent bc = rai.makeAI();

        ai_behaviors.add(bc);

        this.robotAI = rai;
    }

    /**
     * Loops forever: a random looping move or rush for 2.55 s, then a one-shot lift or fire
     * followed by queued idle, then a 5 s wait. MathUtils.random(int, int) includes both ends.
     */
    void debug_animation() {
        ComponentActor a = getActor();
        SkeletonComponent sc = CharacterBehavior.getSkeletonComponent(a);
        final Skeleton skeleton = sc.getSkeleton();
        final AnimationState state = sc.getAnimationState();

        final Runnable startAction = new Runnable() {
            public void run() {
                int i = MathUtils.random(4, 5);
                String name = str_key[i];

                state.setAnimation(0, map(name), true);
                // Resets slot attachments that the previous animation may have changed.
                skeleton.setSlotsToSetupPose();
            }
        };

        final Runnable endAction = new Runnable() {
            public void run() {
                int i = MathUtils.random(2, 3);
                String name = str_key[i];

                state.setAnimation(0, map(name), false);
                skeleton.setToSetupPose();

                state.addAnimation(0, map("idle"), true, 0);
            }
        };

        state.setAnimation(0, map("idle"), true);

        a.addAction(Actions.repeat(-1, Actions.sequence(Actions.run(startAction), Actions.delay(3.32f - 0.77f),
                Actions.run(endAction), Actions.delay(5f))));
    }

    @Override
    public void update(float delta) {
        if (ai_behaviors.size > 0) {
            BehaviorComponent top = ai_behaviors.peek();
            top.behave(delta);
        }
    }

    int moveSpeed() {
        return move_speed;
    }

    int rushSpeed() {
        return rush_speed;
    }

    int getBoxWidth() {
        return 80;
    }

    /**
     * Returns null before the actor exists or while it has no parent.
     */
    PlaygroundRobot getPg() {
        Actor a = getActor();
        return null == a ? null : (PlaygroundRobot) a.getParent();
    }

    /**
     * The product value * factor is computed as an int before the float division, then truncated:
     * 7 at factor 1500 gives 10.5, returned as 10.
     */
    int get_harm_value(int value, int factor) {
        return (int) (value * factor / 1000f);
    }

    Array<Slot> getDefenseSlots() {
        return defense_slots;
    }

    Map<Slot, Integer> getWeakSlots() {
        return weak_slots;
    }

    /**
     * Resets the time scale to 1 so the death animation plays at normal speed whatever timeScale
     * was configured. When "die" completes, the listener calls on_die_cleanup.
     */
    void on_die_start() {
        ComponentActor a = getActor();

        a.setTimeScale(1f);
        SkeletonComponent sc = getSkeletonComponent(a);

        AnimationState state = sc.getAnimationState();

        state.setAnimation(0, map("die"), false);

        Skeleton skeleton = sc.getSkeleton();
        skeleton.setSlotsToSetupPose();
    }

    /**
     * Reached from the listener when the die animation completes; it reports the win to the
     * playground.
     */
    void on_die_cleanup() {
        ComponentActor a = getActor();
        getPg().on_win();

        a.addAction(new Action() {
            public boolean act(float delta) {
                return true;
            }
        });
    }

    /**
     * The listener handles sounds and the lift check through skeleton events. Fire damage is
     * checked by a hook placed at a fraction of the fire animation.
     */
    void register_attack_hook() {
        ComponentActor a = getActor();
        final SpineData spine_data = getSpineData();
        SkeletonComponent sc = getSkeletonComponent(a);

        final AnimationState state = sc.getAnimationState();
        AnimationListener listener = new AnimationListener().setup(state, getSpineData());

        state.addListener(listener);

        // check the fire hit at 70% of the fire animation
        {
            float pos = 0.7f;
            MyUevent uevent = new MyUevent(spine_data.s("fire"), pos, null) {
                @Override
                public boolean invoke(int track, Object state) {
                    checkFire();
                    return false;
                }
            };
            state.getHook().register(uevent);
        }

    }

    /**
     * The screen's message object is shared, so its field is written right before each send. Fire,
     * lift, shock and body contact use channels 60, 61, 62 and 63.
     */
    void do_fire_attack() {
        StickScreen sc = StickScreen.tryGet();
        MessageChannels.Message msg = sc.getShareMessage();
        msg.i = 10;

        sc.getHub().sendMessage(msg, 60);
    }

    /**
     * Tests the fire slot's oriented box against the player's scaled hit rectangle. It stops early
     * when there is no player actor or the slot yields no box.
     */
    void checkFire() {
        PlaygroundRobot pg = getPg();
        PlayerBehavior player = pg.player;
        if (null == player || null == player.getActor()) {
            return;
        }
        ComponentActor a = player.getActor();

        PlaygroundRobot.BBox bbox1 = pg.bbox1;
        if (!pg.fillBBox(bbox1, fireSlot, this)) {
            return;
        }
        // bbox2.box is the playground's shared scratch rectangle; set returns that same instance.
        Rectangle handle2 = pg.bbox2.box.set(player.getHitX() + a.getX(), player.getHitY() + a.getY(),
                player.getHitWidth(), player.getHitHeight());

        float ax = bbox1.ax;
        float ay = bbox1.ay;
        float rot1 = bbox1.rotation;

        // The player's rectangle is axis-aligned, so its anchor and rotation are zero.
        float ax2 = 0;
        float ay2 = 0;
        float rot2 = 0;
        if (Utils.isIntersect(bbox1.box, ax, ay, rot1, handle2, ax2, ay2, rot2)) {
            do_fire_attack();
        }

    }

    void do_lift_attack() {
        StickScreen sc = StickScreen.tryGet();
        MessageChannels.Message msg = sc.getShareMessage();
        msg.i = 10;

        sc.getHub().sendMessage(msg, 61);
    }

    void do_lift_shock_attack() {
        StickScreen sc = StickScreen.tryGet();
        MessageChannels.Message msg = sc.getShareMessage();
        msg.i = 10;

        sc.getHub().sendMessage(msg, 62);
    }

    /**
     * Called on the "hitFloor" event. It tests the shield box against the player's HitBoxComponent
     * rectangle, and the impact sound plays whether or not the player is hit.
     */
    void checkLift() {
        PlaygroundRobot pg = getPg();
        PlayerBehavior player = pg.player;
        if (null == player || null == player.getActor()) {
            return;
        }
        ComponentActor a = player.getActor();

        PlaygroundRobot.BBox bbox1 = pg.bbox1;
        if (!pg.fillBBox(bbox1, shieldSlot, this)) {
            return;
        }
        HitBoxComponent hit = (HitBoxComponent) a.getComponent(Subsystem.HIT);
        Rectangle handle2 = pg.bbox2.box.set(hit.offX + a.getX(), hit.offY + a.getY(), hit.width, hit.height);

        float ax = bbox1.ax;
        float ay = bbox1.ay;
        float rot1 = bbox1.rotation;

        float ax2 = 0;
        float ay2 = 0;
        float rot2 = 0;

        if (Utils.isIntersect(bbox1.box, ax, ay, rot1, handle2, ax2, ay2, rot2)) {
            do_lift_attack();
        }
        else {
            // player close in front of the shield gets the shock wave
            float dx = bbox1.box.x + bbox1.box.width * bbox1.ax;
            // dx is the shield anchor's x minus the player's x. With the anchor at 500, a player
            // at 460 gives 40 and gets shocked; a player at 430 gives 70 and does not.
            dx = dx - a.getX();
            if(dx>0 && dx < 60)
                do_lift_shock_attack();
        }

        S.play(0);
    }

    /**
     * First a quick test: the player's right edge past the robot's hit offset line counts as
     * contact without any slot test. Then each slot's box is tried, and the first hit returns
     * true. Slots that yield no box are skipped.
     */
    boolean check_body_collision_helper(PlayerBehavior player, Slot... slots) {
        PlaygroundRobot pg = getPg();
        if (null == player || null == player.getActor()) {
            return false;
        }
        ComponentActor a = player.getActor();

        PlaygroundRobot.BBox bbox1 = pg.bbox1;

        HitBoxComponent hit = (HitBoxComponent) a.getComponent(Subsystem.HIT);
        Rectangle handle2 = pg.bbox2.box.set(hit.offX + a.getX(), hit.offY + a.getY(), hit.width, hit.height);

        ComponentActor ownerActor = getActor();
        if (null == ownerActor) {
            return false;
        }

        HitBoxComponent ownerHitComponent = (HitBoxComponent) ownerActor.getComponent(Subsystem.HIT);

        // E.g. a robot at x 600 with offX 40 gives 640; a player rectangle at 580 with width 70
        // reaches 650, so it counts as contact.
        float right_bound = ownerActor.getX() + ownerHitComponent.offX;

        boolean overlap = handle2.x + handle2.width > right_bound;
        if (overlap) {
            return true;
        }

        for (Slot slot : slots) {
            if (pg.fillBBox(bbox1, slot, this)) {
                float ax = bbox1.ax;
                float ay = bbox1.ay;
                float rot1 = bbox1.rotation;

                float ax2 = 0;
                float ay2 = 0;
                float rot2 = 0;

                if (Utils.isIntersect(bbox1.box, ax, ay, rot1, handle2, ax2, ay2, rot2)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses the shield and gun slots; contact sends power_ as the damage amount on channel 63.
     */
    void check_body_collision(PlayerBehavior player) {

        boolean r = check_body_collision_helper(player, shieldSlot, fireGunSlot);

        if (r) {
            StickScreen sc = StickScreen.tryGet();
            MessageChannels.Message msg = sc.getShareMessage();
            msg.i = power_;

            sc.getHub().sendMessage(msg, 63);
        }
    }

    /**
     * Both slots must yield a box. Because bbox1 is shared, the tests below see the gun slot's
     * box, which was filled last.
     */
    void check_body_collision0(PlayerBehavior player) {
        PlaygroundRobot pg = getPg();
        if (null == player || null == player.getActor()) {
            return;
        }
        ComponentActor a = player.getActor();

        PlaygroundRobot.BBox bbox1 = pg.bbox1;
        if (!pg.fillBBox(bbox1, shieldSlot, this)) {
            return;
        }
        if (!pg.fillBBox(bbox1, fireGunSlot, this)) {
            return;
        }

        HitBoxComponent hit = (HitBoxComponent) a.getComponent(Subsystem.HIT);
        Rectangle handle2 = pg.bbox2.box.set(hit.offX + a.getX(), hit.offY + a.getY(), hit.width, hit.height);

        float ax = bbox1.ax;
        float ay = bbox1.ay;
        float rot1 = bbox1.rotation;

        float ax2 = 0;
        float ay2 = 0;
        float rot2 = 0;

        boolean attacked = false;
        if (Utils.isIntersect(bbox1.box, ax, ay, rot1, handle2, ax2, ay2, rot2)) {
            attacked = true;
        }
        else if (handle2.x + handle2.width > bbox1.box.x) {
            attacked = true;
        }

        if (attacked) {
            StickScreen sc = StickScreen.tryGet();
            MessageChannels.Message msg = sc.getShareMessage();
            msg.i = power_;

            sc.getHub().sendMessage(msg, 63);
        }
    }

    /**
     * Only looks at track 0 through try_get. It starts and stops sounds by animation name and
     * reacts to named skeleton events.
     */
    class AnimationListener extends AnimationState.AnimationStateAdapter {
        AnimationState state;
        SpineData spineData;

        AnimationListener setup(AnimationState state, SpineData spineData) {
            this.state = state;
            this.spineData = spineData;
            return this;
        }

        /**
         * Returns null for other tracks or when track 0 is empty.
         */
        Animation try_get(int track_index) {
            if (track_index != 0) {
                return null;
            }

            AnimationState.TrackEntry entry = state.getCurrent(track_index);
            if (null == entry) {
                return null;
            }
            Animation animation = entry.getAnimation();
            return animation;
        }

        @Override
        public void start(int trackIndex) {
            Animation animation = try_get(trackIndex);
            if (null == animation) {
                return;
            }
            // The rush sound starts here and stops in end with the same id 34, so it lasts as long
            // as the rush animation.
            if (animation.getName().equals(spineData.s("rush"))) {
                S.play(34);
            }
            else if (animation.getName().equals(spineData.s("die"))) {
            }

        }

        @Override
        public void event(int trackIndex, Event event) {
            // Event names are matched literally, while animation names go through SpineData.
            String name = event.getData().getName();
            if (name.equals("steps")) {
                S.play(50);
            }
            else if (name.equals("hitFloor")) {
                checkLift();
            }
            else if (name.equals("robotFire")) {
                S.play(33);
            }
        }

        @Override
        public void complete(int trackIndex, int loopCount) {
            Animation animation = try_get(trackIndex);
            if (null == animation) {
                return;
            }
            if (animation.getName().equals(spineData.s("die"))) {
                on_die_cleanup();
            }
        }

        @Override
        public void end(int trackIndex) {
            Animation animation = try_get(trackIndex);
            if (null == animation) {
                return;
            }
            if (animation.getName().equals(spineData.s("rush"))) {
                S.stop(34);
            }

        }
    }

    /**
     * Works out the attachment's world position from its bone, shifts it by the actor position,
     * and draws the piece rotated about its center. Under flipX a rotation of 30 becomes 150.
     */
    void debugDraw0(SpriteBatch batch, Slot slot, TextureRegion piece, Color color) {
        Skeleton skeleton = slot.getSkeleton();
        Bone bone = slot.getBone();
        RegionAttachment attachment = (RegionAttachment) slot.getAttachment();
        if (null == attachment) {
            return;
        }

        ComponentActor a = getActor();

        float hX = a.getX();
        float hY = a.getY();

        float w = attachment.getWidth();
        float h = attachment.getHeight();
        float hw = w / 2;
        float hh = h / 2;

        bone.localToWorld(localPoint.set(attachment.getX(), attachment.getY())).add(hX, hY);

        float sx = attachment.getScaleX() * bone.getWorldScaleX();
        float sy = attachment.getScaleY() * bone.getWorldScaleY();
        float r = attachment.getRotation() + bone.getWorldRotation();

        r = skeleton.getFlipX() ? 180f - r : r;

        batch.setColor(color);

        batch.draw(piece, localPoint.x - hw, localPoint.y - hh, hw, hh, w, h, sx, sy, r);

    }

    /**
     * Draws the same fillBBox box the hit tests use, rotated about its anchor fraction; e.g. width
     * 100 with ax 0.5 pivots at 50.
     */
    void debugDraw(SpriteBatch batch, Slot slot, TextureRegion piece, Color color) {
        PlaygroundRobot pg = getPg();
        PlaygroundRobot.BBox bbox1 = pg.bbox1;
        if (!pg.fillBBox(bbox1, slot, this)) {
            return;
        }
        batch.setColor(color);

        batch.draw(piece, bbox1.box.x, bbox1.box.y, bbox1.box.width * bbox1.ax, bbox1.box.height * bbox1.ay, bbox1.box.width, bbox1.box.height, 1f, 1f,
                bbox1.rotation);
    }

    /**
     * Skipped once the robot is dead. The shield and eye are drawn from their raw attachments,
     * while head, injector and fire are drawn through fillBBox boxes.
     */
    void debugDraw(SpriteBatch batch, float dt) {
        if (!health.isAlive()) {
            return;
        }

        final Slot slot = shieldSlot;
        Skeleton skeleton = slot.getSkeleton();
        Bone bone = slot.getBone();
        RegionAttachment attachment = (RegionAttachment) slot.getAttachment();

        TextureRegion piece = Helper.getDebugMask();
        Vector2 v = localPoint;

        ComponentActor a = getActor();

        float hX = a.getX();
        float hY = a.getY();

        float w = attachment.getWidth();
        float h = attachment.getHeight();
        float hw = w / 2;
        float hh = h / 2;

        bone.localToWorld(v.set(attachment.getX(), attachment.getY())).add(hX, hY);

        float sx = attachment.getScaleX() * bone.getWorldScaleX();
        float sy = attachment.getScaleY() * bone.getWorldScaleY();
        float r = attachment.getRotation() + bone.getWorldRotation();

        r = skeleton.getFlipX() ? 180f - r : r;

        final Color color_shield = new Color(0f, 0, 1f, 0.7f);
        batch.setColor(color_shield);
        batch.draw(piece, v.x - hw, v.y - hh, hw, hh, w, h, sx, sy, r);

        debugDraw(batch, headSlot, piece, Color.ORANGE);

        debugDraw(batch, injectorSlot, piece, Color.CYAN);

        debugDraw(batch, fireSlot, piece, Color.RED);

        final Slot slot2 = eyeSlot;
        {
            Bone bone2 = slot2.getBone();
            RegionAttachment attachment2 = (RegionAttachment) slot2.getAttachment();
            float w2 = attachment2.getWidth();
            float h2 = attachment2.getHeight();
            float hw2 = w2 / 2;
            float hh2 = h2 / 2;

            bone2.localToWorld(v.set(attachment2.getX(), attachment2.getY())).add(hX, hY);

            float sx2 = attachment2.getScaleX() * bone2.getWorldScaleX();
            float sy2 = attachment2.getScaleY() * bone2.getWorldScaleY();
            float r2 = attachment2.getRotation() + bone2.getWorldRotation();

            r2 = skeleton.getFlipX() ? 180f - r2 : r2;

            batch.setColor(new Color(0f, 1f, 0f, 0.6f));
            batch.draw(piece, v.x - hw2, v.y - hh2, hw2, hh2, w2, h2, sx2, sy2, r2);

        }

    }
}
