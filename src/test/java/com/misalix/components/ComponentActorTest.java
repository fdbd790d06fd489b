/*
 * Walks one pooled ComponentActor through its life. Components taken from Objects are attached,
 * then the actor is acted, hit-tested and moved by a DynamicSystem. The skeleton is removed and
 * added again, and finally the actor is destroyed. The test then checks that everything given back
 * to the pools comes out again as the same object, reset. The order list records which parts ran
 * during act, and the hook reads bone b's height after the animation is applied.
 */
package com.misalix.components;

import static org.junit.Assert.*;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Health;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.ReturnCode;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class ComponentActorTest {

    /** A bone "b" moved up 100 by the 1 s animation "up". */
    static SkeletonData skeletonData() throws Exception {
        // SkeletonJson reads from a FileHandle, so the JSON goes into a temporary file that is
        // deleted when the JVM exits.
        File f = File.createTempFile("skeleton", ".json");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("{\"bones\":[{\"name\":\"root\"},{\"name\":\"b\",\"parent\":\"root\"}],"
                + "\"animations\":{\"up\":{\"bones\":{\"b\":{\"translate\":"
                + "[{\"time\":0,\"x\":0,\"y\":0},{\"time\":1,\"x\":0,\"y\":100}]}}}}}");
        w.close();
        // An empty atlas is enough because the skeleton has bones and an animation but no
        // attachments that need regions.
        return new SkeletonJson(new TextureAtlas()).readSkeletonData(new FileHandle(f));
    }

    @Test
    public void componentsUpdateHitAndGoBackToThePools() throws Exception {
        final List<String> order = new ArrayList<String>();
        final float[] aiDelta = new float[1];
        ComponentActor ca = Objects.getCA();

        AIComponent ai = new AIComponent();
        ai.setRoot(new BehaviorComponent() {
            public ReturnCode behave(float dt) {
                order.add("ai");
                aiDelta[0] = dt;
                return ReturnCode.Running;
            }
        });
        ca.addComponent(ai);
        Health health = Objects.getComponent(Health.class).init(10);
        ca.addComponent(health);
        HitBoxComponent box = Objects.getComponent(HitBoxComponent.class).set(-10, 0, 20, 40);
        ca.addComponent(box);
        final SkeletonComponent sc = Objects.skeletonDataToComponent(skeletonData());
        ca.addComponent(sc);
        final float[] hookY = new float[1];
        SkeletonComponent.Hook hook = new SkeletonComponent.Hook() {
            public void update(Skeleton skeleton) {
                order.add("skeleton");
                skeleton.updateWorldTransform();
                hookY[0] = skeleton.findBone("b").getWorldY();
            }
        };
        sc.setHook(hook);
        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        dc.vx = 10;
        ca.addComponent(dc);
        DynamicSystem ds = new DynamicSystem();
        // The dynamic component is on both the actor and the system; only ds.update moves the
        // actor, by vx * dt.
        ds.addComponent(dc);

        // the skeleton, added last, animates first, at the actor's time scale; the hook sees the
        // applied pose
        sc.getAnimationState().setAnimation(0, "up", false);
        ca.setTimeScale(0.5f);
        ca.act(1f);
        assertEquals("[skeleton, ai]", order.toString());
        assertEquals(0.5f, aiDelta[0], 1e-6f);
        // At time scale 0.5, act(1) advances the 1 s animation by 0.5 s, half of the 100 rise, so
        // b is at 50; the AI receives the same scaled 0.5.
        assertEquals(50f, hookY[0], 1e-3f);
        assertSame(health, ca.getPartComponentByTag(Health.TAG));

        // the hit box is in parent units from the actor's position, whatever the actor's scale
        ca.setPosition(100, 50);
        ca.setScale(2);
        // At scale 2, local (2.5, 15) is 5 and 30 parent units from the actor, inside the box's
        // -10..10 by 0..40. Local 7.5 is 15 units away, past the box's right edge.
        assertSame(ca, ca.hit(5f / 2, 30f / 2, true));
        assertNull(ca.hit(15f / 2, 30f / 2, true));
        ds.update(1);
        // vx 10 for 1 s moves x from 100 to 110.
        assertEquals(110f, ca.getX(), 1e-6f);

        // a removed skeleton no longer animates; from the pool it can join an actor again
        ca.removeComponent(sc);
        order.clear();
        ca.act(0.1f);
        assertEquals("[ai]", order.toString());
        // Removing sc gave it back to the pool, so the next request for a skeleton component
        // returns the same object.
        assertSame(sc, Objects.skeletonDataToComponent(skeletonData()));
        ca.addComponent(sc);
        // The hook is set again because the component has just come from the pool, which hands
        // components back reset.
        sc.setHook(hook);
        order.clear();
        ca.act(0.1f);
        assertEquals("[skeleton, ai]", order.toString());

        // After destroy the actor has no hit component, Health no longer points at it, no hit test
        // succeeds, and the dynamic system no longer moves it.
        ca.destroy();
        assertNull(ca.getComponent(Subsystem.HIT));
        assertNull(health.getActor());
        assertNull(ca.hit(5f / 2, 30f / 2, true));
        ds.update(1);
        assertEquals("a destroyed actor leaves the dynamic system", 110f, ca.getX(), 1e-6f);

        // pooled components come back reset; a part keeps its tag
        assertSame(sc, Objects.skeletonDataToComponent(skeletonData()));
        assertSame(box, Objects.getComponent(HitBoxComponent.class));
        assertEquals(0f, box.width, 0f);
        assertSame(dc, Objects.getComponent(DynamicComponent.class));
        assertEquals(0f, dc.vx, 0f);
        Health h = Objects.getComponent(Health.class);
        assertSame(health, h);
        assertEquals(Health.TAG, h.getTag());
        // Reset shows as zero width, zero vx and hp 0, while Health keeps its tag so it can still
        // be found as that part.
        assertEquals(0, h.getHp());

        // putCA returns the actor to the pool; the next getCA hands back the same actor with its
        // position reset to 0.
        Objects.putCA(ca);
        assertSame(ca, Objects.getCA());
        assertEquals(0f, ca.getX(), 0f);
    }
}
