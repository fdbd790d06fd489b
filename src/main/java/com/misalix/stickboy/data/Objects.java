package com.misalix.stickboy.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.components.Component;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Pools of ComponentActors and of components. A component class gets a pool when it is first
 * asked for; a component given back is reset and kept only if its class has one.
 */
public class Objects {
    static final Pool<ComponentActor> actors = new Pool<ComponentActor>() {
        @Override
        protected ComponentActor newObject() {
            return new ComponentActor();
        }
    };
    static final Map<Class<?>, Array<Component>> pools = new HashMap<Class<?>, Array<Component>>();

    public static ComponentActor getCA() {
        return actors.obtain();
    }

    /** The actor is reset (ComponentActor.reset); destroy() it first to give its components back. */
    public static void putCA(ComponentActor actor) {
        actors.free(actor);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Component> T getComponent(Class<T> type) {
        Array<Component> pool = pools.get(type);
        if (pool == null) {
            pool = new Array<Component>();
            pools.put(type, pool);
        }
        if (pool.size > 0)
            return (T) pool.pop();
        try {
            return type.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + type.getName(), e);
        }
    }

    public static void putComponent(Component component) {
        Array<Component> pool = pools.get(component.getClass());
        if (pool == null)
            return;
        component.reset();
        pool.add(component);
    }

    public static SkeletonComponent skeletonDataToComponent(SkeletonData data) {
        return getComponent(SkeletonComponent.class).setup(data);
    }
}
