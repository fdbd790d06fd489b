/*
 * Shows a full-screen warning before a level starts: a Spine animation plays "start" and then
 * loops "running", and on non-endless levels one star-goal row per evaluator slides in from the
 * left. setup must be called after construction, because it builds the animation before the rows
 * and starts the auto-dismiss timer. Dismissal, by tap or by timer, runs once through disappear,
 * which slides the rows out and plays the "end" animation. Each finished part reports to
 * wait_remove. Its shared countdown decides when to restore music, close the layer, notify the
 * play screen and unload the atlas.
 */
package com.misalix.stickboy.newworld.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.actor.FontActor;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.common.ui.button.MySimpleButton;
import com.misalix.common.utils.BackKeyObject;
import com.misalix.components.ComponentActor;
import com.misalix.components.SkeletonComponent;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;

public class WarningLayer extends BackKeyObject.BackKeyLayer {

    /**
     * Asset path of the atlas, loaded in init0 and unloaded in wait_remove when the layer goes
     * away.
     */
    final String atlas = "warning.atlas";

    Xpatch bgPatch;
    TextureRegion starX, starO, light;
    BitmapFont fnt;

    ComponentActor warningAnimationActor;
    SkeletonComponent skeletonComponent;
    SpineData spineData;

    /**
     * Seconds from setup until the layer dismisses itself if nobody taps.
     */
    float time = 4.f;

    int glv;
    StarItem[] starItems;
    StarEvaluateData starEvaluateData;
    ScalableAnchorActor mask;

    /**
     * Countdown of parts that must finish before teardown. Each row's slide-out calls wait_remove,
     * and so does the completion of the end animation, so with three rows and the end animation
     * the fourth call brings it to zero.
     */
    int cc = 4;

    /**
     * The layer is 800 by 480 and touchable, so it covers the screen and takes input. setup still
     * has to be called before anything is shown.
     */
    public WarningLayer(int gLv){
        this.glv = gLv;
        setTransform(false);
        init0();
    }

    /**
     * Loads the font and atlas regions that StarItem later reads through the enclosing instance,
     * so this has to run before any row is built.
     */
    void init0(){

        fnt = PlatformDC.get().tryGetBMF("font/font.fnt");

        TextureAtlas atlas = Utils.load_get(this.atlas);

        TextureAtlas.AtlasRegion bg = atlas.findRegion("starBg");
        starO = atlas.findRegion("starO");
        starX = atlas.findRegion("starX");
        light = atlas.findRegion("light");

        int w = 110;
        int h = 110;

        bgPatch = Xpatch.create(bg, w, h);

        setTouchable(Touchable.enabled);

        setSize(800,480);
    }

    /**
     * Order matters here. initStarItems moves warningAnimationActor in the endless case, so
     * initAnimation must create that actor first. Returns this so the call can be chained after
     * the constructor.
     */
    public WarningLayer setup(StarEvaluateData starEvaluateData){
        this.starEvaluateData = starEvaluateData;
        initAnimation();
        initStarItems();
        addTimer();
        return this;
    }

    /**
     * Adds a transparent 800 by 480 button whose click calls disappear. It is added after the rows
     * and the animation, so it sits above them and catches a tap anywhere on the layer.
     */
    void addTouchLayer(){
        MySimpleButton mask = new MySimpleButton(null){
            @Override
            public void onClick() {
                WarningLayer.this.disappear();
            }
        };

        mask.setAnchor(0,0);
        mask.setSize(800,480);

        addActor(mask);
    }

    void initStarItems(){

        // Endless levels show no goal rows. The animation is raised to y 200, and starItems stays
        // null, which makes disappearStarItem do nothing and lets wait_remove tear down on its
        // first call.
        if(Levels.isEndlessLv(glv)){
            warningAnimationActor.setY(200);

            addAction(Actions.delay(.2f, new Action(){
                @Override
                public boolean act(float delta) {
                    addTouchLayer();
                    return true;
                }
            }));

            return;
        }

        // One row per evaluator, kept in starItems so that disappearStarItem can slide each one
        // out with the same index-based stagger.
        final int count = starEvaluateData.getEvaluatorNumber();
        StarEvaluateData.CalculateStar starEvaluator;
        StarItem item;
        starItems = new StarItem[count];
        for(int i=0; i<count; ++i) {
            starEvaluator = starEvaluateData.getEvaluatorAt(i);
            item = new StarItem(starEvaluator);
            addActor(item);
            showStarItem(item, i);
            starItems[i] = item;
        }

        addAction(Actions.delay(.3f, new Action(){
            @Override
            public boolean act(float delta) {
                addTouchLayer();
                return true;
            }
        }));
    }

    /**
     * Rows start off-screen at x -400 and bounce to x 420 over 0.3 s. Each index waits 0.3 s
     * longer and sits 65 units lower; for idx 2, y = 200 - 130 = 70 and the start delay is 0.6 s.
     */
    void showStarItem(StarItem item, int idx){
        float x = -400f;
        float px = 420f;
        float y = 200 - 65*idx;

        item.setPosition(x, y);
        float delay = idx * .3f;
        item.addAction(Actions.sequence(Actions.delay(delay), Actions.moveTo(px, y, 0.3f, Interpolation.bounce)));
    }

    /**
     * Builds the Spine actor centred on the 800 by 480 layer and queues "start" once, followed by
     * a looping "running" on track 0. Animation names are looked up through the spine data rather
     * than written as literals.
     */
    void initAnimation(){
        PlatformDC dc = PlatformDC.get();

        spineData = dc.csv().getSpineData("warning");
        SkeletonData skeletonData = dc.getSkeletonData(spineData, true);

        skeletonComponent = new SkeletonComponent();
        skeletonComponent.setup(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(dc.getPolygonSpriteBatch());
        warningAnimationActor = new ComponentActor();
        warningAnimationActor.addComponent(skeletonComponent);
        addActor(warningAnimationActor);
        warningAnimationActor.setPosition(400, 240);
        Skeleton localSkeleton = skeletonComponent.getSkeleton();

        localSkeleton.setToSetupPose();
        skeletonComponent.getAnimationState().setAnimation(0, spineData.s("start"), false);
        skeletonComponent.getAnimationState().addAnimation(0, spineData.s("running"), true, 0);

        // Background music stops while the warning shows and is restarted in wait_remove.
        PlatformDC.get().getPlayer().stopMusic();

        // Hook event tied to the "running" animation name; its invoke plays sound 59.
        final MyUevent sound = new MyUevent(spineData.s("running"), 0, null) {
            @Override
            public boolean invoke(int trackIndex, Object object) {
                S.play(59);
                return false;
            }
        };
        skeletonComponent.getAnimationState().getHook().register(sound);
    }

    /**
     * Auto-dismiss after time seconds. disappear ignores this call if a tap has already started
     * dismissal.
     */
    void addTimer(){
        addAction(Actions.delay(time, new Action(){
            @Override
            public boolean act(float delta) {
                disappear();
                return true;
            }
        }));
    }

    /**
     * Slides one row 800 units left over 0.4 s after a delay of idx times 0.2 s, then reports to
     * wait_remove. Row 2 starts moving at 0.4 s and reports at 0.8 s.
     */
    void disappear(StarItem item, int idx){

        MoveByAction move = Actions.moveBy(-800,0,.4f, Interpolation.bounce);

        Action remove = new Action(){
            @Override
            public boolean act(float delta) {
                wait_remove();
                return true;
            }
        };

        item.addAction(Actions.sequence(Actions.delay(idx * .2f), move, remove));
    }

    void disappearStarItem(){
        if(starItems == null) return;
        for(int i=0; i<starItems.length; ++i){
            disappear(starItems[i], i);
        }
    }

    /**
     * Looping is turned off on the current track and "end" is set on track 0. The listener calls
     * wait_remove only when the completed animation is "end", so completions of "start" or
     * "running" do not count toward the countdown.
     */
    void disappearWarning(){

        AnimationState animationState = skeletonComponent.getAnimationState();

        AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);
        if(trackEntry != null){
            trackEntry.setLoop(false);
        }

        animationState.setAnimation(0, spineData.s("end"), false);

        animationState.addListener(new AnimationState.AnimationStateAdapter(){

            @Override
            public void complete(int trackIndex, int loopCount) {
                AnimationState.TrackEntry cur = animationState.getCurrent(trackIndex);
                if(cur.getAnimation().getName().equals(spineData.s("end"))){
                    wait_remove();
                }
            }
        });

        skeletonComponent.getSkeleton().setSlotsToSetupPose();
    }

    /**
     * Sends message 9 to the hub of the play screen when a StickScreen exists; otherwise nothing
     * is sent.
     */
    void notifyGameStart(){
        StickScreen playScreen = StickScreen.tryGet();
        if(playScreen != null){
            playScreen.getHub().sendMessage(null, 9);
        }
    }

    synchronized void wait_remove(){
        --cc;
        // With rows, teardown waits until cc reaches zero; without rows, the first call goes
        // through. Teardown then resumes music, closes the layer through the base class's back
        // handling, notifies the game, removes the layer and unloads the atlas.
        if(cc > 0 && starItems != null) return;

        PlatformDC.get().getPlayer().playBGM(0);

        BaseScreen screen = Utils.getBaseGame().getBaseScreen();
        super.onBack(screen);
        notifyGameStart();
        remove();
        Utils.unload(atlas);
    }

    /**
     * Set on the first call to disappear, so a tap and the timer cannot both run the exit
     * sequence.
     */
    boolean disappearing;
    public void disappear(){
        if (disappearing) return;
        disappearing = true;
        disappearStarItem();
        // The end animation starts 0.3 s after the rows begin sliding out.
        addAction(Actions.delay(0.3f, new Action() {
            @Override
            public boolean act(float delta) {
                disappearWarning();
                return true;
            }
        }));
    }

    /**
     * The back key does nothing while the warning shows. The layer closes only through
     * wait_remove, which calls the base class's onBack directly.
     */
    @Override
    public void onBack(BaseScreen screen) {
    }

    /**
     * One goal row: a 500-wide background centred on the row's origin, then a light, the star and
     * the message text. They are added in that order, so each draws over the one before. The row
     * reads bgPatch, starO, light, fnt and starEvaluateData from the enclosing layer, so init0 and
     * setup must have set them first.
     */
    class StarItem extends Group {
        ScalableAnchorActor starA;
        XpatchActor starBg;
        FontActor text;

        public StarItem(StarEvaluateData.CalculateStar evaluator){
            starBg = new XpatchActor(bgPatch);
            starBg.setWidth(500);
            starBg.setAnchorX(.5f);

            evaluator.isComplete(starEvaluateData);
            starA = new ScalableAnchorActor(starO);

            String msg = evaluator.getCheckoutMessage();
            text = new FontActor(fnt, msg);
            // Text is anchored at its left edge, so messages of any length start at the same x.
            text.setAnchorX(0);

            addActor(starBg);
            ScalableAnchorActor lightActor = new ScalableAnchorActor(light);
            Helper.add(this, lightActor, -180, 2);
            lightActor.setAnchorX(0);
            Helper.add(this, starA, -180, 6);
            Helper.add(this, text, -140, 6);
        }
    }
}
