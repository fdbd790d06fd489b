package com.misalix.stickboy.newworld.boxing;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.misalix.common.BaseGame;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

/**
 * Boxing level: the FooGroup box on the stage, drawn phy2Pix pixels per physics unit. boxCamera
 * works in physics units (its viewport is the stage's size divided by phy2Pix); the stage camera
 * follows it.
 */
public class FooScreen extends CommonScreen {
    float phy2Pix = 4;
    final OrthographicCamera boxCamera = new OrthographicCamera();

    /** the closest zoom; 1 shows a whole stage of box */
    static final float MIN_ZOOM = 0.5f;
    /** share of the way to the target the camera goes each frame */
    static final float SMOOTH = 0.1f;

    FooGroup group;
    SceneUI ui;

    public FooScreen(BaseGame game) {
        super(game);
    }

    @Override
    public FooScreen setup(int glv) {
        super.setup(glv);

        boxCamera.viewportWidth = stage.getWidth() * getPix2phy();
        boxCamera.viewportHeight = stage.getHeight() * getPix2phy();

        group = new FooGroup();
        group.screen = this;
        group.starEvaluateData = getStarEvaluateData();
        group.setup(glv);
        stage.addActor(group);
        fullCamera();

        addSceneUI();
        init_buf_list();
        setupTextEffect(200, 300, 200, 360);
        group.comboCounter.setComboEffect(textEffect);
        trySetHeadValue();

        tryAddTutorial(glv);
        return this;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        group.onEnter();
    }

    void addSceneUI() {
        int maxHP = group.getPlayer().getHealth().getMax();

        ui = new SceneUI(glv);
        Bundle bun = PlatformDC.get().getBundle();
        bun.put("S", maxHP);
        bun.put("s0", maxHP);
        bun.put("flag", "hpIcon");
        getUi_stage().addActor(ui.setup(bun));
        group.addHandle(ui);
    }

    void init_buf_list() {
        BufLayer layer = super.init_buf_list(ui, Const.getCoolingTime(glv));
        if (layer == null) return;
        layer.setRowCenter(400, 80, 40);
    }

    /** the kill count of an endless level, where the UI has a head value */
    void trySetHeadValue() {
        TexStringActor sa = ui.getObject("headValue", TexStringActor.class);
        if (sa == null) return;
        sa.setString(group.es.info);
    }

    public float getPhy2pix() {
        return phy2Pix;
    }

    public float getPix2phy() {
        return 1 / phy2Pix;
    }

    /** the zoom at which the whole box is seen */
    float fullZoom() {
        return Math.max(group.getBoxWidth() / boxCamera.viewportWidth,
                group.getBoxHeight() / boxCamera.viewportHeight);
    }

    /** shows the whole box at once */
    public void fullCamera() {
        boxCamera.zoom = fullZoom();
        boxCamera.position.set(group.getBoxWidth() / 2, group.getBoxHeight() / 2, 0);
        applyCamera();
    }

    /**
     * Moves the camera a step towards showing (x, y) at the given zoom, both clamped so that no
     * more than the box is seen.
     */
    public void smoothCamera(float zoom, float x, float y) {
        float full = fullZoom();
        zoom = MathUtils.clamp(zoom, Math.min(MIN_ZOOM, full), full);
        OrthographicCamera cam = boxCamera;
        cam.zoom += (zoom - cam.zoom) * SMOOTH;
        x = clampCenter(x, cam.viewportWidth * cam.zoom, group.getBoxWidth());
        y = clampCenter(y, cam.viewportHeight * cam.zoom, group.getBoxHeight());
        cam.position.x += (x - cam.position.x) * SMOOTH;
        cam.position.y += (y - cam.position.y) * SMOOTH;
        applyCamera();
    }

    /** a center at which a view of the given size stays inside [0, box], or the box's middle */
    static float clampCenter(float c, float view, float box) {
        if (view >= box) return box / 2;
        return MathUtils.clamp(c, view / 2, box - view / 2);
    }

    /** the stage camera shows in pixels what boxCamera shows in physics units */
    void applyCamera() {
        boxCamera.update();
        OrthographicCamera cam = getOrthoCamera();
        cam.zoom = boxCamera.zoom;
        cam.position.set(boxCamera.position.x * phy2Pix, boxCamera.position.y * phy2Pix, 0);
        cam.update();
    }

    /**
     * The coin the caller adds to the box: it flies from (x, y) on the stage to where the HUD's
     * coin counter is seen.
     */
    @Override
    public Actor collect_coin_animation(float x, float y, int coin) {
        Vector2 dest = getUi_stage().stageToScreenCoordinates(new Vector2(dest_coin_x(), dest_coin_y()));
        stage.screenToStageCoordinates(dest);
        return flying_coin(x, y, dest.x, dest.y);
    }
}
