/*
 * Runs submarine levels through the loading screen on MenuJobsTest's shared game and save, then
 * plays them by hub messages, raw touches or a scripted player. open prepares the save and waits
 * for the objectives banner to clear, so each test calls it first. hunt then finds its target
 * through torpedo and onScreen and sends one steering and one fire message per 0.1 s render. The
 * tests cover the refilling shot stock, chain kills, winning on score, the fifteen-second torpedo
 * penalty, losing on time, and the endless revive and best score.
 */
package com.misalix.stickboy.newworld.submarine;

import static com.misalix.entry.MenuJobsTest.frames;
import static com.misalix.entry.MenuJobsTest.game;
import static com.misalix.entry.MenuJobsTest.settings;
import static com.misalix.entry.MenuJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.GdxTest;
import com.misalix.components.ComponentActor;
import com.misalix.entry.MenuJobsTest;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.TransmitGame;
import com.misalix.stickboy.newworld.ui.GameOverUI;
import com.misalix.stickboy.newworld.ui.ReviveUI;

import net.misalix.hub.Hub;

import org.junit.Test;

/** Submarine levels as the map or the endless entry opens them, played through the HUD and the hub. */
public class SubmarineJobsTest {

    /** The llv-th submarine level of the map, or with llv 0 the endless one. */
    static int glv(int llv) {
        // Counts up from 1 until a submarine level matches: with llv 0 the first endless one,
        // otherwise the one whose map offset is llv; the search has no upper bound.
        int glv = 1;
        while (Levels.type(glv) != Levels.SUBMARINE || (llv == 0 ? !Levels.isEndlessLv(glv) : Levels.offset(glv) != llv)) glv++;
        return glv;
    }

    /** A fresh save where the level is open and the tutorial seen, up to the running level. */
    static ScreenSubmarine open(int glv) {
        MenuJobsTest.start();
        settings.tryShowTutorial(Levels.SUBMARINE);
        settings.finish(glv - 1);
        game.setScreen(new TransmitGame(game, glv));
        ScreenSubmarine s = until(ScreenSubmarine.class);
        frames(2);
        for (int i = 0; i < 300 && s.pg.paused; i++) frames(1); // the objectives banner
        return s;
    }

    /**
     * Looks only at the HUD stage's top-level actors and returns the first instance of cls, or
     * null.
     */
    static <T extends Actor> T shown(ScreenSubmarine s, Class<T> cls) {
        for (Actor a : s.getUi_stage().getActors()) if (cls.isInstance(a)) return cls.cast(a);
        return null;
    }

    /**
     * Returns the first enemy, in playground order, whose x lies strictly between 40 and 760,
     * limited to the character id key unless key is null; null when none qualifies.
     */
    static ComponentActor onScreen(PlaygroundSubmarine pg, String key) {
        for (ComponentActor e : pg.getEnemies()) {
            EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
            if (e.getX() > 40 && e.getX() < 760 && (key == null || key.equals(eb.getCharacterData().id()))) return e;
        }
        return null;
    }

    /** An enemy torpedo on its way up, if any. */
    static ComponentActor torpedo(PlaygroundSubmarine pg) {
        // Scans only direct children of the playground and takes the first ComponentActor whose
        // BulletBox reports type 2.
        for (Actor a : pg.getChildren()) {
            BulletBox box = a instanceof ComponentActor ? ((ComponentActor) a).getComponentByType(BulletBox.class) : null;
            if (box != null && box.getType() == 2) return (ComponentActor) a;
        }
        return null;
    }

    /**
     * One 0.1 s step of play: steers over the point where a torpedo dropped now meets the first
     * enemy on screen (of kind key, if given) and fires there; with fire off, steers into the way
     * of that enemy's torpedoes instead.
     */
    static void hunt(ScreenSubmarine s, boolean fire, String key) {
        PlaygroundSubmarine pg = s.pg;
        Hub hub = s.getHub();
        float px = pg.getPlayer().getX();
        // With fire off an enemy torpedo is the target when one exists, else the enemy found
        // below; with fire on, torpedoes are ignored.
        ComponentActor e = fire ? null : torpedo(pg);
        if (e == null) e = onScreen(pg, key);
        // No target leaves aim at the player's own x, which falls inside the dead band and sends
        // 14.
        float aim = e == null ? px : e.getX();
        if (fire && e != null) {
            int v = e.getComponentByType(EnemyBehavior.class).getMoveSpeed();
            // Leads the target by its speed times (340 - y) / 300, backwards when the skeleton is
            // flipped: a fish at y 250 moving 60 gets 60 * 90 / 300 = 18 units of lead.
            aim += (CharacterBehavior.getSkeleton(e).getFlipX() ? -v : v) * (340 - e.getY()) / 300f;
        }
        // Outside a 15-unit dead band the step sends 13 for a target to the right or 12 for one to
        // the left; inside it, 14.
        hub.sendMessage(null, aim > px + 15 ? 13 : aim < px - 15 ? 12 : 14);
        // The 25-unit window is wider than the 15-unit dead band, so a shot can go while the
        // steering still settles, but never with the stock at zero.
        boolean shot = fire && e != null && Math.abs(aim - px) < 25 && pg.playerBehavior.current_acc_bullet > 0;
        hub.sendMessage(null, shot ? 10 : 11); // held on an empty stock, fire would keep it empty
        s.render(0.1f);
    }

    @Test
    public void theHudMovesTheSubmarineAndFiresFromAStockThatRefillsAfterRelease() {
        GdxTest.run(() -> {
            PlaygroundSubmarine pg = open(glv(1)).pg;
            PlayerBehavior p = pg.playerBehavior;
            float x = pg.getPlayer().getX();
            Gdx.input.getInputProcessor().touchDown(230, 430, 0, 0); // right half of the arrows
            frames(15);
            Gdx.input.getInputProcessor().touchUp(230, 430, 0, 0);
            // Fifteen frames of holding must carry the submarine more than 80 units to the right;
            // the left half below must do the same the other way.
            assertTrue(pg.getPlayer().getX() > x + 80);
            x = pg.getPlayer().getX();
            Gdx.input.getInputProcessor().touchDown(60, 430, 0, 0);
            frames(15);
            Gdx.input.getInputProcessor().touchUp(60, 430, 0, 0);
            assertTrue(pg.getPlayer().getX() < x - 80);
            assertEquals(1, pg.getPlayer().getColor().a, 0); // faded in on entering

            Gdx.input.getInputProcessor().touchDown(700, 410, 0, 0); // fire, held 4 s
            int fired = 0;
            // A frame counts as a shot when the stock falls below its value of the frame before,
            // so two drops within one frame would count once.
            for (int i = 0; i < 120; i++) {
                int before = p.current_acc_bullet;
                frames(1);
                if (p.current_acc_bullet < before) fired++;
            }
            assertEquals(5, fired);
            assertEquals(0, p.current_acc_bullet); // an empty stock does not refill while fire is held
            Gdx.input.getInputProcessor().touchUp(700, 410, 0, 0);
            frames(2);
            // Releasing refills one round within two frames; the next comes only after 76 more.
            assertEquals(1, p.current_acc_bullet);
            frames(76);
            assertEquals(2, p.current_acc_bullet);
        });
    }

    @Test
    public void aTorpedoSinksTwoFishSwimmingTogetherForTheirCoinsAndTheChainBonus() {
        GdxTest.run(() -> {
            ScreenSubmarine s = open(glv(1));
            PlaygroundSubmarine pg = s.pg;
            for (int i = 0; i < 300 && pg.getEnemies().size < 2; i++) frames(1);
            ComponentActor a = pg.getEnemies().get(0), b = pg.getEnemies().get(1);
            EnemyBehavior ea = a.getComponentByType(EnemyBehavior.class);
            EnemyBehavior eb = b.getComponentByType(EnemyBehavior.class);
            long coins = settings.getCoin();
            float px = pg.getPlayer().getX();
            s.getHub().sendMessage(null, 10);
            frames(1);
            s.getHub().sendMessage(null, 11);
            // Both fish are put back in the torpedo's column every frame, for at most 30 frames or
            // until the first dies, so their own swimming cannot carry them away.
            for (int i = 0; i < 30 && ea.isAlive(); i++) {
                a.setPosition(px, 250);
                b.setPosition(px - 45, 250); // swimming right, beside the torpedo's path
                frames(1);
            }
            assertEquals(10, pg.current_score);
            frames(45); // 0.7 s into its die animation the first catches the second
            assertTrue(!eb.isAlive() && a.getY() < 240 && b.getY() < 240); // both sink
            assertEquals(10 + 10 + 2, pg.current_score); // score 10 each, chainFactor 2 for the second
            assertEquals(coins + 5 + 5, settings.getCoin());
            assertEquals(2, pg.collector.count);
            assertTrue(pg.starEvaluateData.getEvaluatorAt(2).isComplete(pg.starEvaluateData)); // kills=2
        });
    }

    @Test
    public void reachingTheTargetScoreWinsTheLevelWithItsStars() {
        GdxTest.run(() -> {
            int glv = glv(1);
            ScreenSubmarine s = open(glv);
            PlaygroundSubmarine pg = s.pg;
            for (int i = 0; i < 900 && shown(s, GameOverUI.class) == null; i++) hunt(s, true, null);
            assertNotNull(shown(s, GameOverUI.class));
            assertTrue(pg.current_score >= pg.lvObj.getInt("target", 0));
            assertTrue(pg.timer.getLeftPercent() > 0);
            frames(60);
            assertTrue(settings.getLvStar(glv) > 0);
            // After 60 frames for the result to be saved, the level has stars and the saved locked
            // level has moved to glv + 2.
            assertEquals(glv + 2, settings.getLockedLv());
        });
    }

    @Test
    public void anEnemyTorpedoCostsFifteenSecondsAndTheClockRunningOutFailsTheLevel() {
        GdxTest.run(() -> {
            ScreenSubmarine s = open(glv(5));
            PlaygroundSubmarine pg = s.pg;
            float last = 0;
            // Records the clock before each step; a jump of more than 10 s within one 0.1 s step
            // is taken as the torpedo hit.
            for (int i = 0; i < 300; i++) {
                last = pg.timer.getElapsed();
                hunt(s, false, "subShooter");
                if (pg.timer.getElapsed() > last + 10) break;
            }
            // The jump is the step's own 0.1 s plus 15 s, within 0.01.
            assertEquals(last + 0.1f + 15, pg.timer.getElapsed(), 0.01f);

            // 14 is the message hunt sends inside its dead band, so the submarine stops steering
            // while the clock runs down.
            s.getHub().sendMessage(null, 14);
            // Quarter-second renders, up to 100 s in all, until the revive offer appears.
            for (int i = 0; i < 400 && shown(s, ReviveUI.class) == null; i++) s.render(0.25f);
            assertNotNull(shown(s, ReviveUI.class));
            assertEquals(0, pg.timer.getLeftPercent(), 0);
            assertTrue(pg.current_score < pg.lvObj.getInt("target", 0));
        });
    }

    @Test
    public void theEndlessSubmarineHasNoClockComesBackWhenRevivedAndKeepsTheBestScoreWhenSunk() {
        GdxTest.run(() -> {
            ScreenSubmarine s = open(glv(0));
            PlaygroundSubmarine pg = s.pg;
            assertTrue(Levels.isEndlessLv(pg.glv) && Levels.type(pg.glv) == Levels.SUBMARINE);
            for (int i = 0; i < 300 && pg.current_score == 0; i++) hunt(s, true, null);
            int score = pg.current_score;
            assertTrue(score > 0);
            // then into the way of the torpedoes until they sink the submarine; revived once
            ComponentActor player = pg.getPlayer();
            // Steers into the torpedoes of subShooter enemies, for up to 900 steps, until the
            // submarine's health is gone.
            for (int i = 0; i < 900 && pg.playerBehavior.health.isAlive(); i++) hunt(s, false, "subShooter");
            for (int i = 0; i < 150 && shown(s, ReviveUI.class) == null; i++) frames(1);
            // The coins are set after the offer is up, then 30 frames let it come in before its
            // c2000 button is tapped.
            settings.setCoin(2000);
            frames(30);
            MenuJobsTest.tap(MenuJobsTest.find(shown(s, ReviveUI.class), "ui.atlas", "c2000"));
            frames(1);
            assertTrue(pg.playerBehavior.health.isAlive() && !pg.game_over);
            assertEquals(1, player.getColor().a, 0);
            for (int i = 0; i < 900 && pg.playerBehavior.health.isAlive(); i++) hunt(s, false, "subShooter");
            // The endless level's clock never advanced through either life.
            assertEquals(0, pg.timer.getElapsed(), 0);
            for (int i = 0; i < 400 && shown(s, GameOverUI.class) == null; i++) s.render(0.25f);
            assertNotNull(shown(s, GameOverUI.class));
            frames(60);
            // After 60 more frames the saved submarine high score equals the final score, which
            // must be no lower than the score before the torpedo run.
            assertEquals(pg.current_score, settings.getHighScore(Levels.SUBMARINE));
            assertTrue(pg.current_score >= score);
        });
    }
}
