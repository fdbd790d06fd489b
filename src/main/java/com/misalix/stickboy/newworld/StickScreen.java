package com.misalix.stickboy.newworld;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;
import com.misalix.common.Utils;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.Settings;
import com.misalix.stickboy.newworld.ui.SceneUI;
import com.misalix.stickboy.newworld.ui.UI;

import net.misalix.hub.Hub;

/**
 * Base of the game screens. The world is drawn by stage and the HUD by ui_stage on top of it; the
 * UI stage gets input first. Game parts talk through the screen's hub.
 */
public abstract class StickScreen extends BaseScreen {

    final Hub hub = new Hub();
    final MessageChannels.Message shareMessage = new MessageChannels.Message();
    final Stage ui_stage;
    final Array<Actor> iceEffects = new Array<Actor>();

    public StickScreen(BaseGame game) {
        super(game);
        ui_stage = new Stage(WIDTH, HEIGHT, true, stage.getSpriteBatch());
    }

    /**
     * The game's current screen when it is a StickScreen, else null.
     */
    public static StickScreen tryGet() {
        BaseGame game = Utils.getBaseGame();
        if (game == null) return null;
        BaseScreen screen = game.getBaseScreen();
        return screen instanceof StickScreen ? (StickScreen) screen : null;
    }

    public Hub getHub() {
        return hub;
    }

    /**
     * One message object reused by every sender on this screen.
     */
    public MessageChannels.Message getShareMessage() {
        return shareMessage;
    }

    public Stage getUi_stage() {
        return ui_stage;
    }

    public OrthographicCamera getOrthoCamera() {
        return (OrthographicCamera) stage.getCamera();
    }

    public StickScreen setup(int glv) {
        return this;
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(new InputMultiplexer(ui_stage, stage));
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        ui_stage.act(delta);
        ui_stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        ui_stage.setViewport(WIDTH, HEIGHT, true);
        ui_stage.getCamera().position.set(WIDTH / 2, HEIGHT / 2, 0);
    }

    @Override
    public void dispose() {
        super.dispose();
        ui_stage.dispose();
    }

    /**
     * Enables (1) or disables (0) the buf buttons: message 131.
     */
    public void switch_buf(boolean enable) {
        shareMessage.i = enable ? 1 : 0;
        hub.sendMessage(shareMessage, 131);
    }

    /**
     * Keeps an ice overlay made by BufList.start_buf_ice(ComponentActor) until clearIceEffect.
     */
    public void addIceEffect(Actor ice) {
        if (ice != null) iceEffects.add(ice);
    }

    /**
     * Fades out the overlays that are still shown and not already fading, then forgets them all.
     */
    public void clearIceEffect() {
        for (Actor ice : iceEffects) {
            if (ice.getParent() != null && ice.getActions().size == 0) {
                ice.addAction(Actions.sequence(Actions.alpha(0f, 0.5f), Actions.removeActor()));
            }
        }
        iceEffects.clear();
    }

    /**
     * A coin flies on the UI stage from (x, y) on the world stage to the HUD coin counter, under
     * a rising "+coin" label.
     */
    public Actor collect_coin_animation(float x, float y, int coin) {
        Vector2 p = stage.stageToScreenCoordinates(new Vector2(x, y));
        ui_stage.screenToStageCoordinates(p);

        Actor label = EffectUtils.float_up("font/font.fnt", "+" + coin, 60, 1f);
        label.setPosition(p.x, p.y);
        ui_stage.addActor(label);

        Actor icon = flying_coin(p.x, p.y, dest_coin_x(), dest_coin_y());
        ui_stage.addActor(icon);
        return icon;
    }

    /** The coin icon, flying from (x, y) to (toX, toY) and then removing itself. */
    protected static Actor flying_coin(float x, float y, float toX, float toY) {
        Actor icon = UI.makeSprite("sceneui.atlas", "coinIcon");
        icon.setPosition(x, y);
        icon.addAction(Actions.sequence(Actions.moveTo(toX, toY, 0.6f), Actions.removeActor()));
        return icon;
    }

    /** Where collected coins fly to on the UI stage. */
    protected float dest_coin_x() {
        return SceneUI.COIN_X;
    }

    protected float dest_coin_y() {
        return SceneUI.Y0;
    }

    /**
     * Adds coins to the settings, then sends the totals before (l) and after (l2) on channel 1.
     */
    public static void add_send_CoinUpdate(long coin) {
        Settings settings = PlatformDC.get().getSettings();
        long before = settings.getCoin();
        settings.addCoin(coin);
        StickScreen screen = tryGet();
        if (screen == null) return;
        MessageChannels.Message m = screen.getShareMessage();
        m.l = before;
        m.l2 = settings.getCoin();
        screen.getHub().sendMessage(m, 1);
    }
}
