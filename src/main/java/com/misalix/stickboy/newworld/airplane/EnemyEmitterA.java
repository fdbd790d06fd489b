package com.misalix.stickboy.newworld.airplane;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterA extends AbstractEnemyEmitter {
    public void setup(int glv, List<EnemyOrderItem> orderList) {
        super.setup(glv, Levels.isEndlessLv(glv), orderList);
    }

    /**
     * The string "type" of the enemy data names the behaviour tree: walker, tank, bomber, tank2,
     * shooter, plain, fall, para, paraShoot. Any other value aborts the spawn. The position is set
     * before the tree is built, because the builders read it.
     */
    @Override
    protected ComponentActor createEnemy(EnemyOrderItem item, DataSource ds, int index) {
        EnemyBehavior eb = new EnemyBehavior(ds).setup(glv());
        ComponentActor actor = eb.getActor();
        actor.setPosition(item.getBornX(ds), item.getBornY(ds));
        String type = ds.getString("type", "");
        if (type.equals("walker")) {
            eb.setRoot(eb.make33());
        } else if (type.equals("tank")) {
            eb.setRoot(eb.makeTank());
        } else if (type.equals("bomber")) {
            eb.setRoot(eb.makeBomber());
        } else if (type.equals("tank2")) {
            eb.setRoot(eb.makeTank2());
        } else if (type.equals("shooter")) {
            eb.setRoot(eb.make3());
        } else if (type.equals("plain")) {
            eb.setRoot(eb.makePlain());
        } else if (type.equals("fall")) {
            eb.setRoot(eb.makeFall());
        } else if (type.equals("para")) {
            eb.setRoot(eb.make_parachute(false));
        } else if (type.equals("paraShoot")) {
            eb.setRoot(eb.make_parachute(true));
        } else {
            throw new IllegalArgumentException("bad enemy type = " + type);
        }
        return actor;
    }
}
