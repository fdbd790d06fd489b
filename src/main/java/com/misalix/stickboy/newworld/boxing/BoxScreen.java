/*
 * Runs a Box2D sandbox screen with two stick figures. The player can push one figure with the
 * W/A/S/D keys or an on-screen joystick, and can drag any body except groundBody and kinematic
 * bodies with a mouse joint. setup must run first: create builds the camera, the renderers and the
 * World and attaches the input and contact listeners, then initPhysicsWorld adds the figures to
 * that World. The key and joystick listeners only write the shared impulse vector and the
 * press_impulse flag. Each frame, render reads them, applies the impulse to body0, steps the
 * World, and draws the debug shapes, the green contact points and the UI stage.
 */
package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.badlogic.gdx.physics.box2d.joints.MouseJoint;
import com.badlogic.gdx.physics.box2d.joints.MouseJointDef;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.stickboy.newworld.StickScreen;

public class BoxScreen extends StickScreen {
    Box2DDebugRenderer debugRenderer;
    World world;
    ShapeRenderer renderer;
    Body body0;
    /**
     * Stops the AABB query at the first fixture that really contains testPoint and records its
     * body in hitBody; returning true lets Box2D go on to the next fixture whose box merely
     * overlaps the query box.
     */
    QueryCallback callback = new QueryCallback() {
        @Override
        public boolean reportFixture(Fixture fixture) {
            if (fixture.testPoint(testPoint.x, testPoint.y)) {
                hitBody = fixture.getBody();
                return false;
            }
            return true;
        }
    };
    /**
     * Shared between touchDown and callback: touchDown fills testPoint and clears hitBody before
     * each query, and callback sets hitBody on a hit.
     */
    Body hitBody;
    Vector3 testPoint = new Vector3();
    /**
     * Non-null only between a touchDown that grabbed a body and the matching touchUp; touchDragged
     * moves its target.
     */
    MouseJoint mouseJoint;
    Body groundBody;
    int v_iter = 8;  // 速度迭代系数（越大越精确越消耗计算性能）
    int pos_iter = 3;// 位置迭代系数
    /**
     * Scratch vector reused for gravity and box centres instead of allocating new ones.
     */
    final Vector2 v2 = new Vector2();
    /**
     * Pixels per physics unit; pix2phyScale is its inverse, so 20 pixels become 20 * 0.125 = 2.5
     * world units.
     */
    final float phy2Pix = 8;
    final float pix2phyScale = 1/ phy2Pix;
    final Matrix4 transform = new Matrix4();
    /**
     * Index 0 is the player built first in initPhysicsWorld; the joystick reads its mass from
     * there.
     */
    Array<StickBoy> sticks = new Array<>();

    /**
     * Set by the keys and the joystick and read by render, which applies impulse to body0 on every
     * frame while it is true.
     */
    boolean press_impulse;
    final Vector2 impulse = new Vector2();

    public BoxScreen(BaseGame game) {
        super(game);
    }

    @Override
    public BoxScreen setup(int l) {
        // create must come before initPhysicsWorld, because the figures are built into the World
        // that create makes.
        create();
        initPhysicsWorld();
        return this;
    }

    void create() {
        // The view is 100 by 60 world units at zoom 1.5, so 150 by 90 units are shown; centred at
        // (0, 30), it spans x from -75 to 75 and y from -15 to 75. The position and zoom take
        // effect at the camera update in render.
        OrthographicCamera cam = getOrthoCamera();
        cam.viewportWidth = 100;
        cam.viewportHeight = 60;
        cam.update();
        cam.position.set(0f, cam.viewportHeight / 2f, 0);
        cam.zoom = 1.5f;
        System.out.printf("camera viewport= %f x %f\n", cam.viewportWidth, cam.viewportHeight);
        renderer = new ShapeRenderer();
        debugRenderer = new Box2DDebugRenderer();

        // The World must exist before addContactListener attaches its listener, so initPhy runs
        // first.
        initPhy();
        addHandler();
        addHandle();
        addContactListener();
    }

    void initWorld() {
        // Gravity of 9.8 downward; true lets resting bodies sleep.
        v2.set(0f, -9.8f);
        world = new World(v2, true);
    }

    void initBorder() {
        // Border corners in pixels; the y values are scaled by pix2phyScale into world units, e.g.
        // 20 * 0.125 = 2.5.
        float[] xs = {20, 780, 780, 20};
        float[] ys = {20, 20, 580-120, 580-120};
        // make mesh border
        {
            final BodyDef def = new BodyDef();
            def.type = BodyDef.BodyType.StaticBody;
            def.position.set(0, 0);
            groundBody = world.createBody(def);
            final PolygonShape shape = new PolygonShape();
            // Box half-extents of 50 by 3.75 units, centred at x 50 and y 2.5.
            shape.setAsBox(50, 3.75f, v2.set(50, ys[0] * pix2phyScale), 0);
            groundBody.createFixture(shape, 1.0f);
            shape.setAsBox(50, 3.75f, v2.set(50, ys[1] * pix2phyScale), 0);
        }
    }

    void initPhy() {
        initWorld();
    }

    void initPhy0() {
        v2.set(0f, -9.8f);
        world = new World(v2, true);
        // 1. Ground body
        final EdgeShape shape = new EdgeShape();
        // Ground edge 100 units wide, on a body raised to y 0.4.
        shape.set(-50f, 0, 50f, 0);
        // static
        final BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.StaticBody;
        def.position.set(0, 0.4f);
        groundBody = world.createBody(def);
        final FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.filter.groupIndex = 0;
        groundBody.createFixture(fixtureDef);
        // left
        shape.set(0, 0, 0, 58.75f);
        def.position.set(-48.75f, 0);
        world.createBody(def).createFixture(shape, 1);
        // right
        def.position.set(48.75f, 0);
        world.createBody(def).createFixture(shape, 1);
        // top
        def.position.set(0, 58.75f);
        shape.set(-49.75f, 0, 49.75f, 0);
        world.createBody(def).createFixture(shape, 1);

        shape.dispose();
    }

    void initPhysicsWorld() {
        StickData data = StickRawData.getPlayerData();
        // Player figure at (25, 41.25); its map entry 2 becomes body0, the body that the keys and
        // the joystick push.
        StickBoy boy = StickBuilder.build(world, 25, 41.25f, data);
        boy.initPlayer();
        body0 = boy.map.get(2);
        sticks.add(boy);

        data = StickRawData.getPlayerEnemy2();
        // Second figure, built from the enemy data at (0, 37.5); the input here does not push it.
        boy = StickBuilder.build(world, 0, 37.5f, data);
        sticks.add(boy);
    }

    void addHandler() {
        Actor root = new Actor();
        root.setBounds(0, 0, 800, 480);
        root.setTouchable(Touchable.enabled);

        // beginImp, when run, sets an upward impulse of 100 and raises press_impulse; endImp
        // lowers it.
        Action beginImp = new Action() {
            @Override
            public boolean act(float delta) {
                impulse.set(0, 100);
                press_impulse = true;
                return true;
            }
        };
        Action endImp = new Action() {
            @Override
            public boolean act(float delta) {
                press_impulse = false;
                return true;
            }
        };
        Action b = Actions.delay(3,  beginImp);
        Action e = Actions.delay(2, endImp);
        Actions.sequence(b, e);

        // Key and pointer events reach this listener on the world stage's root; keys set impulse
        // and the pointer drives the mouse joint.
        stage.getRoot().addListener(new InputListener() {
            Vector2 tmp = new Vector2();
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                // Each key sets an 80-unit impulse along one axis; other keys return false so the
                // event stays unhandled.
                Vector2 imp = impulse;
                switch (keycode) {
                    case Input.Keys.A:
                        imp.set(-80, 0); break;
                    case Input.Keys.D:
                        imp.set(80, 0); break;
                    case Input.Keys.S:
                        imp.set(0, -80); break;
                    case Input.Keys.W:
                        imp.set(0, 80); break;
                    default: return false;
                }
                System.out.println("add listener... ");
                press_impulse = true;
                return true;
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                // Releasing any of the four keys clears the flag even if another of them is still
                // held; returning true marks every key-up as handled.
                switch (keycode) {
                    case Input.Keys.A:
                    case Input.Keys.D:
                    case Input.Keys.S:
                    case Input.Keys.W:
                        press_impulse = false;
                        break;
                }
                return true;
            }

            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                // The stage's camera is the world camera, so the root listener already gets world
                // units.
                testPoint.set(x, y, 0);
                hitBody = null;
                // A box of ±0.0001 around the point gathers candidate fixtures, and callback keeps
                // only one that really contains the point.
                world.QueryAABB(callback, testPoint.x - 0.0001f, testPoint.y - 0.0001f, testPoint.x + 0.0001f, testPoint.y + 0.0001f);
                // The ground is excluded so it is never grabbed; it serves as the joint's fixed
                // bodyA.
                if (hitBody == groundBody) hitBody = null;
                System.out.printf("test point = (%f, %f), result=%s\n", testPoint.x, testPoint.y, hitBody);
                // Returning false leaves the touch unhandled, so this listener gets no drag or up
                // events for it.
                if (hitBody !=null && hitBody.getType() == BodyDef.BodyType.KinematicBody) return false;
                if (hitBody != null) {
                    MouseJointDef def = new MouseJointDef();
                    def.bodyA = groundBody;
                    def.bodyB = hitBody;
                    def.collideConnected = true;
                    def.target.set(testPoint.x, testPoint.y);
                    // Max force scales with mass, so a body of mass 2 can be pulled with up to
                    // 2000.
                    def.maxForce = hitBody.getMass() * 1000;
                    mouseJoint = (MouseJoint)world.createJoint(def);
                    // Waking the body makes the joint move it at once even if it was asleep.
                    hitBody.setAwake(true);
                    return true;
                }
                return false;
            }

            @Override
            public void touchDragged (InputEvent event, float x, float y, int pointer) {
                if (mouseJoint != null) {
                    testPoint.set(x, y, 0);
                    // Only the target moves; the joint pulls the body toward it during the next
                    // world.step.
                    mouseJoint.setTarget(tmp.set(testPoint.x, testPoint.y));
                }
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                if (mouseJoint != null) {
                    // Destroying the joint releases the body; mouseJoint is cleared so later drags
                    // do nothing.
                    world.destroyJoint(mouseJoint);
                    mouseJoint = null;
                }
            }
        });
    }

    void addHandle() {// 摇杆
        Stage stage = getUi_stage();
        // Joystick: ballBg is the fixed base at (700, 80) on the UI stage, and ball is the knob
        // that follows the finger.
        final TextureAtlas atlas = Utils.load_get("sceneui.atlas");
        final ScalableAnchorActor ballBg = new ScalableAnchorActor(atlas.findRegion("ballBg"));
        final ScalableAnchorActor ball = new ScalableAnchorActor(atlas.findRegion("ball"));
        stage.addActor(ballBg);
        stage.addActor(ball);
        ballBg.setPosition(700, 80);
        ball.setPosition(ballBg.getX(), ballBg.getY());
        ball.setTouchable(Touchable.enabled);
        ball.addListener(new InputListener() {
            // Pointer holding the knob, or -1 when it is free; touchDown refuses a second finger
            // while one holds it.
            int pointer = -1;
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (this.pointer != -1) return false;
                this.pointer = pointer;
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                System.out.println("drag ...");
                updateForce(event.getStageX() - ballBg.getX(), event.getStageY() - ballBg.getY());
                press_impulse = true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                System.out.println("up ...");
                this.pointer = -1;
                // touchUp computes the offset once more, then re-centres the knob and drops the
                // flag, so the last impulse stays stored but render stops applying it.
                updateForce(event.getStageX() - ballBg.getX(), event.getStageY() - ballBg.getY());
                ball.setPosition(ballBg.getX(), ballBg.getY());
                press_impulse = false;
            }

            void updateForce(float dx, float dy) {// 圆，以中心为基点，影响半径，然后平移到屏幕
                // The offset from ballBg is clamped to radius br, half the base width. With br 50
                // and an offset of (60, 80), dis is 10000 and scale is 50 / 100 = 0.5, giving (30,
                // 40).
                final float br = ballBg.getWidth() /2;
                float dis = dx * dx + dy * dy;
                if (dis > br * br) {
                    float scale = (float) (1/Math.sqrt(dis)) * br;
                    dx *= scale; dy *= scale;
                }
                StickBoy stickBoy = sticks.get(0);
                // The impulse grows linearly with the offset and reaches 3 times the player's mass
                // at the rim: with mass 2 and br 50, s is 6 / 50 = 0.12, and (30, 40) gives (3.6,
                // 4.8), of length 6.
                float m = 3 * stickBoy.getMass();
                float s = m / br;
                impulse.set(dx, dy).scl(s);
                ball.setPosition(ballBg.getX()+dx, ballBg.getY()+dy);
            }
        });
    }

    void addContactListener() {
        // Logs only contacts between two dynamic bodies; contacts with static or kinematic bodies
        // print nothing.
        world.setContactListener(new ContactListener() {
            @Override
            public void beginContact(Contact contact) {
                Fixture fixtureA = contact.getFixtureA();
                Fixture fixtureB = contact.getFixtureB();
                Body bodyA = fixtureA.getBody();
                Body bodyB = fixtureB.getBody();
                if (bodyA.getType() == BodyDef.BodyType.DynamicBody
                        && bodyB.getType() == BodyDef.BodyType.DynamicBody) {
                    System.out.printf("Begin contact A: fixture = %s, body = %s\n", fixtureA, bodyA);
                    System.out.printf("Begin contact B: fixture = %s, body = %s\n", fixtureB, bodyB);
                }
            }

            @Override
            public void endContact(Contact contact) {
                Fixture fixtureA = contact.getFixtureA();
                Fixture fixtureB = contact.getFixtureB();
                Body bodyA = fixtureA.getBody();
                Body bodyB = fixtureB.getBody();
                if (bodyA.getType() == BodyDef.BodyType.DynamicBody
                        && bodyB.getType() == BodyDef.BodyType.DynamicBody) {
                    System.out.printf("End contact A: fixture = %s, body = %s\n", fixtureA, bodyA);
                    System.out.printf("End contact B: fixture = %s, body = %s\n", fixtureB, bodyB);
                }
            }

            @Override
            public void preSolve(Contact contact, Manifold oldManifold) {

            }

            @Override
            public void postSolve(Contact contact, ContactImpulse impulse) {
                Fixture fixtureA = contact.getFixtureA();
                Fixture fixtureB = contact.getFixtureB();
                Body bodyA = fixtureA.getBody();
                Body bodyB = fixtureB.getBody();
                if (bodyA.getType() == BodyDef.BodyType.DynamicBody
                        && bodyB.getType() == BodyDef.BodyType.DynamicBody) {
                    System.out.println("post solve, controlForce=" + impulse);
                }
            }
        });
    }

    @Override
    public void render(float delta) {
        // Both stages act before the physics step, so changes that listeners and actions make to
        // the impulse take effect this frame.
        stage.act();
        getUi_stage().act();
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        OrthographicCamera camera = getOrthoCamera();
        camera.update();

        // when down, begin impulse
        if (press_impulse) {
            // The impulse is applied once per frame while held, so the total push per second grows
            // with the frame rate; true wakes body0.
            if (body0 != null)
                body0.applyLinearImpulse(impulse, body0.getWorldCenter(), true);
        }

        // 场景
        TimeUtils.nanoTime();
        // Steps by the real frame time with the iteration counts from v_iter and pos_iter.
        world.step(Gdx.graphics.getDeltaTime(), v_iter, pos_iter);
        debugRenderer.render(world, camera.combined);

        renderer.setProjectionMatrix(camera.combined);
        renderer.begin(ShapeRenderer.ShapeType.Point);
        renderer.setColor(0, 1, 0, 1);
        // Draws each contact point of touching contacts as a green point in world units, on top of
        // the debug shapes.
        for (int i=0; i < world.getContactCount(); ++i) {
            Contact contact = world.getContactList().get(i);
            if (contact.isTouching()) {
                WorldManifold worldManifold = contact.getWorldManifold();
                int num = worldManifold.getNumberOfContactPoints();
                for (int j=0; j < num; ++j) {
                    Vector2 worldPoint = worldManifold.getPoints()[j];
                    renderer.point(worldPoint.x, worldPoint.y, 0);
                }
            }
        }
        renderer.end();

        // 渲染 ui
        getUi_stage().draw();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Disposing the World frees every body, fixture and joint it owns, including a mouse joint
        // still held.
        debugRenderer.dispose();
        renderer.dispose();
        world.dispose();
    }
}
