/*
 * Turns each enemy order into an actor for the kongfu stage. The inherited setup decides from the
 * level number whether the run is endless. createEnemy builds an EnemyBehavior for the level,
 * places it at the order's birth point, and picks its starting behaviors from a one-character type
 * read from the enemy data. Types that carry a weapon or fight with a skin draw that skin at
 * random from a fixed list.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.math.MathUtils;
import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.AbstractEnemyEmitter;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;

import java.util.List;

public class EnemyEmitterK extends AbstractEnemyEmitter {
    public void setup(int glv) {
        super.setup(glv, Levels.isEndlessLv(glv));
    }

    public void setup(int glv, List<EnemyOrderItem> orderList) {
        super.setup(glv, Levels.isEndlessLv(glv), orderList);
    }

    /**
     * Skin names handed to makeWeapon1 and makeBattle; randomSkin picks one of the five with equal
     * odds.
     */
    static final String[] skins = {"bang", "fuzi", "guan", "kandao", "sdao"};

    static String randomSkin() {
        // MathUtils.random with ints includes both ends, so the upper bound is length - 1, giving
        // indexes 0 to 4 here.
        return skins[MathUtils.random(0, skins.length - 1)];
    }

    @Override
    protected ComponentActor createEnemy(EnemyOrderItem item, DataSource ds, int index) {
        EnemyBehavior bc = new EnemyBehavior(ds).setup(glv());
        ComponentActor actor = bc.getActor();
        actor.setPosition(item.getBornX(), item.getBornY());
        // A type absent from the data falls back to the default, which fails the one-character
        // check just like a longer string and throws.
        String type = ds.getString("type", "");
        if (type.length() != 1) {
            throw new IllegalArgumentException("bad enemy type = " + type);
        }
        switch (type.charAt(0)) {
            case 's': {
                bc.setBC(bc.makeFight());
                break;
            }
            case 'B': {
                bc.setBC(bc.makeFight());
                // B and T first set a fight behavior and then push a weapon behavior with a random
                // skin on top of it.
                bc.pushBC(bc.makeWeapon1(randomSkin()));
                break;
            }
            case 'S': {
                bc.setBC(bc.makeBattle(randomSkin()));
                break;
            }
            case 'A': {
                bc.setBC(bc.makeBattle(randomSkin()));
                break;
            }
            case 'T': {
                bc.setBC(bc.makeFight());
                bc.pushBC(bc.makeWeapon1(randomSkin()));
                break;
            }
            case 'j': {
                // makeJ gets a coin flip, so each 'j' enemy is one of two variants by chance.
                bc.setBC(bc.makeJ(MathUtils.randomBoolean()));
                break;
            }
            case 'g': {
                bc.setBC(bc.makeFight());
                break;
            }
            case 'a': {
                bc.setBC(bc.makeFight());
                break;
            }
            case 'G': {
                bc.setBC(bc.makeBattle(randomSkin()));
                break;
            }
            case 'r': {
                bc.setBC(bc.makeRushInScreen());
                break;
            }
            default:
                // Any character not listed throws, so an unknown type stops this enemy from being
                // created.
                throw new IllegalArgumentException("invalid enemy type");
        }
        return actor;
    }
}
