/*
 * Checks the order of back-key handlers on a screen's backOp stack. An op pushed with
 * BackKeyObject.push stays on top until a BackKeyLayer on the stage acts; after that the layer is
 * on top. Each handler is expected to pop itself, so repeated presses unwind the stack from the
 * top.
 */
package com.misalix.common.utils;

import static org.junit.Assert.*;

import com.misalix.GdxTest;
import com.misalix.common.BaseGame;
import com.misalix.common.BaseScreen;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BackKeyObjectTest {

    @Test
    public void theBackKeyGoesToTheTopOp() {
        GdxTest.run(new Runnable() {
            public void run() {
                final List<String> calls = new ArrayList<String>();
                BaseGame game = new BaseGame() {
                    public void create() {
                    }
                };
                BaseScreen screen = new BaseScreen(game) {
                };
                game.setScreen(screen);

                BackKeyObject.BackKeyOp dialog = new BackKeyObject.BackKeyOp() {
                    public void onBack(BaseScreen s) {
                        calls.add("dialog");
                        // The dialog pops itself; without this the stack would not be empty at the
                        // end.
                        BackKeyObject.pop(s, this);
                    }
                };
                BackKeyObject.push(screen, dialog);
                BackKeyObject.BackKeyLayer layer = new BackKeyObject.BackKeyLayer() {
                    @Override
                    public void onBack(BaseScreen s) {
                        calls.add("layer");
                        // super.onBack is expected to pop the layer, so the second peek finds the
                        // dialog again.
                        super.onBack(s);
                    }
                };
                screen.getStage().addActor(layer);
                // the layer takes the back key from its first act on
                assertSame(dialog, screen.backOp.peek());
                screen.getStage().act(0.02f);
                assertSame(layer, screen.backOp.peek());

                // what the screens do on a back key: the top op handles it (and pops itself)
                screen.backOp.peek().onBack(screen);
                screen.backOp.peek().onBack(screen);
                assertEquals("[layer, dialog]", calls.toString());
                // Both handlers have popped themselves, so nothing is left to take a later back
                // key.
                assertEquals(0, screen.backOp.size);
                game.dispose();
            }
        });
    }
}
