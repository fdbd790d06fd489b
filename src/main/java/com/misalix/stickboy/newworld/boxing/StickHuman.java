/*
 * Builds a ragdoll stick figure in a Box2D world from a JSON scene file, and serves as the loader
 * hook that adjusts bodies and fixtures while they are created. setup must run first: it loads
 * bodies and joints, tags every body with a StickAttachment, picks the hit and center bodies,
 * totals mass, computes inertia about the hit body and collects the arm and leg chains.
 * setupDrawer then groups the images of each body with matching red hurt textures. Each frame, act
 * counts down control cooling, runs the AI, ticks the timers, cancels gravity on held weapons and
 * updates hurt effects. Weapons are held by revolute joints from circle hand fixtures; joint
 * changes requested while the world is locked are queued as actions.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.Drawer;
import com.misalix.rube.FixtureData;
import com.misalix.rube.ImageData;
import com.misalix.rube.ImageDrawer;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.Properties;
import com.misalix.rube.TextureMapper;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.newworld.Health;

import java.util.HashMap;
import java.util.Map;

import net.misalix.behavior.tree.core.BehaviorComponent;

public class StickHuman extends ComponentActor implements Box2dLoader.Hook {

    /**
     * User data placed on every body of the figure: links the body to its owner, its index in
     * bodies, its name, a coarse typename, a secondType (1 head, 2 hand, 3 foot, 4 other) and a
     * damage multiplier.
     */
    public static class StickAttachment implements BodyAttachment {
        String name;
        String typename;
        short secondType;
        int bodyIndex;
        float hurtFactor;

        StickHuman sm;

        public StickHuman getStickman() {
            return sm;
        }

        public short secondType() {
            return secondType;
        }

        public float getHurtFactor() {
            return hurtFactor;
        }

        @Override
        public short type() {
            // Same value for every part of one figure; secondType is what tells the parts apart.
            return sm.getStickType();
        }

        public int getPower() {
            return sm.power;
        }
    }

    /**
     * Random start phase between 0 and 4 so that figures bobbing in wave() do not move in step.
     */
    float elapsed = MathUtils.random(4f);
    short firstType = 3;

    StickHuman() {
    }

    /**
     * Falls back to defaultV when the body has no properties or the lookup yields null.
     */
    int getProperty(Properties ppt, String name, int defaultV) {
        if (ppt == null) {
            return defaultV;
        } else {
            Integer ret = ppt.get(name, Integer.class);
            return ret != null ? ret : defaultV;
        }
    }

    String getProperty(Properties ppt, String name, String defaultV) {
        if (ppt == null) {
            return defaultV;
        } else {
            String ret = ppt.get(name, String.class);
            return ret == null ? defaultV : ret;
        }
    }

    /**
     * Checks the prefixes in order and returns the first match, e.g. "arm_l0" gives "arm", "body1"
     * gives "body", "hand_r" gives "X".
     */
    static String toTypename(String name) {
        for (String t : new String[]{"head", "body", "arm", "leg"}) {
            if (name.startsWith(t)) {
                return t;
            }
        }
        return "X";
    }

    /**
     * Body name to position in bodies and bodyDataList; if two bodies share a name, the later one
     * wins.
     */
    final Map<String, Integer> index = new HashMap<>();

    /**
     * Relies on bodies and bodyDataList being parallel, entry i of one describing entry i of the
     * other.
     */
    void setupAttachment() {

        Map<String, Integer> part_type = new HashMap<>();
        part_type.put("hand", 2);
        part_type.put("head", 1);
        part_type.put("foot", 3);
        part_type.put("other", 4);
        index.clear();
        for (int i = 0; i < bodyDataList.size; ++i) {
            BodyData bd = bodyDataList.get(i);
            String name = bd.getName();

            index.put(name, i);

            Properties ppt = bd.getProperties();
            StickAttachment bt = new StickAttachment();
            bodies.get(i).setUserData(bt);
            bt.sm = this;
            bt.bodyIndex = i;
            bt.name = bd.getName();
            bt.typename = toTypename(bt.name);
            // Property is a whole percentage: missing gives 100 and so 1.0, while 150 gives 1.5.
            bt.hurtFactor = getProperty(ppt, "hurtFactor", 100) / 100f;
            String s = getProperty(ppt, "partType", null);
            // Without a partType only a body named exactly "head" counts as a head; all others
            // become 4.
            if (s == null) {
                if (name.equals("head")) {
                    bt.secondType = 1;
                } else {
                    bt.secondType = 4;
                }
            } else {
                Integer t = part_type.get(s);
                // An unrecognised partType string also falls back to 4.
                if (t == null) {
                    bt.secondType = 4;
                } else {
                    bt.secondType = t.shortValue();
                }
            }
        }
    }

    World world;
    Array<Body> bodies;
    Body hitBody;
    Body centerBody;
    Array<Joint> joints;
    Array<BodyData> bodyDataList;
    TextureMapper mapper;
    WorldData worldData;
    ImageDrawer drawer;
    LevelBoxData stickData;

    /**
     * Bodies named "body0" and "body1" must exist; a missing name makes the Integer unboxing
     * throw.
     */
    void setDefaultHitBody() {
        hitBody = bodies.get(index.get("body0"));
        centerBody = bodies.get(index.get("body1"));
    }

    /**
     * For each loaded joint, adds a prismatic joint at anchor A along x whose limits are both 0,
     * so the pair can neither slide nor turn relative to each other. The single def is refilled
     * and reused for every pair.
     */
    void addJoints() {
        PrismaticJointDef pd = new PrismaticJointDef();
        Vector2 worldAxis = new Vector2();
        worldAxis.set(1, 0);

        for (Joint j : joints) {
            Body a = j.getBodyA();
            Body b = j.getBodyB();
            pd.enableLimit = true;
            pd.lowerTranslation = 0;
            pd.upperTranslation = 0;
            pd.initialize(a, b, j.getAnchorA(), worldAxis);
            world.createJoint(pd);
        }
    }

    /**
     * Prints each body's name and bullet flag to standard output.
     */
    void checkBullet() {
        for (int i = 0; i < bodyDataList.size; ++i) {
            Body body = bodies.get(i);
            BodyData bd = bodyDataList.get(i);
            System.out.printf("body name = %s, bullet=%b\n", bd.getName(), body.isBullet());
        }
    }

    /**
     * Shared counter: each non-player figure takes the next lower negative group. Box2D never lets
     * fixtures with the same negative group collide, so a figure's own limbs pass through each
     * other yet hit other figures. The player always uses -2.
     */
    private static short Group_Index = -3;
    private short group_index;

    /**
     * group_index must be set before loader.load, because preLoadFixture reads it for every
     * fixture. initMass follows load so it sees the masses scaled in postLoadBody, and setupI
     * needs hitBody from setDefaultHitBody.
     */
    public StickHuman setup(World world, String filename, Vector2 pos) {
        timer = new Timer(5, 5);
        timer_hurt = new Timer(0.5f, 5);
        this.world = world;
        if (this instanceof StickPlayer) {
            group_index = -2;
        } else {
            group_index = Group_Index--;
        }
        WorldData data = JsonLoader.load(filename);
        Box2dLoader loader = new Box2dLoader();

        loader.setHook(this);
        loader.load(world, data, pos);
        worldData = data;
        bodies = loader.getBodies();
        joints = loader.getJoints();
        bodyDataList = data.getBodyList();
        setupAttachment();
        setDefaultHitBody();

        for (Body b : bodies) {
            b.setGravityScale(0.5f);
        }
        initMass();
        setupI();
        initBodyHandles();
        return this;
    }


    private Array<Body> handsL = new Array<>();
    private Array<Body> handsR = new Array<>();
    private Array<Body> legsL = new Array<>();
    private Array<Body> legsR = new Array<>();

    /**
     * Collects numbered chains such as arm_l0, arm_l1, ... and stops at the first missing number,
     * so with arm_l0 and arm_l2 only arm_l0 is kept.
     */
    void initBodyHandles() {
        handsL.clear();
        for (int i = 0; ; ++i) {
            Body body = getBody("arm_l" + i);
            if (body == null) break;
            handsL.add(body);
        }
        handsR.clear();
        for (int i = 0; ; ++i) {
            Body body = getBody("arm_r" + i);
            if (body == null) break;
            handsR.add(body);
        }
        legsL.clear();
        for (int i = 0; ; ++i) {
            Body body = getBody("leg_l" + i);
            if (body == null) break;
            legsL.add(body);
        }
        legsR.clear();
        for (int i = 0; ; ++i) {
            Body body = getBody("leg_r" + i);
            if (body == null) break;
            legsR.add(body);
        }
    }

    public Array<Body> getHandsL() {
        return handsL;
    }

    public Array<Body> getHandsR() {
        return handsR;
    }

    public Array<Body> getLegsL() {
        return legsL;
    }

    public Array<Body> getLegsR() {
        return legsR;
    }

    /**
     * Spins the figure toward angular velocity av about the hit body. The angular impulse I*(av -
     * w) brings each body's own spin to av, and the linear impulse of mass times cross(offset, av
     * - w) adds the matching sideways velocity for its offset from the pivot. Bodies named
     * "hand..." are left alone.
     */
    void rotate2(float av) {
        Body hitBody = this.hitBody;
        Vector2 p0 = hitBody.getPosition();
        for (Body b : bodies) {
            StickAttachment bodyAttachment = (StickAttachment) b.getUserData();
            if (bodyAttachment.name.startsWith("hand")) {
                continue;
            }
            float w = b.getAngularVelocity();
            b.applyAngularImpulse(b.getInertia() * (av - w), true);
            // The pivot body has zero offset, so it needs no linear part.
            if (b == hitBody) continue;
            Vector2 p1 = b.getPosition();
            Vector2 v0 = p1.sub(p0);
            Vector2 v = Utils.cross(v0, av - w);
            v.scl(b.getMass());
            b.applyLinearImpulse(v, b.getWorldCenter(), true);
        }
    }

    /**
     * Sets only each body's spin to av, with no sideways push, so the bodies turn in place.
     */
    void rotateAll(float av) {
        for (Body b : bodies) {
            float w = b.getAngularVelocity();
            b.applyAngularImpulse(b.getInertia() * (av - w), true);
        }
    }

    /**
     * Impulse -I*w cancels the body's current angular velocity.
     */
    void stopRotate(Body body) {
        body.applyAngularImpulse(-body.getInertia() * body.getAngularVelocity(), true);
    }

    Timer timer;
    Timer timer_hurt;

    boolean canTakeSword() {
        return timer.isTimeUp();
    }

    /**
     * The filter is read, changed and written back because Box2D only refilters contacts inside
     * setFilterData.
     */
    void setupFixtures(short group_index) {
        for (int i = 0; i < bodyDataList.size; ++i) {
            Body body = bodies.get(i);
            for (Fixture ft : body.getFixtureList()) {
                Filter filter = ft.getFilterData();
                filter.groupIndex = group_index;
                ft.setFilterData(filter);
            }
        }
    }

    void setupFixtures() {
        // Takes a fresh group from the shared counter but leaves the group_index field unchanged.
        setupFixtures(Group_Index--);
    }

    float mass;

    /**
     * Sum of all body masses, including the fourfold torso masses from postLoadBody.
     */
    void initMass() {
        mass = 0;
        for (Body b : bodies) {
            mass += b.getMass();
        }
    }

    boolean isPlayer() {
        return this instanceof StickPlayer;
    }

    public float getMass() {
        return mass;
    }

    /**
     * Adds the body of every held weapon, so holding a weapon makes the figure heavier in
     * getDesiredForce.
     */
    public float getTotalMass() {
        float total = getMass();
        for (Attachment.WeaponAttachment b : weapons) {
            Body body = b.getSelfBody();
            if (body != null) {
                total += body.getMass();
            }
        }
        return total;
    }

    /**
     * Returns null for names not found in the loaded scene.
     */
    public Body getBody(String name) {
        Integer get = index.get(name);
        return get == null ? null : bodies.get(get);
    }

    public Body getCenterBody() {
        if (centerBody == null) {
            centerBody = getBody("body1");
        }
        return centerBody;
    }

    public LevelBoxData getStickData() {
        return stickData;
    }

    float I;

    /**
     * 计算转动惯量
     */
    void setupI() {
        // Treats each body as a point mass at its position and sums m*(dx²+dy²) about the hit
        // body, e.g. masses 2 at distance 1 and 2 at distance 3 give 2 + 18 = 20; the bodies' own
        // rotational inertia is not included.
        Vector2 o = hitBody.getPosition();
        float ox = o.x;
        float oy = o.y;
        float inertia = 0;
        for (Body b : bodies) {
            Vector2 p = b.getPosition();
            final float dx = p.x - ox;
            final float dy = p.y - oy;
            inertia += b.getMass() * (dx * dx + dy * dy);
        }
        I = inertia;
    }

    /**
     * Needs setup to have run, since it uses worldData and bodies; draw needs this to have run,
     * since it uses drawer.
     */
    public ImageDrawer setupDrawer(TextureMapper tman, float phy2Pix) {
        mapper = tman;
        drawer = new ImageDrawer();
        drawer.setPhy2Pix(phy2Pix);
        drawer.setup(worldData.getImageList(), bodies, tman);
        vertices.clear();
        hurtRegions.clear();
        // Fills both lists with nulls up to bodies.size so an image's body index can be set
        // directly; bodies without images stay null.
        for (int i = 0; i < bodies.size; ++i) {
            vertices.add(null);
            hurtRegions.add(null);
        }
        for (ImageData id : worldData.getImageList()) {
            int bi = id.getBodyIndex();
            Array<Drawer.ImageVertex> tmp = vertices.get(bi);
            if (tmp == null) {
                tmp = new Array<>();
                vertices.set(bi, tmp);
            }
            tmp.add(id);

            Array<TextureRegion> tmp2 = hurtRegions.get(bi);
            if (tmp2 == null) {
                tmp2 = new Array<>();
                hurtRegions.set(bi, tmp2);
            }
            // Each image gets a red twin looked up under "red" + its file name, kept in the same
            // order as the vertices list.
            tmp2.add(tman.mapR("red" + id.getFilename()));
        }
        drawerHurt = new Drawer();
        drawerHurt.setPhy2pix(phy2Pix);
        return drawer;
    }

    final Array<Array<Drawer.ImageVertex>> vertices = new Array<>();
    final Array<Array<TextureRegion>> hurtRegions = new Array<>();
    final Array<HurtBody> hurtRecord = new Array<>();

    /**
     * Control is allowed while this is at most 0; act counts it down only while it is not
     * negative, so it comes to rest slightly below zero.
     */
    float coolingTime;

    boolean enableControl() {
        return coolingTime <= 0;
    }

    void setCoolingTime(float time) {
        this.coolingTime = time;
    }

    /**
     * Blocks the tryApply impulse and point-force calls for one second of act time.
     */
    void tmpDisableControl() {
        setCoolingTime(1);
    }

    /**
     * The force and impulse wrappers do nothing for a null body or while control is cooling down.
     */
    public void tryApplyLinearImpulse(Body body, float impluseX, float impluseY,
                                      float pointX, float pointY,
                                      boolean wake) {
        if (body == null) return;
        if (enableControl()) {
            body.applyLinearImpulse(impluseX, impluseY, pointX, pointY, wake);
        }
    }

    public void tryApplyLinearImpulse(Body body, Vector2 impulse,
                                      Vector2 point, boolean wake) {
        if (body == null) return;
        if (enableControl()) {
            body.applyLinearImpulse(impulse, point, wake);
        }
    }

    public void tryApplyForce(Body body, float forceX, float forceY, float pointX, float pointY, boolean wake) {
        if (body == null) return;
        if (enableControl()) {
            body.applyForce(forceX, forceY, pointX, pointY, wake);
        }
    }

    public void tryApplyForce(Body body, Vector2 force, Vector2 point, boolean wake) {
        if (body == null) return;
        if (enableControl()) {
            body.applyForce(force, point, wake);
        }
    }

    /** 移动 */
    public void tryApplyForce(Body body, float forceX, float forceY, boolean wake) {
        // Unlike the point versions, the centre-force overloads ignore cooling and do not check
        // for a null body.
        body.applyForceToCenter(forceX, forceY, wake);
    }

    public void tryApplyForce(Body body, Vector2 force, boolean wake) {
        body.applyForceToCenter(force, wake);
    }

    /**
     * Keeps one HurtBody per body index; a repeated hit restarts the existing record instead of
     * adding a new one, and records are not removed here.
     */
    public void addHurtEffect(int bodyIndex) {
        HurtBody bb = null;
        for (HurtBody hb : hurtRecord) {
            if (hb.bodyIndex == bodyIndex) {
                bb = hb;
                break;
            }
        }
        if (bb == null) {
            bb = new HurtBody(this, bodyIndex);
            hurtRecord.add(bb);
        }
        bb.reHurt();
    }

    /**
     * A grab needs the sword timer to be up, a hand part (secondType 2), a circle fixture, and no
     * held weapon whose owner is this hand body. The joint is created later in an action, because
     * Box2D forbids creating joints while the world is stepping.
     */
    public void tryBoundWeapon(final Fixture fixture, StickAttachment attachment, final Body body2) {
        if (!canTakeSword()) return;
        Attachment.WeaponAttachment swordAttach = (Attachment.WeaponAttachment) body2.getUserData();
        if (attachment.secondType() != 2) return;
        if (!(fixture.getShape() instanceof CircleShape)) return;
        final Body body1 = fixture.getBody();
        for (Attachment.WeaponAttachment a : weapons) {
            if (a.getOwner() == body1) {
                return;
            }
        }

        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                do_bind_sword(fixture, body2);
                return true;
            }
        });
    }

    /**
     * 返回step的整数倍
     */
    static float toBound(float step, float v) {
        // Rounds v to the nearest multiple of step, e.g. step 2π and v = 7 give 7/6.283 ≈ 1.11,
        // rounded to 1, so 6.283.
        v /= step;
        v = Math.round(v);
        return step * v;
    }

    void do_bind_sword(Fixture fixture, Body body2) {

        // 如果 body2 已经是被抓取的状态，返回。
        for (Attachment.WeaponAttachment a : weapons) {
            // Several grab actions for one weapon can be queued within a single step, so this is
            // checked again when the action runs.
            if (a.getSelfBody() == body2) {
                return;
            }
        }

        Body body1 = fixture.getBody();
        // Do bind sword
        RevoluteJointDef joint = new RevoluteJointDef();
        joint.bodyA = body1;
        joint.bodyB = body2;
        // The hand's circle centre, in the hand body's coordinates, becomes the pivot; the weapon
        // hangs from its own origin.
        Vector2 p = ((CircleShape) fixture.getShape()).getPosition();
        joint.localAnchorA.set(p);
        joint.localAnchorB.set(0, 0);
        // A reference angle that is a whole number of turns keeps the weapon's angle relative to
        // the hand within the ±12° limit, e.g. a difference of 6.4 rad gives 2π and a joint angle
        // of 0.117 rad.
        joint.referenceAngle = toBound(MathUtils.PI2, body2.getAngle() - body1.getAngle());

        joint.enableLimit = true;
        joint.lowerAngle = -deg2rad(12);
        joint.upperAngle = deg2rad(12);
        joint.enableMotor = false;
        // 手上的 weapon 互相不碰撞
        short old_group_index = fixture.getFilterData().groupIndex;
        for (Fixture ff : body2.getFixtureList()) {
            Filter filter = ff.getFilterData();
            filter.groupIndex = old_group_index;
            ff.setFilterData(filter);
        }
        RevoluteJoint j2 = (RevoluteJoint) world.createJoint(joint);
        Attachment.WeaponAttachment userData = (Attachment.WeaponAttachment) body2.getUserData();
        userData.joint = j2;
        // The weapon keeps its joint and the joint points back to this figure, linking both ways
        // for the drop path.
        j2.setUserData(this);
        weapons.add(userData);
    }

    private static float deg2rad(float deg) {
        return (float) (deg * Math.PI / 180);
    }

    // weapons holding
    Array<Attachment.WeaponAttachment> weapons = new Array<>();

    /**
     * Box2D does not allow destroying joints while the world is locked in a step, so the drop is
     * then deferred to an action.
     */
    void tryDropAllWeapon() {
        if (weapons.size == 0) return;
        if (world.isLocked()) {
            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    do_drop_all_weapon();
                    return true;
                }
            });
        } else {
            do_drop_all_weapon();
        }
    }

    public void tryDropWeapon(final Attachment.WeaponAttachment weaponAttachment) {
        if (weaponAttachment == null) return;
        // Ignores weapons held by another figure.
        if (weaponAttachment.getHuman() != this) return;
        if (world.isLocked()) {
            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    do_drop_weapon(weaponAttachment);
                    return true;
                }
            });
        } else {
            do_drop_weapon(weaponAttachment);
        }
    }

    private void do_drop_all_weapon() {
        // Restarting the timer makes canTakeSword false for a while, so a just-dropped weapon is
        // not grabbed again at once.
        timer.reset();
        for (Attachment.WeaponAttachment a : weapons) {
            a.breakJoint();
        }
        weapons.clear();
    }

    private void do_drop_weapon(Attachment.WeaponAttachment weaponAttachment) {
        timer.reset();
        // Removes by identity the attachment that breakJoint returns.
        weapons.removeValue(weaponAttachment.breakJoint(), true);
    }

    float V = 10;

    float getDesignV() {
        return V;
    }

    /**
     * Mass times the shortfall from the design speed, along the current direction of travel, e.g.
     * speed 4 and total mass 3 give (10 - 4) * 3 = 18. A zero velocity has no direction, so the
     * result is zero.
     */
    Vector2 getDesiredForce() {
        Body sub = hitBody;
        Vector2 velocity = sub.getLinearVelocity();
        float v = velocity.len();
        float dv = getDesignV() - v;
        return velocity.nor().scl(dv).scl(getTotalMass());
    }

    private StickAi ai = null;

    public void breakDie() {
        // Only AI figures lose their behaviour tree, so act stops calling behave for them.
        if (!(this instanceof StickPlayer)) {
            ai_root = null;
        }
        // Once the joints are gone nothing is queued, so a repeat call has no effect.
        if (joints.size > 0) {
            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    breakDie_();
                    return true;
                }
            });
        }
    }

    /**
     * Destroys every joint, then pushes each body with an impulse of 5 to 12 in a random
     * direction, applied up to 1 unit off its centre so the pieces also spin. Held weapons are
     * dropped, and cleanup_ runs 5 seconds later.
     */
    public void breakDie_() {
        for (Joint j : joints) {
            world.destroyJoint(j);
        }
        joints.clear();
        Vector2 tmp = new Vector2();
        for (Body b : bodies) {
            tmp.set(MathUtils.random(5, 12), 0);
            tmp.rotate(MathUtils.random(0, 360));
            Vector2 p = b.getWorldCenter();
            b.applyLinearImpulse(tmp.x, tmp.y, p.x + MathUtils.random(), p.y + MathUtils.random(), true);
        }
        do_drop_all_weapon();
        addAction(Actions.delay(5, new Action() {

            @Override
            public boolean act(float delta) {
                cleanup_();
                return true;
            }
        }));
    }

    void cleanup_() {
        // The player's pieces stay in the world; other figures have their bodies destroyed and are
        // removed from their parent.
        if (this instanceof StickPlayer) {
            return;
        }
        World world = this.world;


        for (Body b : bodies) {
            world.destroyBody(b);
        }
        bodies.clear();
        remove();
    }

    String getBodyName(Body body) {
        // Linear search by identity; returns null for a body that does not belong to this figure.
        for (int i = 0; i < bodies.size; ++i) {
            if (bodies.get(i) == body) {
                return bodyDataList.get(i).getName();
            }
        }
        return null;
    }

    Drawer drawerHurt;

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        drawer.draw(batch, parentAlpha);
        // The red overlays are drawn after the normal images so they appear on top.
        drawHurt(batch);
    }

    void drawHurt(SpriteBatch batch) {
        for (HurtBody hurtBody : hurtRecord) {
            hurtBody.draw(batch);
        }
    }

    @Override
    public void act(float delta) {
        // Cooling, AI and timers are updated before the inherited act, which runs the actions
        // queued by the grab, drop and break paths, and before hurt effects advance.
        if (coolingTime >= 0) {
            coolingTime -= delta;
        }
        BehaviorComponent tmp = ai_root;
        if (tmp != null) {
            tmp.behave(delta);
        }
        timer.update(delta);
        timer_hurt.update(delta);
        offsetSwordGravity();
        super.act(delta);
        actHurt(delta);
    }

    /**
     * Pushes each held weapon against world gravity with its own mass, so the weapon does not drag
     * the hand down; unattached weapons fall normally.
     */
    void offsetSwordGravity() {
        Vector2 g = world.getGravity();
        for (Attachment.WeaponAttachment weapon : weapons) {
            if (weapon.joint == null) continue;
            Body body = weapon.getSelfBody();
            float m = -body.getMass();
            body.applyForceToCenter(g.x * m, g.y * m, true);
        }
    }

    void wave(float delta) {
        if (!health.isAlive()) return;
        elapsed += delta;
        // Vertical bob of 450 * sin(2t) on the hit body, repeating every π seconds, and only while
        // alive.
        float sin = MathUtils.sin(elapsed * 2) * 450;
        Body body = hitBody;
        if (body != null) {
            body.applyForceToCenter(0, sin, true);
        }
    }

    void actHurt(float delta) {
        for (HurtBody hurtBody : hurtRecord) {
            hurtBody.act(delta);
        }
    }

    boolean tryTakeHurt() {
        // Lets damage through at most once per hurt timer period and restarts the timer when it
        // does.
        if (timer_hurt.isTimeUp()) {
            timer_hurt.reset();
            return true;
        }
        return false;
    }


    Health health = new Health();

    Health initHealth(int hp) {
        // Registers the health component before setting its hit points.
        addComponent(health);
        return health.init(hp);
    }

    private int power;

    void initPower(int power) {
        this.power = power;
    }

    /**
     * Returns the stored integer as a float; StickAttachment.getPower reads the field directly.
     */
    public float getPower() {
        return power;
    }

    public Health getHealth() {
        return health;
    }

    public short getStickType() {
        return firstType;
    }

    @Override
    public void init(WorldData data, World world) {
        // Called by the loader with the same world and data that setup also stores.
        this.world = world;
        this.worldData = data;
    }

    @Override
    public void preLoadBody(BodyData bd, BodyDef def) {
        // Half gravity and no damping for every body, before the body is created.
        def.gravityScale = 0.5f;
        def.linearDamping = 0.0f;
        def.angularDamping = 0.0f;
    }

    @Override
    public void postLoadBody(BodyData bd, Body body) {
        // Bodies whose names start with "body" get four times their mass, so the torso outweighs
        // the limbs; the rotational inertia in the mass data is left as loaded.
        if (bd.getName().startsWith("body")) {
            MassData massData = body.getMassData();
            massData.mass *= 4;
            body.setMassData(massData);
        }
    }

    @Override
    public void postLoadFixture(FixtureData fd, Fixture fixture) {

    }

    @Override
    public void preLoadFixture(FixtureData fd, FixtureDef def) {
        // Puts all fixtures of this figure in the group chosen in setup, so they do not collide
        // with each other.
        def.filter.groupIndex = group_index;
    }

    BehaviorComponent ai_root;

    @Override
    public void finished(WorldData data, World world, Box2dLoader box2dLoader) {

    }

    float getPowerFactor() {
        // Fixed at 1 for this class.
        return 1;
    }

}
