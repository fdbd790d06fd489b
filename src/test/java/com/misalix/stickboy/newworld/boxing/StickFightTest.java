/*
 * Loads stick-figure rigs from R.U.B.E. scenes into a Box2D world and checks their parts, joints,
 * collision groups and sword handling, then lets parts overlap and checks the damage a FooGroup
 * deals. The static helpers build what the tests share: human sets health and power before setup
 * places the rig, group fills the FooGroup fields by hand, and step advances the world at 60 Hz.
 * Each test runs inside GdxTest.run and makes its own World, so no bodies carry over from one test
 * to the next.
 */
package com.misalix.stickboy.newworld.boxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.utils.Array;
import com.misalix.GdxTest;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.JsonLoader;
import com.misalix.rube.WorldData;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.boxing.StickHuman.StickAttachment;

import org.junit.Test;

/**
 * Fighters from the R.U.B.E. scenes the boxing levels name, and the damage FooGroup deals when
 * their parts touch.
 */
public class StickFightTest {

    /**
     * Health and power are set before setup, which places the rig from rube/<scene> with its
     * origin at (x, y); callers keep the returned value, which the punch test casts to
     * StickPlayer.
     */
    static StickHuman human(StickHuman h, World world, String scene, int hp, int power, float x, float y) {
        h.initHealth(hp);
        h.initPower(power);
        return h.setup(world, "rube/" + scene, new Vector2(x, y));
    }

    /** a running FooGroup on world, as FooGroup.setup leaves it, without screen and textures */
    static FooGroup group(World world) {
        // The mapper returns null for every name and the combo counter is built with 5f;
        // receiveMessage is called only after all these fields are set.
        FooGroup g = new FooGroup();
        g.world = world;
        g.mapper = name -> null;
        g.comboCounter = new ComboCounter(5f);
        g.starEvaluateData = new StarEvaluateData();
        g.initHurtText();
        g.receiveMessage(9, null);
        return g;
    }

    /**
     * Each step is 1/60 s with 12 velocity and 6 position iterations, so step(world, 10) simulates
     * about 0.17 s.
     */
    static void step(World world, int n) {
        for (int i = 0; i < n; i++) world.step(1 / 60f, 12, 6);
    }

    /**
     * True as soon as one fixture has a circle shape; a body with no fixtures gives false.
     */
    static boolean hasCircle(Body b) {
        for (Fixture f : b.getFixtureList()) {
            if (f.getShape() instanceof CircleShape) return true;
        }
        return false;
    }

    @Test
    public void everyLevelNamesFighterAndSwordScenesWithTheRigStickHumanNeeds() {
        GdxTest.run(() -> {
            // Gravity of -100 in y; the second argument lets resting bodies sleep.
            World world = new World(new Vector2(0, -100), true);
            int n = 1;
            // Counts level files up from cs/lvB1.csv and stops at the first one missing, so n ends
            // one past the last file: with lvB1 to lvB15 present the loop leaves n at 16.
            for (; Gdx.files.internal("cs/lvB" + n + ".csv").exists(); n++) {
                for (LevelBoxData row : Helper.loadCSV(LevelBoxData.class, "cs/lvB" + n + ".csv")) {
                    // setup looks its parts up by name and fails on a rig without them
                    StickHuman h = human(new StickHuman(), world, row.name(), row.getInt("hp", 1),
                            row.getInt("power", 1), 50, 40);
                    // getInt falls back to 1 when a row has no hp or power column, and both must
                    // come out positive.
                    assertTrue(h.getPower() > 0 && h.getHealth().getMax() > 0);
                    for (String side : new String[]{"swordL", "swordR"}) {
                        // Either sword column may be absent; only a sword scene that is named has
                        // to load.
                        String sword = row.getString(side, null);
                        if (sword != null) assertNotNull(JsonLoader.load("rube/" + sword + ".json"));
                    }
                }
            }
            // the 15 local levels of the boxing type
            assertTrue(n > 15);
        });
    }

    @Test
    public void fighterHasThePartsAndJointsStickHumanLooksForAtTheGivenPosition() {
        GdxTest.run(() -> {
            World world = new World(new Vector2(0, -100), true);
            // Health 10 and power 1, placed at (50, 40).
            StickHuman h = human(new StickHuman(), world, "stick.json", 10, 1, 50, 40);
            // the scene's origin is the middle of the torso
            assertEquals(50, h.getCenterBody().getPosition().x, 1e-4);
            assertEquals(40, h.getCenterBody().getPosition().y, 1e-4);
            // The body that takes hits is the torso part body0, the same instance getBody returns.
            assertSame(h.getBody("body0"), h.hitBody);
            StickAttachment head = (StickAttachment) h.getBody("head").getUserData();
            // The head's second type is 1 and its hurt factor 1.5, the factor the trap and punch
            // tests multiply by.
            assertEquals(1, head.secondType());
            assertEquals(1.5f, head.getHurtFactor(), 0);

            // arms and legs: chains of three, only the last a hand or foot with a circle at its end
            for (Array<Body> limb : new Array[]{h.getHandsL(), h.getHandsR(), h.getLegsL(), h.getLegsR()}) {
                assertEquals(3, limb.size);
                for (int i = 0; i < 3; i++) {
                    StickAttachment part = (StickAttachment) limb.get(i).getUserData();
                    // Parts 0 and 1 are neither endpoints nor carry a circle; part 2 is both.
                    assertEquals(i == 2, BodyID.isEndpoint(part.secondType()));
                    assertEquals(i == 2, hasCircle(limb.get(i)));
                }
            }
            // The two endpoint kinds differ: a right hand reports 2, a left foot 3.
            assertEquals(2, ((StickAttachment) h.getHandsR().peek().getUserData()).secondType());
            assertEquals(3, ((StickAttachment) h.getLegsL().peek().getUserData()).secondType());

            // one revolute joint per part but the first; the rig's fixtures never hit each other
            assertEquals(h.bodies.size - 1, h.joints.size);
            // Each joint must join two bodies of this rig, never a body outside it.
            for (Joint j : h.joints) {
                assertTrue(j instanceof RevoluteJoint);
                assertTrue(h.bodies.contains(j.getBodyA(), true) && h.bodies.contains(j.getBodyB(), true));
            }
            // The head's first fixture gives the reference value, which must be negative and
            // shared by every fixture of every part.
            short group = h.getBody("head").getFixtureList().get(0).getFilterData().groupIndex;
            assertTrue(group < 0);
            for (Body b : h.bodies) {
                for (Fixture f : b.getFixtureList()) assertEquals(group, f.getFilterData().groupIndex);
            }
        });
    }

    @Test
    public void swordGoesToTheLastArmPartInTheHoldersGroupAndDropsOutOfIt() {
        GdxTest.run(() -> {
            World world = new World(new Vector2(0, -100), true);
            StickHuman h = human(new StickHuman(), world, "stick.json", 10, 1, 50, 40);
            // Recorded before the sword is added, to compare with the sword's fixture.
            short group = h.getBody("head").getFixtureList().get(0).getFilterData().groupIndex;
            FooGroup g = group(world);
            // arm_l resolves to the last body of the left arm chain, the hand.
            Body hand = g.findHandByName(h, "arm_l");
            assertSame(h.getHandsL().peek(), hand);
            g.addSword_("sword", h, true);
            Attachment.WeaponAttachment sword = h.weapons.first();
            assertSame(hand, sword.getOwner());
            assertSame(h, sword.getHuman());
            // The sword's power is 3 while its holder's is 1.
            assertEquals(3, sword.getPower());
            // In the holder's negative group the blade cannot collide with the rig holding it.
            assertEquals(group, sword.getSelfBody().getFixtureList().get(0).getFilterData().groupIndex);
            // Dropping clears the holder's list and the sword's owner but keeps lastOwner; right
            // after, the holder cannot take a sword, and the blade's group index goes back to 0,
            // so it no longer skips collisions with the rig.
            h.tryDropAllWeapon();
            assertEquals(0, h.weapons.size);
            assertNull(sword.getOwner());
            assertSame(h, sword.getLastOwner());
            assertFalse(h.canTakeSword());
            assertEquals(0, sword.getSelfBody().getFixtureList().get(0).getFilterData().groupIndex);
        });
    }

    @Test
    public void trapOfTheArenaHurtsByItsPowerTimesThePartsHurtFactor() {
        GdxTest.run(() -> {
            // No gravity, so only the starting overlap brings head and spikes together.
            World world = new World(new Vector2(), true);
            FooGroup g = group(world);
            // FooGroup is the listener here, so every contact in the world reaches its handlers.
            world.setContactListener(g);
            WorldData box = JsonLoader.load("rube/box1.json");
            Box2dLoader loader = new Box2dLoader();
            // The arena is placed at the origin; setup_ground_trap then reads its trap from the
            // scene data and the loader, adding one gear updater.
            loader.load(world, box, new Vector2());
            g.setup_ground_trap(box, loader);
            assertEquals(1, g.gearUpdaterArray.size);

            // the head's top (9.5 above the origin) just into the ceiling spikes (y 128 to 130)
            StickHuman e = human(new StickHuman(), world, "stick.json", 20, 1, 100, 128.3f - 9.5f);
            // Ten steps with the head's top 0.3 inside the lower edge of the spikes.
            step(world, 10);
            // spikes power 2 x head 150% = 3; the hurt timer lets one hit through
            assertEquals(17, e.getHealth().getHp());
            // One record for one hit, though the head stays in the spikes for all ten steps.
            assertEquals(1, e.hurtRecord.size);
        });
    }

    @Test
    public void punchHurtsByPowerTimesPowerFactorTimesHurtFactorTruncated() {
        GdxTest.run(() -> {
            World world = new World(new Vector2(), true);
            final FooGroup g = group(world);
            // Player with health 30 and power 3.
            StickPlayer p = (StickPlayer) human(new StickPlayer(), world, "stick.json", 30, 3, 50, 40);
            // the enemy's head 2.5 from the player's right fist (at 51, 35.8): they overlap
            StickHuman e = human(new StickHuman(), world, "stick.json", 20, 1, 53.5f, 28.8f);
            final Body fist = p.getHandsR().peek();
            final Body head = e.getBody("head");
            // Only contacts between this fist and this head are passed to FooGroup, so other
            // overlaps of the two rigs deal no damage.
            world.setContactListener(new ContactListener() {
                @Override
                public void beginContact(Contact c) {
                    Body a = c.getFixtureA().getBody();
                    Body b = c.getFixtureB().getBody();
                    if ((a == fist && b == head) || (a == head && b == fist)) g.beginContact(c);
                }

                @Override
                public void endContact(Contact c) {
                }

                @Override
                public void preSolve(Contact c, Manifold m) {
                }

                @Override
                public void postSolve(Contact c, ContactImpulse i) {
                }
            });
            step(world, 10);
            // 3 x 1 x 150% = 4.5, dealt as 4; the fist's owner takes nothing
            assertEquals(16, e.getHealth().getHp());
            // The puncher keeps all 30 points.
            assertEquals(30, p.getHealth().getHp());
        });
    }
}
