/*
 * Builds the first robot level's screen directly and renders one pose, then drops player bullets
 * straight onto the robot's head and low on its body, and checks that the head hit costs exactly
 * twice the body hit.
 */
package com.misalix.stickboy.newworld.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.GdxTest;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.Levels;

import org.junit.Test;

public class PlaygroundRobotTest {

    /**
     * A pooled actor with a BulletBox of type 1 and power 10 using the robotBullet config; act(0)
     * runs the hit check with no time passing, so the bullet stays where it was put.
     */
    static void shoot(PlaygroundRobot pg, float x, float y) {
        ComponentActor b = Objects.getCA();
        BulletBox box = Objects.getComponent(BulletBox.class);
        box.setType(1);
        box.setPower(10);
        box.set(PlatformDC.get().csv().getBulletConfig("robotBullet"));
        b.addComponent(box);
        b.setPosition(x, y);
        pg.addBullet(b);
        pg.act(0); // collision only: nothing moves
    }

    @Test
    public void bulletOnTheHeadCostsTheRobotTwiceWhatOneOnItsBodyCosts() {
        GdxTest.run(() -> {
            BaseGame game = Utils.getBaseGame() != null ? Utils.getBaseGame() : new BaseGame() {
                public void create() {
                }
            };
            // The first robot level, the one at offset 1 of its type.
            int glv = 1;
            while (Levels.type(glv) != Levels.ROBOT || Levels.offset(glv) != 1) glv++;
            ScreenRobot s = new ScreenRobot(game);
            s.setup(glv);
            game.setScreen(s);
            s.render(0);
            s.getHub().sendMessage(null, 9); // resume
            s.render(1 / 30f);
            PlaygroundRobot pg = s.pg;
            RobotBehavior robot = pg.robot;
            ComponentActor ra = robot.getActor();

            // the head's centre, from the pose the last frame drew
            Slot head = robot.headSlot;
            RegionAttachment att = (RegionAttachment) head.getAttachment();
            // The attachment's local offset goes through its bone to skeleton coordinates, then
            // the actor's position is added.
            Vector2 v = head.getBone().localToWorld(new Vector2(att.getX(), att.getY())).add(ra.getX(), ra.getY());

            int hp = robot.health.getHp();
            shoot(pg, v.x, v.y);
            int byHead = hp - robot.health.getHp();
            assertTrue(byHead > 0);

            pg.comboCounter.flush(pg.starEvaluateData);
            hp = robot.health.getHp();
            shoot(pg, ra.getX(), ra.getY() + 30); // low on the body, clear of head, injector and shield
            // If the head shot cost 20, the body shot must cost exactly 10; both bullets are gone
            // after hitting.
            assertEquals(byHead, 2 * (hp - robot.health.getHp()));
            assertEquals(0, pg.bulletsP.size);
        });
    }
}
