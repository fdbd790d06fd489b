/*
 * Shows a health bar over an enemy for a while after it is hit. tryAddHpBar attaches the component
 * once if the data enables it, and calls showHP on every call. enter builds the bar from the atlas
 * and the data, and update feeds it the Health percentage, keeps it on the actor, and hides it
 * after an idle time. setup must run before enter, because building the bar reads the stored data
 * and health.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.misalix.common.Utils;
import com.misalix.common.Xpatch;
import com.misalix.components.BaseBehavior;
import com.misalix.components.ComponentActor;
import com.misalix.stickboy.newworld.ui.ProgressBar;

public class EnemyHp extends BaseBehavior {
    float max_idle_time;
    float elapsed;      // update
    Health health;      // update
    DataSource dataSource;

    ProgressBar hpBar;  // init, update
    float offX;
    float offY;

    public EnemyHp setup(Health health, DataSource data) {
        this.health = health;
        this.dataSource = data;

        // The data holds milliseconds, so the default 5000 becomes 5 seconds.
        this.max_idle_time = data.getInt("max_idle_time", 5000) / 1000f;// in seconds
        this.offX = data.getInt("hpBarOffX", -1);
        this.offY = data.getInt("hpBarOffY", -1);
        return this;
    }

    void initHpBar() {
        TextureAtlas sceneUI = Utils.load_get("sceneui.atlas");
        // ui
        String hpBg = dataSource.getString("hpBg", "hpBg0");
        String hpFg = dataSource.getString("hpFg", "hpFg0");
        TextureRegion desc = sceneUI.findRegion(hpBg);
        TextureRegion asc = sceneUI.findRegion(hpFg);

        float hpBar_len = dataSource.getInt("hpLen", desc.getRegionWidth());
        // Any negative offset, including the -1 default, falls back to computed values. The bar is
        // centred horizontally on the actor by half its length and placed at the character's hit
        // height.
        if(offX < 0){
            offX = -hpBar_len/2;
        }
        if(offY < 0){
            offY = dataSource.getCharacterData().hit_height;
        }

        hpBar = new ProgressBar(hpBar_len, health.getPercent());
        Xpatch patch1 = Xpatch.create(desc, 10, 10);
        Xpatch patch2 = Xpatch.create(asc,10,10);
        hpBar.setBars(patch1, patch2);
        hpBar.setAnchorX(0);
    }

    @Override
    public void update(float dt) {
        // A negative elapsed stops all updates, position included, until showHP resets it to 0.
        if(elapsed < 0)     return; // poison
        elapsed += dt;
        if(elapsed >= max_idle_time){
            if(hpBar != null){
                hpBar.setVisible(false);
            }
            elapsed = -1;// poison
        }
        if(hpBar != null) {
            float percent = health.getPercent();
            percent = Math.max(0, percent);
            hpBar.setDestPercent(percent);
            // Once the displayed percentage reaches 0, the bar is taken off the stage.
            if(hpBar.getShowPercent() <= 0) hpBar.remove();
            updateHpPosition();
        }
    }

    private void updateHpPosition() {
        ComponentActor actor = getActor();
        float x = offX + actor.getX();
        // The vertical offset scales with the actor but the horizontal one does not, and 10 more
        // is added on top.
        float y = offY * actor.getScaleY() + actor.getY() + 10;
        hpBar.setPosition(x, y); // todo: 这个可以预先算好
    }

    public void showHP(){
        elapsed = 0;
        if(hpBar != null) {
            hpBar.setVisible(true);
            updateHpPosition();
        }
    }

    @Override
    public void enter() {
        super.enter();
        ComponentActor actor = getActor();
        if(actor == null)   return;
        initHpBar();
        Group layer = actor.getParent();
        // The bar goes on the actor's parent, or one level higher when that parent is a PolyGroup.
        if(layer instanceof PolyGroup){
            layer = layer.getParent();
        }
        layer.addActor(hpBar);
    }

    @Override
    public void exit() {
        if(hpBar != null){
            hpBar.remove();
        }
    }

    public static void tryAddHpBar(ComponentActor actor, Health health, DataSource data){
        int hpShow = data.getInt("hpShow", 0);
        if(hpShow == 0)     return;
        EnemyHp eh = actor.getComponentByType(EnemyHp.class);
        if(eh == null){
            eh = new EnemyHp();
            eh.setup(health, data);
            actor.addComponent(eh);
        }
        eh.showHP();
    }
}
