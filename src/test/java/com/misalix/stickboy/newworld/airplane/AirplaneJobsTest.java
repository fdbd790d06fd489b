/*
 * Plays airplane levels end to end on the real game, using MenuJobsTest's shared game, settings
 * and helpers. A fresh save is opened up to the running level, and the height ball and fire button
 * are driven with raw touches on the ui stage. The checks cover the plane's height, a missile
 * flying the held curve and paying for its kill, a tank's shell hurting the base, a win with its
 * stars saved, and the endless level's best score. Every test calls start() inside GdxTest.run, so
 * the static state is rebuilt each time.
 */
package com.misalix.stickboy.newworld.airplane;

import static com.misalix.entry.MenuJobsTest.find;
import static com.misalix.entry.MenuJobsTest.frames;
import static com.misalix.entry.MenuJobsTest.game;
import static com.misalix.entry.MenuJobsTest.settings;
import static com.misalix.entry.MenuJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.GdxTest;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.entry.MenuJobsTest;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;

import java.util.List;

import org.junit.Test;

/** The airplane level as the map or the endless entry opens it, played through its height ball and fire button. */
public class AirplaneJobsTest {

    /**
     * Returns the first global level of type AIR whose offset within its type is llv; glv(1) is
     * the first air level.
     */
    static int glv(int llv) {
        int glv = 1;
        while (Levels.type(glv) != Levels.AIR || Levels.offset(glv) != llv) glv++;
        return glv;
    }

    /** A fresh save where the level is open and the airplane tutorial seen, up to the running level. */
    static ScreenAir open(int glv) {
        MenuJobsTest.start();
        // Called before the level opens, so the level starts without the tutorial.
        settings.tryShowTutorial(Levels.AIR);
        // Finishing the level before it unlocks it.
        settings.finish(glv - 1);
        game.setScreen(new TransmitGame(game, glv));
        // Waits through the loading screen, for up to about 10 s of real time.
        ScreenAir s = until(ScreenAir.class);
        frames(12);
        MenuJobsTest.tapAt(s.getUi_stage(), new Vector2(400, 240)); // the objectives banner goes
        // Up to 300 frames, or 10 s of game time, until the playground's showPlaySound reports
        // true.
        for (int i = 0; i < 300 && !s.pg.showPlaySound(); i++) frames(1);
        frames(20); // the fire button is ready half a second after the start
        return s;
    }

    /** A finger on the ui stage at (x, y): 0 down, 1 dragged, 2 up. */
    static void finger(ScreenAir s, int what, float x, float y) {
        // x and y are ui-stage coordinates, turned into screen pixels. All three use pointer 0,
        // and any other value of what sends nothing.
        Vector2 p = s.getUi_stage().stageToScreenCoordinates(new Vector2(x, y));
        if (what == 0) Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
        if (what == 1) Gdx.input.getInputProcessor().touchDragged((int) p.x, (int) p.y, 0);
        if (what == 2) Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
    }

    static EnemyBehavior nextEnemy(ScreenAir s) {
        // Up to 600 frames, or 20 s of game time. Returns the first enemy-layer actor with an
        // EnemyBehavior, and every child of that layer has to be a ComponentActor for the cast.
        for (int i = 0; i < 600; i++) {
            for (Actor a : s.pg.enemy_layer.getChildren()) {
                EnemyBehavior eb = ((ComponentActor) a).getComponentByType(EnemyBehavior.class);
                if (eb != null) return eb;
            }
            frames(1);
        }
        throw new AssertionError("no enemy came");
    }

    /** The fire button pressed (0) or released (2); after a release, the missile that left. */
    static ComponentActor fire(ScreenAir s, int what) {
        // The finger goes down or up at the button's x and y. The playground's children are then
        // scanned, and the first ComponentActor with a DynamicComponent is returned, or null if
        // there is none.
        Actor button = find(s.getUi_stage().getRoot(), "sceneui.atlas", "controlFire");
        finger(s, what, button.getX(), button.getY());
        for (Actor a : s.pg.getChildren())
            if (a instanceof ComponentActor && ((ComponentActor) a).getComponentByType(DynamicComponent.class) != null)
                return (ComponentActor) a;
        return null;
    }

    static <T extends Actor> T shown(ScreenAir s, Class<T> cls) {
        // Only direct children of the ui stage root are checked.
        for (Actor a : s.getUi_stage().getActors()) if (cls.isInstance(a)) return cls.cast(a);
        return null;
    }

    @Test
    public void theHeightBallMovesThePlaneAndAMissileFliesTheHeldCurveIntoAnEnemyForItsCoins() {
        GdxTest.run(() -> {
            ScreenAir s = open(glv(1));
            PlaygroundAir pg = s.pg;
            Actor ball = find(s.getUi_stage().getRoot(), "sceneui.atlas", "controlBall");
            finger(s, 0, ball.getX(), ball.getY());
            // The ball is dragged to y 480 and let go there. After 30 frames the plane's y is
            // within 1 of heightAlphaToY(1).
            finger(s, 1, ball.getX(), 480);
            finger(s, 2, ball.getX(), 480);
            frames(30);
            assertEquals(PlaygroundAir.heightAlphaToY(1), pg.getPlayer().getY(), 1);

            EnemyBehavior enemy = nextEnemy(s);
            fire(s, 0);
            // Nine frames of holding fire show the aiming curve.
            frames(9);
            assertTrue(pg.pathLine.isVisible());
            // The curve's y acceleration is read while fire is held, so it can be compared with
            // the missile's after the release.
            float ay = pg.pathLine.accy();
            ComponentActor missile = fire(s, 2);
            DynamicComponent flight = missile.getComponentByType(DynamicComponent.class);
            // The missile leaves moving left at 300 per second.
            assertEquals(-300, flight.vx, 0);
            assertEquals(ay, flight.ay, 0); // the curve shown while held
            assertTrue(!pg.pathLine.isVisible());
            float x = missile.getX(), y = missile.getY();
            frames(3);
            // Three frames later it has moved left and down.
            assertTrue(missile.getX() < x && missile.getY() < y);

            long coins = settings.getCoin();
            // The enemy is placed 10 left of and 40 below the missile, so the next frame's hit
            // kills it.
            enemy.getActor().setPosition(missile.getX() - 10, missile.getY() - 40);
            frames(1);
            assertEquals(1, pg.es.getKilled());
            // The kill pays the enemy's coin_value straight into the saved coins.
            assertEquals(coins + enemy.getData().coin_value, settings.getCoin());
        });
    }

    @Test
    public void aTanksShellHittingThePlaneCostsTheBaseTenAndTheFallenBaseLosesTheLevel() {
        GdxTest.run(() -> {
            int glv = glv(6);
            ScreenAir s = open(glv);
            PlaygroundAir pg = s.pg;
            // With pauseAddE set, the tank is added by hand from a separate emitter over level 6's
            // rows.
            pg.pauseAddE = true;
            List<EnemyOrderItem> rows = Helper.loadCSV(EnemyOrderItem.class, "cs/lvA6.csv");
            EnemyEmitterA emitter = new EnemyEmitterA();
            emitter.setup(glv, rows);
            ComponentActor tank;
            // Rows are drawn with tryAddEnemy(1000) until one whose type is tank comes up.
            do tank = emitter.tryAddEnemy(1000);
            while (!tank.getComponentByType(EnemyBehavior.class).dataSource.getString("type", "").equals("tank"));
            pg.addEnemy(tank);

            ComponentActor shell = null;
            for (int i = 0; i < 400 && shell == null; i++) { // walks s0 / move_speed seconds, then shoots
                frames(1);
                for (Actor a : pg.enemy_layer.getChildren())
                    if (((ComponentActor) a).getComponentByType(BulletBox.class) != null) shell = (ComponentActor) a;
            }
            assertNotNull(shell);
            assertTrue(shell.getComponentByType(DynamicComponent.class).vx > 0); // towards the plane

            int base = pg.baseHealth.getHp();
            ComponentActor plane = pg.getPlayer();
            // The shell is moved onto the plane, and one frame later the base has lost 10.
            shell.setPosition(plane.getX(), plane.getY());
            frames(1);
            assertEquals(base - 10, pg.baseHealth.getHp());

            // Adding minus the current hp brings the base to exactly 0. Ten frames later the level
            // is lost and the revive offer is on the ui stage.
            pg.baseHealth.addHP(-pg.baseHealth.getHp());
            frames(10);
            assertEquals(PlaygroundAir.State.Lose, pg.getState());
            assertNotNull(shown(s, ReviveUI.class));
        });
    }

    @Test
    public void theLevelIsWonWhenTheLastEnemyIsGoneWithItsStarsSavedAndTheNextLevelOpen() {
        GdxTest.run(() -> {
            int glv = glv(1);
            ScreenAir s = open(glv);
            // Up to 2000 frames, about 67 s of game time, until a star count is saved for the
            // level; 0 means none has been saved yet.
            for (int i = 0; i < 2000 && settings.getLvStar(glv) == 0; i++) frames(1);
            assertEquals(PlaygroundAir.State.Win, s.pg.getState());
            assertNotNull(shown(s, GameOverUI.class));
            // passed enemies cost 5 each: "win" and "hurt=38" met, "kills=2" not
            assertEquals(s.pg.baseHealth.getMax() - 25, s.pg.baseHealth.getHp());
            assertEquals(2, settings.getLvStar(glv));
            // The won level counts as finished, so the lock moves two past it.
            assertEquals(glv + 2, settings.getLockedLv());
        });
    }

    @Test
    public void theEndlessLevelRunsUntilTheBaseFallsAndKeepsItsKillsAsTheBestScore() {
        GdxTest.run(() -> {
            // Endless levels sit at level_count() + 1 + type, and the assert confirms that this
            // one is an air level.
            int glv = Levels.level_count() + 2;
            assertTrue(Levels.isEndlessLv(glv) && Levels.type(glv) == Levels.AIR);
            ScreenAir s = open(glv);
            PlaygroundAir pg = s.pg;
            EnemyBehavior enemy = nextEnemy(s);
            fire(s, 0);
            ComponentActor missile = fire(s, 2);
            enemy.getActor().setPosition(missile.getX() - 10, missile.getY() - 40);
            frames(1);
            assertEquals(1, pg.es.getKilled());
            assertTrue(pg.enemy_emitter.hasEnemy()); // the order starts over: no win

            pg.baseHealth.addHP(-pg.baseHealth.getHp());
            // Waits up to 600 frames for the game-over dialog, which comes once the revive offer
            // runs out untouched. 45 more frames follow before the checks.
            for (int i = 0; i < 600 && shown(s, GameOverUI.class) == null; i++) frames(1); // the revive offer runs out
            frames(45);
            assertEquals(PlaygroundAir.State.Lose, pg.getState());
            // The one kill is saved as the best score for AIR.
            assertEquals(1, settings.getHighScore(Levels.AIR));
        });
    }
}
