/*
 * Drives the robot boss level through the shared menu-test game: open prepares the save, opens the
 * level, clears its banner and waits until the playground runs. Tests then press screen
 * coordinates through the input processor, or place bullets and set robot behaviours directly.
 * Results are read from the playground, the HUD stage and the saved settings: stars and the open
 * level on a win, the timer on a loss, the high score in endless.
 */
package com.misalix.stickboy.newworld.robot;

import static com.misalix.entry.MenuJobsTest.frames;
import static com.misalix.entry.MenuJobsTest.game;
import static com.misalix.entry.MenuJobsTest.settings;
import static com.misalix.entry.MenuJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.GdxTest;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.entry.MenuJobsTest;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;

import org.junit.Test;

/** The robot boss level as the map or the endless entry opens it, played through its touch controls. */
public class RobotJobsTest {

    /**
     * The first level of robot type whose endless flag matches; the loop has no bound, so such a
     * level must exist.
     */
    static int glv(boolean endless) {
        int glv = 1;
        while (Levels.type(glv) != Levels.ROBOT || Levels.isEndlessLv(glv) != endless) glv++;
        return glv;
    }

    /** A fresh save where the level is open and the robot tutorial seen, up to the running level. */
    static ScreenRobot open(int glv) {
        MenuJobsTest.start();
        settings.tryShowTutorial(Levels.ROBOT);
        // Marks the level before glv finished on the fresh save.
        settings.finish(glv - 1);
        game.setScreen(new TransmitGame(game, glv));
        ScreenRobot s = until(ScreenRobot.class);
        frames(12);
        MenuJobsTest.tapAt(s.getUi_stage(), new Vector2(400, 240)); // the objectives banner goes
        // Up to 300 frames for the pause to lift, then 5 more frames of play.
        for (int i = 0; i < 300 && s.pg.paused; i++) frames(1);
        frames(5);
        return s;
    }

    static InputProcessor in() {
        return Gdx.input.getInputProcessor();
    }

    /** Press left of the middle, drag 110 px back and a little up, release. */
    static void shoot() {
        // Screen coordinates grow downward, so going from y 300 to 327 is the upward part of the
        // drag.
        in().touchDown(150, 300, 0, 0);
        in().touchDragged(40, 327, 0);
        in().touchUp(40, 327, 0, 0);
    }

    /** One of the player's bullets put at (x, y), checked against the robot without moving anything. */
    static void bulletAt(PlaygroundRobot pg, float x, float y) {
        ComponentActor b = pg.player.create_bullet();
        b.setPosition(x, y);
        pg.addBullet(b);
        pg.act(0);
    }

    static <T extends Actor> T shown(ScreenRobot s, Class<T> cls) {
        // Looks once at the current actors and returns null if none matches; callers render frames
        // around it.
        for (Actor a : s.getUi_stage().getActors()) if (cls.isInstance(a)) return cls.cast(a);
        return null;
    }

    @Test
    public void theShooterBacksOffAndAReleasedShotThatKillsTheRobotWinsTheLevel() {
        GdxTest.run(() -> {
            int glv = glv(false);
            ScreenRobot s = open(glv);
            PlaygroundRobot pg = s.pg;
            ComponentActor player = pg.player.getActor();
            float x = player.getX();
            // Held for 15 frames, the player must end more than 50 units left of where it stood.
            in().touchDown(690, 430, 0, 0); // the move-back control
            frames(15);
            in().touchUp(690, 430, 0, 0);
            assertTrue(player.getX() < x - 50);

            // Adds 1 - hp, leaving exactly 1: a robot at 300 gets -299.
            pg.robot.health.addHP(1 - pg.robot.health.getHp());
            shoot();
            assertEquals(1, pg.bulletsP.size);
            DynamicComponent flight = pg.bulletsP.get(0).getComponentByType(DynamicComponent.class);
            // One shot in flight, moving right faster than 1000 and rising.
            assertTrue(flight.vx > 1000 && flight.vy > 0);
            for (int i = 0; i < 900 && settings.getLvStar(glv) == 0; i++) { // the result is saved 1.2 s after it shows
                // A new shot only when the last is gone and the robot still lives, for up to 900
                // frames.
                if (pg.bulletsP.size == 0 && pg.robot.health.isAlive()) shoot();
                frames(1);
            }
            assertNotNull(shown(s, GameOverUI.class));
            assertTrue(settings.getLvStar(glv) > 0);
            assertEquals(glv + 2, settings.getLockedLv());
        });
    }

    @Test
    public void theRobotsFireCostsFifteenSecondsAndTheClockRunningOutFailsTheLevel() {
        GdxTest.run(() -> {
            ScreenRobot s = open(glv(false));
            PlaygroundRobot pg = s.pg;
            pg.robot.getActor().setX(pg.player.getActor().getX() + 180);
            RobotAI ai = pg.robot.robotAI;
            // Only the FIRE worker stays queued, with the robot 180 ahead of the player.
            ai.bcs.clear();
            ai.bcs.add(ai.workers.get(RobotAI.FIRE));
            float elapsed = pg.timer.getElapsed();
            frames(27); // 0.9 s: past 70% of the fire animation
            // The clock has run the 0.9 s played plus 15 s charged for the hit, within 0.1.
            assertEquals(elapsed + 0.9f + 15, pg.timer.getElapsed(), 0.1f);

            // One-second frames until the revive offer shows, at most 100.
            for (int i = 0; i < 100 && shown(s, ReviveUI.class) == null; i++) s.render(1);
            assertNotNull(shown(s, ReviveUI.class));
            assertTrue(pg.robot.health.isAlive());
            // The robot still lives and no time is left: the loss comes from the clock.
            assertEquals(0, pg.timer.getLeftPercent(), 0);
        });
    }

    @Test
    public void theRobotsStompOnTheFloorHitsAPlayerInFront() {
        GdxTest.run(() -> {
            PlaygroundRobot pg = open(glv(false)).pg;
            pg.robot.getActor().setX(pg.player.getActor().getX() + 130); // in front of the shield, clear of its body
            RobotAI ai = pg.robot.robotAI;
            ai.bcs.clear();
            // Only the LIFT worker stays queued.
            ai.bcs.add(ai.workers.get(RobotAI.LIFT));
            float elapsed = pg.timer.getElapsed();
            frames(24); // 0.8 s: past the lift's hitFloor event
            // The stomp charges the same 15 s as the fire.
            assertEquals(elapsed + 0.8f + 15, pg.timer.getElapsed(), 0.1f);
        });
    }

    @Test
    public void theShieldStopsAShotWithoutDamage() {
        GdxTest.run(() -> {
            PlaygroundRobot pg = open(glv(false)).pg;
            RobotBehavior robot = pg.robot;
            int hp = robot.health.getHp();
            pg.fillBBox(pg.bbox1, robot.shieldSlot, robot); // robot.v: the shield's centre
            bulletAt(pg, robot.v.x, robot.v.y);
            assertEquals(0, pg.bulletsP.size);
            assertEquals(hp, robot.health.getHp());
        });
    }

    @Test
    public void theEndlessRobotCountsItsDamageAsTheScoreAndTheBestIsKept() {
        GdxTest.run(() -> {
            ScreenRobot s = open(glv(true));
            PlaygroundRobot pg = s.pg;
            int hp = pg.robot.health.getHp();
            ComponentActor robot = pg.robot.getActor();
            bulletAt(pg, robot.getX(), robot.getY() + 30); // low on the body
            // In endless the damage is counted in bossHP while health stays full.
            long score = pg.robot.bossHP;
            assertTrue(score > 0);
            assertEquals(hp, pg.robot.health.getHp());

            // walking into the player kills in endless
            robot.setX(pg.player.getActor().getX() + 50);
            // Robot 50 from the player; one-second frames until a high score is saved, at most
            // 100.
            for (int i = 0; i < 100 && settings.getHighScore(Levels.ROBOT) == 0; i++) s.render(1);
            assertNotNull(shown(s, GameOverUI.class));
            // The saved best is the damage of the single shot, which is still what bossHP holds.
            assertEquals(score, settings.getHighScore(Levels.ROBOT));
            assertEquals(score, pg.robot.bossHP);
        });
    }
}
