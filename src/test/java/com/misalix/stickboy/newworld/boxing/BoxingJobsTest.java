/*
 * Plays boxing levels on the real game from a fresh save, using MenuJobsTest's game and helpers.
 * play opens a level from the map, or straight through the loading screen, then taps the middle of
 * the ui stage until the group is RUNNING; the fields hold the settings, screen and group it
 * found. The tests steer the player with the control stick into a knock-out and a win, kill him to
 * check the revive and the loss, and count endless knock-outs as the best score.
 */
package com.misalix.stickboy.newworld.boxing;

import static com.misalix.entry.MenuJobsTest.find;
import static com.misalix.entry.MenuJobsTest.frames;
import static com.misalix.entry.MenuJobsTest.runFor;
import static com.misalix.entry.MenuJobsTest.tap;
import static com.misalix.entry.MenuJobsTest.tapAt;
import static com.misalix.entry.MenuJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.GdxTest;
import com.misalix.entry.MenuJobsTest;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.GameState;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.boxing.StickHuman.StickAttachment;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.LevelScreen;
import com.misalix.stickboy.newworld.ui.ReviveUI;

import org.junit.Test;

/** Boxing levels from the game's start: the control stick, knock-outs, winning, losing and the endless score. */
public class BoxingJobsTest {

    Settings settings;
    FooScreen screen;
    FooGroup group;

    /** the level glv on a fresh save, through the loading screen, played past the tutorial and banner */
    void play(int glv, boolean fromMap) {
        MenuJobsTest.start();
        settings = MenuJobsTest.settings;
        // Finishing the level before it unlocks glv.
        settings.finish(glv - 1);
        if (fromMap) {
            tap(MenuJobsTest.menuButton("play"));
            LevelScreen map = (LevelScreen) MenuJobsTest.game.getScreen();
            // the map opens on the last unlocked level
            tapAt(map.getStage(), new Vector2(400, 240));
        } else {
            MenuJobsTest.game.setScreen(new TransmitGame(MenuJobsTest.game, glv));
        }
        screen = until(FooScreen.class);
        group = screen.group;
        // Up to 40 rounds of 150 ms of real time, each followed by a tap in the middle, until the
        // group reaches RUNNING.
        for (int i = 0; i < 40 && group.getState() != GameState.RUNNING; i++) {
            runFor(150);
            tapAt(screen.getUi_stage(), new Vector2(400, 240));
        }
        assertEquals(GameState.RUNNING, group.getState());
    }

    /** the finger on the control stick, dx, dy from its middle */
    void touch(Actor ball, float dx, float dy, boolean down) {
        // dx and dy are in the ball's local coordinates. A down touch starts pointer 0, and later
        // calls drag that same pointer.
        Vector2 p = ball.localToStageCoordinates(new Vector2(dx, dy));
        ball.getStage().stageToScreenCoordinates(p);
        if (down) Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
        else Gdx.input.getInputProcessor().touchDragged((int) p.x, (int) p.y, 0);
    }

    static StickAttachment head(StickHuman h) {
        // The head body's user data is the StickAttachment that do_hurt takes.
        return (StickAttachment) h.getBody("head").getUserData();
    }

    static <T extends Actor> T onUi(Stage stage, Class<T> cls) {
        for (Actor a : stage.getActors()) if (cls.isInstance(a)) return cls.cast(a);
        return null;
    }

    /** the fighter's death: the revive offer two seconds later, then skipped */
    void dieAndSkipRevive() {
        // 1000 damage to the head makes do_hurt return true and moves the group to REVIVING.
        assertTrue(group.do_hurt(head(group.getPlayer()), 1000));
        assertEquals(GameState.REVIVING, group.getState());
        // Seventy frames is more than 2 s at 1/30 s, enough for the revive offer to show. There
        // are 20 more frames before the skip tap and 45 after it.
        frames(70);
        ReviveUI revive = onUi(screen.getUi_stage(), ReviveUI.class);
        assertNotNull(revive);
        frames(20);
        tap(find(revive, "ui.atlas", "btnX"));
        frames(45);
    }

    @Test
    public void fromTheMapTheStickDrivesThePlayerAndTheKnockedOutOpponentPaysAndWinsTheLevel() {
        GdxTest.run(() -> {
            play(6, true);
            StickPlayer p = group.getPlayer();
            Actor ball = find(screen.getUi_stage().getRoot(), "sceneui.atlas", "ballBg");
            // Holding the finger 40 above the ball's middle for 20 frames lifts the player's hit
            // body by more than 5.
            float y0 = p.hitBody.getPosition().y;
            touch(ball, 0, 40, true);
            frames(20);
            assertTrue(p.hitBody.getPosition().y > y0 + 5);

            // steer at the opponent until it is knocked out
            StickHuman e = group.enemies.first();
            Vector2 d = new Vector2();
            for (int i = 0; i < 900 && group.enemies.size > 0; i++) {
                // Each frame the finger is moved 40 from the ball's middle toward the opponent,
                // for up to 900 frames, or 30 s of game time.
                d.set(e.hitBody.getPosition()).sub(p.hitBody.getPosition()).nor().scl(40);
                touch(ball, d.x, d.y, false);
                frames(1);
            }
            assertEquals(0, group.enemies.size);
            assertEquals(1, group.es.getKilled());
            // The fresh save's 1000 coins plus 6 for the knock-out.
            assertEquals(1000 + 6, settings.getCoin());

            frames(1);
            // One frame after the knock-out the group is WINNING. After 45 more frames level 6
            // holds at least one star and the lock is at 8, two past it.
            assertEquals(GameState.WINNING, group.getState());
            assertNotNull(onUi(screen.getUi_stage(), GameOverUI.class));
            frames(45);
            assertTrue(settings.getLvStar(6) >= 1);
            assertEquals(8, settings.getLockedLv());
        });
    }

    @Test
    public void theFightersDeathOffersARevivalThatRebuildsHimAndASkippedOneLosesTheLevel() {
        GdxTest.run(() -> {
            play(6, false);
            StickPlayer p = group.getPlayer();
            assertTrue(group.do_hurt(head(p), 1000));
            assertEquals(GameState.REVIVING, group.getState());
            frames(70);
            ReviveUI revive = onUi(screen.getUi_stage(), ReviveUI.class);
            frames(20);
            // c1000 revives at once: the group is back to RUNNING, with full health and a whole
            // body that has one joint fewer than it has bodies.
            tap(find(revive, "ui.atlas", "c1000"));
            assertEquals(GameState.RUNNING, group.getState());
            assertEquals(p.getHealth().getMax(), p.getHealth().getHp());
            assertTrue(p.getHealth().isAlive());
            assertEquals(p.bodies.size - 1, p.joints.size);

            // Twenty frames pass before the second death.
            frames(20);
            dieAndSkipRevive();
            assertNotNull(onUi(screen.getUi_stage(), GameOverUI.class));
            // A lost level saves no star and leaves the lock at 7, where finish(5) put it.
            assertEquals(0, settings.getLvStar(6));
            assertEquals(7, settings.getLockedLv());
        });
    }

    @Test
    public void theEndlessLevelKeepsTwoOpponentsAndItsKnockOutsAreTheBestScore() {
        GdxTest.run(() -> {
            play(96, false);
            // The level starts with two opponents, and each one knocked out is replaced within a
            // frame, so the count stays at 2.
            assertEquals(2, group.enemies.size);
            for (int k = 0; k < 3; k++) {
                assertTrue(group.do_hurt(head(group.enemies.first()), 1000));
                frames(1);
                assertEquals(2, group.enemies.size);
            }
            dieAndSkipRevive();
            // Three knock-outs make a best score of 3.
            assertEquals(3, settings.getHighScore(5));
        });
    }
}
