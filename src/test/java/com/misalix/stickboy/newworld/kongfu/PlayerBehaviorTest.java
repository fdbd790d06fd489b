package com.misalix.stickboy.newworld.kongfu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.esotericsoftware.spine.Skeleton;
import com.misalix.GdxTest;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.BundleData;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.StarEvaluateData;

import org.junit.Test;

/**
 * The kung-fu player on a running playground of the first kung-fu level: its blows against
 * enemies placed by hand, its weapon from pick-up to throw.
 */
public class PlayerBehaviorTest {

    static PlaygroundKongfu playground() {
        if (Utils.getBaseGame() == null) new BaseGame() {
            public void create() {
            }
        };
        int glv = 1;
        while (Levels.type(glv) != Levels.KONGFU || Levels.offset(glv) != 1) glv++;
        PlaygroundKongfu pg = new PlaygroundKongfu();
        pg.starEvaluateData = new StarEvaluateData();
        pg.setup(glv);
        new Stage(800, 480, false).addActor(pg);
        pg.act(0);                  // first act subscribes and pauses
        pg.receiveMessage(9, null); // resume
        pg.pauseAddEnemy = true;    // only the enemies placed by the test
        return pg;
    }

    static EnemyBehavior enemy(PlaygroundKongfu pg, float x) {
        DataSource ds = new DataSource(PlatformDC.get().csv().getCharData("kongfu_s"), BundleData.EMPTY);
        EnemyBehavior e = new EnemyBehavior(ds).setup(pg.glv);
        e.getActor().setPosition(x, 120);
        pg.addEnemy(e);
        return e;
    }

    static void act(PlaygroundKongfu pg, float seconds) {
        for (float t = 0; t < seconds; t += 0.05f) pg.act(0.05f);
    }

    @Test
    public void blowHitsOnlyEnemiesInReachOnTheTouchedSide() {
        GdxTest.run(() -> {
            PlaygroundKongfu pg = playground();
            PlayerBehavior player = pg.playerBehavior;
            // reach: half the summed hit widths (40 + 40) plus 70
            EnemyBehavior nearLeft = enemy(pg, 400 - 100);
            EnemyBehavior farLeft = enemy(pg, 400 - 130);
            EnemyBehavior nearRight = enemy(pg, 400 + 60);
            int hp = nearLeft.health.getHp();

            player.on_touch(100, 5);   // a tap on the left half
            act(pg, 0.6f);
            assertEquals(hp - player.getLightPower(), nearLeft.health.getHp());
            assertEquals(hp, farLeft.health.getHp());
            assertEquals(hp, nearRight.health.getHp());

            player.on_touch(700, -40); // a swipe down on the right half: the heavy sweep
            act(pg, 0.6f);
            assertEquals(hp - player.getHeavyPower(), nearRight.health.getHp());
            assertEquals(hp - player.getLightPower(), nearLeft.health.getHp());

            // the stimulant raises the blows until it ends
            int light = player.getLightPower();
            player.addPowerByStimulant();
            assertTrue(player.getLightPower() > light);
            pg.receiveMessage(133, null);
            assertEquals(light, player.getLightPower());

            // no blow once dead
            player.health.setHP_unsafe(0);
            player.on_touch(100, 5);
            act(pg, 0.6f);
            assertEquals(hp - light, nearLeft.health.getHp());
        });
    }

    @Test
    public void enemyBlowHurtsOnlyWhereItMeetsTheBodySlots() {
        GdxTest.run(() -> {
            PlaygroundKongfu pg = playground();
            PlayerBehavior player = pg.playerBehavior;
            int hp = player.health.getHp();
            EnemyBehavior e = enemy(pg, 460);
            CharacterBehavior.getSkeleton(e.getActor()).setFlipX(true); // facing the player

            // level with the hit box, but high above the body
            e.getActor().setY(400);
            e.check_attack(1);
            assertEquals(hp, player.health.getHp());

            e.getActor().setY(120);
            e.check_attack(1);
            assertEquals(hp - e.getNormalPower(), player.health.getHp());
        });
    }

    @Test
    public void pickedWeaponSwingsOnceThenFliesAndLeavesTheHandsEmpty() {
        GdxTest.run(() -> {
            PlaygroundKongfu pg = playground();
            PlayerBehavior player = pg.playerBehavior;
            Skeleton skeleton = CharacterBehavior.getSkeleton(player.getActor());

            // a weapon dropped just in front of the player (facing right) is taken on its update
            WeaponBehavior dropped = new WeaponBehavior("kandao");
            dropped.getActor().setPosition(440, 150);
            pg.addWeaponDropped(dropped.getActor());
            skeleton.setFlipX(false);
            act(pg, 0.05f);
            assertEquals(0, pg.dropped_weapons.size);
            assertEquals("kandao", skeleton.getSkin().getName());

            EnemyBehavior close = enemy(pg, 400 + 100);
            int hp = close.health.getHp();
            player.on_touch(700, 0);   // the first attack is a swing
            act(pg, 0.6f);
            assertEquals(hp - player.getWeaponPower(), close.health.getHp());
            assertEquals("kandao", skeleton.getSkin().getName());

            player.on_touch(700, 0);   // then the weapon is thrown
            act(pg, 0.6f);
            assertEquals(1, pg.player_throw_weapons.size);
            WeaponBehavior thrown = pg.player_throw_weapons.get(0).getComponentByType(WeaponBehavior.class);
            assertTrue(thrown.getSpeedX() > 0);
            assertEquals(WeaponBehavior.WEAPON_PLAYER, thrown.getType());
            assertEquals(skeleton.getData().getDefaultSkin(), skeleton.getSkin());
            assertNull(player.try_get_weapon_slot().getAttachment());
        });
    }
}
