/*
 * Tests that run a level as the game would: inside the libGDX test harness, driven through its HUD
 * and dialogs. Each test first calls fresh to reset the saved data, then show to build the level
 * and make it the game's screen. It then steps the game with frames and taps actors through the
 * live input processor. record collects a hub channel's messages as they arrive. The static game
 * is created once and kept for every test, while settings is fetched again and cleared on each
 * fresh, so fresh must come before show.
 */
package com.misalix.stickboy.newworld.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.GdxTest;
import com.misalix.common.BaseGame;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.submarine.ScreenSubmarine;

import net.misalix.hub.Hub;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * A level as the game starts it (Levels.make2 + setup, then shown), driven through its HUD and
 * dialogs.
 */
public class LevelScreenUiTest {

    static BaseGame game;
    static Settings settings;

    /** a fresh save, with the tutorial of glv's mode already seen */
    static void fresh(int glv) {
        // Created lazily and kept for every later test; create is empty, so nothing is loaded and
        // screens exist only through setScreen.
        if (game == null) game = new BaseGame() {
            public void create() {
            }
        };
        settings = PlatformDC.get().getSettings();
        // Clearing the preferences wipes stars, coins and bufs left by an earlier test, so each
        // test starts from an empty save.
        settings.getPreferences().clear();
        settings.tryShowTutorial(Levels.type(glv));
    }

    /** level glv made, set up and shown as Levels.startLevel does */
    static CommonScreen show(int glv) {
        CommonScreen screen = Levels.make2(glv);
        screen.setup(glv);
        game.setScreen(screen);
        return screen;
    }

    static CommonScreen start(int glv) {
        fresh(glv);
        return show(glv);
    }

    static void frames(int n) {
        // Renders whatever screen is current at each step, so after a setScreen the new screen is
        // the one stepped; 30 frames make one second of game time.
        for (int i = 0; i < n; i++) game.getScreen().render(1 / 30f);
    }

    /** the messages of one hub channel, as i values */
    static List<Integer> record(StickScreen screen, int channel) {
        final List<Integer> got = new ArrayList<Integer>();
        screen.getHub().subscribe(new Hub.Listener<MessageChannels.Message>() {
            public boolean receiveMessage(int ch, MessageChannels.Message m) {
                // A null message is stored as null; the list fills while the test runs, so it is
                // read only after the actions.
                got.add(m == null ? null : m.i);
                return true;
            }
        }, channel);
        return got;
    }

    /** a finger down and up on the actor, through the screen's input */
    static void tap(Actor a) {
        // The actor's local origin, its bottom-left corner, is mapped to stage and then to screen
        // coordinates, where y runs downward; the tap lands on that corner, so the actor must
        // accept a hit at its origin.
        Vector2 p = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2()));
        InputProcessor in = Gdx.input.getInputProcessor();
        // Pointer 0 and button 0, the left button, as one finger press and release.
        in.touchDown((int) p.x, (int) p.y, 0, 0);
        in.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    @Test
    public void aWonLevelSavesTheStarsItsConditionsGiveAndPaysForTheNewOnes() {
        GdxTest.run(() -> {
            // tower level 1: win, hurt=38, combo=6; one star was earned before
            fresh(1);
            settings.updateLvStar(1, 1);
            CommonScreen screen = show(1);
            StarEvaluateData stars = screen.getStarEvaluateData();
            // Level 1 judges three conditions, so the best result is three stars.
            assertEquals(3, stars.getEvaluatorNumber());
            stars.updateValue(StarEvaluateData.HURT, 40);
            stars.updateValue(StarEvaluateData.COMBO, 6);
            stars.updateValue(StarEvaluateData.WIN, null);
            long coins = settings.getCoin();

            // what a playground hands over when it wins
            Bundle b = PlatformDC.get().getBundle();
            // The star count is computed from the values set above and handed to the dialog with
            // the evaluator itself.
            b.put("starN", stars.calculateStars());
            b.putObject("starEvaluator", stars);
            screen.getUi_stage().addActor(new GameOverUI(1).setup(b, true));
            // 120 frames, four seconds, give the dialog time to save its result.
            frames(120);
            // The conditions give two stars, up from the one saved before; the total becomes 2 and
            // level 3 opens. Only one star is new, and it pays 100 coins.
            assertEquals(2, settings.getLvStar(1));
            assertEquals(2, settings.getTotalStar());
            assertEquals(3, settings.getLockedLv());
            assertEquals(coins + 100, settings.getCoin());
        });
    }

    @Test
    public void reviveTakesItsPriceOnlyWhenTheCoinsSuffice() {
        GdxTest.run(() -> {
            for (int glv : new int[]{1, 91}) {
                // For glv 1 the price is 1000 coins, and for glv 91 it is 2000.
                int price = glv > 90 ? 2000 : 1000;
                CommonScreen screen = start(glv);
                List<Integer> revive = record(screen, 51);
                ReviveUI dialog = new ReviveUI(glv).setup(PlatformDC.get().getBundle());
                screen.getUi_stage().addActor(dialog);
                frames(2);

                // One coin short: buy keeps the coins and opens the shop instead; the next line
                // returns to the level so the dialog can be tried again.
                settings.setCoin(price - 1);
                dialog.buy();
                assertEquals(price - 1, settings.getCoin());
                assertTrue(game.getScreen() instanceof ShopScreen);
                game.setScreen(((ShopScreen) game.getScreen()).getOldScreen());

                // With price + 5 coins, buying leaves exactly 5 and closes the dialog. The channel
                // holds only START and OK, so the refused buy sent no OK.
                settings.setCoin(price + 5);
                dialog.buy();
                assertEquals(5, settings.getCoin());
                assertNull(dialog.getParent());
                assertEquals("[" + ReviveUI.START + ", " + ReviveUI.OK + "]", revive.toString());
            }
        });
    }

    @Test
    public void aBufUsedFromTheHudLowersItsCountAndDoesNothingAtZero() {
        GdxTest.run(() -> {
            // level 1 offers bufs B and C (ids 0 and 1); one B is in stock, no C
            CommonScreen screen = start(1);
            settings.addBuf(0, 1);
            // Channel 5 reports the id of each buf used.
            List<Integer> used = record(screen, 5);
            frames(300);    // the objectives banner goes
            BufLayer layer = ((SceneUI) screen.getUi_stage().getRoot().findActor(SceneUI.TAG)).getBufLayer();
            // The order of bufObjects is not assumed; each buf is picked by its id.
            BufObject b = layer.bufObjects.get(0).id == 0 ? layer.bufObjects.get(0) : layer.bufObjects.get(1);
            BufObject c = layer.bufObjects.get(0).id == 1 ? layer.bufObjects.get(0) : layer.bufObjects.get(1);

            // The only B is used: its count drops to 0 and id 0 is sent.
            tap(b.button);
            assertEquals(0, settings.getBufNumber(0));
            assertEquals("[0]", used.toString());

            // C has none in stock: nothing is sent and the count stays 0.
            tap(c.button);
            assertEquals(0, settings.getBufNumber(1));
            assertEquals("[0]", used.toString());
            assertTrue(game.getScreen() instanceof ShopScreen);   // none left: the shop opens instead
            game.setScreen(((ShopScreen) game.getScreen()).getOldScreen());
        });
    }

    @Test
    public void pauseAndResumeStopAndRestartThePlaygroundsTime() {
        GdxTest.run(() -> {
            // submarine level 1 runs on a 90 s timer
            ScreenSubmarine screen = (ScreenSubmarine) start(4);
            SceneUI hud = screen.getUi();
            // The playground's timer is read from the HUD's bundle under "timerObj".
            Timer timer = hud.bundle.getObject("timerObj", Timer.class);
            frames(300);
            float t0 = timer.getElapsed();
            frames(30);
            // Thirty frames at 1/30 s move the timer by one second, within 0.05.
            assertEquals(t0 + 1, timer.getElapsed(), 0.05f);

            hud.on_click(null, SceneUI.BTN_PAUSE);
            PauseUI pause = null;
            // The pause button adds a PauseUI to the UI stage; it is found by scanning the stage's
            // actors.
            for (Actor a : screen.getUi_stage().getActors()) if (a instanceof PauseUI) pause = (PauseUI) a;
            frames(30);
            // While paused, 30 frames leave the timer where it was.
            assertEquals(t0 + 1, timer.getElapsed(), 0.05f);

            pause.on_click(null, PauseUI.B_RESUME);
            frames(30);
            assertNull(pause.getParent());
            // More than 1.5 s in all shows the clock runs again after resume, with slack for the
            // frames spent closing the dialog.
            assertTrue(timer.getElapsed() > t0 + 1.5f);
            assertSame(screen, StickScreen.tryGet());
        });
    }
}
