/*
 * Builds a new StickGame on cleared preferences for each test and opens a tower level through the
 * loading screen. The game, save, screen and playground are kept in fields that the helpers share.
 * frames renders whatever screen is current at 1/30 s, so 30 frames make one second. finger and
 * tap turn stage points into screen pixels for the live input processor, find locates buttons by
 * their atlas region, and ui waits for a HUD panel. open must run before any other helper, and
 * untilTower refreshes screen and pg whenever a retry builds a new level.
 */
package com.misalix.stickboy.newworld.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.misalix.GdxTest;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.entry.StickGame;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.TutorialLayer;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.GuideLayer;
import com.misalix.stickboy.newworld.ui.LevelScreen;
import com.misalix.stickboy.newworld.ui.PauseUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.UnlockPanel;
import com.misalix.stickboy.newworld.ui.WarningLayer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Properties;

import org.junit.Test;

/**
 * Tower levels opened as the map opens them and played with the pointer: the gun aims where the
 * finger is and fires while it is held. Also the in-level jobs all modes share (tutorial, banner,
 * buffs, pause, revive, game over rewards), tested here once.
 */
public class TowerJobsTest {
    StickGame game;
    Settings settings;
    /**
     * Both are replaced by untilTower, so after a retry they name the new level, not the one the
     * test started with.
     */
    ScreenTower screen;
    PlaygroundTower pg;

    /** A fresh save (tower tutorial seen or not) and the level loaded through the loading screen. */
    void open(int glv, boolean tutorialSeen) {
        settings = PlatformDC.get().getSettings();
        // Clearing the preferences gives every test the same fresh save, whatever an earlier test
        // wrote.
        settings.getPreferences().clear();
        // The first call records the tutorial as shown, which makes the level skip it; the
        // tutorial test's last assertion relies on the same effect.
        if (tutorialSeen) settings.tryShowTutorial(Levels.TOWER);
        game = new StickGame();
        game.create();
        game.setScreen(new TransmitGame(game, glv));
        untilTower();
    }

    void untilTower() {
        // Polls at most 300 frames with a 20 ms sleep between them; if the screen is still not a
        // ScreenTower, the cast below throws ClassCastException.
        for (int i = 0; i < 300 && !(game.getScreen() instanceof ScreenTower); i++) {
            frames(1);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        screen = (ScreenTower) game.getScreen();
        pg = screen.tower;
    }

    /** The banner goes by itself and lets the level run. */
    void started() {
        frames(1);
        // Up to 600 frames, 20 s, for the banner to unpause the playground.
        for (int i = 0; i < 600 && pg.paused; i++) frames(1);
        assertFalse(pg.paused);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) game.getScreen().render(1 / 30f);
    }

    void back() {
        try {
            // handleBack is not public, so it is reached by reflection; any failure, including one
            // thrown inside it, comes out as a RuntimeException.
            Method m = CommonScreen.class.getDeclaredMethod("handleBack");
            m.setAccessible(true);
            m.invoke(screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A finger down (0), moved (1) or up (2) at stage (x, y), through the screen's input. */
    void finger(int what, float x, float y) {
        // Stage coordinates go through the stage's viewport to screen pixels with y pointing down,
        // the form the input processor expects.
        Vector2 p = screen.getStage().stageToScreenCoordinates(new Vector2(x, y));
        InputProcessor in = Gdx.input.getInputProcessor();
        if (what == 0) in.touchDown((int) p.x, (int) p.y, 0, 0);
        else if (what == 1) in.touchDragged((int) p.x, (int) p.y, 0);
        else in.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /** A tap on the middle of the actor, through the input of the screen now shown. */
    void tap(Actor a) {
        frames(1);
        Vector2 p = new Vector2();
        if (a instanceof AnchorActor) {
            AnchorActor aa = (AnchorActor) a;
            // For an anchored actor this is the local point from its anchor to its centre: anchor
            // 0.5 gives 0 and anchor 0 gives half the size; other actors are tapped at their local
            // origin.
            p.set((0.5f - aa.getAnchorX()) * a.getWidth(), (0.5f - aa.getAnchorY()) * a.getHeight());
        }
        Stage stage = a.getStage();
        // Both conversions write into p and return it, so the ignored result is already in p.
        stage.stageToScreenCoordinates(a.localToStageCoordinates(p));
        InputProcessor in = Gdx.input.getInputProcessor();
        in.touchDown((int) p.x, (int) p.y, 0, 0);
        in.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /**
     * Searches depth first through nested groups, matching by identity against the region the
     * atlas returns; the first match wins and null means none.
     */
    static ScalableAnchorActor find(Group g, String atlas, String name) {
        Object region = Utils.load_get(atlas).findRegion(name);
        for (Actor a : g.getChildren()) {
            if (a instanceof ScalableAnchorActor && ((ScalableAnchorActor) a).getTextureRegion() == region)
                return (ScalableAnchorActor) a;
            if (a instanceof Group) {
                ScalableAnchorActor f = find((Group) a, atlas, name);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The first cls on the HUD stage within maxFrames, then 1.5 s more for it to come in. */
    <T extends Actor> T ui(Class<T> cls, int maxFrames) {
        // Checks maxFrames + 1 times with one frame between checks, so maxFrames 0 looks once
        // without rendering.
        for (int i = 0; i <= maxFrames; i++) {
            for (Actor a : screen.getUi_stage().getActors())
                if (cls.isInstance(a)) {
                    frames(45);
                    return cls.cast(a);
                }
            if (i < maxFrames) frames(1);
        }
        return null;
    }

    /** Holds the finger on the live enemy nearest the tower until the level ends or kills reach max. */
    void fight(int maxKills) {
        boolean down = false;
        // Runs at most 6000 frames; each picks the enemy with x between 0 and 800 closest to x 400
        // and presses 25 above it, a touch down the first time and a drag after.
        for (int f = 0; f < 6000 && pg.isAlive() && pg.enemyStatistics.getKilled() < maxKills; f++) {
            ComponentActor near = null;
            for (ComponentActor e : pg.enemies)
                if (e.getX() > 0 && e.getX() < 800 && (near == null
                        || Math.abs(e.getX() - 400) < Math.abs(near.getX() - 400))) near = e;
            if (near != null) {
                finger(down ? 1 : 0, near.getX(), near.getY() + 25);
                down = true;
            }
            frames(1);
        }
        // The finger is lifted only if it ever went down.
        if (down) finger(2, 400, 300);
    }

    @Test
    public void theFirstPlayShowsTheTutorialThenTheBannerWhichStartsTheLevel() {
        GdxTest.run(() -> {
            open(1, false);
            TutorialLayer tutorial = ui(TutorialLayer.class, 0);
            assertTrue(pg.paused);
            // the back key belongs to the tutorial: no pause menu over it
            assertSame(tutorial, screen.backOp.peek());
            back();
            assertNull(ui(PauseUI.class, 0));

            // Taps whatever HUD actor sits at stage point (400, 240).
            tap(screen.getUi_stage().getRoot().hit(400, 240, true));
            assertNull(tutorial.getParent());
            // Dismissing the tutorial brings up the banner.
            assertNotNull(ui(WarningLayer.class, 0));
            started();
            assertNull(ui(WarningLayer.class, 0));
            assertFalse("shown once", settings.tryShowTutorial(Levels.TOWER));
        });
    }

    @Test
    public void theGunAimsAtTheFingerFiresWhileItIsHeldAndKillsPayCoins() {
        GdxTest.run(() -> {
            open(1, true);
            started();
            // A shot heading left and down toward (100, 130), then right and down toward (700,
            // 130), places the gun between the two x values and above y 130.
            finger(0, 100, 130);
            frames(10);
            // peek gives the most recently added player bullet.
            DynamicComponent shot = pg.pBullets.peek().getComponentByType(DynamicComponent.class);
            assertTrue(shot.vx < 0 && shot.vy < 0);
            finger(1, 700, 130);
            frames(10);
            shot = pg.pBullets.peek().getComponentByType(DynamicComponent.class);
            assertTrue(shot.vx > 0 && shot.vy < 0);
            finger(2, 700, 130);
            frames(60);
            assertEquals("no shots once the finger is up", 0, pg.pBullets.size);

            long coins = settings.getCoin();
            fight(1);
            assertEquals(coins + 10, settings.getCoin());
            // the HUD counts the enemies left of the level file's 6
            TexStringActor left = screen.sui.getObject("headValue", TexStringActor.class);
            assertEquals("5", left.getString().toString());
        });
    }

    @Test
    public void aBombFromTheHudHurtsTheEnemiesInView() {
        GdxTest.run(() -> {
            open(1, true);
            settings.addBuf(0, 1);
            started();
            // Waits up to 300 frames for an enemy that has reached x 0 or more.
            for (int i = 0; i < 300 && (pg.enemies.size == 0 || pg.enemies.first().getX() < 0); i++) frames(1);
            EnemyBehavior enemy = pg.enemies.first().getComponentByType(EnemyBehavior.class);
            int hp = enemy.getHealth().getHp();
            tap(find(screen.getUi_stage().getRoot(), "sceneui.atlas", "bufBomb"));
            frames(20);
            // The bomb takes the level-1 bomb power off that enemy's hp within 20 frames.
            assertEquals(hp - Const.getBombPower(1), enemy.getHealth().getHp());
        });
    }

    @Test
    public void pauseFromTheHudOrBackResumesRetriesOrLeavesForTheMap() {
        GdxTest.run(() -> {
            open(1, true);
            started();
            tap(find(screen.getUi_stage().getRoot(), "sceneui.atlas", "pause"));
            PauseUI pause = ui(PauseUI.class, 5);
            assertTrue(pg.paused);
            tap(find(pause, "ui.atlas", "btnResume"));
            frames(10);
            assertNull(pause.getParent());
            assertFalse(pg.paused);

            // The back key opens the pause panel and, pressed again, closes it and resumes.
            back();
            pause = ui(PauseUI.class, 5);
            assertTrue(pg.paused);
            back();
            frames(10);
            assertFalse(pg.paused);

            back();
            pause = ui(PauseUI.class, 5);
            tap(find(pause, "ui.atlas", "btnRetry"));
            // The old screen is kept before untilTower replaces the field, to prove a new one was
            // built.
            ScreenTower first = screen;
            untilTower();
            assertTrue(first != screen);
            assertTrue("the background the old level let go is still drawn",
                    screen.bg1.getTextureRegion().getTexture().getTextureObjectHandle() != 0);
            started();
            back();
            tap(find(ui(PauseUI.class, 5), "ui.atlas", "btnMenu"));
            assertTrue(game.getScreen() instanceof LevelScreen);
            // Leaving for the map unloads the tower background atlas.
            assertFalse("and let go with the level", Utils.getAssetManager().isLoaded("bgTower.atlas"));
        });
    }

    @Test
    public void aLostLevelRevivedForItsPriceGoesOnWithAFullTower() {
        GdxTest.run(() -> {
            open(1, true);
            started();
            // No finger for up to 1500 frames, 50 s, so the enemies win and the revive offer
            // comes.
            ReviveUI revive = ui(ReviveUI.class, 1500);
            assertTrue(pg.isEnemyWin());
            // The fresh save holds 1000 coins, and tapping c1000 takes all of them.
            assertEquals(1000, settings.getCoin());
            tap(find(revive, "ui.atlas", "c1000"));
            assertEquals(0, settings.getCoin());
            assertNull(revive.getParent());
            assertTrue(pg.isAlive());
            assertFalse(pg.paused);
            assertEquals(pg.getPlayer().health.getMax(), pg.getPlayer().health.getHp());
        });
    }

    @Test
    public void aFallenTowerStopsFiringUnderTheFingerAndARevivedOneWaitsForANewTouch() {
        GdxTest.run(() -> {
            open(1, true);
            started();
            finger(0, 100, 130);
            frames(10);
            assertTrue(pg.pBullets.size > 0);
            Array<ComponentActor> fired = new Array<>(pg.pBullets);
            // Hurting by the tower's whole current hp fells it while the finger is still down.
            pg.on_player_hurt(pg.getPlayer().health.getHp());
            frames(12); // the revive offer comes 0.5 s after the fall
            // Every bullet now present must be, by identity, one fired before the fall.
            for (ComponentActor b : pg.pBullets) assertTrue("no shot after the fall", fired.contains(b, true));
            // Lifting the finger before the revive means the revived tower has no touch to act on.
            finger(2, 100, 130);
            tap(find(ui(ReviveUI.class, 60), "ui.atlas", "c1000"));
            assertTrue(pg.isAlive());
            frames(60);
            assertEquals("no shot without a finger after the revive", 0, pg.pBullets.size);
        });
    }

    @Test
    public void aLostLevelNotRevivedEndsInTheGameOverWithTheShopGuideTheFirstTime() {
        GdxTest.run(() -> {
            open(1, true);
            started();
            tap(find(ui(ReviveUI.class, 1500), "ui.atlas", "btnX"));
            GameOverUI over = ui(GameOverUI.class, 60);
            for (String b : new String[] {"btnMenu", "btnRetry", "btnShop"})
                assertNotNull(b, find(over, "ui.atlas", b));
            assertNotNull("shop guide on the first failure", ui(GuideLayer.class, 60));
            assertTrue(settings.hasGuideShopping());
            assertEquals(0, settings.getLvStar(1));
            // A failed first play leaves no stars and the saved locked level at 2.
            assertEquals(2, settings.getLockedLv());
        });
    }

    @Test
    public void aWonLevelSavesItsStarsPaysForNewOnesOpensTheNextAndPromptsRateAndEndless() {
        GdxTest.run(() -> {
            open(1, true);
            // Two stars on each of levels 2 and 3 make the 4 that the endless notice counts on.
            settings.updateLvStar(2, 2);
            settings.updateLvStar(3, 2);
            started();
            fight(Integer.MAX_VALUE);
            assertTrue(pg.isPlayerWin());
            GameOverUI over = ui(GameOverUI.class, 60);
            // the endless notice drops in once the stars are counted, and goes again
            boolean unlock = false;
            // Polls 150 frames and remembers an UnlockPanel seen at any of them, since the panel
            // leaves again.
            for (int f = 0; f < 150; f++, frames(1))
                for (Actor a : over.getChildren()) unlock |= a instanceof UnlockPanel;
            int stars = settings.getLvStar(1);
            assertTrue(stars >= 1);
            // Start 1000, plus 10 for each of the level's 6 kills, plus 100 per star: two stars
            // give 1260.
            assertEquals(1000 + 6 * 10 + stars * 100, settings.getCoin());
            assertEquals(3, settings.getLockedLv());
            assertNotNull(screen.getUi_stage().getRoot().findActor("rate-layer"));
            // 4 + the new stars reach the first endless level
            assertTrue(unlock);
            assertEquals(1, settings.getPreferences().getInteger("endless"));
        });
    }

    @Test
    public void theStarCoinsOfAWinAreInTheSavedFileOnceCounted() {
        GdxTest.run(() -> {
            open(1, true);
            started();
            fight(Integer.MAX_VALUE);
            ui(GameOverUI.class, 60);
            // 150 frames let the star coins be counted before the file is read.
            frames(150);
            long coins = 1000 + 6 * 10 + settings.getLvStar(1) * 100;
            assertEquals(coins, settings.getCoin());
            // the file a new start reads: on this win nothing saves after the star coins
            Properties saved = new Properties();
            try {
                // Reads the preferences file from external storage as the XML properties that
                // libGDX desktop preferences are kept in.
                saved.loadFromXML(Gdx.files.external(".prefs/stickboy").read());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            assertEquals(String.valueOf(coins), saved.getProperty("coin"));
        });
    }

    @Test
    public void theEndlessTowerRunsToAScoreAndKeepsTheBest() {
        GdxTest.run(() -> {
            open(91, true);
            started();
            fight(2);
            // Up to 6000 frames, 200 s, for the enemies to bring the revive offer.
            ReviveUI revive = ui(ReviveUI.class, 6000);
            long kills = pg.enemyStatistics.getKilled();
            assertTrue(kills >= 2);
            // Here the HUD head value shows kills rather than enemies left.
            assertEquals(String.valueOf(kills), screen.sui.getObject("headValue", TexStringActor.class).getString().toString());
            tap(find(revive, "ui.atlas", "btnX"));
            assertNotNull(find(ui(GameOverUI.class, 60), "ui.atlas", "btnShop"));
            assertEquals(kills, settings.getHighScore(Levels.TOWER));
        });
    }
}
