package com.misalix.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.misalix.common.utils.BackKeyObject;

/**
 * A screen with one 800x480 stage. The back key is left to the subclasses: they ask
 * InputUtils.isBackKeyOK() and give it to the top of backOp first.
 */
public abstract class BaseScreen implements Screen {
    public static final float WIDTH = 800, HEIGHT = 480;

    protected final BaseGame game;
    protected final Stage stage;
    protected final Color clearColor = new Color(0, 0, 0, 1);
    /** Back-key handlers, the last pushed on top (see BackKeyObject). */
    public final Array<BackKeyObject.BackKeyOp> backOp = new Array<BackKeyObject.BackKeyOp>();
    boolean entered;

    public BaseScreen(BaseGame game) {
        this.game = game;
        stage = new Stage(WIDTH, HEIGHT, true);
        Utils.newest = this;
        Utils.fetched.clear();
    }

    public Stage getStage() {
        return stage;
    }

    /** Runs once, when the screen is first shown. */
    public void onEnter() {
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        if (!entered) {
            entered = true;
            onEnter();
        }
    }

    @Override
    public void render(float delta) {
        stage.act(delta);
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.setViewport(WIDTH, HEIGHT, true);
        stage.getCamera().position.set(WIDTH / 2, HEIGHT / 2, 0);
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
