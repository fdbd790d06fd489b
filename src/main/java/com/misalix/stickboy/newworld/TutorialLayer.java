/*
 * Runs a scripted, skippable tutorial overlay on top of a game screen before play starts. After
 * the constructor loads the guide atlas and builds the shared skip button, full-screen background
 * button and arrow frames, setup(levelIndex) picks one GuideProtocol implementation from the level
 * type. It then calls its setup and show, registers the layer for the back key, and sends a hub
 * message on the first act. Each tutorial steps through numbered stages, driven by timed actions,
 * touch listeners or an early-tap button, and several of them hide the real player behind a
 * freshly built skeleton copy. Every path ends in startGame, which calls gp.end, pops the back
 * key, removes the layer and unloads the atlas.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.action.PathAction;
import com.misalix.common.action.path.Bezier3;
import com.misalix.common.actor.LayerGroup;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.TexStringActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MyBaseButton;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.airplane.PlaygroundAir;
import com.misalix.stickboy.newworld.airplane.ScreenAir;
import com.misalix.stickboy.newworld.kongfu.PlayerBehavior;
import com.misalix.stickboy.newworld.kongfu.ScreenKongFu;
import com.misalix.stickboy.newworld.robot.ScreenRobot;
import com.misalix.stickboy.newworld.submarine.ScreenSubmarine;
import com.misalix.stickboy.newworld.ui.GuideLayer;
import com.misalix.stickboy.newworld.ui.ProgressBar;
import com.misalix.stickboy.newworld.ui.UI;

import java.util.List;

/**
 * The layer is pushed as a back-key handler in setup, but onBack has an empty body, so the back
 * key starts no action here while the tutorial is up.
 */
public class TutorialLayer extends GuideLayer implements BackKeyObject.BackKeyOp {

    /**
     * Tutorials cast this to a specific screen subclass (air, kung fu, submarine, robot), so it
     * must match the level type that setup is given.
     */
    CommonScreen screen;

    MySimpleButton skip;
    MySimpleButton bgButton;

    TextureAtlas textureAtlas;

    /**
     * Only builds the shared widgets; setup(levelIndex) must be called afterwards to choose and
     * start a tutorial.
     */
    public TutorialLayer(CommonScreen screen) {
        this.screen = screen;
        init();
    }

    void init() {
        // The atlas field is declared further down with an initializer, and field initializers run
        // before the constructor body, so it already names the guide atlas here.
        textureAtlas = Utils.load_get(atlas);
        skip = new MySimpleButton(textureAtlas.findRegion("skip")) {
            @Override
            public void onClick() {
                onSkip();
            }
        };

        // collect the arrow frames arrow0, arrow1, ...
        int i = 0;
        // Frames are collected in name order until the first missing index, so a gap ends the
        // list. The tutorials that call arrows.first() need at least the first frame to exist.
        while (true) {
            TextureRegion region = textureAtlas.findRegion("arrow" + i);
            if (region != null) {
                arrows.add(region);
                i++;
            } else break;
        }
        // Coordinates here and throughout assume an 800 by 480 stage.
        skip.setPosition(730, 400);
        initBgButton();
        // Built with no region; only moveArrowV animates it, using the collected frames.
        arrow0 = new ScalableAnchorActor(null);
    }

    /**
     * The button covers the whole 800 by 480 stage from its bottom-left corner but starts
     * untouchable, so touches pass through it. The tutorials enable it in their final rest stage,
     * after which a tap anywhere skips to the game.
     */
    void initBgButton() {
        bgButton = new MySimpleButton(null) {
            @Override
            public void onClick() {
                onClickBgButton();
            }
        };
        bgButton.setTouchable(Touchable.disabled);
        bgButton.setSize(800, 480);
        bgButton.setAnchor(0, 0);
    }

    /**
     * Maps level type codes to tutorials: 0 tap (T), 1 airplane (A), 2 kung fu (K), 3 submarine
     * (S), 4 robot (R), 5 boxing (B). When a tutorial is chosen, its setup builds actors, show
     * starts stage 0, and the layer is pushed for the back key.
     */
    public TutorialLayer setup(int levelIndex) {
        this.levelIndex = levelIndex;
        textureAtlas = Utils.load_get(atlas);
        switch (Levels.type(levelIndex)) {
            case 2:
                gp = new TutorialK();
                break;
            case 0:
                gp = new TutorialT();
                break;
            case 1:
                gp = new TutorialA();
                break;
            case 4:
                gp = new TutorialR();
                break;
            case 3:
                gp = new TutorialS();
                break;
            case 5:
                gp = new TutorialB();
                break;
        }
        if (gp != null) {
            gp.setup();
            gp.show();
            BackKeyObject.push(screen, this);
            // Wrapping onEnter in a run action delays it until this layer's first act, which
            // happens only after it is attached to a stage.
            addAction(Actions.run(new Runnable() {
                public void run() {
                    onEnter();
                }
            }));
        } else {
            // Any other type code leaves gp unset and goes straight to onSkip.
            onSkip();
        }
        return this;
    }

    /**
     * The background button only becomes touchable in rest stages, so this path is reached only
     * after the main stages are done.
     */
    void onClickBgButton() {
        onSkip();
    }

    void onSkip() {
        startGame();
    }

    /**
     * Only notifies the hub when StickScreen.tryGet finds a screen; otherwise entering has no side
     * effect.
     */
    void onEnter() {
        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            screen.getHub().sendMessage(null, 8);
        }
    }

    /**
     * In scene2d, re-adding an actor that is already a child detaches it first and appends it, so
     * each call moves the background button and then the skip button to the top, with skip above.
     * The mask keeps its RGB but gets alpha 0.4. Tutorials call this at the start of most stages.
     */
    @Override
    public void prepare() {
        super.prepare();
        addActor(bgButton);
        addActor(skip);
        Color color = getMask().getColor();
        color.set(color.r, color.g, color.b, 0.4f);
    }

    /**
     * The returned action does its work once and reports done by returning true, so it can sit at
     * the end of a sequence.
     */
    Action unload() {
        return new Action() {
            @Override
            public boolean act(float delta) {
                Utils.unload(atlas);
                startGame();
                return true;
            }
        };
    }

    /**
     * Set by the first click and not cleared anywhere shown, so the fade and unload sequence is
     * queued at most once.
     */
    boolean pressed;

    void click() {
        if (pressed) return;
        pressed = true;
        // Fades the whole layer to transparent over half a second and then runs the unload action.
        addAction(Actions.sequence(Actions.alpha(0, 0.5f), unload()));
    }

    /**
     * Loops forever. Over duration the actor moves by (dx, dy), scales to scale and fades to 0.7
     * alpha, then snaps back to its start, size and full alpha at once. The start is read now, so
     * the actor must already be placed. Example: at (400, 405) with dx 0, dy 20, it cycles between
     * y 405 and 425.
     */
    void moveArrow(Actor actor, float dx, float dy, float duration, float scale) {
        float x = actor.getX();
        float y = actor.getY();
        actor.addAction(Actions.repeat(-1, Actions.sequence(
                Actions.parallel(Actions.moveTo(dx + x, dy + y, duration), Actions.scaleTo(scale, scale, duration),
                        Actions.alpha(0.7f, duration)),
                Actions.parallel(Actions.moveTo(x, y), Actions.scaleTo(1, 1), Actions.alpha(1))
        )));
    }

    /**
     * Same loop as moveArrow without the fade; the count -1 means repeat forever.
     */
    void moveArrow2(Actor actor, float dx, float dy, float duration, float scale) {
        moveArrow2(actor, dx, dy, duration, scale, -1);
    }

    /**
     * Standard bob: 20 px up over one second while shrinking to 0.6 scale, then a jump back.
     */
    void moveArrowUpHelper(Actor actor) {
        moveArrow2(actor, 0, 20, 1, 0.6f);
    }

    /**
     * Repeats count times, or forever when count is -1. The start position is captured at call
     * time.
     */
    void moveArrow2(Actor actor, float dx, float dy, float duration, float scale, int count) {
        float x = actor.getX();
        float y = actor.getY();
        actor.addAction(Actions.repeat(count, Actions.sequence(
                Actions.parallel(Actions.moveTo(dx + x, dy + y, duration), Actions.scaleTo(scale, scale, duration)),
                Actions.parallel(Actions.moveTo(x, y), Actions.scaleTo(1, 1), Actions.alpha(1))
        )));
    }

    /**
     * One pass only, on arrow0: moves up by dy while stepping through the arrow frames and fading
     * to 0.6, then snaps back.
     */
    void moveArrowV(float dy, float duration) {
        Actor arrow = arrow0;
        float x = arrow.getX();
        float y = arrow.getY();
        arrow.addAction(Actions.sequence(
                Actions.parallel(Actions.moveTo(x, dy + y, duration), new AnimateAction(duration, arrows),
                        Actions.alpha(0.6f, duration)),
                Actions.parallel(Actions.moveTo(x, y), Actions.scaleTo(1, 1), Actions.alpha(1))
        ));
    }

    /**
     * Each repetition first snaps to the captured start and fromScale, then tweens to the offset
     * and toScale, both in parallel over duration. Example: start (150, 375), dy 10, scales 1 to
     * 0.8 over 1.2 s gives a slide to y 385 while shrinking, then a jump back.
     */
    void moveArrows(ScalableAnchorActor actor, float dx, float dy, float fromScale, float toScale, float duration,
                    int count) {
        float x = actor.getX();
        float y = actor.getY();
        actor.addAction(Actions.repeat(count, Actions.parallel(
                Actions.sequence(Actions.moveTo(x, y), Actions.moveTo(x + dx, y + dy, duration)),
                Actions.sequence(Actions.scaleTo(fromScale, fromScale), Actions.scaleTo(toScale, toScale, duration))
        )));
    }

    void moveArrows(ScalableAnchorActor actor, float dx, float dy, float fromScale, float toScale, float duration) {
        moveArrows(actor, dx, dy, fromScale, toScale, duration, -1);
    }

    void moveArrows(ScalableAnchorActor[] actors, float dx, float dy, float fromScale, float toScale, float duration,
                    int count) {
        for (ScalableAnchorActor actor : actors) {
            moveArrows(actor, dx, dy, fromScale, toScale, duration, count);
        }
    }

    /**
     * Gives every actor the same endless loop, each from its own current position.
     */
    void moveArrows(ScalableAnchorActor[] actors, float dx, float dy, float fromScale, float toScale, float duration) {
        for (ScalableAnchorActor actor : actors) {
            moveArrows(actor, dx, dy, fromScale, toScale, duration);
        }
    }

    /**
     * Every direction uses a 10 px shift, scale 1 to 0.8 over 1.2 s, forever. A value other than
     * the four constants adds no action.
     */
    void moveArrows(ScalableAnchorActor[] actors, byte direction) {
        switch (direction) {
            case MOVE_RIGHT:
                moveArrows(actors, 10, 0, 1, 0.8f, 1.2f);
                break;
            case MOVE_LEFT:
                moveArrows(actors, -10, 0, 1, 0.8f, 1.2f);
                break;
            case MOVE_UP:
                moveArrows(actors, 0, 10, 1, 0.8f, 1.2f);
                break;
            case MOVE_DOWN:
                moveArrows(actors, 0, -10, 1, 0.8f, 1.2f);
                break;
        }
    }

    /**
     * Airplane tutorial. Stages: 0 demonstrates dragging the altitude slider, 1 points at the fire
     * button, 2 rests with tap-to-skip enabled, 3 skips. It draws copies of the control widgets
     * into its own layer and a separate player skeleton, hiding the real player until end.
     */
    class TutorialA implements GuideProtocol {

        ScalableAnchorActor hold;
        ScalableAnchorActor slide;
        ScalableAnchorActor enemyLeft;
        /**
         * Holds the mouse button of the active slider touch; -1 means no touch is active, so only
         * one touch drives the slider at a time.
         */
        int button = -1;

        @Override
        public void setup() {
            slide = UI.makeSprite(textureAtlas, "tSlide");
            hold = UI.makeSprite(textureAtlas, "tFire");
            enemyLeft = UI.makeSprite(textureAtlas, "enemyLeft");
            // One up-facing and one Y-flipped down-facing actor are built for each arrow frame, so
            // both stacks have as many entries as there are frames.
            arrow = new ScalableAnchorActor(arrows.first());
            arrowsUp = new ScalableAnchorActor[arrows.size];
            int i = 0;
            while (i < arrowsUp.length) {
                arrowsUp[i] = new ScalableAnchorActor(arrows.get(i));
                i++;
            }
            arrowsDown = new ScalableAnchorActor[arrows.size];
            i = 0;
            while (i < arrowsDown.length) {
                arrowsDown[i] = new ScalableAnchorActor(arrows.get(i));
                arrowsDown[i].setFlipY(true);
                i++;
            }
            // copy must run first because it sets barX, barY and barY2. initPlayer then sets y0
            // and y1, which the scroll hit test reads.
            copy();
            initPlayer();
            touch.setSize(800, 480);
            touch.setAnchor(0, 0);
            handleScroll();
        }

        ComponentActor player;
        SpineData spineData;
        SkeletonComponent skeletonComponent;
        ComponentActor old;

        /**
         * Hides the real plane and places the new skeleton at its position and scale, facing
         * flipped on X and playing its idle loop. y0 and y1 are the world y values for height
         * fractions 0 and 1; their gap sizes the slider hit area.
         */
        void initPlayer() {
            old = (((ScreenAir) screen).getPg().getPlayer());
            spineData = PlatformDC.get().csv().getSpineData("pAirPlayer");
            SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
            skeletonComponent = new SkeletonComponent();
            skeletonComponent.setup(skeletonData);
            skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            player = new ComponentActor();
            player.addComponent(skeletonComponent);
            Skeleton skeleton = skeletonComponent.getSkeleton();
            skeleton.setToSetupPose();
            skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
            skeleton.setFlipX(true);
            player.setPosition(old.getX(), old.getY());
            player.setScale(old.getScaleX());
            old.setVisible(false);
            layer.addActor(player);
            y0 = PlaygroundAir.heightAlphaToY(0);
            y1 = PlaygroundAir.heightAlphaToY(1);
        }

        ScalableAnchorActor[] arrowsUp;
        ScalableAnchorActor[] arrowsDown;

        /**
         * Up arrows start at y 375 and step down 16 px; down arrows start at y 100 and step up 16
         * px, all at the slider x. With three frames that gives y 375, 359, 343 and 100, 116, 132.
         */
        void setArrowPostion() {
            setArrowPosition(arrowsUp, barX, 375, -16);
            setArrowPosition(arrowsDown, barX, 100, 16);
        }

        void setArrowPosition(ScalableAnchorActor[] arrows, float x, float y, float delta) {
            for (int i = 0; i < arrows.length; i++) {
                arrows[i].setPosition(x, y);
                y += delta;
            }
        }

        /**
         * Holds the copied controls, the enemy counter and the player. prepare inserts it just
         * below the skip button.
         */
        Group layer = new LayerGroup();
        ScalableAnchorActor scrollBar;
        ScalableAnchorActor fireButton;
        /**
         * Overrides the hit test, so its own size is ignored and only hitScroll decides whether it
         * catches a touch.
         */
        Actor scrollProxy = new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return hitScroll(x, y, touchable);
            }
        };
        float y0, y1, barX, barY, barY2;
        MyBaseButton touch = new MySimpleButton(null) {
            @Override
            public void onClick() {
                earlyClick();
            }
        };

        /**
         * Works in the proxy's local coordinates around the control background. It accepts x
         * within ±120 and y within half the y0..y1 span plus 60 on each side. Example: if y1 - y0
         * is 200, y must lie in [-160, 160]. Non-touchable queries always miss.
         */
        Actor hitScroll(float x, float y, boolean touchable) {
            boolean w = (x >= -120) && (x <= 120);
            boolean h = y >= -(y1 - y0) / 2 - 60 && (y <= (y1 - y0) / 2 + 60);
            return (w && h && touchable) ? scrollProxy : null;
        }

        /**
         * Interpolates linearly between the slider's bottom (fraction 0, barY) and top (fraction
         * 1, barY2), and moves the player to the matching flight height.
         */
        void updatePositionByPercent(float l) {
            float y = barY * (1 - l) + barY2 * l;
            scrollBar.setY(y);
            player.setY(PlaygroundAir.heightAlphaToY(l));
        }

        /**
         * Maps a stage y onto the 177 px slider travel and clamps it. Example: 88.5 px above barY
         * gives 88.5 / 177 = 0.5; anything below barY gives 0.
         */
        float calHeightPercent(float y) {
            return MathUtils.clamp((y - barY) / (barY2 - barY), 0, 1);
        }

        /**
         * On the first accepted press, the demo finger, the enemy hint and the arrow are removed
         * and the slider and player demos stop, so the real drag is not overridden. Drags and the
         * release keep following stage y. Release frees the slot and moves to the fire stage.
         */
        void handleScroll() {
            scrollProxy.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (TutorialA.this.button != -1) return false;
                    TutorialA.this.button = button;
                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();
                    scrollBar.clearActions();
                    player.clearActions();
                    enemyLeft.clearActions();
                    enemyLeft.remove();
                    arrow.clearActions();
                    arrow.remove();
                    update(event.getStageY());
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    update(event.getStageY());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    update(event.getStageY());
                    TutorialA.this.button = -1;
                    step(1);
                }

                void update(float stageY) {
                    updatePositionByPercent(calHeightPercent(stageY));
                }
            });
        }

        /**
         * Re-adding via prepare puts the background and skip buttons on top; the layer is then
         * slotted in just below skip, so skip stays above the copied controls.
         */
        void prepare() {
            TutorialLayer.this.prepare();
            addActorBefore(skip, layer);
        }

        /**
         * Rebuilds the control widgets from the scene UI atlas rather than reusing the screen's
         * actors. The ball's y depends on the background size. Example: a 60 px wide, 240 px tall
         * background gives 240 - 120 + 30 + 5 = 155.
         */
        void copy() {
            TextureAtlas atlas = Utils.load_get("sceneui.atlas");
            ScalableAnchorActor controlBg = UI.makeSprite(atlas, "controlBg");
            ScalableAnchorActor controlBall = UI.makeSprite(atlas, "controlBall");
            ScalableAnchorActor controlFire = UI.makeSprite(atlas, "controlFire");

            float bgHeight = controlBg.getHeight();
            float bgWidth = controlBg.getWidth();
            float xx = 240 - bgHeight / 2 + bgWidth / 2 + 5;
            controlBg.setPosition(40, 240);
            controlBall.setPosition(40, xx);
            controlFire.setPosition(650, 70);
            layer.addActor(controlBg);
            layer.addActor(controlBall);
            layer.addActor(controlFire);
            TexStringActor enemyLeftText = Helper.addEnemyValue(layer, atlas, 400, 452, 200, 0.72f);
            // The counter shows the number of rows in the level's enemy order list minus one.
            enemyLeftText.setString(getEnemyOrder(levelIndex).size() - 1 + "");
            fireButton = controlFire;
            scrollBar = controlBall;
            barX = controlBall.getX();
            barY = controlBall.getY();
            // 177 px is the slider travel, so barY2 is the top position used for height fraction
            // 1.
            barY2 = barY + 177;
            // Centering the proxy on the background makes the local ranges in hitScroll relative
            // to the background's position.
            scrollProxy.setPosition(controlBg.getX(), controlBg.getY());
        }

        ScalableAnchorActor arrow;

        /**
         * Wraps a stage change as an action so it can end a sequence or follow a delay.
         */
        Action toStep(final int id) {
            return Actions.run(new Runnable() {
                @Override
                public void run() {
                    step(id);
                }
            });
        }

        /**
         * Invoked by the full-screen touch button in the layer. During stage 0 it first stops the
         * slider demo and drops the finger. In every case it advances to the stage after the
         * current one.
         */
        void earlyClick() {
            ComponentActor finger = getFinger();
            switch (step_id) {
                case 0:
                    scrollBar.clearActions();
                    finger.clearActions();
                    finger.remove();
                    break;
            }
            step(step_id + 1);
        }

        int step_id;

        /**
         * The stage is recorded only after the switch, so code inside a stage method still sees
         * the previous id. Re-adding touch lifts it to the top of the layer. scrollProxy is
         * attached only in stage 0, above the whole layer, so slider touches reach it before the
         * touch button. Stage 3 calls onSkip.
         */
        void step(int step_id) {
            switch (step_id) {
                case 0:
                    show0(1);
                    break;
                case 1:
                    showFire(2);
                    break;
                case 2:
                    have_a_rest(3);
                    break;
                case 3:
                    onSkip();
                    break;
            }
            TutorialA.this.step_id = step_id;
            layer.addActor(touch);
            if (step_id == 0) TutorialLayer.this.addActor(scrollProxy);
            skip.toFront();
        }

        /**
         * These addActor calls resolve to the enclosing layer, not the tutorial's own group.
         */
        void addArrows() {
            for (ScalableAnchorActor actor : arrowsUp) {
                addActor(actor);
            }
            for (ScalableAnchorActor actor : arrowsDown) {
                addActor(actor);
            }
        }

        /**
         * Positions must be set before moveArrows, because it records each arrow's start position.
         */
        void startArrowAnimations() {
            setArrowPostion();
            moveArrows(arrowsUp, MOVE_UP);
            moveArrows(arrowsDown, MOVE_DOWN);
            addArrows();
        }

        /**
         * The finger demo runs two cycles: up 190 px in 0.8 s, a 0.4 s pause, back down, another
         * pause. That is 2.4 s per cycle and 4.8 s in total before the next stage starts. The
         * slider and player copy the same timing, so they move in step with the finger.
         */
        void show0(int next) {
            prepare();
            setSlideFinger();
            Group layer = TutorialLayer.this;
            Helper.add(layer, slide, 150, 240);
            startArrowAnimations();

            Helper.add(layer, arrow, 400, 405);
            moveArrowUpHelper(arrow);
            Helper.add(layer, enemyLeft, 400, 380);

            ComponentActor finger = getFinger();
            Helper.add(layer, finger, 40, 145);
            float dx = 0;
            finger.addAction(Actions.sequence(Actions.repeat(2, Actions.sequence(
                    Actions.moveTo(dx + 40, 145 + 190, 0.8f),
                    Actions.delay(0.4f),
                    Actions.moveTo(dx + 40, 145, 0.8f),
                    Actions.delay(0.4f)
            )), toStep(next)));

            scrollBar.setPosition(barX, barY);
            SequenceAction action = Actions.sequence(Actions.moveTo(barX, barY2, 0.8f),
                    Actions.delay(0.4f),
                    Actions.moveTo(barX, barY, 0.8f),
                    Actions.delay(0.4f)
            );
            // Two cycles only, with no follow-up; the finger's sequence alone triggers the next
            // stage.
            scrollBar.addAction(Actions.sequence(Actions.repeat(2, action)));

            float xx = player.getX();
            SequenceAction action2 = Actions.sequence(Actions.moveTo(xx, 145 + 190, 0.8f),
                    Actions.delay(0.4f),
                    Actions.moveTo(xx, 145, 0.8f),
                    Actions.delay(0.4f)
            );
            player.addAction(Actions.sequence(Actions.repeat(2, action2)));
        }

        /**
         * Shows the hold-to-fire text by the fire button, plays the tap hint there, and advances
         * after two seconds without waiting for input.
         */
        void showFire(int next) {
            prepare();
            Helper.add(TutorialLayer.this, hold, 615, 155);
            hintTapPoint(fireButton.getX(), fireButton.getY());
            ComponentActor finger = getFinger();
            finger.addAction(Actions.delay(2, toStep(next)));
        }

        /**
         * Enables the background button so any tap now skips, clears all hint actors and arrow
         * loops, removes the finger after 0.2 s if it is still attached, and advances after 0.5 s,
         * which reaches the skip stage.
         */
        void have_a_rest(int next) {
            bgButton.setTouchable(Touchable.enabled);
            hold.remove();
            enemyLeft.remove();
            arrow.remove();
            arrow.clearActions();
            for (ScalableAnchorActor actor : arrowsUp) {
                actor.clearActions();
            }
            for (ScalableAnchorActor actor : arrowsDown) {
                actor.clearActions();
            }
            setSlideFinger();
            ComponentActor finger = getFinger();
            if (finger.getParent() != null)
                finger.addAction(Actions.delay(0.2f, Actions.removeActor()));
            addAction(Actions.delay(0.5f, toStep(next)));
        }

        @Override
        public void show() {
            step(0);
        }

        /**
         * Shows the real plane again; the tutorial copy is discarded when the layer is removed.
         */
        @Override
        public void end() {
            old.setVisible(true);
        }
    }

    /**
     * Kung fu tutorial. Stages: 0 tap left, 1 tap right, 2 swipe up, 3 swipe down, 4 rest, 5 skip.
     * A full-screen touchProxy carries one stage-specific listener at a time, and a separate
     * player skeleton at (400, 120) plays the moves while the real one is hidden.
     */
    class TutorialK implements GuideProtocol {
        ScalableAnchorActor down;
        ScalableAnchorActor up;
        ScalableAnchorActor attack1;
        ScalableAnchorActor attack2;
        ScalableAnchorActor arrowUp;
        ScalableAnchorActor arrowDown;

        /**
         * The player is re-added after the shared prepare, which puts it above the background and
         * skip buttons until step brings skip forward again.
         */
        void prepare() {
            TutorialLayer.this.prepare();
            addActor(player);
        }

        Action toStep(final int id) {
            return Actions.run(new Runnable() {
                @Override
                public void run() {
                    step(id);
                }
            });
        }

        /**
         * Pulses the attack icon between 0.8 and 1.2 scale every 0.4 s, places the tap hint 80 px
         * below it, and previews one punch followed by idle. Advancing is left to the listener
         * added by the caller.
         */
        void showTap(int next, float playerX, ScalableAnchorActor attack) {
            Group layer = TutorialLayer.this;
            prepare();
            Helper.add(layer, attack, playerX, 240);
            attack.clearActions();
            attack.setScale(0.8f);
            RepeatAction action = Actions.repeat(-1, Actions.sequence(
                    Actions.scaleTo(1.2f, 1.2f, 0.4f),
                    Actions.scaleTo(0.8f, 0.8f, 0.4f)
            ));
            attack.addAction(action);
            getFinger();
            hintTapPoint(playerX, 240 - 80);
            skeletonComponent.getAnimationState().setAnimation(0, pSpineData.s("punch1"), false);
            skeletonComponent.getAnimationState().addAnimation(0, pSpineData.s("idle"), true, 0);
            skeletonComponent.getSkeleton().setSlotsToSetupPose();
        }

        /**
         * The left stage uses x 250, the first icon and a flipped skeleton; the right stage uses x
         * 550 and the second icon. touchDown accepts a press only on the matching half: pressing
         * at stage x 300 is accepted for left and rejected for right. Release replays the punch
         * and registers a hook event on the punch animation whose invoke clears the proxy
         * listeners and moves to the next stage.
         */
        void showTap(int next, final boolean left) {
            if (left) {
                skeletonComponent.getSkeleton().setFlipX(true);
                showTap(next, 250, attack1);
            } else {
                skeletonComponent.getSkeleton().setFlipX(false);
                showTap(next, 550, attack2);
            }
            touchProxy.addListener(new InputListener() {

                float xx, yy;
                int button = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (this.button != -1) return false;
                    xx = event.getStageX();
                    yy = event.getStageY();
                    return left == (xx < 400);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();
                    if (left) {
                        attack1.remove();
                    } else {
                        attack2.remove();
                    }
                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    skeleton.setFlipX(left);
                    skeleton.setToSetupPose();
                    String punch = pSpineData.s("punch1");
                    skeletonComponent.getAnimationState().setAnimation(0, punch, false);
                    skeletonComponent.getAnimationState().addAnimation(0, pSpineData.s("idle"), true, 0);
                    skeletonComponent.getAnimationState().getHook().register(new MyUevent(punch, 0.95f, null) {
                        @Override
                        public boolean invoke(int trackIndex, Object payload) {
                            touchProxy.clearListeners();
                            step(next);
                            System.out.println("run hook alpha=1");
                            return true;
                        }
                    });
                }
            });
        }

        /**
         * Replaces any earlier listener, then records where the press started. On release the
         * listener removes itself and the finger. An upward move of at least 30 px plays the jump,
         * facing the side where the press began, and the jump's hook event advances. Example:
         * press at y 100, release at y 150 gives dy 50, a valid swipe. A shorter or downward move
         * reruns the same stage.
         */
        void handleUp(final int next) {
            touchProxy.clearListeners();
            touchProxy.addListener(new InputListener() {

                float initX;
                float initY;
                int btn = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (btn != -1) return false;
                    btn = button;
                    initX = event.getStageX();
                    initY = event.getStageY();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    float dy = event.getStageY() - initY;
                    touchProxy.removeListener(this);
                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();

                    // swipe too short: repeat this step
                    if (dy < 30) {
                        btn = -1;
                        step(step_id);
                        return;
                    }

                    boolean leftSide = initX < 400;
                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    skeleton.setFlipX(leftSide);
                    skeleton.setToSetupPose();
                    String jump = pSpineData.s("jump");
                    skeletonComponent.getAnimationState().setAnimation(0, jump, false);
                    skeletonComponent.getAnimationState().addAnimation(0, pSpineData.s("idle"), true, 0);
                    skeletonComponent.getAnimationState().getHook().register(new MyUevent(jump, 0.95f, null) {
                        @Override
                        public boolean invoke(int trackIndex, Object payload) {
                            touchProxy.clearListeners();
                            step(next);
                            return true;
                        }
                    });
                }
            });
        }

        /**
         * Mirrors handleUp for downward swipes. A release must end at least 30 px below the press:
         * y 300 to 250 gives -50 and passes, while -20 reruns the stage. This stage waits for the
         * complete callback of the down animation instead of a hook event. Clearing the animation
         * listeners is deferred to an action, so it runs on the layer's next act rather than
         * inside the callback.
         */
        void handleDown(final int next) {
            touchProxy.clearListeners();
            touchProxy.addListener(new InputListener() {

                float initX;
                float initY;
                int btn = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (btn != -1) return false;
                    btn = button;
                    initX = event.getStageX();
                    initY = event.getStageY();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    float dy = event.getStageY() - initY;
                    touchProxy.removeListener(this);
                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();
                    System.out.printf("down dy = %f\n", dy);
                    // swipe too short: repeat this step
                    if (dy > -30) {
                        btn = -1;
                        step(step_id);
                        return;
                    }

                    boolean leftSide = initX < 400;
                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    skeleton.setFlipX(leftSide);
                    skeleton.setToSetupPose();
                    final String down = pSpineData.s("down");
                    AnimationState animationState = skeletonComponent.getAnimationState();
                    animationState.setAnimation(0, down, false);
                    animationState.addListener(new AnimationState.AnimationStateAdapter() {
                        @Override
                        public void complete(int trackIndex, int loopCount) {
                            if (animationState.getCurrent(trackIndex).getAnimation().getName().equals(down)) {
                                touchProxy.clearListeners();
                                step(next);
                                addAction(new Action() {
                                    @Override
                                    public boolean act(float delta) {
                                        skeletonComponent.getAnimationState().clearListeners();
                                        return true;
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        /**
         * The finger loop repeats forever: snap to (300, 100), start a jump preview, rise to y 300
         * in 0.5 s, wait 1.5 s. The loop is cleared only when the swipe listener removes the
         * finger.
         */
        void show_up(final int next) {
            prepare();
            Group layer = TutorialLayer.this;
            Helper.add(layer, arrowUp, 300, 240);
            Helper.add(layer, up, 400, 340);

            ComponentActor finger = getFinger();
            Helper.add(layer, finger, 300, 100);
            setSlideFinger();
            Action moveUp = new Action() {
                @Override
                public boolean act(float delta) {
                    AnimationState animationState = skeletonComponent.getAnimationState();
                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    animationState.setAnimation(0, pSpineData.s("jump"), false);
                    animationState.addAnimation(0, pSpineData.s("idle"), true, 0);
                    skeleton.setFlipX(true);
                    skeleton.setToSetupPose();
                    return true;
                }
            };
            finger.addAction(Actions.sequence(Actions.repeat(-1, Actions.sequence(
                    Actions.moveTo(300, 100),
                    moveUp,
                    Actions.moveTo(300, 300, 0.5f),
                    Actions.delay(1.5f))
            )));
            handleUp(next);
        }

        /**
         * Same pattern downward: snap to (500, 300), preview the down move, slide to y 100 in 0.4
         * s, wait 1 s, forever.
         */
        void show_down(final int next) {
            prepare();
            Group layer = TutorialLayer.this;
            Helper.add(layer, arrowDown, 500, 180);
            Helper.add(layer, down, 400, 340);

            ComponentActor finger = getFinger();
            Helper.add(layer, finger, 500, 300);
            setSlideFinger();
            Action moveDown = new Action() {
                @Override
                public boolean act(float delta) {
                    AnimationState animationState = skeletonComponent.getAnimationState();
                    animationState.setAnimation(0, pSpineData.s("down"), false);
                    Skeleton skeleton = skeletonComponent.getSkeleton();
                    skeleton.setToSetupPose();
                    skeleton.setFlipX(false);
                    return true;
                }
            };
            finger.addAction(Actions.sequence(Actions.repeat(-1, Actions.sequence(
                    Actions.moveTo(500, 300),
                    moveDown,
                    Actions.moveTo(500, 100, 0.4f),
                    Actions.delay(1.0f))
            )));
            handleDown(next);
        }

        /**
         * Stops both attack pulses, drops the finger, enables tap-to-skip and advances after 0.5
         * s.
         */
        void have_a_rest(int next) {
            attack1.clearActions();
            attack2.clearActions();
            prepare();
            getFinger().remove();
            bgButton.setTouchable(Touchable.enabled);
            addAction(Actions.delay(0.5f, toStep(next)));
        }

        /**
         * Two separate attack sprites are made so each side pulses and is removed on its own. The
         * proxy is sized to the full stage at the origin, so it can catch any touch.
         */
        @Override
        public void setup() {
            up = UI.makeSprite(textureAtlas, "tJump");
            down = UI.makeSprite(textureAtlas, "tDown");
            attack1 = UI.makeSprite(textureAtlas, "tAttack");
            attack2 = UI.makeSprite(textureAtlas, "tAttack");
            arrowUp = UI.makeSprite(textureAtlas, "arrowB");
            arrowDown = UI.makeSprite(textureAtlas, "arrowB");
            arrowDown.setFlipY(true);
            initPlayer();
            touchProxy.setSize(800, 480);
            addActor(touchProxy);
            touchProxy.setPosition(0, 0);
            touchProxy.setTouchable(Touchable.enabled);
        }

        ComponentActor old;

        /**
         * Unlike the other tutorials, the player actor already exists from its field initializer
         * and only gains the skeleton here. It is placed at a fixed (400, 120), not at the real
         * player's position, and takes the real player's scale.
         */
        void initPlayer() {
            PlayerBehavior playerBehavior = (((ScreenKongFu) screen).getPg().getPlayerBehavior());
            old = playerBehavior.getActor();
            pSpineData = playerBehavior.getSpineData();
            SkeletonData skeletonData = PlatformDC.get().getSkeletonData(pSpineData, false);
            skeletonComponent = new SkeletonComponent();
            skeletonComponent.setup(skeletonData);
            skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            player.addComponent(skeletonComponent);
            skeletonComponent.getSkeleton().setToSetupPose();
            skeletonComponent.getAnimationState().setAnimation(0, pSpineData.s("idle"), true);
            player.setPosition(400, 120);
            player.setScale(old.getScaleX());
            old.setVisible(false);
        }

        ComponentActor player = new ComponentActor();
        /**
         * The override only defers to the default bounds test, so hits come from its 800 by 480
         * size.
         */
        Actor touchProxy = new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return super.hit(x, y, touchable);
            }
        };

        SpineData pSpineData;
        SkeletonComponent skeletonComponent;

        int step_id;

        @Override
        public void show() {
            step(0);
        }

        @Override
        public void end() {
            old.setVisible(true);
        }

        /**
         * Each stage re-adds touchProxy, lifting it above the hint actors so it receives touches,
         * and then raises skip above everything.
         */
        void step(int id) {
            switch (id) {
                case 0:
                    showTap(1, true);
                    break;
                case 1:
                    showTap(2, false);
                    break;
                case 2:
                    show_up(3);
                    break;
                case 3:
                    show_down(4);
                    break;
                case 4:
                    have_a_rest(5);
                    break;
                case 5:
                    onSkip();
                    break;
            }
            step_id = id;
            addActor(touchProxy);
            skip.toFront();
        }
    }

    /**
     * Submarine tutorial. Stages: 0 shows the target text and arrows for 3 s, 1 demonstrates
     * left/right movement with a live move control, 2 points at the fire button, 3 rests, 4 skips.
     * Movement is applied every frame by moveProxy.act from moveState and the real player's speed.
     */
    class TutorialS implements GuideProtocol {
        ScalableAnchorActor[] arrowsLeft;
        ScalableAnchorActor[] arrowsRight;

        /**
         * Copies the real player's move speed and hit width so that the copy moves and clamps the
         * way the real one would.
         */
        void initPlayer() {
            com.misalix.stickboy.newworld.submarine.PlayerBehavior playerBehavior =
                    (((ScreenSubmarine) screen).getPg().getPlayerBehavior());
            old = playerBehavior.getActor();
            player = new ComponentActor();
            spineData = playerBehavior.getSpineData();
            SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
            skeletonComponent = new SkeletonComponent();
            skeletonComponent.setup(skeletonData);
            skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            player.addComponent(skeletonComponent);
            skeletonComponent.getSkeleton().setToSetupPose();
            skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
            player.setPosition(old.getX(), old.getY());
            old.setVisible(false);

            TutorialLayer.this.addActor(player);
            player.setScale(old.getScaleX());
            speed = playerBehavior.getMoveSpeed();
            clampWidth = playerBehavior.getHitWidth();
            System.out.printf("move speed = %f, clampWidth=%f\n", speed, clampWidth);
        }

        /**
         * Lays arrows out in a row, stepping delta per arrow.
         */
        void setArrowsPosition(ScalableAnchorActor[] arrows, float x, float delta, float y) {
            float px = x;
            for (int i = 0; i < arrows.length; i++) {
                arrows[i].setPosition(px, y);
                px += delta;
            }
        }

        /**
         * Left arrows start 52 px left of the left button and step 16 px right; right arrows start
         * 52 px right of the right button and step 16 px left. Example: a left button at x 150
         * gives 98, 114, 130.
         */
        void setArrowsPosition() {
            setArrowsPosition(arrowsLeft, controlX1 - 52, 16, controlY);
            setArrowsPosition(arrowsRight, controlX2 + 52, -16, controlY);
        }

        void addArrows() {
            Group layer = TutorialLayer.this;
            for (ScalableAnchorActor actor : arrowsLeft) {
                layer.addActor(actor);
            }
            for (ScalableAnchorActor actor : arrowsRight) {
                layer.addActor(actor);
            }
        }

        void startArrowsAnimation() {
            setArrowsPosition();
            moveArrows(arrowsLeft, MOVE_LEFT);
            moveArrows(arrowsRight, MOVE_RIGHT);
            addArrows();
        }

        /**
         * 如何移动
         */
        void show0(final int next) {
            Group layer = TutorialLayer.this;
            getFinger().remove();
            Helper.add(layer, target, 260, 380);

            Helper.add(layer, arrow[0], 120, 400);
            Helper.add(layer, arrow[1], 420, 400);
            arrow[0].clearActions();
            arrow[1].clearActions();
            moveArrow2(arrow[0], 0, 20, 1, 0.6f);
            moveArrow2(arrow[1], 0, 20, 1, 0.6f);
            // This delay belongs to the layer itself, so earlyClick at stage 0 can cancel it by
            // clearing the layer's actions before it advances.
            addAction(Actions.delay(3, new Action() {
                @Override
                public boolean act(float delta) {
                    step(next);
                    return true;
                }
            }));
        }

        /**
         * 左右移动
         */
        void show1(final int next) {
            // Clears stage 0's hints before the movement demo.
            arrow[0].remove();
            arrow[1].remove();
            target.remove();
            startArrowsAnimation();
            holdFinger();
            ComponentActor finger = getFinger();
            finger.setPosition(controlX1, controlY);
            addActor(finger);
            Action onComplete = new Action() {
                @Override
                public boolean act(float delta) {
                    step(next);
                    return true;
                }
            };
            // The finger sweeps between the two direction buttons three times, one second each.
            // The player moves 140 px in sync, relative to where it is, with no clamping. The next
            // stage starts after 3 s.
            finger.addAction(Actions.sequence(
                    Actions.moveTo(controlX2, controlY, 1),
                    Actions.moveTo(controlX1, controlY, 1),
                    Actions.moveTo(controlX2, controlY, 1),
                    onComplete
            ));
            float width = 140;
            SequenceAction action = Actions.sequence(
                    Actions.moveBy(width, 0, 1),
                    Actions.moveBy(-width, 0, 1),
                    Actions.moveBy(width, 0, 1)
            );
            player.addAction(action);
        }

        /**
         * Stops the movement demo and arrow loops, hints at the fire button, and advances after 2
         * s.
         */
        void show2(final int next) {
            player.clearActions();
            for (ScalableAnchorActor actor : arrowsLeft) {
                actor.clearActions();
                actor.remove();
            }
            for (ScalableAnchorActor actor : arrowsRight) {
                actor.clearActions();
                actor.remove();
            }
            ComponentActor finger = getFinger();
            hintTapPoint(fireX, fireY);
            finger.addAction(Actions.delay(2, new Action() {
                @Override
                public boolean act(float delta) {
                    step(next);
                    return true;
                }
            }));
        }

        ScalableAnchorActor target;
        ScalableAnchorActor[] arrow;

        /**
         * Enables tap-to-skip, drops the finger, and advances after the given delay.
         */
        void have_a_rest(int next, float duration) {
            bgButton.setTouchable(Touchable.enabled);
            getFinger().clearActions();
            getFinger().remove();
            addAction(Actions.delay(duration, new Action() {
                @Override
                public boolean act(float delta) {
                    step(next);
                    return true;
                }
            }));
        }

        /**
         * prepare runs first so the UI and player added next sit above the background and skip
         * buttons. addUI must precede the moveProxy placement because it fills controlX1,
         * controlX2 and controlY. Left arrows are rotated 90° and right ones -90°.
         */
        @Override
        public void setup() {
            prepare();
            addUI();
            initPlayer();
            arrow = new ScalableAnchorActor[2];
            arrow[0] = new ScalableAnchorActor(arrows.first());
            arrow[1] = new ScalableAnchorActor(arrows.first());
            arrowsLeft = new ScalableAnchorActor[arrows.size];
            int i = 0;
            while (i < arrowsLeft.length) {
                arrowsLeft[i] = new ScalableAnchorActor(arrows.get(i));
                arrowsLeft[i].setRotation(90);
                i++;
            }
            arrowsRight = new ScalableAnchorActor[arrows.size];
            i = 0;
            while (i < arrowsRight.length) {
                arrowsRight[i] = new ScalableAnchorActor(arrows.get(i));
                arrowsRight[i].setRotation(-90);
                i++;
            }
            target = new ScalableAnchorActor(textureAtlas.findRegion("subTarget"));

            bgButton.setTouchable(Touchable.disabled);
            touch_next.setSize(800, 480);
            touch_next.setAnchor(0, 0);
            // The proxy sits midway between the two direction buttons; moveState uses this x as
            // the left/right dividing line.
            moveProxy.setPosition((controlX1 + controlX2) / 2, controlY);
            handleMove();
        }

        /**
         * Direction comes from which side of the proxy's x the touch is on. Touches above twice
         * controlY stop motion. Example: controlY 60 stops movement for touches above y 120. Only
         * one button is tracked at a time. Release stops the player, jumps to the fire stage and
         * detaches the proxy, which also ends its per-frame movement.
         */
        void handleMove() {
            moveProxy.addListener(new InputListener() {
                void updateMoveState(InputEvent event) {
                    moveState = event.getStageX() < moveProxy.getX() ? -1 : 1;
                    if (event.getStageY() > controlY * 2) {
                        moveState = 0;
                    }
                }

                int button = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (this.button != -1) return false;
                    this.button = button;
                    updateMoveState(event);
                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    updateMoveState(event);
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    moveState = 0;
                    this.button = -1;
                    step(2);
                    moveProxy.remove();
                }
            });
        }

        /**
         * The returned bar supplies the background patch even for endless levels, where addHPBar
         * does not place it. The target counter is a copy of the screen's own score label and
         * shows "0/" plus the level target, defaulting to 0.
         */
        void addUI() {
            Group layer = TutorialLayer.this;
            ProgressBar hp = addHPBar(layer, "timerIcon");
            XpatchActor bgImg = new XpatchActor(hp.getBg());
            bgImg.setSize(170, bgImg.getXpatch().getHeight());
            Helper.add(layer, bgImg, 380, 452);
            TextureAtlas atlas = Utils.load_get("submarine.atlas");

            Helper.add(layer, UI.makeSprite(atlas, "bonusIcon"), 380, 452);
            ScalableAnchorActor dirLeft = UI.makeSprite(atlas, "dirL");
            ScalableAnchorActor dirRight = UI.makeSprite(atlas, "dirR");
            ScalableAnchorActor fire = UI.makeSprite(atlas, "subFire");
            float dy = 60;
            Helper.addRow(layer, dy, 150, 50, dirLeft, dirRight);
            Helper.add(layer, fire, 700, 70);
            controlX1 = dirLeft.getX();
            controlX2 = dirRight.getX();
            controlY = dirLeft.getY();
            fireX = fire.getX();
            fireY = fire.getY();

            ScreenSubmarine screen = (ScreenSubmarine) TutorialLayer.this.screen;
            TexStringActor target = cloneActor(screen.getUi().getObject("subScoreTarget", TexStringActor.class));
            int score = screen.lvObj.getInt("target", 0);
            target.setString("0/" + Helper.formatNumberThousandSeparator(score));
            layer.addActor(target);
        }

        float speed;
        int moveState = 0;
        float clampWidth;

        /**
         * Keeps the player's centre at least half its hit width from each stage edge. Example: a
         * width of 60 limits x to [30, 770].
         */
        float clampX(float x) {
            float r = clampWidth / 2;
            return MathUtils.clamp(x, r, 800 - r);
        }

        /**
         * Runs only while attached, which step does at stage 1. Each frame it adds moveState ×
         * delta × speed to the player's x. Example: speed 200 at 60 fps moves about 3.3 px per
         * frame.
         */
        Actor moveProxy = new Actor() {
            @Override
            public void act(float delta) {
                super.act(delta);
                float px = moveState * delta * speed + player.getX();
                px = clampX(px);
                player.setX(px);
            }

            // The hit area uses the proxy's own position as half-extents around its local origin.
            // Example: placed at (200, 60), it accepts local x in [-200, 200] and y in [-60, 60].
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                float width = getX();
                float height = getY();
                boolean w = (x >= -width) && (x <= width);
                boolean h = y >= -height && (y <= height);
                return (w && h && touchable) ? this : null;
            }
        };

        ComponentActor player;
        SpineData spineData;
        SkeletonComponent skeletonComponent;
        ComponentActor old;

        float fireX, fireY, controlX1, controlX2, controlY;
        MyBaseButton touch_next = new MySimpleButton(null) {
            @Override
            public void onClick() {
                earlyClick();
            }
        };

        /**
         * Fired by the full-screen touch_next button. It tears down the current stage's
         * animations, as far as each case does, and always advances to the next stage.
         */
        void earlyClick() {
            switch (step_id) {
                case 0:
                    clearActions();
                    break;
                case 1:
                    arrow[0].remove();
                    arrow[1].remove();
                    target.remove();

                    player.clearActions();

                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();
                    break;
                case 2:
                    finger = getFinger();
                    finger.clearActions();
                    finger.remove();
                    break;
            }
            step(step_id + 1);
        }

        int step_id;

        @Override
        public void show() {
            step(0);
        }

        @Override
        public void end() {
            old.setVisible(true);
        }

        /**
         * Each stage re-adds touch_next and then bgButton, so bgButton is on top. It is
         * untouchable until the rest stage, so touches fall through to touch_next. moveProxy is
         * attached only for stage 1.
         */
        void step(int id) {
            switch (id) {
                case 0:
                    show0(1);
                    break;
                case 1:
                    show1(2);
                    break;
                case 2:
                    show2(3);
                    break;
                case 3:
                    have_a_rest(4, 0.5f);
                    break;
                case 4:
                    onSkip();
                    break;
            }
            step_id = id;
            addActor(touch_next);
            addActor(bgButton);
            if (id == 1) addActor(moveProxy);
            skip.toFront();
        }
    }

    /**
     * Simplest tutorial, with no stages: it places static labels, the enemy count and the HP bar,
     * and loops a tapping finger. Tap-to-skip is enabled 0.2 s after show.
     */
    class TutorialT implements GuideProtocol {
        ScalableAnchorActor arrow;
        ScalableAnchorActor hpArrow;

        @Override
        public void setup() {
            prepare();
            Group layer = TutorialLayer.this;

            Helper.add(layer, UI.makeSprite(textureAtlas, "enemyLeft"), 400, 375);
            Helper.add(layer, UI.makeSprite(textureAtlas, "tAttack"), 400, 200);
            Helper.add(layer, UI.makeSprite(textureAtlas, "hp"), 45, 380);

            TexStringActor currentNum = addEnemyLeft(layer);
            // The count is the number of rows in the level's enemy order list minus one.
            currentNum.setString(getEnemyOrder(levelIndex).size() - 1 + "");
            addHPBar(layer, "hpIcon");

            arrow = new ScalableAnchorActor(arrows.first());
            hpArrow = new ScalableAnchorActor(arrows.first());
            Helper.add(layer, arrow, 400, 400);
            Helper.add(layer, hpArrow, 40, 405);
        }

        void tapFinger() {
            Bezier3 bezier = new Bezier3();
            bezier.setStart(182, 166).setEnd(304, 287).setControl(203, 256);
            ComponentActor finger = getFinger();
            addActor(finger);
            finger.addAction(Actions.repeat(-1, new PathAction(bezier, 2)));
        }

        /**
         * Builds one tap: snap to (x, y), slide by (dx, dy) over duration, then the tap animation.
         */
        Action tapFinger(float x, float y, float dx, float dy, float duration) {
            return Actions.sequence(
                    Actions.moveTo(x, y),
                    Actions.moveBy(dx, dy, duration),
                    tapAction(0.4f));
        }

        /**
         * One loop is two taps at (280, 120), a 1 s pause, two taps at (560, 120) and a 2 s pause,
         * repeated forever. The separate 0.2 s action is the one that enables tap-to-skip.
         */
        void tapFinger2() {
            final Action onCheck = new Action() {
                @Override
                public boolean act(float delta) {
                    onComplete();
                    return true;
                }
            };

            Action tap0 = tapFinger(280, 120, 0, -20, 0.3f);
            Action tap1 = tapFinger(560, 120, 0, -20, 0.3f);
            SequenceAction action = Actions.sequence(Actions.repeat(2, tap0), Actions.delay(1),
                    Actions.repeat(2, tap1), Actions.delay(2));
            Actor finger = getFinger();
            finger.addAction(Actions.repeat(-1, action));
            finger.addAction(Actions.delay(0.2f, onCheck));
            addActor(finger);
        }

        void onComplete() {
            bgButton.setTouchable(Touchable.enabled);
        }

        @Override
        public void show() {
            moveArrowUpHelper(arrow);
            moveArrowUpHelper(hpArrow);
            tapFinger2();
            addActor(bgButton);
        }

        @Override
        public void end() {

        }
    }

    /**
     * Robot tutorial. Stages: 0 target and headshot hints for 2 s, 1 the move-back button, 2
     * aiming by dragging from the player with a live trajectory, 3 rest, 4 skip. A bone hook turns
     * the gun toward touchPoint, and ShootingLine draws the predicted arc from the same point.
     */
    class TutorialR implements GuideProtocol {
        ScalableAnchorActor headshot_arrow;
        ScalableAnchorActor arrow;
        Group layer = new LayerGroup();
        float initScreenX;
        Actor fire;

        /**
         * The move-back control is cloned from the screen UI, and fire refers to the same clone.
         */
        void copy() {
            addHPBar(layer, "timerIcon");
            ScreenRobot screen = (ScreenRobot) TutorialLayer.this.screen;
            moveBack = cloneActor(screen.getUi().getObject("moveBack", ScalableAnchorActor.class));
            layer.addActor(moveBack);
            fire = moveBack;
        }

        ComponentActor player;
        ComponentActor old;
        com.misalix.stickboy.newworld.robot.PlayerBehavior playerBehavior;
        SpineData spineData;
        SkeletonComponent skeletonComponent;
        Slot emit;
        float aimHeight;
        SkeletonComponent.Hook hook;
        ShootingLine path;
        TextureRegion point;

        /**
         * aimHeight is 80% of the scaled hit height and is where the aiming demo starts. The emit
         * slot and rotate bone are named in the character data, with an empty default.
         */
        void initPlayer() {
            playerBehavior = ((ScreenRobot) screen).getPg().getPlayer();
            old = playerBehavior.getActor();

            player = new ComponentActor();
            spineData = playerBehavior.getSpineData();
            SkeletonData skeletonData = PlatformDC.get().getSkeletonData(spineData, false);
            skeletonComponent = new SkeletonComponent();
            skeletonComponent.setup(skeletonData);
            skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
            player.addComponent(skeletonComponent);
            Skeleton skeleton = skeletonComponent.getSkeleton();
            skeleton.setToSetupPose();
            skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
            player.setPosition(old.getX(), old.getY());
            player.setScale(old.getScaleX());
            old.setVisible(false);

            layer.addActor(player);
            initScreenX = player.getX();

            aimHeight = playerBehavior.getCharacterData().hit_height * old.getScaleY() * 0.8f;
            {
                String emitSlot = playerBehavior.getCharacterData().getString("emitSlot", "");
                emit = skeletonComponent.getSkeleton().findSlot(emitSlot);
                String rotateBone = playerBehavior.getCharacterData().getString("rotateBone", "");
                Bone bone = skeleton.findBone(rotateBone);

                // aim the rotate bone at the touch point while the path is shown
                hook = new SkeletonComponent.Hook() {
                    @Override
                    public void update(Skeleton skeleton) {
                        if (!path.isVisible()) return;
                        skeleton.updateWorldTransform();
                        Slot emit = TutorialR.this.emit;
                        if (emit == null || emit.getBone() == null) return;
                        if (!(emit.getAttachment() instanceof RegionAttachment)) return;
                        RegionAttachment attachment = (RegionAttachment) emit.getAttachment();
                        float theta = emit.getBone().getWorldRotation() + attachment.getRotation();
                        float degree = calculateAngle(touchPoint.x, touchPoint.y) - theta;
                        degree = bone.getRotation() + degree;
                        bone.setRotation(degree);
                    }
                };
                skeletonComponent.setHook(hook);
            }

            path = new ShootingLine();
            path.tutorial = this;
            layer.addActor(path);
            path.setVisible(false);
            point = Utils.load_get("robot.atlas").findRegion("point");
        }

        float calculateSpeed() {
            return calculateSpeed(touchPoint.x, touchPoint.y);
        }

        /**
         * Speed grows with the distance from the player's start x and 50 px above its feet, capped
         * at 100 px. Example: dx 60, dy 80 gives a distance of 100 and 900 + 200 = 1100; a
         * distance of 50 gives 650. The result ranges from 200 to 1100, and 0 before the player
         * exists.
         */
        float calculateSpeed(float screenX, float screenY) {
            if (player == null) return 0;
            float dx = screenX - initScreenX;
            float dy = screenY - player.getY() - 50;
            float rx = 900 * Math.min(1, (float) Math.sqrt(dx * dx + dy * dy) / 100);
            return rx + 200;
        }

        /**
         * The angle points from the touch back toward the player's mid-height, opposite to the
         * drag, plus 10°. Example: a touch 100 px left at mid-height gives atan2(0, 100) = 0, so
         * 10° before wrapping.
         */
        float calculateAngle(float screenX, float screenY) {
            com.misalix.stickboy.newworld.robot.PlayerBehavior pg = playerBehavior;
            CharacterData cd = pg.getCharacterData();
            float dx = screenX - player.getX();
            float dy = screenY - (player.getY() + cd.hit_height * player.getScaleY() / 2);
            float degree = (float) (Math.atan2(-dy, -dx) * 180 / Math.PI);
            degree += 10;//fix angle
            degree = com.misalix.stickboy.newworld.robot.PlayerBehavior.wrap_degree(degree);
            return degree;
        }

        /**
         * The root bone is scaled like the actor and world transforms are refreshed, so the muzzle
         * point matches what is drawn. The point (100, 5) in attachment space is taken to world
         * space and offset by the player position. Dots follow x = vx·t + x0 and y = vy·t + y0 +
         * g·t²/2.
         */
        void drawPath(SpriteBatch batch, TextureRegion region, float speed) {
            ComponentActor player = this.player;
            Skeleton skeleton = skeletonComponent.getSkeleton();
            skeleton.getRootBone().setScale(player.getScaleX(), player.getScaleY());
            skeleton.updateWorldTransform();
            Slot emit = this.emit;
            RegionAttachment attachment = (RegionAttachment) emit.getAttachment();
            if (attachment == null)
                return;
            Bone bone = emit.getBone();
            tmpPosition.set(100, 5).scl(attachment.getScaleX(), attachment.getScaleY())
                    .rotate(attachment.getRotation()).add(attachment.getX(), attachment.getY());
            bone.localToWorld(tmpPosition).add(player.getX(), player.getY());
            float lineX = tmpPosition.x;
            float lineY = tmpPosition.y;
            float g = getGy();
            float a = attachment.getRotation() + bone.getWorldRotation();
            float vx = MathUtils.cosDeg(a) * speed;
            float vy = MathUtils.sinDeg(a) * speed;
            int rw = region.getRegionWidth();
            int rh = region.getRegionHeight();
            int dx = rw / 2;
            int dy = rh / 2;
            batch.setColor(Color.WHITE);
            // count is a float declared with t; it limits the loop to 20 dots at t = 0.01, 0.03 …
            // 0.39 s, so the t < 20 bound is never what stops it. Drawing stops early once a dot
            // reaches y 120 or lower. Example: at 1100 and 45°, vy ≈ 778, and the last dot sits
            // about 303 - 122 = 181 px above the muzzle.
            for (float t = 0.01f, count = 20; t < 20 && count-- > 0; t += 0.02f) {
                float x = vx * t + lineX;
                float y = vy * t + lineY + (g * t * t) * 0.5f;
                if (y <= 120) break;
                batch.draw(region, x - dx, y - dy, -dx, -dy, rw, rh, 1, 1, 0);
            }
        }

        Actor touchProxy = new Actor() {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                return hitPlayer(x, y, touchable);
            }
        };

        /**
         * Gravity used only for the preview arc, in stage units per second squared.
         */
        float getGy() {
            return -1600;
        }

        /**
         * Local hit box at the player's feet: x within ±80 and y from 0 to the unscaled hit
         * height.
         */
        Actor hitPlayer(float x, float y, boolean touchable) {
            CharacterData cd = playerBehavior.getCharacterData();
            boolean r = Math.abs(x) <= 80;
            boolean h = y >= 0 && (y <= cd.hit_height);
            return touchable && r && h ? touchProxy : null;
        }

        ScalableAnchorActor moveBack;

        /**
         * copy adds moveBack to the layer before initPlayer adds the player and path, which fixes
         * their draw order. The proxy is placed at the copied player's position, matching the
         * local box in hitPlayer.
         */
        @Override
        public void setup() {
            arrow = UI.makeSprite(textureAtlas, "arrow0");
            tTarget = UI.makeSprite(textureAtlas, "tRobotTarget");
            tSlide = UI.makeSprite(textureAtlas, "tSlideShoot");
            tBack = UI.makeSprite(textureAtlas, "tBack");
            tHeadshot = UI.makeSprite(textureAtlas, "tHheadshot");
            headshot_arrow = UI.makeSprite(textureAtlas, "arrowB");
            headshot_arrow.setFlipY(true);
            headshot_arrow.setRotation(55);
            copy();
            initPlayer();
            touch.setSize(800, 480);
            touch.setAnchor(0, 0);
            touchProxy.setPosition(player.getX(), player.getY());
            touchProxy.setTouchable(Touchable.enabled);
            handleTouchPlayer();
        }

        final Vector2 tmpPosition = new Vector2();
        final Vector2 touchPoint = new Vector2();

        Action toStep(final int id) {
            return Actions.run(new Runnable() {
                @Override
                public void run() {
                    step(id);
                }
            });
        }

        int step_id;

        ScalableAnchorActor tSlide;
        ScalableAnchorActor tTarget;
        ScalableAnchorActor tBack;
        ScalableAnchorActor tHeadshot;

        MyBaseButton touch = new MySimpleButton(null) {
            @Override
            public void onClick() {
                earlyClick();
            }
        };

        /**
         * Only stage 0 can be cut short by tapping; at other stages the full-screen button does
         * nothing.
         */
        void earlyClick() {
            switch (step_id) {
                case 0:
                    arrow.clearActions();
                    step(step_id + 1);
                    break;
            }
        }

        @Override
        public void show() {
            step(0);
        }

        /**
         * At stage 2, show1 has attached touchProxy, step has just added the full-screen touch
         * button, and toFront lifts touchProxy back above it. Touches on the player then aim, and
         * the rest fall to the button.
         */
        void step(int id) {
            switch (id) {
                case 0:
                    show0(1);
                    break;
                case 1:
                    showBack(2);
                    break;
                case 2:
                    show1(3);
                    break;
                case 3:
                    have_a_rest(4);
                    break;
                case 4:
                    onSkip();
                    break;
            }
            step_id = id;
            addActor(touch);
            if (id == 2) touchProxy.toFront();
            skip.toFront();
        }

        /**
         * Re-adds the tutorial layer on top of earlier stage actors and hides the trajectory
         * unless a stage turns it on.
         */
        void prepare() {
            TutorialLayer.this.prepare();
            addActor(layer);
            path.setVisible(false);
        }

        void show0(int next) {
            prepare();
            Group layer = TutorialLayer.this;
            Helper.add(layer, tTarget, 200, 365);
            Helper.add(layer, arrow, 40, 400);
            moveArrow2(arrow, 0, 35, 1, 0.6f);
            arrow.addAction(Actions.delay(2, toStep(next)));

            Helper.add(layer, tHeadshot, 450, 400);
            // The arrow is rotated 55°, so it nudges along 145°. cos 145° ≈ -0.82 and sin 145° ≈
            // 0.57, so each cycle moves it about 16 px right and 11 px down over 0.5 s and snaps
            // back, four times.
            float rotation = headshot_arrow.getRotation() + 90;
            float dx = MathUtils.cosDeg(rotation);
            float dy = MathUtils.sinDeg(rotation);
            Helper.add(layer, headshot_arrow, 600, 340);
            RepeatAction action = Actions.repeat(4, Actions.sequence(
                    Actions.moveTo(600 - dx * 20, 340 - dy * 20, 0.5f),
                    Actions.moveTo(600, 340)
            ));
            headshot_arrow.addAction(action);
        }

        /**
         * Shows the trajectory and demonstrates aiming twice. Each time the finger snaps to the
         * aim point, drags 90 px left and 120 px down over 3 s, then moves forward to 70 px left
         * over 3 s. That is 12 s in total before the next stage.
         */
        void show1(int next) {
            prepare();
            path.setVisible(true);
            ComponentActor finger = getFinger();
            float x = player.getX();
            float y = player.getY() + aimHeight;
            Helper.add(layer, finger, x, y);
            holdFinger();
            final Action moveForward = Actions.moveTo(x, y);
            final Action moveBack = Actions.moveTo(x - 90, -120 + y, 3);
            final Action moveForward2 = Actions.moveTo(x - 90 + 20, y, 3);
            SequenceAction moveEndlessly = Actions.sequence(Actions.repeat(2, Actions.sequence(
                    moveForward, moveBack, moveForward2
            )));
            finger.addAction(Actions.sequence(moveEndlessly, toStep(next)));
            // Returns false so it never finishes and copies the finger position into touchPoint
            // each frame. The gun and arc therefore follow the demo until a real touch clears the
            // finger's actions.
            finger.addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    touchPoint.set(actor.getX(), actor.getY());
                    return false;
                }
            });
            addActor(touchProxy);
        }

        /**
         * A fresh 100 by 100 hit proxy is centred on the move-back button. Holding it loops the
         * back animation; releasing resets to idle and jumps to stage 2. The finger's 2 s delay
         * advances on its own if the user does nothing.
         */
        void showBack(final int next) {
            touchProxy.clearActions();
            touchProxy.remove();
            prepare();
            Group layer = TutorialLayer.this;
            Helper.add(layer, tBack, 700, 110);
            Helper.add(layer, fire, fire.getX(), fire.getY());
            holdFinger();
            final ComponentActor finger = getFinger();
            Helper.add(layer, finger, fire.getX(), fire.getY());
            finger.addAction(Actions.delay(2, toStep(next)));
            final Actor moveProxy = new Actor() {
                @Override
                public Actor hit(float x, float y, boolean touchable) {
                    float width = 50;
                    float height = 50;
                    boolean xx = (Math.abs(x) <= width);
                    boolean yy = (Math.abs(y) <= height);
                    return touchable && xx && yy ? this : null;
                }
            };
            moveProxy.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    skeletonComponent.getAnimationState().setAnimation(0, spineData.s("back"), true);
                    finger.clearActions();
                    finger.remove();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    skeletonComponent.getAnimationState().clearTracks();
                    skeletonComponent.getSkeleton().setToSetupPose();
                    skeletonComponent.getAnimationState().setAnimation(0, spineData.s("idle"), true);
                    step(2);
                }
            });
            // Raising the proxy is deferred to the next act, after step has re-added the touch
            // button and skip, so the proxy ends up above them.
            addAction(new Action() {
                @Override
                public boolean act(float delta) {
                    moveProxy.toFront();
                    return true;
                }
            });
            Helper.add(layer, moveProxy, moveBack.getX(), moveBack.getY());
        }

        /**
         * Same headshot hint as stage 0, but here the next stage starts after the four 0.5 s
         * nudges finish.
         */
        void hintHeadShot(int next) {
            prepare();
            Group layer = TutorialLayer.this;
            Helper.add(layer, tHeadshot, 450, 400);
            float rotation = headshot_arrow.getRotation() + 90;
            float dx = MathUtils.cosDeg(rotation);
            float dy = MathUtils.sinDeg(rotation);
            Helper.add(layer, headshot_arrow, 600, 340);
            RepeatAction action = Actions.repeat(4, Actions.sequence(
                    Actions.moveTo(600 - dx * 20, 340 - dy * 20, 0.5f),
                    Actions.moveTo(600, 340)
            ));
            headshot_arrow.addAction(Actions.sequence(action, toStep(next)));
        }

        /**
         * Enables tap-to-skip, stops the stage 0 arrow loop and advances after 0.5 s.
         */
        void have_a_rest(int next) {
            bgButton.setTouchable(Touchable.enabled);
            prepare();
            arrow.clearActions();
            addAction(Actions.delay(0.5f, toStep(next)));
        }

        @Override
        public void end() {
            old.setVisible(true);
        }

        /**
         * Only one button is tracked. Each press, drag and release writes the stage coordinates
         * into touchPoint, and release moves to the rest stage.
         */
        void handleTouchPlayer() {
            touchProxy.addListener(new InputListener() {
                int button = -1;

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (this.button != -1) return false;
                    this.button = button;
                    ComponentActor finger = getFinger();
                    finger.clearActions();
                    finger.remove();
                    touchPoint.set(event.getStageX(), event.getStageY());
                    return true;
                }

                @Override
                public void touchDragged(InputEvent event, float x, float y, int pointer) {
                    touchPoint.set(event.getStageX(), event.getStageY());
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    touchPoint.set(event.getStageX(), event.getStageY());
                    this.button = -1;
                    step(3);
                }
            });
        }
    }

    /**
     * Recomputes launch speed every act and draws the dotted arc only while visible. tutorial must
     * be set before the actor is first acted or drawn.
     */
    class ShootingLine extends Actor {

        TutorialR tutorial;
        float speed;

        @Override
        public void act(float delta) {
            super.act(delta);
            speed = tutorial.calculateSpeed();
        }

        @Override
        public void draw(SpriteBatch batch, float parentAlpha) {
            if (isVisible()) tutorial.drawPath(batch, tutorial.point, speed);
        }
    }

    /**
     * gp.end runs first so a hidden real player is shown again before the layer detaches. The
     * atlas is unloaded last, after the layer has been removed from the screen.
     */
    void startGame() {
        gp.end();
        CommonScreen screen = (CommonScreen) CommonScreen.tryGet();
        BackKeyObject.pop(screen, this);
        screen.tryAddWarningLayer();
        remove();
        Utils.unload(atlas);
    }

    @Override
    public void onBack(BaseScreen screen) {

    }

    /**
     * Sets the background and foreground patches and offsets for every bar this layer creates.
     */
    static private ProgressBar set_default_bar(ProgressBar bar) {
        TextureAtlas ui = Utils.load_get("sceneui.atlas");
        bar.setBars(Xpatch.create(ui.findRegion("progressBg"), 18, 18),
                Xpatch.create(ui.findRegion("progressFg"), 14, 14));
        bar.setOffset(3.7f, 0.1f, -7);
        return bar;
    }

    /**
     * Creates a full bar 300 wide at (35, 452) with an optional icon. Endless submarine (type 3)
     * and robot (type 4) levels get neither the bar nor the icon placed, but the bar is still
     * returned so callers can use its patches.
     */
    ProgressBar addHPBar(Group layer, String iconName) {
        TextureAtlas ui = Utils.load_get("sceneui.atlas");
        ProgressBar bar = new ProgressBar(300, 1);
        bar.setAnchorX(0);
        bar.setCut(true);
        float x = 35;
        float y = 452;
        set_default_bar(bar);
        // endless submarine and robot levels show no bar
        boolean hideBar = Levels.isEndlessLv(levelIndex)
                && (Levels.type(levelIndex) == 3 || Levels.type(levelIndex) == 4);
        if (!hideBar) {
            Helper.add(layer, bar, x, y);
        }
        bar.setDestPercentNow(1);
        if (iconName != null) {
            ScalableAnchorActor hpIcon = UI.makeSprite(ui, iconName);
            hpIcon.setAnchorX(0.35f);
            if (!hideBar)
                Helper.add(layer, hpIcon, x, y);
        }
        return bar;
    }

    /**
     * Set by setup; startGame calls its end method.
     */
    GuideProtocol gp;
    ScalableAnchorActor arrow0;
    int levelIndex;

    /**
     * setup builds a tutorial's actors and listeners once, show starts its first stage, and end
     * restores whatever setup hid.
     */
    interface GuideProtocol {
        public void setup();

        public void show();

        public void end();
    }

    /**
     * Direction codes accepted by moveArrows(actors, direction).
     */
    private static final byte MOVE_RIGHT = 1;
    private static final byte MOVE_LEFT = 2;
    private static final byte MOVE_UP = 3;
    private static final byte MOVE_DOWN = 4;

    final String atlas = "guide.atlas";
    /**
     * Filled with the numbered arrow frames in init; 3 is only the starting capacity, and the
     * array grows as needed.
     */
    final Array<TextureRegion> arrows = new Array<TextureRegion>(3);

    /**
     * Snaps to (x, y), then tweens to (tx, ty).
     */
    Action move(float x, float y, float tx, float ty, float duration) {
        return Actions.sequence(
                Actions.moveTo(x, y),
                Actions.moveTo(tx, ty, duration)
        );
    }

    /**
     * Goes to (tx, ty) and returns to (x, y), each leg taking duration, with no initial snap.
     */
    Action swipe(float x, float y, float tx, float ty, float duration) {
        return Actions.sequence(
                Actions.moveTo(tx, ty, duration),
                Actions.moveTo(x, y, duration)
        );
    }

    TexStringActor addEnemyLeft(Group layer) {
        TextureAtlas atlas = Utils.load_get("sceneui.atlas");
        return Helper.addEnemyValue(layer, atlas, 400, 452, 200, 0.72f);
    }

    /**
     * Builds the file name from the type name and the llv value of the level's row. Example: type
     * name N with value 3 gives "cs/lvN3.csv". Each row becomes one item, and callers subtract one
     * from the count.
     */
    List<EnemyOrderItem> getEnemyOrder(int levelIndex) {
        GlvObj glvObj = PlatformDC.get().csv().getGlvObj(levelIndex);
        String name = Levels.levelTypeToName(glvObj.getType().getType());
        int level = glvObj.getLlv();
        String fileName = "cs/lv" + name + level + ".csv";
        return Helper.loadCSV(EnemyOrderItem.class, fileName);
    }

    /**
     * Boxing tutorial with no stages: a text label pulses between 0.98 and 1.02 scale every second
     * and the finger circles over the ball pad. Tap-to-skip is enabled after 0.2 s. show and end
     * are empty because nothing is hidden.
     */
    class TutorialB implements GuideProtocol {
        ScalableAnchorActor text;
        ScalableAnchorActor ballBg;

        @Override
        public void setup() {
            prepare();
            Group layer = TutorialLayer.this;
            text = UI.makeSprite(textureAtlas, "tBoxing");
            Helper.add(layer, text, 435, 55);

            RepeatAction action = Actions.repeat(-1, Actions.sequence(
                    Actions.scaleTo(1.02f, 1.02f, 1),
                    Actions.scaleTo(0.98f, 0.98f, 1)
            ));
            text.addAction(action);

            ballBg = UI.makeSprite(Utils.load_get("sceneui.atlas"), "ballBg");
            Helper.add(layer, ballBg, 700, 80);

            Actor finger = getFinger();
            finger.setPosition(ballBg.getX(), ballBg.getY());
            circle();
            layer.addActor(finger);
            // The delay is added to the layer, so it starts when the layer is first acted, and it
            // enables the background button for skipping.
            layer.addAction(Actions.delay(0.2f,

                    new Action() {
                        @Override
                        public boolean act(float delta) {
                            onComplete();
                            return true;
                        }
                    }));
        }

        void onComplete() {
            bgButton.setTouchable(Touchable.enabled);
        }

        @Override
        public void show() {

        }

        @Override
        public void end() {

        }
    }
}
