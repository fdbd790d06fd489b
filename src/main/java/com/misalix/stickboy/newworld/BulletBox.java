/*
 * BulletBox is the rectangular hit area of a bullet actor. Its size comes from a BulletConfig and
 * its offset from the actor position, and both are multiplied by scale. The overlap and contains
 * tests place the box at actor position plus offset. start_crash stops movement, may play an
 * impact skeleton, then hands off to clean_crash. clean_crash fades the actor, destroys it and
 * returns it to the Objects pool. reset clears every field so the component can be reused.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.HitComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.Objects;

public class BulletBox extends HitComponent {

    /**
     * Must be set through set() before getWidth or getHeight is called; reset sets it back to
     * null.
     */
    BulletConfig data;
    float off_x;
    float off_y;

    /**
     * Scales the box offsets and size only, never the actor itself.
     */
    float scale = 1.0f;
    String effect_name;
    int type_;
    int power;

    public float getOffX(){
        return off_x * scale;
    }

    public float getOffY(){
        return off_y * scale;
    }

    public float getWidth(){
        return data.getWidth() * scale;
    }

    public float getHeight(){
        return data.getHeight() * scale;
    }

    public float getScale(){
        return scale;
    }

    public void setScale(float scale){
        this.scale = scale;
    }

    public boolean isOverlap(Rectangle rect){
        ComponentActor ca = getActor();
        if (ca == null) return false;
        float x = ca.getX() + getOffX();
        float y = ca.getY() + getOffY();
        // Builds the box in the shared static Rectangle.tmp. Rectangle.overlaps uses strict
        // comparisons, so boxes that only touch at an edge do not overlap.
        return Rectangle.tmp.set(x, y, getWidth(), getHeight()).overlaps(rect);
    }

    public boolean isOverlap(BulletBox other){
        ComponentActor ca = getActor();
        ComponentActor other_actor = other.getActor();
        if (ca == null || other_actor == null){
            return false;
        }
        float x = ca.getX() + getOffX();
        float y = ca.getY() + getOffY();
        float x2 = other_actor.getX() + other.getOffX();
        float y2 = other_actor.getY() + other.getOffY();

        // Strict comparisons, as above: touching edges are not counted as an overlap.
        return x < x2 + other.getWidth() && x2 < x + getWidth() &&
                y < y2 + other.getHeight() && y2 < y + getHeight();
    }

    public boolean contains(float x, float y){
        ComponentActor ca = getActor();
        if (ca == null){
            return false;
        }
        float bx = ca.getX() + getOffX();
        float by = ca.getY() + getOffY();
        // Bounds here are inclusive, so a point on the edge counts as inside. For example, an
        // actor at (100,50) with offset (-10,-5) and size 20x10 covers x 90..110 and y 45..55.
        return bx <= x && x <= bx + getWidth()
            && by <= y && y <= by + getHeight();
    }

    @Override
    public void reset() {
        super.reset();
        off_x = off_y = 0f;
        scale = 1f;
        data = null;
        effect_name = null;
        power = type_ = 0;
    }

    public BulletBox set(BulletConfig data){
        // Centers the box on the actor. The division is on ints and truncates toward zero, so a
        // width of 15 gives off_x -7.
        return set(data, -data.getWidth() / 2, -data.getHeight() / 2);
    }

    public BulletBox set(BulletConfig data, int off_x, int off_y){
        this.data = data;
        this.off_x = off_x;
        this.off_y = off_y;
        return this;
    }

    public void setEffectName(String eff_name){
        this.effect_name = eff_name;
    }

    public String getEffectName(){
        return effect_name;
    }

    void remove_dc(){
        ComponentActor ca = getActor();
        if (ca == null){
            return;
        }
        DynamicComponent dc = ca.getComponentByType(DynamicComponent.class);
        if (dc != null){
            ca.removeComponent(dc);
        }
    }

    /**
     * Removing the DynamicComponent stops the bullet's movement first. With an effect name, a
     * skeleton plays once and clean_crash runs when it completes; otherwise clean_crash runs at
     * once.
     */
    public void start_crash(){
        ComponentActor ca = getActor();
        if (ca == null){
            return;
        }
        DynamicComponent dc = ca.getComponentByType(DynamicComponent.class);
        if (dc != null){
            ca.removeComponent(dc);
        }
        if (data != null) {
            String eff_name = data.getEffectName();
            if (eff_name != null) {
                SkeletonComponent sc = data.buildSkeleton(eff_name);
                ca.addComponent(sc);
                AnimationState as = sc.getAnimationState();
                // The name must have the form "spineKey:animKey". The first part selects the Spine
                // data row and the second names the animation entry; a name without ':' fails at
                // arr[1].
                String[] arr = eff_name.split(":");
                as.setAnimation(0, PlatformDC.get().csv().getSpineData(arr[0]).s(arr[1]), false);
                as.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(int trackIndex, int loopCount) {
                        clean_crash();
                    }
                });
                return;
            }
        }
        clean_crash();
    }

    public void clean_crash(){
        final ComponentActor ca = getActor();
        if (ca == null){
            return;
        }

        // Removed again here because clean_crash can be called directly, not only from
        // start_crash.
        remove_dc();
        // Fades over 0.05 s. The custom action then disposes of the actor and returns true, so it
        // runs only once.
        ca.addAction(Actions.sequence(Actions.alpha(0, 0.05f),
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        clean_crash_(ca);
                        return true;
                    }
                }));
    }

    void clean_crash_(ComponentActor ca){
        // The actor is destroyed and detached from the stage before it goes back into the pool.
        ca.destroy();
        ca.remove();
        Objects.putCA(ca);
    }

    public int getType() {
        return type_;
    }

    public void setType(int type_) {
        this.type_ = type_;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        return null;
    }

}
