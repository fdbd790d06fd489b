/*
 * Drives the real game from launch with raw taps and direct back-key calls, and checks the main
 * menu. The play, endless and shop buttons must open their screens and come back, the welcome's
 * play must start level one, back must close dialogs before toggling the exit dialog, and the
 * limited sale must count down and end. The static game and settings, and the start, frames,
 * until, runFor, tap and find helpers, are shared with the level tests. Each of those tests calls
 * start() again, so these fields always point at the newest game.
 */
package com.misalix.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.GdxTest;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.actor.AnchorActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.ui.DailyBonusLayer;
import com.misalix.stickboy.newworld.ui.EndlessLevelEntry2;
import com.misalix.stickboy.newworld.ui.LevelScreen;
import com.misalix.stickboy.newworld.ui.LimitSale;
import com.misalix.stickboy.newworld.ui.SettingUI;
import com.misalix.stickboy.newworld.ui.ShopScreen;

import org.junit.Test;

/** The main menu as the launcher starts it, used with taps and the back key. */
public class MenuJobsTest {

    /**
     * Set by start() and read by the other job tests through static imports.
     */
    public static StickGame game;
    public static Settings settings;

    /** The game started on a fresh save whose daily bonus is already claimed: the menu with its buttons. */
    public static MainMenuScreen start() {
        // Clearing the preferences gives every run the same fresh save. Stamping the bonus time
        // with the platform's start server time counts the daily bonus as claimed.
        settings = PlatformDC.get().getSettings();
        Preferences p = settings.getPreferences();
        p.clear();
        p.putLong(DailyBonusLayer.TAG_BONUS_TIME, PlatformDC.get().getStartServerTime());
        // Written out before the game is created, so create starts from this save.
        settings.flush();
        PlatformDC.get().last_played_glv(0);
        PlatformDC.get().last_played_endless_index(0);
        game = new StickGame();
        game.create();
        // the very first menu of a first launch shows the welcome alone
        if (PlatformDC.get().getMainCount() == 1) game.setScreen(new MainMenuScreen(game));
        // The cast below fails if any screen other than the menu is current after these two
        // frames.
        frames(2);
        return (MainMenuScreen) game.getScreen();
    }

    /**
     * Renders the current screen with a fixed 1/30 s step, so n frames always move game time by
     * n/30 s whatever the real time. The screen is looked up on every pass, so after a switch the
     * new screen is the one rendered.
     */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) game.getScreen().render(1 / 30f);
    }

    /** Renders until the current screen is a cls, for at most 10 s of real time (loading waits 1 s). */
    public static <T> T until(Class<T> cls) {
        // Gives 500 rounds of runFor(20), each at least 20 ms. If cls never arrives, cls.cast
        // throws ClassCastException on the screen that is current.
        for (int i = 0; i < 500 && !cls.isInstance(game.getScreen()); i++) runFor(20);
        return cls.cast(game.getScreen());
    }

    /** Renders frames for about ms of real time. */
    public static void runFor(int ms) {
        // Each pass renders one 1/30 s frame and then sleeps 20 ms, so game time runs up to about
        // 1.7 times faster than real time. An ms of 0 or less renders nothing.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            frames(1);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so that none of the helpers has to declare
                // InterruptedException.
                throw new RuntimeException(e);
            }
        }
    }

    /** After a frame, a finger down and up on the middle of the actor, through the screen's input. */
    public static void tap(Actor a) {
        // The point starts at the actor's local origin. For an AnchorActor, (0.5 - anchor) times
        // the size moves it to the middle: anchor 0 adds half the width, and anchor 0.5 adds
        // nothing. Other actors are tapped at their local origin.
        Vector2 p = new Vector2();
        if (a instanceof AnchorActor) {
            AnchorActor aa = (AnchorActor) a;
            p.set((0.5f - aa.getAnchorX()) * a.getWidth(), (0.5f - aa.getAnchorY()) * a.getHeight());
        }
        // Local coordinates are turned into the actor's stage coordinates before the conversion to
        // screen pixels.
        tapAt(a.getStage(), a.localToStageCoordinates(p));
    }

    public static void tapAt(Stage stage, Vector2 p) {
        // The frame comes before the touch, so the hit test sees the stage as that frame left it.
        frames(1);
        // Converts in place to y-down screen pixels, the form that touch events take.
        stage.stageToScreenCoordinates(p);
        // The touch goes to whatever processor Gdx.input holds at that moment. Down and up at one
        // point, with pointer 0 and button 0, make a tap with no drag.
        InputProcessor in = Gdx.input.getInputProcessor();
        in.touchDown((int) p.x, (int) p.y, 0, 0);
        in.touchUp((int) p.x, (int) p.y, 0, 0);
    }

    /** The first actor under g showing the region name of atlas. */
    public static ScalableAnchorActor find(Group g, String atlas, String name) {
        return find(g, Utils.load_get(atlas).findRegion(name));
    }

    /**
     * Depth-first in child order. A matching actor wins before its own children are searched, and
     * a group's whole subtree is searched before its later siblings. Regions are compared with ==,
     * so only the very object from the atlas matches. Returns null when nothing matches.
     */
    public static ScalableAnchorActor find(Group g, Object region) {
        for (Actor a : g.getChildren()) {
            if (a instanceof ScalableAnchorActor && ((ScalableAnchorActor) a).getTextureRegion() == region)
                return (ScalableAnchorActor) a;
            if (a instanceof Group) {
                ScalableAnchorActor f = find((Group) a, region);
                if (f != null) return f;
            }
        }
        return null;
    }

    public static ScalableAnchorActor menuButton(String name) {
        // Searches the current base screen, so it only finds a menu button while a menu is
        // showing.
        return find(game.getBaseScreen().getStage().getRoot(), "mainScreen.atlas", name);
    }

    public static <T extends Actor> T onStage(BaseScreen screen, Class<T> cls) {
        // Only the root's direct children are checked; actors inside nested groups are not found.
        for (Actor a : screen.getStage().getActors()) if (cls.isInstance(a)) return cls.cast(a);
        return null;
    }

    @Test
    public void theMenuButtonsOpenTheirScreensAndBackReturnsToAMenu() {
        GdxTest.run(() -> {
            MainMenuScreen menu = start();
            // The screen is read right after the touch with no frame between, so each button must
            // switch screens while it handles the touch.
            tap(menuButton("play"));
            LevelScreen map = (LevelScreen) game.getScreen();
            tap(find(map.getStage().getRoot(), "lvNormal.atlas", "btnBack"));
            assertTrue(game.getScreen() instanceof MainMenuScreen);

            tap(menuButton("endless"));
            EndlessLevelEntry2 endless = (EndlessLevelEntry2) game.getScreen();
            tap(find(endless.getStage().getRoot(), "lvBack.atlas", "btnBack"));
            // Back from the endless entry only has to reach a menu. The menu it reaches is kept
            // because the shop must return to that same instance.
            menu = (MainMenuScreen) game.getScreen();

            tap(menuButton("shop"));
            ShopScreen shop = (ShopScreen) game.getScreen();
            // The shop keeps the screen that opened it, and its back button restores that object
            // rather than a new menu.
            assertSame(menu, shop.getOldScreen());
            tap(find(shop.getStage().getRoot(), "shop.atlas", "btnBack"));
            assertSame(menu, game.getScreen());
        });
    }

    @Test
    public void playOnTheWelcomeStartsLevelOneThroughTheLoadingScreen() {
        GdxTest.run(() -> {
            MainMenuScreen menu = start();
            menu.showFirstPlay();
            // Ten frames let the welcome finish appearing before its PLAY button is tapped.
            frames(10);
            tap(menu.PLAY);
            assertTrue(game.getScreen() instanceof TransmitGame);
            assertFalse("the welcome is done", settings.tryFirstOpen(false));
            // The loading screen holds for about a second of real time; played1 is only set after
            // the level screen takes over.
            until(CommonScreen.class);
            assertTrue(settings.getPreferences().getBoolean("played1", false));
        });
    }

    @Test
    public void backTogglesTheExitDialogOnceTheOpenDialogsAreClosed() {
        GdxTest.run(() -> {
            MainMenuScreen menu = start();
            tap(menuButton("shezhi"));
            frames(10);
            SettingUI setting = onStage(menu, SettingUI.class);
            // With a dialog open, the first back closes it and makes no exit dialog.
            menu.handleBack();
            assertNull(setting.getParent());
            assertNull(menu.exit_layer);

            menu.handleBack();
            // Back with nothing open adds the exit layer to the stage root, and the next back
            // takes it off again.
            assertSame(menu.getStage().getRoot(), menu.exit_layer.getParent());
            menu.handleBack();
            assertNull(menu.exit_layer.getParent());

            // "more" opens the cross-promotion, drops the red badge for good and closes the dialog
            menu.handleBack();
            frames(15);
            // The badge is kept before the tap, because the check afterwards is on its parent.
            Actor badge = menu.redhat_more;
            tap(menu.exit_layer.more);
            assertNull(menu.exit_layer.getParent());
            assertNull(badge.getParent());
            assertFalse(settings.getPreferences().getBoolean(MainMenuScreen.RED_MORE, true));
        });
    }

    @Test
    public void theLimitedSaleCountsDownItsPacksStayUnpaidAndItEndsOnTime() {
        GdxTest.run(() -> {
            MainMenuScreen menu = start();
            // The sale group's second child is the countdown label. It reads 24:00:00, or 23:59:59
            // if a second has already passed.
            TexStringActor left = (TexStringActor) ((Group) menu.saleGroup).getChildren().get(1);
            assertTrue(left.getString().toString().matches("24:00:00|23:59:59"));
            tap(menuButton("sale"));
            // The sale dialog is the last child added to the menu's layer.
            LimitSale sale = (LimitSale) menu.layer.getChildren().peek();
            frames(10);
            tap(find(sale, "mainScreen.atlas", "saleA"));
            tap(find(sale, "mainScreen.atlas", "saleB"));
            // The fresh save's 1000 coins and zero count for buffer 0 stay unchanged, so neither
            // pack pays out without a purchase.
            assertEquals(1000, settings.getCoin());
            assertEquals(0, settings.getBufNumber(0));
            menu.handleBack();
            frames(10);
            assertNull(sale.getParent());
            // Back closes the sale before anything else, so no exit dialog is made.
            assertNull(menu.exit_layer);
            assertTrue(left.getString().toString().startsWith("23:59:5"));

            // a sale with two seconds left: when they run out the label goes from the menu and the sale is counted
            settings.getPreferences().putLong("saleStart", System.currentTimeMillis() - 24 * 3600 * 1000L + 2500);
            // A new menu reads that start, and its sale group sits on the layer until runFor(3500)
            // passes the end.
            game.setScreen(menu = new MainMenuScreen(game));
            Group group = (Group) menu.saleGroup;
            assertSame(menu.layer, group.getParent());
            runFor(3500);
            assertNull(group.getParent());
            // The ended sale has raised saleCount to 1.
            assertEquals(1, settings.getPreferences().getInteger("saleCount"));
        });
    }
}
