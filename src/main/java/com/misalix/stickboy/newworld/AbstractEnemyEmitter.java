/*
 * Base class for spawning a level's enemies. setup loads the level's enemy order rows, either from
 * the CSV named from the global level number or from a supplied list. It wraps them in an
 * EnemyEmitter2 that hands out rows over time. tryAddEnemy asks the emitter for the next due row,
 * converts it to a DataSource and passes it with a running index to the subclass's createEnemy.
 * The list's first row is left out of the emitter's view and the total count, so sizes and indices
 * are shifted by one.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.Helper;

import java.util.List;

public abstract class AbstractEnemyEmitter {
    protected int glv;
    List<EnemyOrderItem> list;
    EnemyEmitter2 ee;
    int count = 0;

    /**
     * The CSV path is "cs/lv" plus the level type name plus the local offset, the same path
     * makeLvCSV builds.
     */
    public void setup(int glv, boolean loop) {
        int local = glvToLocal(glv);
        String lvType = glvToName(glv);
        List<EnemyOrderItem> list1 = Helper.loadCSV(EnemyOrderItem.class, "cs/lv" + lvType + local + ".csv");
        this.setup(glv, loop, list1);
    }

    public void setup(int glv, boolean loop, List<EnemyOrderItem> list) {
        this.glv = glv;
        this.list = list;
        // The emitter reads rows through Array, which looks up this.list on every call, so it sees
        // the list assigned just above.
        ee = new EnemyEmitter2(new Array(), loop);
    }

    public int glv() {
        return glv;
    }

    public int glvToLocal(int glv) {
        return Levels.offset(glv);
    }

    String glvToName(int glv) {
        return Levels.levelTypeToName(Levels.type(glv));
    }

    public boolean isLoop() {
        return ee.loop;
    }

    public boolean hasEnemy() {
        return ee.hasEnemy();
    }

    public int getAddedEnemyNumber() {
        return count;
    }

    public int getTotalEnemyNumber() {
        return list.size() - 1;
    }

    public ComponentActor tryAddEnemy(float delta) {
        EnemyOrderItem item = ee.update(delta);
        if (item == null) {
            return null;
        }
        return addEnemy(item);
    }

    protected ComponentActor addEnemy(EnemyOrderItem item) {
        DataSource dataSource = item.toDataSource();
        // count is post-incremented, so the first enemy gets index 0 and getAddedEnemyNumber then
        // reports 1.
        return createEnemy(item, dataSource, count++);
    }

    protected abstract ComponentActor createEnemy(EnemyOrderItem item, DataSource dataSource, int enemyCount);

    /**
     * A view that hides the list's first row: size is 0 for a null list and otherwise one less
     * than the list, and index 0 maps to row 1.
     */
    class Array implements SimpleList<EnemyOrderItem> {

        @Override
        public int size() {
            return list != null ? list.size() - 1 : 0;
        }

        @Override
        public EnemyOrderItem get(int index) {
            return list.get(index + 1);
        }
    }

    public static String makeLvCSV(int glv) {
        String type = Levels.levelTypeToName(Levels.type(glv));
        int localGlv = Levels.offset(glv);
        return "cs/lv" + type + localGlv + ".csv";
    }
}
