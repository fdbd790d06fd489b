/*
 * Builds the robot boss fight screen. setup stores the level, runs the base setup, then creates
 * the background, the playground with player and robot, the HUD and the buff row, wires the combo
 * text effect, binds the endless HP label and adds any tutorial. The order is required: init_layer
 * creates pg before addSceneUI reads pg.timer, and sui must exist before init_buf_list and
 * try_set_endless_hp use it.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.misalix.common.BaseGame;
import com.misalix.common.actor.TexStringActor;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.ui.BufLayer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.SceneUI;

import java.util.List;

public class ScreenRobot extends CommonScreen {
    int glv;
    PlaygroundRobot pg;
    SceneUI sui;

    public ScreenRobot(BaseGame game) {
        super(game);
    }

    @Override
    public ScreenRobot setup(int glv) {
        // Assigned first, because init and its helpers read this field rather than a parameter.
        this.glv = glv;
        super.setup(glv);
        
        
        init();
        setupTextEffect(230, 300, 230, 360);

        pg.comboCounter.setComboEffect(textEffect);

        try_set_endless_hp();
        
        tryAddTutorial(glv);
        return this;

    }

    public PlaygroundRobot getPg() {
        return pg;
    }

    private void init() {
        OrthographicCamera ortho_camera = getOrthoCamera();
        stage.addActor(new Background(ortho_camera));

        init_layer(ortho_camera);
        addSceneUI();
        init_buf_list();
    }

    void init_buf_list() {
        BufLayer bl = super.init_buf_list(sui, Const.getCoolingTime(glv));
        if (null == bl) {
            return;
        }
        bl.setRowCenter(400, 80, 40);
    }

    public SceneUI getUi() {
        return sui;
    }

    /**
     * The timer duration is truncated to an int, so 90.7 shows as 90. It is stored under both "S"
     * and "s0", and the timer object itself goes in as well.
     */
    void addSceneUI() {
        PlatformDC.get().csv();

        int timer = (int) pg.timer.getDuration();

        Bundle bundle = PlatformDC.get().getBundle();
        bundle.put("S", timer);
        bundle.put("s0", timer);
        bundle.put("flag", "timerIcon");
        bundle.putObject("timerObj", pg.timer);

        sui = new SceneUI(glv);
        getUi_stage().addActor(sui.setup(bundle));
    }

    void init_layer(OrthographicCamera ortho_camera) {
        pg = new PlaygroundRobot(ortho_camera);
        pg.starEvaluateData = getStarEvaluateData();
        pg.setup(glv);

        // The level offset picks that level's spawn table; offset 3 loads cs/lvR3.csv.
        int lvN = Levels.offset(glv);

        String clvRFn = "cs/lvR" + lvN + ".csv";
        List<EnemyOrderItem> order_items = Helper.loadCSV(EnemyOrderItem.class, clvRFn);

        // first row is the player, second row is the robot
        int count = 0;
        EnemyOrderItem eoi = order_items.get(count++);
        PlayerBehavior player = new PlayerBehavior(eoi.toDataSource());
        player.setup(glv, ortho_camera);
        // Both characters spawn at y 120, with x taken from their CSV row.
        player.getActor().setPosition(eoi.getBornX(), 120f);
        
        
        pg.setPlayer(player);

        eoi = order_items.get(count++);

        RobotBehavior robot = makeRobot(eoi);
        pg.setRobot(robot);

        stage.addActor(pg);
    }

    RobotBehavior makeRobot(EnemyOrderItem eoi) {
        RobotBehavior robot = new RobotBehavior(eoi.toDataSource());
        robot.setup(glv);
        robot.getActor().setPosition(eoi.getBornX(), 120f);
        return robot;
    }

    /**
     * Only in endless levels, the "rh" label is bound to the robot's live boss_hp_str builder.
     * Nothing happens if the UI has no such label.
     */
    void try_set_endless_hp() {
        if (false == Levels.isEndlessLv(glv)) {
            return;
        }
        TexStringActor tsa = sui.getObject("rh", TexStringActor.class);
        if (null == tsa) {
            return;
        }
        tsa.setString(pg.robot.boss_hp_str);
    }

}
