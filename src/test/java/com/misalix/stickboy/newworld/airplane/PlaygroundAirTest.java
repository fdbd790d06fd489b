/*
 * Drives a ScreenAir directly, with no menu or loading screen, by calling render with fixed steps.
 * One test checks that an enemy passing the base costs its power and that a killed enemy pays its
 * coins. The other checks that every enemy row of each air level CSV builds an enemy with a
 * behaviour tree, and a parachute only for parachutists.
 */
package com.misalix.stickboy.newworld.airplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.GdxTest;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

import org.junit.Test;

public class PlaygroundAirTest {

    static BaseGame game() {
        // Uses the game that Utils holds if there is one. Otherwise it makes a BaseGame whose
        // create does nothing.
        return Utils.getBaseGame() != null ? Utils.getBaseGame() : new BaseGame() {
            public void create() {
            }
        };
    }

    static int glv(int llv) {
        // game() runs before Levels is read.
        game();
        int glv = 1;
        while (Levels.type(glv) != Levels.AIR || Levels.offset(glv) != llv) glv++;
        return glv;
    }

    /** the next enemy the level sends, after rendering the running screen up to it */
    static EnemyBehavior nextEnemy(ScreenAir s, EnemyBehavior after) {
        // Renders up to 300 frames of 1/30 s and returns the first enemy on the layer that is not
        // after. Passing null accepts any enemy.
        for (int i = 0; i < 300; i++) {
            s.render(1 / 30f);
            for (Actor a : s.pg.enemy_layer.getChildren()) {
                EnemyBehavior eb = ((ComponentActor) a).getComponentByType(EnemyBehavior.class);
                if (eb != null && eb != after) return eb;
            }
        }
        throw new AssertionError("no enemy came");
    }

    @Test
    public void enemyPastTheBaseCostsItsPowerAndAKilledOnePaysItsCoins() {
        GdxTest.run(() -> {
            BaseGame game = game();
            ScreenAir s = new ScreenAir(game);
            s.setup(glv(1));
            game.setScreen(s);
            // render(0) makes one pass with no game time before the level is resumed.
            s.render(0);
            s.getHub().sendMessage(null, 9); // resume
            PlaygroundAir pg = s.pg;
            int base = pg.baseHealth.getHp();

            EnemyBehavior first = nextEnemy(s, null);
            // Moving the first enemy to x 800 puts it past the base. The next frame takes its
            // power from the base and counts it collected once.
            first.getActor().setX(800);
            s.render(1 / 30f);
            assertEquals(base - first.getData().power, pg.baseHealth.getHp());
            assertEquals(1, pg.collector.collectCount);
            // The level is still running because one enemy's power did not bring the base to 0.
            assertTrue(pg.getState() == PlaygroundAir.State.Running);

            EnemyBehavior second = nextEnemy(s, first);
            long coins = PlatformDC.get().getSettings().getCoin();
            // Damage equal to the enemy's max health kills it. It is collected a second time,
            // counted as one kill, and its coin_value is paid, while the base keeps its earlier
            // hp.
            pg.on_enemy_hurt(second, 0, second.getHealth().getMax());
            assertEquals(2, pg.collector.collectCount);
            assertEquals(1, pg.es.getKilled());
            assertEquals(coins + second.getData().coin_value, PlatformDC.get().getSettings().getCoin());
            assertEquals(base - first.getData().power, pg.baseHealth.getHp());
        });
    }

    @Test
    public void everyAirLevelEnemyTypeHasATree() {
        GdxTest.run(() -> {
            // Reads cs/lvA1.csv, cs/lvA2.csv and so on in turn, stopping at the first number with
            // no file.
            for (int llv = 1; Gdx.files.internal("cs/lvA" + llv + ".csv").exists(); llv++) {
                List<EnemyOrderItem> rows = Helper.loadCSV(EnemyOrderItem.class, "cs/lvA" + llv + ".csv");
                EnemyEmitterA emitter = new EnemyEmitterA();
                emitter.setup(glv(llv), rows);
                // Draws rows.size() - 1 enemies and compares the k-th with row k, so row 0 is
                // never compared.
                for (int i = 1; i < rows.size(); i++) {
                    ComponentActor a = emitter.tryAddEnemy(1000);
                    assertNotNull(a.getComponentByType(EnemyBehavior.class).ai_root);
                    // only parachutists carry a shield
                    String type = rows.get(i).toDataSource().getString("type", "");
                    assertEquals(type.startsWith("para"), a.getPartComponentByTag("parachute") != null);
                }
            }
        });
    }
}
