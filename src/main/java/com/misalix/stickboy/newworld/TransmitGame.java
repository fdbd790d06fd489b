/*
 * Loading screen shown while switching into a level. The constructor builds a background, a
 * progress bar that fills by wall-clock time over one second, and an animated tip. On enter it
 * unloads menu atlases and game atlases the level doesn't need, then queues the level's atlases.
 * isReady stays false until a second has passed. switchScreen then refreshes skeleton data for the
 * chosen atlases and starts level glv.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.common.action.AnimateAction;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.common.actor.XpatchActor;
import com.misalix.entry.BaseLoadingScreen;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;

import java.util.HashSet;
import java.util.Set;

public class TransmitGame extends BaseLoadingScreen {
    final static Set<String> gameAtlasSet = new HashSet<>(8);
    /**
     * Each row lists the atlases one level type needs: atlasIndex selects a row, and atlases may
     * be shared between rows, as ca.atlas is by rows 0 and 1.
     */
    final static String [][] atlasTable;
    static {
        atlasTable  = new String [][]{
            {"bgTower.atlas", "ca.atlas"},
            {"bgs/bgAir.atlas", "ca.atlas"},

            {"bgs/bgSubmarine.atlas", "submarine.atlas"},
            {"bgRobot.atlas", "robot.atlas"},
            {"bgs/bgKongfu.atlas", "kongfu.atlas"},
            {"stick.atlas", "stick.atlas"},
        };
        for (String ss[] : atlasTable)
        {
            for (String s : ss)
            {
                gameAtlasSet.add(s);
            }
        }
    }
    final static String spine_list[] = new String[]{
        "ca.atlas", "bgTower.atlas", 
        "submarine.atlas", "kongfu.atlas", "robot.atlas",
        "bomb.atlas"
    };
    final static String bomb_spine_list[] = new String[]{
    };
    
    int atlasIndex; //游戏使用的图集在atlasTable中的索引
    ScalableAnchorActor bg_actor;
    TextureAtlas.AtlasRegion region;
    private final String atlas = "bgs/loadingGame.atlas";
    boolean ready = true;
    private final long loading_time = 1 * 1000;
    long start;
    int glv;
    public TransmitGame(BaseGame game, int glv)
    {
        super(game);
        this.glv = glv;
        start = System.currentTimeMillis();
        init_load();
    }

    public void init_load()
    {
        final TextureAtlas atlas = Utils.load_get(this.atlas);
        ScalableAnchorActor bg = new ScalableAnchorActor(atlas.findRegion("loadingbeijing"));
        bg.setAnchor(0, 0);
        stage.addActor(bg);
        
        ScalableAnchorActor loadingBar = new ScalableAnchorActor(atlas.findRegion("bgBar"));
        loadingBar.setAnchorX(0);
        // Centers the bar horizontally on x = 400.
        final float x = 400 - loadingBar.getWidth() / 2;
        loadingBar.setPosition(x, 60);
        stage.addActor(loadingBar);
        bg_actor = loadingBar;
        
        // The fill is inset one unit on each side of the bar, hence the width minus 2 and the x+1
        // below.
        final float W = loadingBar.getWidth() - 2;
        region = atlas.findRegion("fgBar");
        Xpatch slashPatch = Xpatch.create(region, 10, 10);
        XpatchActor slashActor = new XpatchActor(slashPatch){
            @Override
            public void act(float delta)
            {
                super.act(delta);
                // The fill follows wall-clock time since construction, not loading progress: at
                // 500 ms it is ceil(W * 0.5) wide, and it is full from 1000 ms on.
                float per = (System.currentTimeMillis() - start)/ 1000f;
                per = MathUtils.clamp(per, 0, 1);
                setWidth((int)Math.ceil(W * per));
            }
        };
        slashActor.setAnchorX(0);
        slashActor.setPosition(x+1, 60);
        stage.addActor(slashActor);
        
        TextureRegion region = atlas.findRegion("loading");
        int h = region.getRegionHeight();
        final Array<TextureRegion> array = new Array<>(4);
        // Three left-side crops of growing width plus the full region, shown one after another and
        // looped forever, so the tip image is revealed step by step.
        array.add(new TextureRegion(region, 0, 0, 178, h));
        array.add(new TextureRegion(region, 0, 0, 198, h));
        array.add(new TextureRegion(region, 0, 0, 218, h));
        array.add(region);
        ScalableAnchorActor tip = new ScalableAnchorActor(array.first());
        tip.addAction(Actions.repeat(-1, new AnimateAction(1, array)));
        tip.setAnchorX(0);
        tip.setPosition(312, 100);
        stage.addActor(tip);
    }

    static boolean contains(String a[], String s)
    {
        for (String ss : a)
        {
            if (ss.equals(s))
                return true;
        }
        return false;
    }

    public void updateGameScreenData()
    {
        //1、去掉无用的资源
        Utils.unload("bgs/bgMain.atlas");
        Utils.unload("mainScreen.atlas");
        Utils.unload("lvBack.atlas");
        Utils.unload("lvNormal.atlas");
        Utils.unload("endless.atlas");
                
        // Level type maps to a row of atlasTable; for example type 4 selects row 3, the
        // bgRobot.atlas and robot.atlas pair.
        final int type = Levels.type(glv);
        switch (type)
        {
            case 5:
                atlasIndex = 5;
                break;
            case 4:
                atlasIndex = 3;
                break;
            case 3:
                atlasIndex = 2;
                break;
            case 2:
                atlasIndex = 4;
                break;
            case 1:
                atlasIndex = 1;
                break;
            case 0:
                atlasIndex = 0;
                break;
        }
        final String currentAtlas[] = atlasTable[atlasIndex];
        for (int i = 0; i < atlasTable.length; i++)
        {
            if (i == atlasIndex)
                continue;
            for (String s: atlasTable[i])
            {
                // An atlas from another row is unloaded only if the current row doesn't also use
                // it, so choosing row 0 keeps ca.atlas while unloading bgs/bgAir.atlas.
                if (!contains(currentAtlas, s))
                    Utils.unload(s);
            }
        }
        // The queued unloads and loads are flushed before the new level atlases are queued.
        Utils.finishLoading();
        final String atlasToLoad[] = atlasTable[atlasIndex];
        for (String s : atlasToLoad)
            Utils.load(s, TextureAtlas.class);
        Utils.load("sceneui.atlas", TextureAtlas.class);
        Utils.load("warning.atlas", TextureAtlas.class);
    }
    
    /**
     * 更新PlatformDC中当前图集所用的SkeletonData
     */
    void updateSkeletonData()
    {
        final String atlasToLoad[] = atlasTable[atlasIndex];  //当前使用的图集表
        // The chosen row plus bomb.atlas, which is needed for every level type.
        Set<String> atlasToLoadSet = new HashSet<>(4);
        for (String item : atlasToLoad)
            atlasToLoadSet.add(item);
        atlasToLoadSet.add("bomb.atlas");
        final Iterable<SpineData> spine_list = PlatformDC.get().csv().getSpineDataList();
        for (SpineData item : spine_list)
        {
            if (atlasToLoadSet.contains(item.spineAtlas()))
            {
                // Only spine entries whose atlas is in this set get their skeleton data requested
                // again with the true flag.
                PlatformDC.get().getSkeletonData(item, true);  //更新数据
            }
        }
        
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        PlatformUtils.closeFeatureView();
        updateGameScreenData();
        System.gc(); //释放资源
    }


    
    @Override
    public boolean isReady() {
        // Both conditions must hold; ready starts true, so in practice the one-second minimum
        // decides.
        return ready && ((System.currentTimeMillis() - start) >= loading_time);
    }

    @Override
    public void switchScreen() {
        // Skeleton data is refreshed before the level starts so the level uses the newly loaded
        // atlases.
        updateSkeletonData();
        Levels.startLevel(glv);
    }
    
    @Override
    public void dispose()
    {
        super.dispose();
        // Releases the loading-screen atlas that init_load loaded.
        Utils.unload(atlas);
    }
}
