/*
 * Drives a MyScaleButton inside a UI with Stage touch events. It records the tags that reach
 * UI.on_click and the touch-downs that reach a listener on the UI itself. The stage is 800 by 480
 * with y up, while Stage.touchDown and touchUp take screen coordinates with y down, so each call
 * passes 480 - y to aim at stage point (x, y).
 */
package com.misalix.common.ui.button;

import static org.junit.Assert.*;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.misalix.GdxTest;
import com.misalix.stickboy.newworld.ui.UI;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MyBaseButtonTest {

    @Test
    public void aTapGivesTheButtonsTagToItsClicker() {
        GdxTest.run(new Runnable() {
            public void run() {
                final List<Integer> clicks = new ArrayList<Integer>();
                final List<String> parentDowns = new ArrayList<String>();
                Stage stage = new Stage(800, 480, true);
                stage.getCamera().update();
                UI ui = new UI(0) {
                    @Override
                    protected void on_click(MyBaseButton button, int tag) {
                        clicks.add(tag);
                    }
                };
                ui.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        parentDowns.add("down");
                        // Returning false means this listener does not take the touch; it only
                        // counts the downs that reach the UI.
                        return false;
                    }
                });
                MyScaleButton button = ui.makeButton1(MyScaleButton.class, (TextureRegion) null, 7);
                button.setSize(40, 40);
                // The touch points imply that add centres the button on (100,100), so it covers
                // 80..120 on both axes: (110,90) and (100,100) fall inside, and (130,100) is past
                // its right edge.
                ui.add(button, 100, 100);
                stage.addActor(ui);

                // a tap on the button: pressed it grows by its scale factor, released it clicks
                stage.touchDown(110, 480 - 90, 0, 0);
                // While pressed, the button is drawn at 1.1 times its size.
                assertEquals(1.1f, button.getScaleX(), 1e-6f);
                stage.touchUp(110, 480 - 90, 0, 0);
                assertEquals(1f, button.getScaleX(), 1e-6f);
                assertEquals("[7]", clicks.toString());
                assertEquals("the touch stops at the button", 0, parentDowns.size());

                // released away from the button: no click
                stage.touchDown(100, 480 - 100, 0, 0);
                // (300,300) is far outside the 80..120 square, so releasing there cancels the
                // click.
                stage.touchUp(300, 480 - 300, 0, 0);
                assertEquals("[7]", clicks.toString());

                // outside it: no press at all
                stage.touchDown(130, 480 - 100, 0, 0);
                stage.touchUp(130, 480 - 100, 0, 0);
                assertEquals("[7]", clicks.toString());

                // with bubble the parents see the touch too, and the tap still clicks
                button.setBubble(true);
                stage.touchDown(100, 480 - 100, 0, 0);
                stage.touchUp(100, 480 - 100, 0, 0);
                assertEquals("[7, 7]", clicks.toString());
                // The count is two: the bubbled tap, and the down at (130,100), which missed the
                // button and so reached the UI directly.
                assertEquals(2, parentDowns.size());
                stage.dispose();
            }
        });
    }
}
