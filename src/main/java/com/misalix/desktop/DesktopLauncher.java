package com.misalix.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.misalix.entry.StickGame;

/** Starts the game in an 800x480 desktop window, the size its screens are laid out for. */
public class DesktopLauncher {
    public static void main(String[] args) {
        LwjglApplicationConfiguration cfg = new LwjglApplicationConfiguration();
        cfg.title = "Stick";
        cfg.width = 800;
        cfg.height = 480;
        new LwjglApplication(new StickGame(), cfg);
    }
}
