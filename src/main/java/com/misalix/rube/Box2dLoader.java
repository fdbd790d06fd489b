/*
 * Builds live Box2D objects from a WorldData read by JsonLoader. load copies each stored body
 * definition, shifts the copy by the given offset, creates the body and its fixtures, and only
 * then creates the joints, because each joint looks up its two bodies by index in the bodies list.
 * Hook callbacks run at fixed points, so a caller can change a definition before creation or tag
 * the created object afterwards. load only appends to the bodies and joints lists.
 */
package com.misalix.rube;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Creates the bodies, fixtures and joints of a scene in a world, every body moved by pos. The body
 * list keeps the order of WorldData.getBodyList(). Joints: "revolute" and "weld".
 */
public class Box2dLoader {

    /**
     * Called around each creation; the pre calls may change the definition before it is used.
     */
    public interface Hook {
        /**
         * Runs once at the start of load, before any body is created.
         */
        void init(WorldData data, World world);

        /**
         * def is the per-load copy with the offset already added, so changes here leave the stored
         * BodyData untouched.
         */
        void preLoadBody(BodyData bd, BodyDef def);

        void postLoadBody(BodyData bd, Body body);

        /**
         * def.shape is already set and is disposed right after the fixture is created, so a hook
         * must not keep a reference to it.
         */
        void preLoadFixture(FixtureData fd, FixtureDef def);

        void postLoadFixture(FixtureData fd, Fixture fixture);

        /**
         * Runs after every joint exists; the loader is passed so the hook can read getBodies and
         * getJoints.
         */
        void finished(WorldData data, World world, Box2dLoader loader);
    }

    /**
     * Empty implementations of every callback; it is the default hook, and a subclass overrides
     * only the callbacks it needs.
     */
    public static class HookAdapter implements Hook {
        @Override
        public void init(WorldData data, World world) {
        }

        @Override
        public void preLoadBody(BodyData bd, BodyDef def) {
        }

        @Override
        public void postLoadBody(BodyData bd, Body body) {
        }

        @Override
        public void preLoadFixture(FixtureData fd, FixtureDef def) {
        }

        @Override
        public void postLoadFixture(FixtureData fd, Fixture fixture) {
        }

        @Override
        public void finished(WorldData data, World world, Box2dLoader loader) {
        }
    }

    private Hook hook = new HookAdapter();
    private final Array<Body> bodies = new Array<Body>();
    private final Array<Joint> joints = new Array<Joint>();

    public void setHook(Hook hook) {
        this.hook = hook;
    }

    public Array<Body> getBodies() {
        return bodies;
    }

    public Array<Joint> getJoints() {
        return joints;
    }

    public void load(World world, WorldData data, Vector2 pos) {
        float px = pos.x, py = pos.y;
        hook.init(data, world);
        for (BodyData bd : data.bodies) {
            // A copy is needed because bd.def is shared scene data; adding the offset in place
            // would shift it again on every later load. A stored position (1, 2) with pos (10, 0)
            // gives a body at (11, 2).
            BodyDef def = copy(bd.def);
            def.position.add(px, py);
            hook.preLoadBody(bd, def);
            Body body = world.createBody(def);
            for (FixtureData fd : bd.fixtures) {
                FixtureDef fdef = copy(fd.def);
                fdef.shape = shape(fd);
                hook.preLoadFixture(fd, fdef);
                Fixture fixture = body.createFixture(fdef);
                // Box2D copies the shape into the fixture during createFixture, so the native
                // shape can be freed at once.
                fdef.shape.dispose();
                hook.postLoadFixture(fd, fixture);
            }
            hook.postLoadBody(bd, body);
            bodies.add(body);
        }
        // Joints come after all bodies because joint() resolves body indices against the filled
        // bodies list.
        for (WorldData.JointData jd : data.joints) {
            joints.add(world.createJoint(joint(jd)));
        }
        hook.finished(data, world, this);
    }

    /**
     * A non-null vertices array (flat x, y pairs) gives a polygon; otherwise a circle is built
     * from center and radius.
     */
    static Shape shape(FixtureData fd) {
        if (fd.vertices != null) {
            PolygonShape polygon = new PolygonShape();
            polygon.set(fd.vertices);
            return polygon;
        }
        CircleShape circle = new CircleShape();
        circle.setPosition(fd.center);
        circle.setRadius(fd.radius);
        return circle;
    }

    /**
     * Decodes the raw joint JSON kept by JsonLoader; any type other than revolute or weld throws.
     */
    JointDef joint(WorldData.JointData jd) {
        JsonValue jv = jd.json;
        String type = jv.getString("type");
        JointDef def;
        if (type.equals("revolute")) {
            RevoluteJointDef rd = new RevoluteJointDef();
            JsonLoader.readVector(jv.get("anchorA"), rd.localAnchorA);
            JsonLoader.readVector(jv.get("anchorB"), rd.localAnchorB);
            // A missing angle, limit or motor value reads as 0.
            rd.referenceAngle = JsonLoader.readFloat(jv.get("refAngle"), 0);
            rd.enableLimit = jv.getBoolean("enableLimit", false);
            rd.lowerAngle = JsonLoader.readFloat(jv.get("lowerLimit"), 0);
            rd.upperAngle = JsonLoader.readFloat(jv.get("upperLimit"), 0);
            rd.enableMotor = jv.getBoolean("enableMotor", false);
            rd.motorSpeed = JsonLoader.readFloat(jv.get("motorSpeed"), 0);
            rd.maxMotorTorque = JsonLoader.readFloat(jv.get("maxMotorTorque"), 0);
            def = rd;
        } else if (type.equals("weld")) {
            WeldJointDef wd = new WeldJointDef();
            JsonLoader.readVector(jv.get("anchorA"), wd.localAnchorA);
            JsonLoader.readVector(jv.get("anchorB"), wd.localAnchorB);
            wd.referenceAngle = JsonLoader.readFloat(jv.get("refAngle"), 0);
            def = wd;
        } else {
            throw new IllegalArgumentException("unsupported joint type " + type);
        }
        // The JSON index counts within the scene the joint came from; base shifts it into the
        // merged list. If an object's bodies start at index 5, "bodyA": 1 picks bodies.get(6).
        def.bodyA = bodies.get(jd.base + jv.getInt("bodyA"));
        def.bodyB = bodies.get(jd.base + jv.getInt("bodyB"));
        def.collideConnected = jv.getBoolean("collideConnected", false);
        return def;
    }

    /**
     * Field-by-field copy into new vectors, so adding the offset to the copy leaves the original
     * untouched.
     */
    static BodyDef copy(BodyDef d) {
        BodyDef def = new BodyDef();
        def.type = d.type;
        def.position.set(d.position);
        def.angle = d.angle;
        def.linearVelocity.set(d.linearVelocity);
        def.angularVelocity = d.angularVelocity;
        def.linearDamping = d.linearDamping;
        def.angularDamping = d.angularDamping;
        def.gravityScale = d.gravityScale;
        def.bullet = d.bullet;
        def.fixedRotation = d.fixedRotation;
        def.allowSleep = d.allowSleep;
        def.awake = d.awake;
        def.active = d.active;
        return def;
    }

    /**
     * The shape is left unset; load assigns a fresh one for each fixture.
     */
    static FixtureDef copy(FixtureDef d) {
        FixtureDef def = new FixtureDef();
        def.density = d.density;
        def.friction = d.friction;
        def.restitution = d.restitution;
        def.isSensor = d.isSensor;
        def.filter.categoryBits = d.filter.categoryBits;
        def.filter.maskBits = d.filter.maskBits;
        def.filter.groupIndex = d.filter.groupIndex;
        return def;
    }
}
