/*
 * Loads tower level CSVs and feeds their rows to EnemyEmitterT. For the first level it checks that
 * enemies come out in row order, with row 0 skipped, at their born time and position. For every
 * level it checks that each enemy gets a behaviour tree and the type of its row.
 */
package com.misalix.stickboy.newworld.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.misalix.GdxTest;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

import org.junit.Test;

public class EnemyEmitterTTest {

    /**
     * Creates an anonymous BaseGame when Utils has none before querying Levels, then searches
     * upward from 1, without bound, for the tower level at offset llv.
     */
    static int glv(int llv) {
        if (Utils.getBaseGame() == null) new BaseGame() {
            public void create() {
            }
        };
        int glv = 1;
        while (Levels.type(glv) != Levels.TOWER || Levels.offset(glv) != llv) glv++;
        return glv;
    }

    @Test
    public void releasesTheEnemiesOfItsLevelFileAtTheirTimesThenReportsNoneLeft() {
        GdxTest.run(() -> {
            List<EnemyOrderItem> rows = Helper.loadCSV(EnemyOrderItem.class, "cs/lvT1.csv");
            EnemyEmitterT emitter = new EnemyEmitterT();
            emitter.setup(glv(1), rows);
            assertEquals(rows.size() - 1, emitter.getTotalEnemyNumber());

            int next = 1; // row 0 is the player
            // Each pass is one 0.01 s tick, so frame times the tick is the emitter's elapsed time.
            for (int frame = 1; emitter.hasEnemy(); frame++) {
                assertTrue("still emitting after the last row", frame < 10000);
                ComponentActor a = emitter.tryAddEnemy(0.01f);
                if (a == null) continue;
                EnemyOrderItem row = rows.get(next++);
                // Born times are in milliseconds: a row born at 2500 must appear at frame 250,
                // give or take 1.5 ticks.
                assertEquals(row.getBornTime() / 1000f, frame * 0.01f, 0.015f);
                assertEquals(row.getBornX(), a.getX(), 0);
                assertEquals(row.getBornY(), a.getY(), 0);
            }
            assertEquals(rows.size(), next);
            assertEquals(emitter.getTotalEnemyNumber(), emitter.getAddedEnemyNumber());
            // Once all rows are out, even a 100 s tick adds nothing.
            assertNull(emitter.tryAddEnemy(100));
        });
    }

    @Test
    public void everyTowerLevelEnemyGetsTheTreeOfItsType() {
        GdxTest.run(() -> {
            for (int llv = 1; Gdx.files.internal("cs/lvT" + llv + ".csv").exists(); llv++) {
                List<EnemyOrderItem> rows = Helper.loadCSV(EnemyOrderItem.class, "cs/lvT" + llv + ".csv");
                EnemyEmitterT emitter = new EnemyEmitterT();
                int glv = glv(llv);
                emitter.setup(glv, rows);
                for (int i = 1; i < rows.size(); i++) {
                    // A 1000 s tick is expected to release the next row on each call; a null here
                    // would fail on the line below.
                    ComponentActor a = emitter.tryAddEnemy(1000);
                    EnemyBehavior eb = a.getComponentByType(EnemyBehavior.class);
                    assertNotNull(eb.root);
                    assertEquals(rows.get(i).toDataSource().getInt("type", 0), eb.enemy_type_id);
                }
                // the endless level starts over
                assertEquals(Levels.isEndlessLv(glv), emitter.hasEnemy());
            }
        });
    }
}
