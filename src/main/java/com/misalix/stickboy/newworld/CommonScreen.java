/*
 * CommonScreen is the shared base for level screens. setup(glv) reads the level record, the saved
 * star count, the star evaluators and the starting buffs from the level's item letters. The
 * selected buff ids then decide which buff slots init_buf_list places. It also shows the failure
 * UI and a tutorial or warning layer. On each frame it handles the back key with this priority:
 * full-screen ad, back-handler stack, then pause.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.BaseGame;
import com.misalix.common.InputUtils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.ReviveUI;
import com.misalix.stickboy.newworld.ui.SelectUI;
import com.misalix.stickboy.newworld.ui.WarningLayer;

import java.util.HashSet;
import java.util.Set;

public class CommonScreen extends StickScreen{

    protected int glv;
    protected GlvObj lvObj;
    protected int lastStar;
    protected StarEvaluateData starEvaluateData = new StarEvaluateData();
    protected TextEffect textEffect = new TextEffect();

    /**
     * Buff ids selected for this run; being a set, a repeated letter adds an id only once.
     */
    private final Set<Integer> selected_bufs = new HashSet<Integer>(4);

    public boolean enablePause = true;

    public CommonScreen(BaseGame game) {
        super(game);
    }

    @Override
    public void onEnter() {
        super.onEnter();
        PlatformUtils.closeFeatureView();
    }

    @Override
    public void show() {
        super.show();
        Group root = getUi_stage().getRoot();
        Actor ui = root.findActor("scene-ui");
        // Message 160 is sent only when the actor named "scene-ui" is a SceneUI.
        if (ui instanceof com.misalix.stickboy.newworld.ui.SceneUI){
            com.misalix.stickboy.newworld.ui.SceneUI scene =
                    (com.misalix.stickboy.newworld.ui.SceneUI) ui;
            scene.receiveMessage(160, null);
        }
    }

    @Override
    public void switch_buf(boolean enable) {
        super.switch_buf(enable);
        // Pausing with the back key follows the buff switch.
        this.enablePause = enable;
    }

    public int getLastStar() {
        return lastStar;
    }


    @Override
    public StickScreen setup(int glv) {
        super.setup(glv);
        this.glv = glv;
        PlatformDC dc = PlatformDC.get();
        // Star count saved for this level before the current run.
        lastStar = dc.getSettings().getLvStar(glv);

        // Star evaluators report through the same TextEffect that setupTextEffect lays out.
        starEvaluateData.textEffect = textEffect;

        lvObj = dc.csv().getGlvObj(glv);
        // Builds one star evaluator for each star filter of the level.
        for (int i = 0; i < lvObj.getStarNumber(); ++i){
            String filter = lvObj.getStarAt(i);
            addStarEvaluators(filter);
        }
        String items = lvObj.getItems();
        if (items != null){
            initBufs(items);
        }
        return this;
    }

    protected void setupTextEffect(float width, float height, float dpi_scale, float custom_up_offset){
        textEffect.setup(getUi_stage().getRoot(), width, height, dpi_scale, custom_up_offset);
    }

    public void copyBuf(CommonScreen other){
        selected_bufs.clear();
        // Replaces the current selection rather than merging with it.
        selected_bufs.addAll(other.selected_bufs);
    }

    public Set<Integer> getSelectedBufIds(){
        // Returns the live set, so any change a caller makes changes this screen's selection.
        return selected_bufs;
    }

    public void addBuf(int buf){
        selected_bufs.add(buf);
    }

    /**
     * Maps letters to ids as A→3, B→0, C→1, D→5, E→2, F→4 and ignores other characters. For
     * example, "BAF" gives {0,3,4}.
     */
    protected void initBufs(String items){
        if (items == null) return;
        selected_bufs.clear();
        for (int i = 0, n = items.length(); i < n; ++i){
            char c = items.charAt(i);
            switch (c){
                case 'A':{
                    addBuf(3);
                    break;
                }
                case 'B':{
                    addBuf(0);
                    break;
                }
                case 'C':{
                    addBuf(1);
                    break;
                }
                case 'D':{
                    addBuf(5);
                    break;
                }

                case 'E':{
                    addBuf(2);
                    break;
                }
                case 'F':{
                    addBuf(4);
                    break;
                }
            }
        }
    }

    public StarEvaluateData getStarEvaluateData() {
        return starEvaluateData;
    }

    public void addStarEvaluators(String ... filter){
        for (String e: filter){
            starEvaluateData.addStarEvaluator(StarEvaluateData.build(e));
        }
    }

    protected BufLayer init_buf_list(com.misalix.stickboy.newworld.ui.SceneUI inner_ui, float[] slot_xpos){

        BufLayer bufLayer = new BufLayer();
        // slot_xpos is indexed by buff id, so it needs an entry for the highest selected id (id 5
        // needs length 6). The set's iteration order does not matter because each x comes from the
        // id.
        for (Integer buf: selected_bufs){

            final int bufSlot = buf;
            float base_x = slot_xpos[bufSlot];
            bufLayer.addBufObject(buf, base_x);
        }
        getUi_stage().addActor(bufLayer);

        bufLayer.setRow(250, 550, 40);
        inner_ui.setBufLayer(bufLayer);
        return bufLayer;
    }

    /**
     * The buf letters the level may use: its used_items.
     */
    protected String glv_to_available_buf(int glv){
        return PlatformDC.get().csv().getGlvObj(glv).getItems();
    }

    @Deprecated
    public CommonScreen TEST_select_all(int glv){
        String items = glv_to_available_buf(glv);

        selected_bufs.clear();
        for (int i = 0, n = items.length(); i < n; ++i){
            char c = items.charAt(i);
            // Uses SelectUI.bufCharToId instead of the switch in initBufs.
            selected_bufs.add(SelectUI.bufCharToId(c));
        }
        return this;
    }

    public static void showFailed(int glv, long score){
        ReviveUI failed = new ReviveUI(glv);

        StickScreen ss = StickScreen.tryGet();
        if (ss == null){
            return;
        }
        Bundle bundle = PlatformDC.get().getBundle();
        // For endless levels the score is stored as text under "eScore" in the shared bundle
        // before the UI reads it.
        if (Levels.isEndlessLv(glv)){
            bundle.put("eScore", score + "");
        }
        ss.getUi_stage().addActor(failed.setup(bundle));
        failed.scale_in();
    }

    protected void tryAddTutorial(int glv){
        PlatformDC dc = PlatformDC.get();
        // Shows the tutorial when settings allow it for this level type; otherwise the warning
        // layer appears straight away.
        if (dc.getSettings().tryShowTutorial(Levels.type(glv))) {
            TutorialLayer tutorialLayer = new TutorialLayer(this);
            getUi_stage().addActor(tutorialLayer.setup(glv));
        } else {
            tryAddWarningLayer();
        }
    }

    public void tryAddWarningLayer() {
        WarningLayer warningLayer = new WarningLayer(glv).setup(starEvaluateData);
        getUi_stage().addActor(warningLayer);
    }

    protected void handleBack(){
        // An open full-screen ad takes the back press first and ends the handling.
        if (PlatformUtils.isShowingFullAd()){
            PlatformUtils.closeFullAd();
            return;
        }
        if (backOp.size > 0) {
            // Only the top back handler is notified, and peek leaves it on the stack.
            backOp.peek().onBack(this);
        } else {
            if (enablePause){
                com.misalix.stickboy.newworld.ui.SceneUI.on_pause(
                    glv
                );
            }
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Checked after super.render each frame.
        if (InputUtils.isBackKeyOK()){
            handleBack();
        }
    }
}
