package com.misalix.stickboy.newworld.submarine;

import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterS extends AbstractEnemyEmitter {
    public void setup(int glv, List<EnemyOrderItem> orderList) {
        super.setup(glv, Levels.isEndlessLv(glv), orderList);
    }

    /**
     * An enemy born right of x = 400 swims left and is flipped, which is also how
     * PlaygroundSubmarine tells the side it leaves by. Enemies with a bullet "config" shoot, the
     * others only swim.
     */
    @Override
    protected ComponentActor createEnemy(EnemyOrderItem item, DataSource ds, int index) {
        EnemyBehavior eb = new EnemyBehavior(ds).setup(index);
        ComponentActor actor = eb.getActor();
        float x = item.getBornX(ds);
        actor.setPosition(x, item.getBornY(ds));
        CharacterBehavior.getSkeleton(actor).setFlipX(x > 400);
        eb.setRoot(eb.bulletConfig != null ? eb.build1() : eb.build0());
        return actor;
    }
}
