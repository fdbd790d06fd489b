package com.misalix.stickboy.newworld.tower;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterT extends AbstractEnemyEmitter {
    public void setup(int glv, List<EnemyOrderItem> orderList) {
        super.setup(glv, Levels.isEndlessLv(glv), orderList);
    }

    /**
     * The int "type" of the enemy data is one of the EnemyBehavior.ENEMY_TYPE__ values; any other
     * value aborts the spawn. The position is set before the tree is built, because the builders
     * read it to pick their facing.
     */
    @Override
    protected ComponentActor createEnemy(EnemyOrderItem item, DataSource ds, int index) {
        EnemyBehavior eb = new EnemyBehavior(ds).setup(glv());
        ComponentActor actor = eb.getActor();
        float x = item.getBornX(ds), y = item.getBornY(ds);
        actor.setPosition(x, y);
        int type = ds.getInt("type", 0);
        switch (type) {
            case EnemyBehavior.ENEMY_TYPE__ASSAULT:
                eb.setRoot(eb.buildAssault(eb));
                break;
            case EnemyBehavior.ENEMY_TYPE__PARACHUTE:
                eb.setRoot(eb.buildParachute(eb));
                break;
            case EnemyBehavior.ENEMY_TYPE__TANK:
                eb.setRoot(eb.buildTank(eb));
                break;
            case EnemyBehavior.ENEMY_TYPE__GIANT:
                eb.setRoot(eb.buildGiant(eb));
                break;
            case EnemyBehavior.ENEMY_TYPE__AIRCRAFT: {
                // An aircraft born left of the tower flies right first.
                EnemyBehavior.BirthInfo bi = new EnemyBehavior.BirthInfo().dir(x < 400).pos(x, y);
                eb.setRoot(eb.buildAircraft(eb, bi));
                break;
            }
            case EnemyBehavior.ENEMY_TYPE__BOMBER:
                eb.setRoot(eb.buildBomber(eb));
                break;
            default:
                throw new IllegalArgumentException("bad enemy type = " + type);
        }
        return actor;
    }
}
