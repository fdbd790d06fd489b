/*
 * A scene2d actor whose behavior is built from components held in three stores: one component per
 * subsystem, tagged parts, and an ordered list of behaviors. Adding a component sets its actor and
 * then calls enter. Removing one calls exit, clears its actor and passes it to
 * Objects.putComponent. act scales the delta by timeScale and updates every behavior. draw goes to
 * the RENDER component, hit goes to the HIT component, and events go to handlers in priority
 * order. As a Poolable, reset restores the defaults for reuse.
 */
package com.misalix.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.SnapshotArray;
import com.misalix.stickboy.data.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentActor extends Actor implements Pool.Poolable {
    /**
     * Holds one component per subsystem key. addSystemComponent and setRenderComponent replace any
     * earlier occupant of a key.
     */
    Map<Subsystem, SystemComponent> map = new HashMap<Subsystem, SystemComponent>();
    /**
     * Parts are keyed by their tag. In addPart, a second part with the same tag replaces the
     * first.
     */
    Map<String, PartComponent> parts = new HashMap<String, PartComponent>();
    /**
     * Behaviors are kept in insertion order and act updates them from last to first. A
     * SnapshotArray lets act bracket its loop with begin/end.
     */
    SnapshotArray<Component> behaviors = new SnapshotArray<Component>();
    /**
     * Kept sorted by ascending priority. It is created on the first registration, so null means no
     * handler was ever registered.
     */
    List<EventHandler> eventHandlers;
    /** 缺省为1.0, timeScale == 0 将完全停止行为, timeScale < 1 将放慢行为, 而timeScale >1 则加快行为 */
    float timeScale = 1.0f;

    /**
     * Looks only in the subsystem map, so BEHAVIOR or PART keys return null. Callers cast the
     * result to the concrete type.
     */
    public Component getComponent(Subsystem subsys) {
        return map.get(subsys);
    }



    @Override
    public void reset() {
        // Clears the stores without calling exit or Objects.putComponent on their contents;
        // destroy is what does that teardown.
        map.clear();
        parts.clear();
        behaviors.clear();
        if (eventHandlers != null)
            eventHandlers.clear();
        timeScale = 1.0f;
        // Actor.clear drops actions and listeners before the transform, color and visibility
        // return to their defaults.
        this.clear();//actions
        this.setName(null);
        this.setTouchable(Touchable.enabled);
        this.setVisible(true);
        this.setScale(1f);
        this.setColor(Color.WHITE);
        this.setPosition(0, 0);
        this.setSize(0, 0);
        this.setRotation(0);
        // Detaches from the parent group last, so a reset actor is not left on a stage.
        this.remove();
    }

    /**
     * Throws if this exact instance is already held in any of the three stores. The comparison is
     * by identity, not equals.
     */
    private void check(Component component) {
        for (Component c : map.values()) {
            if (c == component)
                throw new RuntimeException("component add two times");
        }
        for (Component c : parts.values()) {
            if (c == component)
                throw new RuntimeException("add two times");
        }
        if (behaviors.contains(component, true)) {
            throw new RuntimeException("add two times");
        }
    }


    /**
     * A subsystem holds only one component, so a later add removes the existing entry first. The
     * actor is set before enter() so enter() can reach getActor().
     */
    public void addSystemComponent(SystemComponent component) {
        // A component belongs to at most one actor at a time, so it must be detached before it is
        // added here.
        if (component.getActor() != null)
            throw new IllegalArgumentException("actor not null");
        if (component.subsystem() == null)
            throw new IllegalArgumentException("component subsystem is null");

        removeComponent(component.subsystem());
        map.put(component.subsystem(), component);
        component.actor = this;
        component.enter();
    }

    /**
     * Replaces the RENDER slot directly. The replaced renderer exits and is detached but, unlike a
     * replacement in addSystemComponent, it is not passed to Objects.putComponent.
     */
    public void setRenderComponent(RenderComponent renderer) {
        if (renderer == null)
            throw new NullPointerException("render component");
        if (renderer.actor != null)
            throw new IllegalArgumentException("acto not null");
        SystemComponent last = map.remove(Subsystem.RENDER);
        if (last == renderer)
            return;
        if (last != null) {
            last.exit();
            last.actor = null;
        }
        map.put(renderer.subsystem(), renderer);
        renderer.actor = this;
        renderer.enter();
    }

    /**
     * Behaviors are not deduplicated by type: two of the same class both run, and
     * getComponent(Class) returns the first one found.
     */
    public void addBehavior(BaseBehavior b) {
        if (b.getActor() != null)
            throw new IllegalArgumentException("actor not null");
        if (b.subsystem() == null)
            throw new IllegalArgumentException("component subsystem is null");
        behaviors.add(b);
        b.actor = this;
        b.enter();
    }

    public void addPart(PartComponent part) {
        if (part.getActor() != null)
            throw new IllegalArgumentException("actor not null");
        if (part.subsystem() == null)
            throw new IllegalArgumentException("component subsystem is null");
        if (part.getTag() == null)
            throw new IllegalArgumentException("tag is null");
        // An existing part with the same tag exits and goes to Objects.putComponent before the new
        // part takes the tag.
        PartComponent last = parts.remove(part.getTag());
        if (last != null) {
            last.exit();
            last.actor = null;
            Objects.putComponent(last);
        }
        parts.put(part.getTag(), part);
        part.actor = this;
        part.enter();
    }

    /**
     * Routes by subsystem: BEHAVIOR goes to addBehavior, PART goes to addPart, and anything else
     * must be a SystemComponent. The casts throw ClassCastException when a component reports
     * BEHAVIOR or PART without being of that type.
     */
    public void addComponent(Component component) {
        Subsystem subsystem = component.subsystem();

        if (component.getActor() != null)
            throw new IllegalArgumentException("actor not null");
        if (subsystem == null)
            throw new IllegalArgumentException("component subsystem is null");

        switch (subsystem) {
            case BEHAVIOR:
                addBehavior((BaseBehavior)component);
                break;
            case PART:
                addPart((PartComponent)component);
                break;
            default:
                if (component instanceof SystemComponent) {
                    addSystemComponent((SystemComponent)component);
                } else {
                    throw new IllegalArgumentException("no system-component: subsys=" + component.subsystem()
                        + ", name=" + component.getClass().getName());
                }
        }
    }

    /**
     * Removes everything under a subsystem: all behaviors, all parts, or the single map entry.
     * Each one exits, loses its actor and is passed to Objects.putComponent. A null argument
     * throws NullPointerException from the enum switch.
     */
    public void removeComponent(Subsystem subsys) {
        switch (subsys) {
            case BEHAVIOR:
                for (Component c : behaviors) {
                    c.exit();
                    c.actor = null;
                    Objects.putComponent(c);
                }
                behaviors.clear();
                break;
            case PART:
                for (String tag : parts.keySet()) {
                    Component c = parts.get(tag);
                    c.exit();
                    c.actor = null;
                    Objects.putComponent(c);
                }
                parts.clear();
                break;
            default:
                Component c = map.remove(subsys);
                if ( c != null) {
                    c.exit();
                    c.actor = null;
                    Objects.putComponent(c);
                }
        }
    }

    /**
     * Ignores null and components owned by another actor, so calling it twice for the same
     * component does nothing the second time.
     */
    public void removeComponent(Component component) {
        if (component == null)
            return;
        if (component.getActor() != this)
            return;
        Subsystem subsystem = component.subsystem();

        if (subsystem == Subsystem.BEHAVIOR) {
            // Searches by identity from the end and returns after the first match. If the behavior
            // is not found, control falls through to the map removal below.
            for (int i = behaviors.size - 1; i >= 0; --i) {
                Component c = behaviors.get(i);
                if (c == component) {
                    component.exit();
                    component.actor = null;
                    behaviors.removeIndex(i);
                    Objects.putComponent(component);
                    return;
                }
            }
        }

        if (subsystem == Subsystem.PART) {
            for (String tag : parts.keySet()) {
                Component c = parts.get(tag);
                if (c == component) {
                    component.exit();
                    component.actor = null;
                    // Removing during keySet iteration works only because the method returns at
                    // once; continuing the loop would throw ConcurrentModificationException.
                    parts.remove(tag);
                    Objects.putComponent(component);
                    return;
                }
            }
        }

        // Clears whatever occupies this component's subsystem slot and tears down the component
        // only if that slot held something.
        if (map.remove(component.subsystem()) != null) {
            component.exit();
            component.actor = null;
            Objects.putComponent(component);
        }

    }

    /**
     * Matches the exact runtime class, so a subclass of type is not found. It searches system
     * components, then parts, then behaviors, and returns the first hit or null.
     */
    public <T extends Component> T getComponentByType(Class<T> type) {
        for (Component c : map.values()) {
            if (c.getClass() == type)
                return (T)c;
        }
        for (Component component : parts.values()) {
            if (component.getClass() == type)
                return (T)component;
        }
        for (Component c : behaviors) {
            if (c.getClass() == type)
                return (T)c;
        }
        return null;
    }

    /**
     * Uses the same exact-class match as getComponentByType but searches behaviors only.
     */
    public <T extends BaseBehavior> T getComponent(Class<T> type) {
        for (Component c : behaviors) {
            if (c.getClass() == type)
                return (T)c;
        }
        return null;
    }

    public PartComponent getPartComponentByTag(String tag) {
        return parts.get(tag);
    }

    /**
     * When touchable is requested and the actor is enabled, hit testing goes to the HIT component
     * if there is one, otherwise to Actor's own bounds test. In all other cases it returns null,
     * so touches pass through.
     */
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && this.getTouchable() == Touchable.enabled) {
            HitComponent c = (HitComponent)getComponent(Subsystem.HIT);
            if (c != null) {
                return c.hit(x, y, touchable);
            }
            return super.hit(x, y, touchable);
        } else
            return null;
    }

    public void registerEventHandler(EventHandler handler) {
        if (eventHandlers == null) {
            eventHandlers = new ArrayList<EventHandler>();
            eventHandlers.add(handler);
            return;
        }
        // The duplicate check uses equals through List.contains, and a duplicate throws rather
        // than being ignored.
        if (eventHandlers.contains(handler)) {
            throw new RuntimeException("dup event handler is registered");
        } else {
            // Insertion step: walk back past handlers with a larger priority and insert after the
            // rest, so equal priorities keep registration order. For example, with priorities [1,
            // 3, 5] and a new 3, i starts at 2; 5 > 3 moves i to 1, then 3 > 3 fails, so the new
            // handler lands at index 2, giving [1, 3, new 3, 5].
            int i = eventHandlers.size() - 1;
            while (i >= 0 && eventHandlers.get(i).priority()  > handler.priority()) --i;
            eventHandlers.add(i + 1, handler);
        }
    }

    public void unregisterEventHandler(EventHandler handler) {
        if (eventHandlers != null)
            eventHandlers.remove(handler);
    }

    /**
     * Handlers run in ascending priority order, and the first one to return true consumes the
     * event, so later handlers never see it.
     */
    public void event(short code, int msg, Object arg) {
        if (eventHandlers == null)
            return;
        int size = eventHandlers.size();
        for (int i = 0; i < size; ++i) {
            EventHandler th = eventHandlers.get(i);
            if (th.invoke(code, msg, arg))
                return;
        }
    }

    /** 缺省为1.0, timeScale == 0 将完全停止行为, timeScale < 1 将放慢行为, 而timeScale >1 则加快行为 */
    public float getTimeScale() {
        return timeScale;
    }

    /** 缺省为1.0, timeScale == 0 将完全停止行为, timeScale < 1 将放慢行为, 而timeScale >1 则加快行为 */
    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    /**
     * Tears down behaviors, then parts, then system components: each exits, loses its actor and
     * goes to Objects.putComponent. Event handlers are dropped. Unlike reset, the actor keeps its
     * transform, actions and parent.
     */
    public void destroy() {
        for (Component c : behaviors) {
            c.exit();
            c.actor = null;
            Objects.putComponent(c);
        }
        behaviors.clear();

        for (Component c : parts.values()) {
            c.exit();
            c.actor = null;
            Objects.putComponent(c);
        }
        parts.clear();

        for (Component c : map.values()) {
            c.exit();
            c.actor = null;
            Objects.putComponent(c);
        }
        map.clear();

        if (eventHandlers != null) eventHandlers.clear();
    }

    @Override
    public void act(float dt) {
        // The delta is scaled once here, so actions and behaviors see the same value. For example,
        // 0.016 with timeScale 0.5 becomes 0.008, and timeScale 0 freezes both.
        dt *= timeScale;
        super.act(dt);
        behaviors.begin();
        BaseBehavior prev = null;
        // Walks from the last behavior to the first. The i < behaviors.size bound stops reads past
        // the end when an update removes several behaviors.
        for (int i = behaviors.size - 1; i >= 0 && i < behaviors.size; --i) {
            BaseBehavior c = (BaseBehavior)behaviors.get(i);
            // a removal during update can shift the same behavior to the next index, so skip it.
            if (c != prev)
                c.update(dt);
            prev = c;
        }
        behaviors.end();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // The actor draws nothing itself. A hidden actor skips drawing, and a visible one
        // delegates to the RENDER component, so an actor without one shows nothing.
        if (!isVisible())
            return;
        RenderComponent c = (RenderComponent) getComponent(Subsystem.RENDER);
        if (c != null)
            c.draw(batch, parentAlpha);
    }
}
