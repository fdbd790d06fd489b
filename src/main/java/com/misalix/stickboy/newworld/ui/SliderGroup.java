/*
 * Horizontal carousel of slide groups that scrolls by moving its own x, so an offset of -i *
 * slide_dx brings slide i to the screen center. addSlide lays slides out slide_dx apart starting
 * at screenWidth / 2, and setup then sets the start offset and installs the touch listener, so
 * slides and spacing must be set before setup. Dragging runs through down, move and up, which
 * share initX, oldX and a queue of recent (time, x) samples. On release those samples become a
 * fling, followed by a snap to the nearest slide. Drawing replaces the normal child pass: only
 * slides near the screen are drawn, each scaled by its distance from the center.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

import java.util.LinkedList;

public class SliderGroup extends Group {

    /**
     * Slide type with an empty click hook for subclasses to override.
     */
    public static class ItemGroup extends Group{
        public void onClick(int index, float x, float y){}
    }

    /**
     * Group x at touch-down; drags are applied relative to it.
     */
    float initX;
    /**
     * Stage x of the touch-down point, the reference for every drag delta.
     */
    float oldX;
    /**
     * Alternating timestamp (ms) and stage x entries, oldest first; down fills it with 30
     * identical pairs and each move drops the oldest pair and appends one, so it stays at 60
     * entries spanning the last 30 samples.
     */
    LinkedList<Long> queue = new LinkedList<Long>();
    Array<Group> slides = new Array<Group>();
    /**
     * Spacing between slide positions and the offset per index step; toSlide_ and calculateFactor
     * divide by it, so it should be non-zero.
     */
    float slide_dx;
    float slide_y;
    float scale_unfocused = 0.618034f;
    float scale_focused = 1f;
    /**
     * Maximum distance in pixels the group can be dragged past either end.
     */
    float ELASTIC = 100f;
    /**
     * Evaluates to 800.
     */
    float screenWidth = 480f * (800f / 480f);

    void handleSlide(){
        addCaptureListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return down(event, x, y);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                move(event, x, y);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                up(event, x, y);
            }
        });
    }

    /**
     * Repositions existing slides but leaves the group size alone, which only addSlide recomputes.
     */
    public SliderGroup setSlide(float dx, float y) {
        slide_dx = dx;
        slide_y = y;

        updateSlidePosition();
        return this;
    }

    /**
     * Takes effect on the next draw, since drawSlides reapplies scales every frame.
     */
    public SliderGroup setSlideScale(float focused, float unfocused) {
        scale_focused = focused;
        scale_unfocused = unfocused;
        return this;
    }

    private void updateSlidePosition() {
        float x = screenWidth / 2f;
        float y = slide_y;
        for(int i = 0; i < slides.size; i++){
            slides.get(i).setPosition(x, y);
            x += slide_dx;
        }
    }

    private void updateSize(){

        // Width spans from the first slide position to the last plus one screen, e.g. 3 slides, dx
        // 300, screen 800 gives 1400; height is set to the screen width as well.
        setSize(screenWidth + (slides.size - 1f) * slide_dx,  screenWidth);
    }

    public SliderGroup setScreenWidth(float width) {
        screenWidth = width;
        updateSlidePosition();
        return this;
    }

    public SliderGroup setElastic(float elastic2) {
        ELASTIC = elastic2;
        return this;
    }

    public void addSlide(Group... groups) {
        // New slides continue after the existing ones: with 2 slides present and dx 300, the next
        // lands at screenWidth / 2 + 600.
        float x = screenWidth / 2f + slides.size * slide_dx;
        for(Group g : groups){
            slides.add(g);
            g.setPosition(x, slide_y);
            addActor(g);
            x += slide_dx;
        }
        updateSize();
    }

    /**
     * Call once after slides and spacing are set; each call adds another capture listener.
     */
    public void setup(int start) {
        setX(indexToX(start));
        handleSlide();
    }

    void drawSlides(SpriteBatch batch, float parentAlpha){
        float x = getX();
        int slide_start = 0;
        int slide_end = 0;
        /*
        *
        *
        *
        * ... | | | |slide_start-1| |slide_start| |... |slide_end| | | |
        *
        *
        *
        *                  |                          |
        *                  0                          |
        *
         */
        slide_end = slide_start = toSlide(x);
        // Starting from the slide nearest the offset, walk left until a slide whose getX() plus
        // half its width is left of screen x 0; that slide stays in range, and index 0 is never
        // tested. Requires at least one added slide.
        for(; slide_start>0; slide_start--){
            Group g = slides.get(slide_start);
            if(g.getX() + g.getWidth()/2f + x < 0){
                break;
            }
        }

        // Same walk to the right, stopping at the first slide whose getX() minus half its width is
        // past screenWidth, or at the last index.
        for(; slide_end<slides.size - 1; slide_end++){
            Group g = slides.get(slide_end);
            if( g.getX() - g.getWidth()/2f + x > screenWidth){
                break;
            }
        }

        // draw from the outermost slides toward the center so the focused one ends on top
        for(int i = slide_start, j = slide_end; i <= j;){
            Group g1 = slides.get(i);
            Group g2 = slides.get(j);

            // Screen-space distance from the center: slide position plus group offset minus half
            // the screen.
            float x1 = g1.getX() + x - screenWidth / 2f;
            float x2 = g2.getX() + x - screenWidth / 2f;
            // Whichever end is farther is drawn and its pointer moves inward; the loop ends once i
            // and j meet on the same slide and it is drawn.
            if(Math.abs(x1) > Math.abs(x2)){
                // Scale is reset every frame from the distance to center, overriding any scale set
                // elsewhere on the slide.
                float factor = calculateFactor(g1.getX());
                float scale = calculateScaleFactor(factor);
                g1.setScale(scale);
                g1.draw(batch, parentAlpha);
                i++;
            }else{
                float factor = calculateFactor(g2.getX());
                float scale = calculateScaleFactor(factor);
                g2.setScale(scale);
                g2.draw(batch, parentAlpha);
                j--;
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    @Override
    protected void drawChildren(SpriteBatch batch, float parentAlpha) {
        // Children added through addActor appear only via drawSlides and its culling.
        drawSlides(batch, parentAlpha);
    }

    boolean down(InputEvent event, float x, float y)
    {
        // Rejects touches outside the group so the listener gets no drag or up events for them.
        if (hit(x, y, getTouchable() == Touchable.enabled) == null) return false;
        initX = getX();
        oldX = event.getStageX();
        // Stops any running fling or snap so the drag starts from the current x.
        clearActions();
        queue.clear();
        try {
            long now = System.currentTimeMillis();
            // Seeds 30 identical pairs so a fling measured after only a few moves still compares
            // against the touch-down point.
            for (int i = 0; i < 30; i++) {
                queue.add(now);
                queue.add((long) oldX);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    void move(InputEvent event, float x, float y)
    {
        float sx = event.getStageX();
        float dx = sx - oldX;
        // Offset follows the finger's total travel since touch-down, passed through adjustMove for
        // the elastic ends.
        setX(adjustMove(initX + dx));
        try{
            queue.poll();
            queue.poll();
            queue.add(System.currentTimeMillis());
            // The long cast truncates x to a whole number.
            queue.add((long)sx);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    static float interpolate(float t)
    {
        // Cosine ease from 0 at t=0 through 0.5 at t=0.5 to 1 at t=1.
        return 0.5f + 0.5f * MathUtils.cosDeg(t * 180f + 180f);
    }

    float calculateFactor(float sx){
        float x = sx + getX();

        // Distance to center is capped at one slide_dx, so with dx 300 a slide 150 px off center
        // gets factor 0.5 and any slide 300 px or more away gets 1.
        float x2 = Math.abs(x - screenWidth / 2f);
        x2 = Math.min(slide_dx, x2);
        return interpolate(x2 / slide_dx);
    }

    float calculateScaleFactor(float factor) {

        // Factor 0 gives scale_focused and 1 gives scale_unfocused; with the defaults, 0.5 gives
        // about 0.809.
        return scale_focused + (scale_unfocused - scale_focused) * factor;
    }


    void up(InputEvent event, float x, float y)
    {
        // Applies the release position before the fling is measured.
        move(event, x, y);
        handleSlideMove();
    }

    /**
     * @return index of the slide nearest to the group offset x, not clamped
     */
    int toSlide_(float x){
        float dx = -x / slide_dx;
        // Adding 0.5 then casting rounds to nearest for non-negative values, e.g. x -420 with dx
        // 300: 1.4 + 0.5 gives 1; the cast truncates toward zero, so positive offsets below 1.5 *
        // slide_dx yield 0.
        int index = (int) (dx + 0.5f);
        return index;
    }
    int toSlide(float x){
        int index = toSlide_(x);
        index = MathUtils.clamp(index, 0, slides.size - 1);
        return index;
    }

    public int currentIndex(){
        return toSlide(getX());
    }

    float adjustMove(float x){
        // Between border (last slide centered) and 0 (first slide centered) x passes through;
        // beyond them the overshoot shrinks to 70% and is capped at ELASTIC, e.g. x 50 becomes 35
        // and x 200 becomes 140, capped to 100.
        float border = -(slides.size - 1f) * slide_dx;
        if (x > 0f) {
            x = Math.min(ELASTIC, x * 0.7f);
        }else if(x < border){
            x = Math.max(border - ELASTIC, (x - border) * 0.7f + border);
        }
        return x;
    }

    void adjustFinal(){
        int i = toSlide(getX());

        moveToIndex(i);
    }

    /**
     * Flings the group using the speed recorded in the queue, then snaps to the nearest slide.
     */
    void handleSlideMove(){
        try {
            int size = queue.size();
            if (size <= 3) {
                adjustFinal();
            }else {
                // r holds time/x pairs oldest first, so r[0] and r[1] form the oldest sample and
                // r[size-2] and r[size-1] the newest.
                Long[] r = new Long[size];
                queue.toArray(r);

                float x = r[size - 1] - r[1]; //最后一个 - 第一个 （保证时间差总是很大）

                float t = r[size - 2] - r[0];    //同上

                // Travel of 8 px or less, or no elapsed time, just snaps to the nearest slide.
                if (t == 0 || Math.abs(x) <= 8) {
                    adjustFinal();
                } else {
                    float k = 0.4f;
                    // Pixels per second scaled by 0.4, so the glide covers 0.4 s of release speed:
                    // -200 px over 200 ms gives -400 px, then adjustMove clamps it and the glide
                    // lasts 1 s.
                    float speed = x / (t / 1000f) * k;
                    float xw = getX() + speed;
                    xw = adjustMove(xw);
                    float duration = MathUtils.clamp(Math.abs(xw - getX()) * 2.5e-3f, 0.2f, 3f);
                    // After the exp5Out glide, the trailing action snaps to the slide nearest
                    // where the glide ended.
                    addAction(Actions.sequence(Actions.moveTo(xw, getY(), duration, Interpolation.exp5Out), new Action() {

                        @Override
                        public boolean act(float delta) {
                            adjustFinal();
                            return true;
                        }
                    }));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    float indexToX(int index){
        return -index * slide_dx;
    }

    void moveToIndex(int index){
        float x = indexToX(index);
        // 0.0025 s per pixel, e.g. 300 px takes 0.75 s; being already at the target gives duration
        // 0.
        float duration = Math.abs(x - getX()) * 0.0025f;
        addAction(Actions.moveTo(x, getY(), duration, Interpolation.sine));
    }
}
