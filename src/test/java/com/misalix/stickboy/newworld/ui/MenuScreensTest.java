/*
 * Tests that open the screens and dialogs of the main menu with taps. They use helpers shared
 * through static imports from MenuJobsTest: start, tap, frames, until, find, onStage and
 * menuButton, along with the shared game and settings. Each test starts at the menu, sets save
 * data through settings, taps a menu button and then checks the actors of the opened screen and
 * the stored values. texts gathers the strings shown in a group tree, played reads the per-level
 * flag stored when a level starts, and back runs the screen's newest back handler.
 */
package com.misalix.stickboy.newworld.ui;

import static com.misalix.entry.MenuJobsTest.find;
import static com.misalix.entry.MenuJobsTest.frames;
import static com.misalix.entry.MenuJobsTest.game;
import static com.misalix.entry.MenuJobsTest.menuButton;
import static com.misalix.entry.MenuJobsTest.onStage;
import static com.misalix.entry.MenuJobsTest.settings;
import static com.misalix.entry.MenuJobsTest.start;
import static com.misalix.entry.MenuJobsTest.tap;
import static com.misalix.entry.MenuJobsTest.tapAt;
import static com.misalix.entry.MenuJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.GdxTest;
import com.misalix.common.BaseScreen;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.entry.MainMenuScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.TransmitGame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The screens and dialogs the main menu opens, used with taps. */
public class MenuScreensTest {

    /**
     * Walks depth-first; a child is recorded before its own children are searched, and an actor
     * that is both a TexStringActor and a Group is recorded and searched.
     */
    static List<String> texts(Group g, List<String> out) {
        for (Actor a : g.getChildren()) {
            if (a instanceof TexStringActor) out.add(((TexStringActor) a).getString().toString());
            if (a instanceof Group) texts((Group) a, out);
        }
        return out;
    }

    static boolean played(int glv) {
        // The key is "played" followed by the level number; a missing key reads false, so a level
        // never started gives false.
        return settings.getPreferences().getBoolean("played" + glv, false);
    }

    @Test
    public void theMapShowsStarsAndCoinsRefusesLockedLevelsAndStartsOpenOnes() {
        GdxTest.run(() -> {
            start();
            settings.updateLvStar(1, 2);
            settings.finish(1);     // levels 1 and 2 open
            tap(menuButton("play"));
            LevelScreen screen = (LevelScreen) game.getScreen();
            MapLayer4 map = screen.layer;
            // The map has one child for each of 90 levels, and child i is level i + 1.
            assertEquals(90, map.getChildren().size);
            MapLayer4.LevelGroup one = (MapLayer4.LevelGroup) map.getChildren().get(0);
            // Child 1 of a level group shows stars[2], the image for the two stars stored above.
            assertSame(map.stars[2], ((ScalableAnchorActor) one.getChildren().get(1)).getTextureRegion());
            List<String> top = texts(screen.front, new ArrayList<String>());
            // "2/270" is 2 stars out of 90 levels times 3; "1,000" is the starting coin count with
            // a thousands separator.
            assertTrue(top.toString(), top.contains("2/270") && top.contains("1,000"));

            // level 3 is locked: numbered in the lock digits; the first tap brings it to the
            // middle, the second is refused
            Actor three = map.getChildren().get(2);
            assertSame(map.ts_inactive, ((TexStringActor) ((Group) three).getChildren().get(1)).getMap());
            tap(three);
            frames(30);
            tap(three);
            frames(30);
            // Both taps leave the map as the current screen.
            assertSame(screen, game.getScreen());

            Actor first = map.getChildren().get(0);
            // The first tap centres level 1 and the second starts it: the game passes through
            // TransmitGame, and until waits for the level screen.
            tap(first);
            frames(30);
            tap(first);
            assertTrue(game.getScreen() instanceof TransmitGame);
            until(CommonScreen.class);
            assertTrue(played(1));
            // Level 3 was refused, so it was never marked as played.
            assertFalse(played(3));
        });
    }

    @Test
    public void aCoinBoxOnAnOpenFifthLevelPaysFiveHundredOnce() {
        GdxTest.run(() -> {
            start();
            settings.finish(4);     // levels 1 to 5 open
            tap(menuButton("play"));
            MapLayer4 map = ((LevelScreen) game.getScreen()).layer;
            MapLayer4.LevelGroup five = (MapLayer4.LevelGroup) map.getChildren().get(4);
            // Level 10 is still locked, so its group has no coin box.
            assertNull("a locked level's box is shut", ((MapLayer4.LevelGroup) map.getChildren().get(9)).coinBox);
            // The coin box is the last child of the level group.
            Actor box = five.getChildren().peek();
            tap(box);
            // The starting 1000 coins plus 500 from the box give 1500.
            assertEquals(1500, settings.getCoin());
            assertTrue(settings.isCoinBoxOpen(5));
            assertNull("it cannot be tapped again", box.getParent());

            // on the map shown again the box stays open
            tap(find(map.getStage().getRoot(), "lvNormal.atlas", "btnBack"));
            tap(menuButton("play"));
            map = ((LevelScreen) game.getScreen()).layer;
            // isCoinBoxOpen(5) is stored, so the rebuilt map makes no box for level 5.
            assertNull(((MapLayer4.LevelGroup) map.getChildren().get(4)).coinBox);
        });
    }

    @Test
    public void endlessPagesOpenByTotalStarsShowTheBestScoreAndStartTheirLevel() {
        GdxTest.run(() -> {
            start();
            // Levels 1 to 3 have three stars each and level 4 has one: 3 + 3 + 3 + 1 = 10 stars.
            for (int glv = 1; glv <= 4; glv++) settings.updateLvStar(glv, glv < 4 ? 3 : 1);   // 10 stars
            settings.pushHighScore(Levels.type(91), 1234);
            tap(menuButton("endless"));
            EndlessLevelEntry2 entry = (EndlessLevelEntry2) game.getScreen();
            // Ten stars open the second page but not the third.
            assertFalse(entry.pages[1].locked);
            assertTrue(entry.pages[2].locked);
            // The label is compared by width with a font actor for "1234", which shows the best
            // score is what it displays.
            assertEquals(entry.makeFontActor("1234").getWidth(), entry.pages[0].bottomLabel.getWidth(), 0);

            tap(entry.pages[2]);
            frames(30);
            tap(entry.pages[2]);
            frames(30);
            // Two taps on a locked page leave the entry screen in place.
            assertSame(entry, game.getScreen());

            tap(entry.pages[0]);
            frames(30);
            tap(entry.pages[0]);
            assertTrue(game.getScreen() instanceof TransmitGame);
            until(CommonScreen.class);
            assertTrue(played(91));
        });
    }

    @Test
    public void coinPacksAreLeftToBillingAndBuffsAreBoughtWithCoinsWhileTheyLast() {
        GdxTest.run(() -> {
            start();
            tap(menuButton("shop"));
            ShopScreen shop = (ShopScreen) game.getScreen();
            frames(30);     // it drops in
            tap(find(shop.current, "shop.atlas", "btnBuyCoin0"));
            tap(find(shop.current, "shop.atlas", "btnBuyCoin5"));
            // Neither coin pack changes the coins or the ad-free flag; the purchase is left to
            // billing.
            assertEquals(1000, settings.getCoin());
            assertFalse(settings.isAdFree());

            // The item tab is hit by its stage position, 264 by 401.
            tapAt(shop.getStage(), new Vector2(264, 401));     // the item tab
            ScalableAnchorActor bomb = find(shop.current, "shop.atlas", "btnBuyBomb");
            tap(bomb);
            tap(bomb);
            // Two bombs take 1000 down to 200, so one costs 400; a bomb is buf 0.
            assertEquals(200, settings.getCoin());
            assertEquals(2, settings.getBufNumber(0));
            // With 200 coins a third bomb costs too much: coins and stock stay the same, and the
            // shop switches to the coin tab.
            tap(bomb);
            assertEquals(200, settings.getCoin());
            assertEquals(2, settings.getBufNumber(0));
            assertNotNull("short of coins: the coin tab", find(shop.current, "shop.atlas", "btnBuyCoin0"));
        });
    }

    @Test
    public void theDailyBonusPaysTheDaysRewardOnceADay() {
        GdxTest.run(() -> {
            MainMenuScreen menu = start();
            // Without a stored claim time, the bonus can be claimed as if it never had been.
            settings.getPreferences().remove(DailyBonusLayer.TAG_BONUS_TIME);
            tap(menuButton("sevenDays"));
            DailyBonusLayer daily = onStage(menu, DailyBonusLayer.class);
            frames(10);
            tap(find(daily, "daily.atlas", "btnClaim"));
            assertEquals(3, settings.getBufNumber(0));      // day 1: three bombs
            assertTrue(DailyBonusLayer.isClaimedToday());
            // 45 frames let the dialog close itself after the claim.
            frames(45);
            assertNull(daily.getParent());

            tap(menuButton("sevenDays"));
            daily = onStage(menu, DailyBonusLayer.class);
            frames(10);
            // A second claim the same day closes the dialog and pays nothing more.
            tap(find(daily, "daily.atlas", "btnClaim"));
            assertNull(daily.getParent());
            assertEquals(3, settings.getBufNumber(0));

            // the seventh day, claimed the day after the sixth
            long yesterday = PlatformDC.get().getStartServerTime() - 24 * 3600;
            settings.getPreferences().putLong(DailyBonusLayer.TAG_BONUS_TIME, yesterday);
            // A count of 6 makes this claim day 7, which pays 3000: 1000 + 3000 = 4000.
            settings.getPreferences().putInteger(DailyBonusLayer.TAG_BONUS_COUNT, 6);
            tap(menuButton("sevenDays"));
            daily = onStage(menu, DailyBonusLayer.class);
            frames(10);
            tap(find(daily, "daily.atlas", "btnClaim"));
            assertEquals(4000, settings.getCoin());
            assertEquals(7, DailyBonusLayer.getBonusCountDay(settings));
        });
    }

    @Test
    public void settingsSwitchesAreKeptAndBackLeavesTheCreditsFirst() {
        GdxTest.run(() -> {
            MainMenuScreen menu = start();
            tap(menuButton("shezhi"));
            SettingUI setting = onStage(menu, SettingUI.class);
            frames(10);
            // Each switch is tapped once, turning music, sound and notifications off from their
            // default on.
            for (Actor a : setting.settingOps.getChildren()) if (a instanceof SettingUI.CheckButton) tap(a);
            assertFalse(settings.isMusicOn() || settings.isSoundOn() || settings.isNotificationOn());
            // A new SettingUI reads the stored switches, so the unchecked state shows they were
            // saved.
            for (Actor a : new SettingUI().setup().settingOps.getChildren())
                if (a instanceof SettingUI.CheckButton) assertFalse(((SettingUI.CheckButton) a).checked);

            // The credits take the place of the options inside the dialog.
            tap(find(setting, "settings.atlas", "btnCredits"));
            assertSame(setting, setting.credits.getParent());
            // The first back returns from the credits to the options, and the second closes the
            // dialog.
            back(menu);
            assertSame(setting, setting.settingOps.getParent());
            back(menu);
            assertNull(setting.getParent());
        });
    }

    static void back(BaseScreen screen) {
        // Runs the handler at the top of the screen's backOp stack, the one pushed last.
        screen.backOp.peek().onBack(screen);
    }
}
