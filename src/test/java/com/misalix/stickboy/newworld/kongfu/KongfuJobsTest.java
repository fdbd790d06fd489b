package com.misalix.stickboy.newworld.kongfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.misalix.GdxTest;
import com.misalix.entry.StickGame;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.BundleData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;

import org.junit.Test;

/**
 * Kung-fu levels opened as the map opens them and played with taps on the screen: enemies from
 * both sides in the order of the level file, won by beating them all, lost by standing still.
 */
public class KongfuJobsTest {
    StickGame game;
    Settings settings;
    ScreenKongFu screen;
    PlaygroundKongfu pg;

    /** A fresh save whose kung-fu tutorial was seen; the level runs once its banner has gone. */
    void open(int glv) {
        settings = PlatformDC.get().getSettings();
        settings.getPreferences().clear();
        settings.tryShowTutorial(Levels.KONGFU);
        game = new StickGame();
        game.create();
        game.setScreen(new TransmitGame(game, glv));
        for (int i = 0; i < 300 && !(game.getScreen() instanceof ScreenKongFu); i++) {
            frames(1);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        screen = (ScreenKongFu) game.getScreen();
        pg = screen.getPg();
        for (int i = 0; i < 600 && pg.paused; i++) frames(1);
        assertTrue(!pg.paused);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) game.getScreen().render(1 / 30f);
    }

    /** A finger down at stage (x, 160) and up dy higher, through the screen's input. */
    void touch(float x, float dy) {
        Vector2 down = screen.getStage().stageToScreenCoordinates(new Vector2(x, 160));
        Vector2 up = screen.getStage().stageToScreenCoordinates(new Vector2(x, 160 + dy));
        InputProcessor in = Gdx.input.getInputProcessor();
        in.touchDown((int) down.x, (int) down.y, 0, 0);
        in.touchUp((int) up.x, (int) up.y, 0, 0);
    }

    /** Every 0.4 s a tap toward the nearest enemy in reach, until the level ends or kills reach max. */
    void fight(int maxKills, Array<Float> bornX) {
        Array<EnemyBehavior> seen = new Array<EnemyBehavior>();
        for (int f = 0; f < 2400 && pg.state == PlaygroundKongfu.GAME_STATE_RUNNING
                && pg.es.getKilled() < maxKills; f++) {
            EnemyBehavior near = null;
            for (EnemyBehavior e : pg.enemies) {
                if (!seen.contains(e, true)) {
                    seen.add(e);
                    if (bornX != null) bornX.add(e.getActor().getX());
                }
                float d = Math.abs(e.getActor().getX() - 400);
                if (d < 105 && (near == null || d < Math.abs(near.getActor().getX() - 400))) near = e;
            }
            if (f % 12 == 0 && near != null) touch(near.getActor().getX() < 400 ? 200 : 600, 0);
            frames(1);
        }
    }

    /** The first cls on the HUD stage within maxFrames; then 1.5 s more, in which a game over fills in. */
    <T extends Actor> T ui(Class<T> cls, int maxFrames) {
        for (int i = 0; i < maxFrames; i++) {
            for (Actor a : screen.getUi_stage().getActors()) {
                if (cls.isInstance(a)) {
                    frames(45);
                    return cls.cast(a);
                }
            }
            frames(1);
        }
        return null;
    }

    @Test
    public void tapsBeatTheEnemiesOfTheLevelFileAndWinTheLevel() {
        GdxTest.run(() -> {
            open(3);
            Array<Float> bornX = new Array<Float>();
            fight(Integer.MAX_VALUE, bornX);

            assertEquals(PlaygroundKongfu.GAME_STATE_WIN, pg.state);
            // lvK1: from the right, the left, the right, the left
            assertEquals("[840.0, -40.0, 840.0, -40.0]", bornX.toString());
            assertTrue(pg.playerBehavior.health.getHp() > 0);
            assertNotNull(ui(GameOverUI.class, 120));
            assertTrue(settings.getLvStar(3) >= 1);
            assertEquals(5, settings.getLockedLv());
        });
    }

    @Test
    public void standingStillThePlayerLosesToTheEnemiesInReach() {
        GdxTest.run(() -> {
            open(3);
            for (int f = 0; f < 1500 && pg.state == PlaygroundKongfu.GAME_STATE_RUNNING; f++) frames(1);

            assertEquals(PlaygroundKongfu.GAME_STATE_LOSE, pg.state);
            assertEquals(0, pg.es.getKilled());
            assertNotNull(ui(ReviveUI.class, 120));
            // the revive countdown runs out into the game over
            assertNotNull(ui(GameOverUI.class, 400));
            assertEquals(0, settings.getLvStar(3));
            assertEquals(2, settings.getLockedLv());
        });
    }

    /** An enemy of charKey as the emitter makes it, placed by hand while the level adds none. */
    EnemyBehavior enemy(String charKey, float x) {
        pg.pauseAddEnemy = true;
        DataSource ds = new DataSource(PlatformDC.get().csv().getCharData(charKey), BundleData.EMPTY);
        EnemyBehavior e = new EnemyBehavior(ds).setup(pg.glv);
        e.getActor().setPosition(x, 120);
        return e;
    }

    @Test
    public void rusherEndsItsRushInReachWhereATapHurtsIt() {
        GdxTest.run(() -> {
            open(3);
            EnemyBehavior rusher = enemy("kongfu_r", 840);
            rusher.setBC(rusher.makeRushInScreen());
            pg.addEnemy(rusher);
            boolean rushed = false;
            for (int f = 0; f < 300 && !(rushed && !rusher.isRushRusher()); f++) {
                rushed |= rusher.isRushRusher();
                frames(1);
            }
            int hp = rusher.health.getHp();
            assertTrue(rusher.getActor().getX() < 400);

            touch(200, 0);  // it rests behind the player, on the left
            frames(9);
            assertEquals(hp - pg.playerBehavior.getLightPower(), rusher.health.getHp());
        });
    }

    @Test
    public void swipeUpJumpsAtTheFloaterOverhead() {
        GdxTest.run(() -> {
            open(3);
            EnemyBehavior floater = enemy("kongfu_j", 840);
            floater.setBC(floater.makeJ(false));
            pg.addEnemy(floater);
            int hp = floater.health.getHp();
            for (int f = 0; f < 1200 && floater.health.getHp() == hp; f++) {
                float x = floater.getActor().getX();
                if (f % 18 == 0 && Math.abs(x - 400) < 150 && floater.getActor().getY() < 360)
                    touch(x < 400 ? 200 : 600, 50);
                frames(1);
            }
            assertEquals(hp - pg.playerBehavior.getJumpAttackPower(), floater.health.getHp());
        });
    }

    @Test
    public void endlessLevelScoresItsKills() {
        GdxTest.run(() -> {
            open(93);
            fight(3, null);
            for (int f = 0; f < 1500 && pg.state == PlaygroundKongfu.GAME_STATE_RUNNING; f++) frames(1);

            assertEquals(PlaygroundKongfu.GAME_STATE_LOSE, pg.state);
            long kills = pg.es.getKilled();
            assertTrue(kills >= 3);
            assertNotNull(ui(ReviveUI.class, 120));
            assertNotNull(ui(GameOverUI.class, 400));
            assertEquals(kills, settings.getHighScore(Levels.KONGFU));
        });
    }
}
