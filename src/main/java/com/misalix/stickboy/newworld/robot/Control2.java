/*
 * Routes touch events into the same two gestures as Control, but through the standalone
 * ControlFire and ControlMove classes and with different start zones. A move starts inside a
 * circle of radius 48 around screen point (690, 50), and a fire gesture starts anywhere with
 * screen x below 380. The constructor gives the player to both helpers, and update must run each
 * frame to advance the shot gate and slide the actor while the back animation shows.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.misalix.components.ComponentActor;

public class Control2 extends InputListener {


    PlayerBehavior player;

    /**
     * Both helpers dereference player in every gesture method, so it is assigned here before any
     * event can reach them.
     */
    Control2(PlayerBehavior player) {

        this.player = player;
        controlFire = new ControlFire();
        controlMove = new ControlMove();
        controlFire.player = player;
        controlMove.player = player;
        enable = true;
    }

    ControlFire controlFire;
    ControlMove controlMove;

    boolean enable;

    float toScreenX(float x) {

        return x - player.getCamera().position.x + 400;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

        if (!enable || !player.health.isAlive()) return false;
        return down2(event, pointer);
    }

    /**
     * 触摸位置在左边即视为触摸在开火区域内
     *
     * @param event 触摸容器
     * @return 触摸状态
     */
    boolean isTouchingFire(InputEvent event) {

        // With the camera at 1000, a stage x of 950 gives 350, which counts as a fire touch.
        return toScreenX(event.getStageX()) < 380;
    }

    boolean isTouchBack(InputEvent event) {

        // The test compares squared distances to avoid a square root. Screen point (720, 90) gives
        // offsets 30 and 40, and 2500 is above 48² = 2304, so it is outside. Point (720, 80) gives
        // 1800, so it is inside.
        float x = toScreenX(event.getStageX()) - 690;
        float y = event.getStageY() - 50;
        float fire_threshold = 48;
        if (x * x + y * y <= fire_threshold * fire_threshold)
            return true;
        return false;
    }

    boolean down2(InputEvent event, int pointer) {

        boolean handled = false;
        // A move cancels any active aim, and a new aim pauses the move slide. Touches outside both
        // zones are reported as unhandled.
        if (isTouchBack(event)) {
            handled = controlMove.touchDown(event, pointer);
            if (handled && controlFire.pointer != -1) {
                controlFire.cancelFire();
            }
        } else if (isTouchingFire(event)) {
            handled = controlFire.touchDown(event, pointer);
            if (handled && controlMove.pointer != -1) {
                controlMove.showMoveAnimation = false;
            }
        }
        return handled;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {

        if (!player.health.isAlive()) {
            if (pointer == controlMove.pointer) {
                controlMove.cancelMove();
            } else if (pointer == controlFire.pointer) {
                controlFire.cancelFire();
            }
            return;
        }
        if (pointer == controlFire.pointer) {
            controlFire.touchDragged(event, pointer);
        } else if (pointer == controlMove.pointer) {
            // Move drags are ignored while aiming, so the back animation stays off until the fire
            // pointer is released.
            if (controlFire.pointer == -1) {
                controlMove.touchDragged(event, pointer);
            }
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

        if (!player.health.isAlive()) {
            if (pointer == controlMove.pointer) {
                controlMove.cancelMove();
            } else if (pointer == controlFire.pointer) {
                controlFire.cancelFire();
            }
            return;
        }

        if (pointer == controlMove.pointer) {
            controlMove.touchUp(event, pointer);

        } else if (pointer == controlFire.pointer) {

            controlFire.touchUp(event, pointer);

            // The release flag forces the back animation to resume whatever the fire event's x is.
            if (controlMove.pointer != -1)
                controlMove.move(event, true);
        }
    }

    void update(float dt) {

        // The shot gate belongs to controlFire, and it only refills through this call.
        controlFire.fire_emit.update(dt);

        // 调用跑动动画时的方式进行移动
        if (controlFire.pointer == -1 && controlMove.pointer != -1 && controlMove.showMoveAnimation) {
            ComponentActor actor = player.getActor();

            float dx = -player.move_speed * dt;
            actor.setX(player.wrapX(actor.getX() + dx));
        }
    }

    /**
     * Frees both gestures without changing animations.
     */
    void cancel() {

        if (controlMove.pointer != -1)
            controlMove.cancelMove();

        if (controlFire.pointer != -1)
            controlFire.cancelFire();
    }

}
