/*
 * Opens a submarine screen on the first map level of that kind and advances it in 0.1 s renders.
 * It checks that the fish born at the right edge faces flipped and the one born at the left does
 * not. Each must then be detached from the stage and added to the collector's count once it swims
 * out past the far edge.
 */
package com.misalix.stickboy.newworld.submarine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.GdxTest;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.Levels;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PlaygroundSubmarineTest {

    /**
     * Gathers the children of the playground's polygon group that carry an EnemyBehavior; every
     * child is cast to ComponentActor, so any other actor type there would throw.
     */
    static List<ComponentActor> enemies(PlaygroundSubmarine pg) {
        List<ComponentActor> list = new ArrayList<ComponentActor>();
        for (Actor a : pg.polyGroup.getChildren()) {
            if (((ComponentActor) a).getComponentByType(EnemyBehavior.class) != null) list.add((ComponentActor) a);
        }
        return list;
    }

    @Test
    public void enemiesSwimAcrossFromTheirSideAndAreCountedWhenTheyLeave() {
        GdxTest.run(() -> {
            BaseGame game = Utils.getBaseGame() != null ? Utils.getBaseGame() : new BaseGame() {
                public void create() {
                }
            };
            // Scans levels upward from 1 for the submarine level at offset 1; the loop has no
            // bound, so it would not end if no such level existed.
            int glv = 1;
            while (Levels.type(glv) != Levels.SUBMARINE || Levels.offset(glv) != 1) glv++;
            ScreenSubmarine s = new ScreenSubmarine(game);
            s.setup(glv);
            game.setScreen(s);
            s.render(0);
            s.getHub().sendMessage(null, 9); // resume
            PlaygroundSubmarine pg = s.pg;

            // lvS1: a fish born at x 860 at 0.5 s, then one born at x -60 at 3.5 s, both at 60/s
            float t = 0;
            // Renders 0.1 s frames until the first enemy appears, keeping t as the elapsed time
            // for the exit deadlines below.
            for (; enemies(pg).isEmpty(); t += 0.1f) s.render(0.1f);
            ComponentActor fromRight = enemies(pg).get(0);
            assertTrue(CharacterBehavior.getSkeleton(fromRight).getFlipX());
            for (; enemies(pg).size() < 2; t += 0.1f) s.render(0.1f);
            ComponentActor fromLeft = enemies(pg).get(1);
            assertTrue(!CharacterBehavior.getSkeleton(fromLeft).getFlipX());

            // out 120 past the left edge after (860 + 120) / 60 s, past the right one likewise
            for (; t < 0.5f + 980 / 60f + 0.3f; t += 0.1f) s.render(0.1f);
            // At 0.5 + 980/60 + 0.3 ≈ 17.13 s the right-born fish has covered the 980 to the left
            // exit, with 0.3 s to spare.
            assertNull(fromRight.getParent());
            assertEquals(1, pg.collector.count);
            // The left-born fish likewise must be out by 3.5 + 16.33 + 0.3 ≈ 20.13 s.
            for (; t < 3.5f + 980 / 60f + 0.3f; t += 0.1f) s.render(0.1f);
            assertNull(fromLeft.getParent());
            assertEquals(2, pg.collector.count);
        });
    }
}
