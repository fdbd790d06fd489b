/*
 * Runs one player-versus-robot level as a scene2d Group. It owns the player and robot behaviors, a
 * list of player bullets, a countdown timer and a combo counter. Each unpaused act() eases the
 * camera after the player and tests every bullet against the robot's defense slots, weak slots and
 * body hit box, then culls stray bullets. Buff, pause, resume, revive and pause-info requests
 * arrive as hub messages once on_enter has subscribed. setup must run before act, and
 * setPlayer/setRobot before play starts. Timeout, failure, win and robot death all set gameover,
 * which stops game logic but still lets bullet cleanup, queued actions and the dynamic system run.
 */
package com.misalix.stickboy.newworld.robot;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.common.Utils;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.DynamicSystem;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;

import java.util.Map;

import net.misalix.hub.Hub;

/**
 * Listens on the screen hub. receiveMessage returns true only for the codes it handles, so other
 * listeners can tell whether this level consumed a message.
 */
public class PlaygroundRobot extends Group implements Hub.Listener<MessageChannels.Message> {

    OrthographicCamera camera;
    PlayerBehavior player;
    RobotBehavior robot;

    Timer timer;
    StarEvaluateData starEvaluateData;

    int glv;
    GlvObj lvObj;

    boolean paused;
    boolean gameover;


    ScalableAnchorActor moveBack;


    /**
     * Scratch rectangles shared by all collision checks. check_attack_weak and check_body write
     * box1 directly, and check_defense writes it through bbox1, so these checks must never be
     * interleaved.
     */
    final Rectangle box1 = new Rectangle();
    final Rectangle box2 = new Rectangle();
    /**
     * Each wrapper holds one of the scratch rectangles (linked in the constructor) plus the anchor
     * and rotation that Utils.isIntersect needs.
     */
    final BBox bbox1 = new BBox();
    final BBox bbox2 = new BBox();
    ComboCounter comboCounter;

    /**
     * Live player bullets. Every loop over this list runs from the end, so removeIndex(i) inside
     * the loop never shifts a bullet that has not been visited yet.
     */
    Array<ComponentActor> bulletsP = new Array<>();

    /**
     * Advances the DynamicComponents of bullets registered in addBullet. It runs after the
     * children's actions on each unpaused frame.
     */
    DynamicSystem ds = new DynamicSystem();
    /**
     * Scratch vector reused by playAnimation to avoid allocating on every head hit.
     */
    Vector2 v2 = new Vector2();

    public PlaygroundRobot(OrthographicCamera camera) {
        this.camera = camera;
        // Links each BBox to its scratch rectangle, so fillBBox(bbox1, ...) writes straight into
        // box1.
        bbox1.box = box1;
        bbox2.box = box2;
    }

    /**
     * Reads the level row for glv. comboT defaults to 5 and time defaults to 10000 ms. The entry
     * logic is queued as an action rather than called directly, so the hub subscription happens
     * during the first super.act. Returns this for chaining.
     */
    public PlaygroundRobot setup(int glv) {
        this.glv = glv;
        this.lvObj = PlatformDC.get().csv().getGlvObj(glv);
        comboCounter = new ComboCounter(lvObj.getInt("comboT", 5));
        moveBack = new ScalableAnchorActor(null);

        initTimer();
        // add action to enter action
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });
        return this;
    }

    //////////////////////////////////// APIs
    public PlayerBehavior getPlayer() {
        return player;
    }
    //////////////////////////////////// 操作 接口
    /** 开始进入逻辑 subscribe message */
    void on_enter() {
        StickScreen screen = StickScreen.tryGet();
        if(screen!=null) {
            Hub hub = screen.getHub();
            hub.subscribe(this, 150, 51, 5, 132, 133, 8, 9);
        }
        this.paused = true;
    }

    ///// getters
    public OrthographicCamera getCamera() {
        return camera;
    }
    ////// robot 攻击接口
    void addBullet(ComponentActor actor) {
        final BulletBox bulletBox = (BulletBox)(actor.getComponentByType(BulletBox.class));
        if(bulletBox.getType()!= 1) throw new RuntimeException("bullet type not set");

        //// bullets
        bulletsP.add(actor);
        DynamicComponent dc = (DynamicComponent)(actor.getComponentByType(DynamicComponent.class));
        // add to dynamic system
        if(dc!=null) {
            ds.addComponent(dc);
        }
        addActor(actor);
    }
    void initTimer() {
        // Converts the level time from milliseconds to seconds, for example 10000 becomes 10.0f.
        // Expiry calls on_timeout. Only act() advances the timer, and only on non-endless levels.
        this.timer = new Timer(lvObj.getInt("time", 10000) / 1000.0f) {
            @Override
            public void timeout() {
                on_timeout();
            }
        };
        this.timer.setPaused(false);
    }
    void setPlayer(PlayerBehavior playerBehavior) {
        this.player = playerBehavior;
        // add to actor tree
        addActor(player.getActor());
    }

    void setRobot(RobotBehavior rb) {
        this.robot = rb;
        // add to actor tree
        addActor(rb.getActor());
    }

    /** 跟着角色滚动 */
    void update_camera(float dt) {
        if(gameover) return;
        ComponentActor actor = player.getActor();
        float minx = actor.getX() - player.getBoxWidth() - 150;
        float desireX = minx + 400f;
        camera.position.x = camera.position.x * 0.9f + desireX * 0.1f;
    }
    void update_camera0(float dt) {
        if(gameover) return;
        ComponentActor player = this.player.getActor();
        ComponentActor robot = this.robot.getActor();
        // Targets the midpoint between the player's x minus its box width and the robot's x plus
        // half its box width.
        float desireX = (player.getX() - this.player.getBoxWidth() + (robot.getX() + this.robot.getBoxWidth()/2))/2;
        float camx0 = camera.position.x;
        camera.position.x = camx0 * 0.9f + desireX * 0.1f;
    }

    /**
     * Timeout fails at once: it freezes the level and shows the failure UI immediately. The
     * gameover guard keeps a second call from showing it twice.
     */
    void on_timeout() {
        if(this.gameover) return;
        gameover = true;
        this.paused = true;
        showFailed();
    }
    /**
     * Unlike on_timeout, this leaves paused false. act keeps calling super.act, so the queued
     * action can fire and show the failure UI after delay + 1.5 seconds.
     */
    void on_failed(float delay) {
        if(this.gameover) return;
        this.gameover = true;
        addAction(
            Actions.delay(delay + 1.5f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    showFailed();
                }
            }))
        );
    }
    void showFailed() {
        CommonScreen.showFailed(glv, robot.bossHP);
    }

    /**
     * Adds a BufHP heal buff sized by the level's heal percent, creating the player's BufList on
     * first use. It then reports the player's health percent on hub channel 2 through the screen's
     * shared message object.
     */
    void add_player_hp() {
        final ComponentActor actor = player.getActor();
        BufList bufList = (BufList)(actor.getComponentByType(BufList.class));
        if(bufList==null) {
            bufList = new BufList();
            actor.addComponent(bufList);
        }
        int healHp = Const.getHealPercent(glv);
        Buf.BufHP bufHp = new Buf.BufHP(healHp);
        bufList.addBuf(bufHp);

        StickScreen screen = (StickScreen) StickScreen.tryGet();
        if(screen != null) {
            MessageChannels.Message m = screen.getShareMessage();
            m.f = player.health.getPercent();
            screen.getHub().sendMessage(m, 2);
        }
    }

    /**
     * Widens the player's hit box to twice the hit width, centred on the actor, or restores it to
     * one width. Example: hit width 40 gives a span from -40 to +40 when wide and from -20 to +20
     * when normal.
     */
    void change_player_box(boolean wide) {
        HitBoxComponent c = (HitBoxComponent)player.getActor().getComponent(Subsystem.HIT);
        player.getCharacterData();
        float w = player.getHitWidth();
        if(wide) {
            c.offX = - w;
            c.width = w * 2;
        }
        else {
            c.offX = - w/2;
            c.width = w;
        }
    }

    /** 开始关盾 */
    void on_buf_shield() {
        final ComponentActor actor = player.getActor();

        BufList bufList = (BufList)(actor.getComponentByType(BufList.class));
        if(bufList==null) {
            bufList = new BufList();
            actor.addComponent(bufList);
        }

        // change box size
        change_player_box(true);

        float bufTime = Const.getPersistentTime(3, glv);
        Buf.Shield bufS = new Buf.Shield(bufTime);
        bufList.addBuf(bufS);
    }
    /**
     * Plays a one-shot explosion as a child of this group, so it scrolls with the world and
     * freezes while paused.
     */
    Actor playBomb(float x, float y) {
        Actor actor = EffectUtils.play("ErobotBomb", "animation");
        actor.setPosition(x, y);
        addActor(actor);
        return actor;
    }
    /**
     * Shows the bomb animation on the UI stage behind other UI actors at (400, 0). The damage is
     * not applied here: the hook registered on the effect's animation state calls on_buf_bomb.
     * With no screen it returns before the effect is added or the hook registered.
     */
    void start_buf_bomb() {
        PlatformDC platform = PlatformDC.get();
        final SpineData spineData = platform.csv().getSpineData("BufBomb");
        // play effect on ui
        ComponentActor actor = EffectUtils.play(spineData, "animation");

        actor.setPosition(400, 0);
        StickScreen screen = StickScreen.tryGet();
        if(screen==null) return;

        screen.getUi_stage().addActor(actor);
        actor.toBack();

        SkeletonComponent skele = (SkeletonComponent)actor.getComponent(Subsystem.RENDER);
        skele.getAnimationState().getHook().register(new MyUevent(spineData.s("animation"), 0.5f, null) {
            @Override
            public boolean invoke(int code, Object data) {
                on_buf_bomb();
                return true;
            }
        });
    }
    /** 开炸弹*/
    void on_buf_bomb() {

        int hp = Const.getBombPower(glv);
        boolean die = robot.health.addHP(-hp);
        update_boss_hp(robot.health);
        if(die) {
            on_robot_die();
        }
        final ComponentActor actor = robot.getActor();
        if(actor==null) return;
        float x = actor.getX() - robot.getBoxWidth();
        float x_stop = actor.getX() + robot.getBoxWidth();
        while(x <= x_stop) {
            // Read once per column, so every flash in that column shares the same base height.
            final float baseY = actor.getY();
            {
                int n = MathUtils.random(0, 3);
                while (n > 0) {
                    // Copied into a final local so each Runnable keeps the column x it was created
                    // for, not the value the loop variable reaches later.
                    final float effx = x;
                    // add flash effect
                    addAction(
                        Actions.delay(MathUtils.random(0f, 2f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                float effy = baseY + MathUtils.random(-10f, 10f);
                                Actor bomb = playBomb(effx, effy);
                                bomb.setScale(MathUtils.random(0.5f, 2f));
                            }
                        }))
                    );
                    --n;
                }
            }
            x += 40f;
        }
    }

    /** 加速*/
    void on_buf_stimulant() {
        final ComponentActor actor = player.getActor();
        BufList bufList = (BufList)(actor.getComponentByType(BufList.class));
        if(bufList==null) {
            bufList = new BufList();
            actor.addComponent(bufList);
        }
        Buf.Stimulant bufStimulant = new Buf.Stimulant(10);
        bufList.addBuf(bufStimulant);

        actor.setTimeScale(Const.getStimulantSpeed(glv));
        player.power =
                (int) (player.power * Const.getStimulantPowerK(glv)
                        + Const.getStimulantPowerB(glv));
    }
    /** boss 冻结了*/
    void on_buf_ice() {
        final ComponentActor player = this.player.getActor();
        if(player==null) return;
        if(robot.health.isAlive()==false) return;
        BufList bufList = (BufList)(player.getComponentByType(BufList.class));
        if(bufList==null) {
            bufList = new BufList();
            player.addComponent(bufList);
        }
        Buf.Ice iceBuf = new Buf.Ice(Const.getPersistentTime(1, glv));
        bufList.addBuf(iceBuf);
        // boss 停滞
        robot.getActor().setTimeScale(0);
        // start anim
        BufList.start_buf_ice();
        addAction(Actions.delay(0.1f, new Action() {
            @Override
            public boolean act(float delta) {
                show_buf_ice_();
                return true;
            }
        }));
    }
    void show_buf_ice_() {
        StickScreen screen = StickScreen.tryGet();
        if(screen==null) return;
        final ComponentActor robot = this.robot.getActor();
        if(robot==null) return;
        screen.addIceEffect(BufList.start_buf_ice(robot));
    }
    /**
     * Triggered by hub code 132. Ends the ice visuals on the robot actor when it exists, then the
     * global ice state, then clears the screen's ice effect.
     */
    void on_buf_ice_end() {
        final ComponentActor robotActor = this.robot.getActor();
        if(robotActor!=null) {
            BufList.end_buf_ice(robotActor);
        }
        BufList.end_buf_ice();

        StickScreen screen = StickScreen.tryGet();
        if(screen==null) return;
        screen.clearIceEffect();

    }
    /**  buf 时间结束 */
    void on_buf_stimulant_end() {
        player.getActor().setTimeScale(1.0f);
        player.power = player.getBasePower();
    }

    /** portal: the player vanishes and reappears left of the robot */
    void on_buf_portal() {
        // Blocks touch input on the whole stage while the teleport plays. The sequence below
        // re-enables it. The actions run in this group's act, so they stall, and touch stays off,
        // while the level is paused.
        final Group root = getStage().getRoot();
        root.setTouchable(Touchable.disabled);
        final ComponentActor playerActor = player.getActor();
        DataSource pds = player.dataSource;
        int offX = pds.getInt("portalOffx", 0);
        int offY = pds.getInt("portalOffy", 0);

        float gx = playerActor.getX();
        float gy = playerActor.getY();

        // disappear effect
        Actor anim = EffectUtils.play("BufPortal", "animation");
        anim.setPosition(gx + offX, gy + offY);
        addActor(anim);
        // make player disappear
        playerActor.setVisible(false);

        // appear
        float disx = getPortalX();
        final Actor disappearAnim = EffectUtils.play("BufPortal", "animation");
        disappearAnim.setPosition(disx + offX, gy + offY);

        DelayAction a0 = Actions.delay(0.25f);
        DelayAction a1 = Actions.delay(0.15f);
        // change pos
        playerActor.setPosition(disx, gy);
        Action hide = new Action() {
            @Override
            public boolean act(float delta) {
                playerActor.setVisible(true);
                return true;
            }
        };

        // show ...
        addAction(
                Actions.sequence(a0,
                        new Action() {
                            @Override
                            public boolean act(float delta) {
                                addActor(disappearAnim);
                                root.setTouchable(Touchable.enabled);
                                return true;
                            }
                        },
                        a1, hide
            )
        );

    }

    /**
     * Picks x uniformly in [robotX - 700, robotX - 500], then clamps it to at most cameraX - 520.
     * Example: robot at 2000 gives a range of 1300 to 1500. With the camera at 1700 the cap is
     * 1180, so the result is 1180.
     */
    float getPortalX() {
        float rx = robot.getActor().getX() - 500;
        float dx = MathUtils.random(rx - 200, rx);
        dx = Math.min(dx, getCamera().position.x - 520);
        return dx;
    }

    /**
     * Dispatches buff ids 0 to 5 from msg.i. Unknown ids return before the star evaluation is
     * updated, so only applied buffs are counted in evaluation slot 5.
     */
    void invoke_buf(MessageChannels.Message m) {
        final int bufId = m.i;
        switch (bufId){
            case 0: start_buf_bomb();break;
            case 1: on_buf_ice();break;
            case 2: add_player_hp();break;
            case 3: on_buf_shield();break;
            case 4: on_buf_stimulant();break;
            case 5: on_buf_portal();break;
            default: return;
        }
        // eval
        starEvaluateData.updateValue(5, m.i);
    }

    /**
     * Fills a bundle, creating one when none is given. Endless levels report the boss HP as a
     * string under eScore. Timed levels report whole seconds left and the total. Example: duration
     * 60 and left percent 0.25 give current 15 and max 60.
     */
    Bundle info(Bundle data) {
        if(data==null) data = PlatformDC.get().getBundle();
        if(Levels.isEndlessLv(glv)) {
            data.put("eScore", ""+robot.bossHP);
        }
        else {
            final float persistTime = timer.getDuration();
            final int lt = (int)(timer.getLeftPercent()*persistTime);
            data.put("icon", "iTimer");
            data.put("current", lt);
            data.put("max", (int)persistTime);
        }
        return data;
    }

    /**
     * Fills the pause-info request in place. The filled bundle is written back into msg.object so
     * the sender can read it after sendMessage returns. Any other object type is left untouched.
     */
    void pause_message(MessageChannels.Message m) {
        Object o = m.object;
        if(o==null || o instanceof Bundle) {
            o = info((Bundle)o);
            m.object = o;
        }
    }

    ////////////////// receive Message
    @Override
    public boolean receiveMessage(int code, MessageChannels.Message msg) {
        switch (code) {
            case 51 : onRevive(msg.i); break;
            case 5: invoke_buf(msg);break;
            case 132: on_buf_ice_end();break;
            case 133: on_buf_stimulant_end();break;
            case 8:
                // Pause and resume requests are ignored after gameover, so a resume cannot restart
                // logic in a finished level.
                if(gameover) break;//ignore
                this.paused = true;break;
            case 9:
                if(gameover) break;//ignore
                this.paused = false;break;
            case 150:
                 pause_message(msg);break;
            default: return false;
        }
        return true;
    }

    /**
     * Marks the win in star slot 4 and computes stars. It then shows the game-over UI with the
     * star count, the evaluator and the same info() fields as the pause screen. If there is no
     * screen, the level still ends but no UI appears.
     */
    void on_win() {
        this.gameover = true;
        starEvaluateData.updateValue(4, null);
        // - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - + - +
        StickScreen screen = StickScreen.tryGet();
        if(screen==null) return;
        int starN = starEvaluateData.calculateStars();
        GameOverUI gameOverUI = new GameOverUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();
        bundle.put("starN", starN);
        bundle.putObject("starEvaluator", starEvaluateData);
        bundle = info(bundle);
        {
            screen.getUi_stage().addActor(gameOverUI.setup(bundle, true));
            player.on_win_behavior();
        }
    }
    ////////  logic  ////////////////////////
    @Override
    public void act(float delta) {
        if(paused) return;
        if(gameover==false) {
            do_logic(delta);
            if(Levels.isEndlessLv(glv)==false) {
                timer.update(delta);
                starEvaluateData.updateValue(2, delta);
            }
            comboCounter.update(delta, starEvaluateData);
        }
        // 清理子弹
        clean_bullets();

        super.act(delta);

        // dynamic component
        ds.update(delta);
    }
    /**
     * Defense slots are tested first inside check_attack, so a bullet stopped by armour is removed
     * before it can also hit a weak slot or the body in the same frame.
     */
    void do_logic(float dt){
        // 控制 摄像机
        update_camera(dt);
        // 进行 碰撞 检测
        check_attack();
        // 机器人身体碰撞
        check_body_collision();
    }

    void check_attack() {
        if(robot == null || player == null) return;
        for(Slot s : robot.getDefenseSlots()) {
            check_defense(robot, s);
        }
        Map<Slot, Integer> weakSlots = robot.getWeakSlots();
        for(Slot s: weakSlots.keySet()) {
            check_attack_weak(robot, s, weakSlots.get(s));
        }
        // robot自体受创
        check_body();
    }

    /**
     * Computes the weak slot's rotated world box the same way as fillBBox but writes box1
     * directly. It rejects bullets by a cheap distance test, then runs the exact rotated
     * intersection. Damage is get_harm_value(power, factor) plus 10 per combo count before this
     * hit. Example: a combo of 3 adds 30. The boss bar is only updated on non-endless levels here.
     */
    void check_attack_weak(RobotBehavior robot, Slot s, int factor) {
        if(robot.health.isAlive()==false) return;//die
        //------------------
        final ComponentActor ca = robot.getActor();
        final Skeleton skeleton = s.getSkeleton();
        final Bone bone = s.getBone();
        RegionAttachment attachment = (RegionAttachment) s.getAttachment();
        if(attachment==null) return;// no attachment

        float w = attachment.getWidth();
        float h = attachment.getHeight();
        Vector2 v = robot.v;
        {
            float x = attachment.getX();
            float y = attachment.getY();
            // Puts the attachment's centre in world space: bone-local attachment offset, then bone
            // transform, then the robot actor's position.
            bone.localToWorld(v.set(x, y)).add(ca.getX(), ca.getY());
        }
        // rot: 中心点
        float left = - w/2;
        float bottom = - h/2;
        // texture rect & offset
        TextureRegion region = attachment.getRegion();
        if(region==null) return;
        if(region instanceof TextureAtlas.AtlasRegion) {
            TextureAtlas.AtlasRegion atlas = (TextureAtlas.AtlasRegion)region;
            // For atlas regions, the trimmed offsets are moved into attachment size and the box
            // takes the untrimmed original size.
            if (atlas.rotate) {
                left += atlas.offsetX / atlas.originalWidth * w;//offx
                bottom += atlas.offsetY / atlas.originalHeight * h;
                w = atlas.originalWidth;
                h = atlas.originalHeight;
            } else {
                left += atlas.offsetX / atlas.originalWidth * w;//offx
                bottom += atlas.offsetY / atlas.originalHeight * h;
                w = atlas.originalWidth;
                h = atlas.originalHeight;
            }
        }
        float scalex = attachment.getScaleX() * bone.getWorldScaleX();
        float scaley = attachment.getScaleY() * bone.getWorldScaleY();

        float rot = attachment.getRotation()+bone.getWorldRotation();
        // A mirrored skeleton mirrors the slot's angle around the vertical axis.
        if(skeleton.getFlipX()) {
            rot = 180 - rot;
        }
        // cal box
        box1.set(v.x + left*scalex, v.y + bottom*scaley,
                w * scalex, h * scaley);

        // The anchor is the fraction of the box where the slot origin lies. With no atlas offset,
        // left = -w/2 gives 0.5, the centre.
        final float anchorX = - left / w;
        final float anchorY = - bottom / h;
        final float rotation = rot;
        //-------------
        float r1 = box1.width + box1.height;
        final Array<ComponentActor> bullets = this.bulletsP;
        for(int i=bullets.size; i-->0;) {
            ComponentActor b0 = bullets.get(i);
            BulletBox bulletBox = (BulletBox) b0.getComponentByType(BulletBox.class);
            float bulletX = b0.getX() + bulletBox.getOffX();
            float bulletY = b0.getY() + bulletBox.getOffY();
            float bulletW = bulletBox.getWidth();
            float bulletH = bulletBox.getHeight();

            float r2 = bulletW + bulletH;
            // 检测距离 简化计算
            if(Math.abs(b0.getX() - v.x) >= r1+r2) {
                continue;
            }
            if(Math.abs(b0.getY() - v.y) >= r1+r2) {
                continue;
            }
            box2.set(bulletX, bulletY, bulletW, bulletH);
            if (Utils.isIntersect(box1, anchorX, anchorY, rotation, box2, 0.5f, 0.5f, b0.getRotation())) {
                // crash.
                S.play(2);

                // add one hurt item to ai (low/high)
                {
                    robot.getRobotAI().addHurtItem(System.currentTimeMillis(), roughHitFlags(b0));
                }

                // 扣血
                int hp = bulletBox.getPower();
                hp = robot.get_harm_value(hp, factor)
                        + comboCounter.getCount() * 10;
                boolean died = robot.health.addHP(-hp);
                if(Levels.isEndlessLv(glv)==false) {
                    update_boss_hp(robot.health);
                }
                // boss 流血
                crash_bullet(i, bulletBox);
                comboCounter.add(starEvaluateData);
                // 播一段动画
                playAnimation(s);
                // 看看死透
                if(died) {
                    // On the killing hit the combo is flushed into the evaluation, and the loop
                    // stops, since the robot is dead.
                    comboCounter.flush(starEvaluateData);
                    on_robot_die();
                    break;
                }
            }
        }

    }
    /**
     * Only head hits get the extra effect. The zero vector stays zero after scaling and rotation,
     * so the effect sits at the bone's world origin plus the robot position, shifted 40 left and
     * 30 up.
     */
    void playAnimation(Slot s) {
        if(s!=robot.headSlot) return;
        ComponentActor robotActor = robot.getActor();
        {
            Vector2 v2 = this.v2.set(0, 0);
            RegionAttachment attachment = (RegionAttachment) s.getAttachment();
                v2.scl(attachment.getScaleX(), attachment.getScaleY());
            v2.rotate(attachment.getRotation());
            Bone bone = s.getBone();
            // v2决定动画播放位置
            bone.localToWorld(v2);
            v2.add(robotActor.getX(), robotActor.getY());
        }
        float effx = v2.x;
        float effy = v2.y;
        // adjust
        effx -= 40;
        effy += 30;
        ComponentActor anim = EffectUtils.play((SpineData) PlatformDC.get().csv().getSpineData("EshootHead"), "animation");
        anim.setPosition(effx, effy);
        addActor(anim);
    }

    /**
     * Defense slots block bullets without damage. The box is trimmed to its middle 60%. Example: x
     * 0 and width 100 become x 20 and width 60. A blocked bullet is destroyed, plays sound 0 and
     * ends the current combo.
     */
    void check_defense(RobotBehavior robot, Slot s) {
        if(fillBBox(bbox1, s, robot)==false) return;
        {//shorten box
            Rectangle box = bbox1.box;
            box.x = box.x + 0.2f * box.width;
            box.width = 0.6f * box.width;
        }
        final Rectangle box = bbox1.box;
        //-------------
        float r1 = box.width + box.height;
        final Array<ComponentActor> bullets = this.bulletsP;
        for(int i=bullets.size; i-->0;) {
            ComponentActor b0 = bullets.get(i);
            BulletBox bulletBox = (BulletBox) b0.getComponentByType(BulletBox.class);
            float bulletX = b0.getX() + bulletBox.getOffX();
            float bulletY = b0.getY() + bulletBox.getOffY();
            float bulletW = bulletBox.getWidth();
            float bulletH = bulletBox.getHeight();

            float r2 = bulletW + bulletH;
            // 检测距离 简化计算
            if(Math.abs(b0.getX() - box.x) >= r1+r2) {
                continue;
            }
            if(Math.abs(b0.getY() - box.y) >= r1+r2) {
                continue;
            }
            box2.set(bulletX, bulletY, bulletW, bulletH);
            if (Utils.isIntersect(bbox1.box, bbox1.ax, bbox1.ay, bbox1.rotation, box2, 0.5f, 0.5f, b0.getRotation())) {
                // crash.
                crash_bullet(i, bulletBox);

                S.play(0);
                // combo complete
                comboCounter.flush(starEvaluateData);
            }
        }

    }

    /**
     * Returns 2 (high) when the bullet's y is above the robot's hit top minus 10, otherwise 1
     * (low). Example: robot y 120 and hit height 200 give a threshold of 310.
     */
    int roughHitFlags(ComponentActor bullet) {
        // bullet 物理坐标判定
        float by = robot.getHitHeight() + robot.getActor().getY(); //hit-box is not cut
        boolean highHit = bullet.getY() > (by - 10);
        if(highHit)
            return 2;
        else
            return 1;
    }

    /**
     * Tests bullets against the robot's axis-aligned body hit box, using anchor 0,0 and no
     * rotation. Bullets that have lost their BulletBox are removed here without being returned to
     * the pool. On a hit the combo is counted before HP is reduced, and the boss bar is updated
     * even on endless levels.
     */
    void check_body() {
        if(robot.health.isAlive()==false) return;//die
        //------------------
        final ComponentActor ca = robot.getActor();
        float x = ca.getX();
        float y = ca.getY();

        Rectangle box_b = box1;// boss box
        Rectangle box_bullet = box2;// bullet box

        // boss box
        HitBoxComponent hit_box = (HitBoxComponent) ca.getComponent(Subsystem.HIT);
        box_b.set(x + hit_box.offX,
                  y + hit_box.offY,
                  hit_box.width, hit_box.height);

        //-------------
        float r0 = box_b.width + box_b.height;
        final Array<ComponentActor> bullets = this.bulletsP;
        for(int i=bullets.size; i-->0;) {
            ComponentActor b0 = bullets.get(i);
            final BulletBox bulletBox = (BulletBox) b0.getComponentByType(BulletBox.class);
            if(bulletBox == null) {//dead
                b0.destroy();
                bullets.removeIndex(i);
                b0.remove();
                continue;
            }
            {
                float bulletX = b0.getX();
                float bulletY = b0.getY();
                box_bullet.set(bulletX + bulletBox.getOffX(), bulletY + bulletBox.getOffY(), bulletBox.getWidth(), bulletBox.getHeight());
                float r1 = bulletBox.getWidth() + r0 + bulletBox.getHeight();

                //  距离
                if(Math.abs(x - bulletX) >= r1) {
                    continue;
                }
                if(Math.abs(y - bulletY) >= r1) {
                    continue;
                }
            }
            if (Utils.isIntersect(box_bullet, 0.5f, 0.5f, b0.getRotation(), box_b, 0.0f, 0f, 0.0f)) {

                // crash.
                // boss 流血
                int hp = bulletBox.getPower();
                hp = robot.get_harm_value(hp, robot.body_hurt_factor)
                    + comboCounter.getCount() * 10;

                Health health = robot.health;
                comboCounter.add(starEvaluateData);
                boolean dead = health.addHP(-hp);
                update_boss_hp(health);

                crash_bullet(i, bulletBox);

                if(dead) { // boss die
                    on_robot_die();
                    // combo flush
                    comboCounter.flush(starEvaluateData);
                    break;
                }
                else {
                    S.play(2);
                    // add one hurt item to ai (high/low)
                   robot.getRobotAI().addHurtItem(System.currentTimeMillis(), roughHitFlags(b0));
                }

            }
        }

    }

    /**
     * Sends the robot's HP fraction on hub channel 3. Example: 250 of 1000 sends 0.25. Unlike
     * add_player_hp, it does not check for a missing screen.
     */
    void update_boss_hp(Health health) {
        StickScreen screen = (StickScreen) StickScreen.tryGet();
        MessageChannels.Message m = screen.getShareMessage();
        m.f = health.getHp() / (float) health.getMax();
        screen.getHub().sendMessage(m, 3);
    }

        ///////////
    void on_robot_die() {
        this.gameover = true;
        StickScreen screen = (StickScreen) StickScreen.tryGet();
        screen.switch_buf(false);

        S.play(2);
        {
            for(int i=1; i<5; i++) {
            final float dd = i*0.1f;
                addAction(Actions.delay(MathUtils.random(dd-.1f, dd), new Action() {
                    @Override
                    public boolean act(float delta) {
                        S.play(2);
                        return true;
                    }
                }));
            }
        }
    }

    /** 角色复活 机器人呆着 */
    void onRevive(int type) {
        switch (type) {
            case 0:
                break;
            case 1:
                final ComponentActor actor = player.getActor();
                Revive.reviveHealth(player.health);
                Revive.addShield(actor);
                Revive.resetSkeleton(actor);
                on_buf_portal();

                // reset timer
                timer.reset();
                gameover = false;

                paused = false;

                // play sound
                S.play(32);

                starEvaluateData.updateValue(6,
                        null);

                // combo diff
                comboCounter.flush(starEvaluateData);
                break;
        }
    }

    ///
    void crash_bullet(int i, BulletBox b0) {
        final ComponentActor b0r = b0.getActor();
        {
            PlatformDC pc = PlatformDC.get();
            final SpineData bomb = pc.csv().getSpineData("ErobotBomb");
            // bullet bomb
            ComponentActor bombEff = EffectUtils.play(bomb, "animation");
            float x = b0r.getX();
            float y = b0r.getY();
            bombEff.setPosition(x, y);
            addActor(bombEff);
        }

        // collect bullet
        bulletsP.removeIndex(i);
        b0r.destroy();
        b0r.remove();//remove from actor tree
        Objects.putCA(b0r);
    }

    /**
     * Body contact is only checked while both sides are alive; the robot behavior decides the
     * outcome.
     */
    void check_body_collision() {
        PlayerBehavior player = this.player;
        RobotBehavior robot = this.robot;

        if(player.health.isAlive()==false) return;
        if(robot.health.isAlive()==false) return;

        robot.check_body_collision(player);
    }

    /**
     * Removes a bullet in three cases. A bullet without a BulletBox is removed without ending the
     * combo. One farther than width + height + 400 from the camera x, for example 440 for a 20x20
     * bullet, counts as a miss and ends the combo. One that falls to y 120 or lower leaves a
     * ground explosion and also ends it.
     */
    void clean_bullets() {
        final Array<ComponentActor> bullets = this.bulletsP;

        for(int i= bullets.size; i-->0;) {
            ComponentActor b0 = bullets.get(i);
            if(((BulletBox)b0.getComponentByType(BulletBox.class))==null) {
                bullets.removeIndex(i);
                b0.destroy();
                b0.remove();//remove from actor tree
                Objects.putCA(b0);
                continue;
            }
            float x = b0.getX();
            float y = b0.getY();
            final BulletBox bulletBox = (BulletBox) b0.getComponentByType(BulletBox.class);

            float dis = bulletBox.getWidth() + bulletBox.getHeight() + 400f;
            //梳理边界  计算到其中心点..
            if(x <= getCamera().position.x - dis || x >= getCamera().position.x + dis) {
                bullets.removeIndex(i);
                b0.destroy();
                b0.remove();//remove from actor tree
                Objects.putCA(b0);
                comboCounter.flush(starEvaluateData);
                continue;
            }
            if (y <= 120) {
                // bullet bomb
                Actor bombEff = EffectUtils.play("ErobotGround", "animation");
                bombEff.setPosition(x, y);
                addActor(bombEff);

                bullets.removeIndex(i);
                b0.destroy();
                b0.remove();//remove from actor tree
                Objects.putCA(b0);

                S.play(2);
                comboCounter.flush(starEvaluateData);
            }
        }

    }
    /**
     * Uses the same horizontal limit as clean_bullets. It also rejects bullets more than width +
     * height + 240 below the camera's y, and any actor without a BulletBox.
     */
    boolean inView(ComponentActor b) {
        BulletBox b0 = (BulletBox) b.getComponentByType(BulletBox.class);
        if(b0==null) return false;
        float x = b.getX();
        float y = b.getY();
        float dis = b0.getWidth() + b0.getHeight() + 400f;
        //梳理边界  计算到其中心点..
        if(x <= getCamera().position.x - dis || x >= getCamera().position.x + dis) { // remove by x
            return false;
        }
        if (y <= getCamera().position.y - (b0.getWidth() + b0.getHeight() + 240f)) {
            return false;//remove by y
        }
        return true;
    }


    /**
     * Stores a rectangle with the anchor and rotation in the form Utils.isIntersect takes them.
     * The anchor is where the box pivots.
     */
    static class BBox {
        /** rectangle */
        Rectangle box;
        /** 0~1 : {0.5,0.5 - center} - {0, 0 - leftbottom}*/
        float ax, ay;
        /** rotation */
        float rotation;
    }


    /**
     * Returns false when the slot, its attachment or its texture region is missing, and leaves
     * bounds unchanged in that case. The shared robot.v vector is overwritten as scratch.
     */
    boolean fillBBox(BBox bounds, Slot s, RobotBehavior robot) {
        if(s==null) return false;
        //------------------
        final ComponentActor ca = robot.getActor();
        final Skeleton skeleton = s.getSkeleton();
        final Bone bone = s.getBone();
        RegionAttachment attachment = (RegionAttachment) s.getAttachment();
        if(attachment==null) return false;// no attachment

        float w = attachment.getWidth();
        float h = attachment.getHeight();
        Vector2 v = robot.v;
        {
            float x = attachment.getX();
            float y = attachment.getY();
            bone.localToWorld(v.set(x, y)).add(ca.getX(), ca.getY());
        }
        // rot: 中心点
        float left = - w/2;
        float bottom = - h/2;
        // texture rect & offset
        TextureRegion region = attachment.getRegion();
        if(region==null) return false;
        if(region instanceof TextureAtlas.AtlasRegion) {
            TextureAtlas.AtlasRegion atlas = (TextureAtlas.AtlasRegion)region;
            if (atlas.rotate) {
                left += atlas.offsetX / atlas.originalWidth * w;//offx
                bottom += atlas.offsetY / atlas.originalHeight * h;
                w = atlas.originalWidth;
                h = atlas.originalHeight;
            } else {
                left += atlas.offsetX / atlas.originalWidth * w;//offx
                bottom += atlas.offsetY / atlas.originalHeight * h;
                w = atlas.originalWidth;
                h = atlas.originalHeight;
            }
        }
        float scalex = attachment.getScaleX() * bone.getWorldScaleX();
        float scaley = attachment.getScaleY() * bone.getWorldScaleY();

        float rot = attachment.getRotation()+bone.getWorldRotation();
        if(skeleton.getFlipX()) {
            rot = 180 - rot;
        }
        // cal box
        bounds.box.set(v.x + left*scalex, v.y + bottom*scaley,
                w * scalex, h * scaley);

        bounds.ax = - left / w;
        bounds.ay = - bottom / h;
        bounds.rotation = rot;
        return true;
    }

    /**
     * Applies the 2x3 affine matrix, laid out column-wise as m0 m2 m4 over m1 m3 m5, to v in
     * place. Returns v so calls can be nested.
     */
    static Vector2 to(float[] m, Vector2 v) {
        return v.set(m[0]*v.x+m[2]*v.y+m[4] ,
                     m[1]*v.x+m[3]*v.y+m[5]);
    }
    /**
     * Builds a matrix that scales, then rotates by rot degrees, then translates so that local
     * point (anchorX, anchorY) lands on (x, y). The anchor is in local units here, not a fraction.
     * Example: rot 0, scale 1, anchor (10, 5) and position (100, 50) give m4 = 90 and m5 = 45.
     */
    static void fill(float[] m,      float x, float y,
                     float anchorX, float anchorY,
                     float scalx, float scaly, float rot) {
        // Skips the trigonometry for the common unrotated case.
        if(rot==0) {
            m[0] = scalx; m[2] = 0; m[1] = 0; m[3] = scaly;
        }
        else {
            float cos = MathUtils.cosDeg(rot);
            float sin = MathUtils.sinDeg(rot);
            m[0] = cos*scalx; m[1] = sin*scalx;
            m[2] = -sin*scaly; m[3] = cos*scaly;
        }

        m[4] = x - (m[0] * anchorX + m[2] * anchorY);
        m[5] = y - (m[1] * anchorX + m[3] * anchorY);
    }
    /**
     * Inverts the affine matrix: the 2x2 part becomes its adjugate over the determinant, and the
     * translation becomes -A⁻¹·t. A zero scale makes the determinant 0 and fills v with infinities
     * or NaN.
     */
    static void invFloat6(float[] v, float[] m) {
        float lenInv  = 1f / (m[0]*m[3] - m[1]*m[2]);
        v[0] = lenInv * m[3];
        v[1] = -lenInv * m[1];
        v[2] = -lenInv * m[2];
        v[3] = lenInv * m[0];
        v[4] = -lenInv * (m[3]*m[4] - m[2]*m[5]);
        v[5] = -lenInv * (-m[1]*m[4] + m[0]*m[5]);
    }

    /**
     * 两个有旋转的 矩形intersect.
     */
    static boolean overlaps(float x1, float y1, float anchorX1, float anchorY1, float w1, float h1, float sx1, float sy1, float rot1, float x2, float y2, float anchorX2, float anchorY2, float w2, float h2, float sx2, float sy2, float rot2) {

        float[] m1 = new float[6];
        float[] m2 = new float[6];
        float[] dis = new float[6];
        fill(m1, x1, y1, anchorX1, anchorY1, sx1, sy1, rot1);
        fill(m2, x2, y2, anchorX2, anchorY2, sx2, sy2, rot2);

        Vector2 v2 = new Vector2();
        invFloat6(dis, m1);
        float[] ixs = new float[] {0, w2};
        float[] iys = new float[] {0, h2};
        float v2_minx, v2_miny , v2_maxx, v2_maxy;
        {// 求 r2在r1坐标系 内的 4个点 aabb
            // init..
            v2.set(0, 0);
            // The first corner seeds the min and max, so the corner loop skips (0, 0).
            to(dis, to(m2, v2));
            v2_minx = v2_maxx = v2.x;
            v2_miny = v2_maxy = v2.y;

            for(float ix : ixs) {
                for(float iy : iys) {
                    if(ix==0 && iy==0) continue;//ignore
                    to(dis, to(m2, v2.set(ix, iy)));

                    if (v2_minx > v2.x) {
                        v2_minx = v2.x;
                    } else if (v2_maxx < v2.x) {
                        v2_maxx = v2.x;
                    }

                    if (v2_miny > v2.y) {
                        v2_miny = v2.y;
                    } else if (v2_maxy < v2.y) {
                        v2_maxy = v2.y;
                    }
                }
            }

            // All of rect 2 lies past one side of rect 1 on one of rect 1's axes, so they cannot
            // overlap.
            if(v2_minx >= w1 || v2_maxx <= 0 || v2_miny >= h1 || v2_maxy <= 0) {
                return false;
            }
        }
        {//再来一次
            invFloat6(dis, m2);

            ixs[1] = w1;
            iys[1] = h1;
            float v1_minx, v1_miny , v1_maxx, v1_maxy;
            {// 求 r1在r2坐标系 内的 4个点 aabb
                // init..
                v2.set(0, 0);
                to(dis, to(m1, v2));
                v1_minx = v1_maxx = v2.x;
                v1_miny = v1_maxy = v2.y;
                for(float ix : ixs) {
                    for(float iy : iys) {
                        to(dis, to(m1, v2.set(ix, iy)));
                        if (v1_minx > v2.x) {
                            v1_minx = v2.x;
                        } else if (v1_maxx < v2.x) {
                            v1_maxx = v2.x;
                        }

                        if (v1_miny > v2.y) {
                            v1_miny = v2.y;
                        } else if (v1_maxy < v2.y) {
                            v1_maxy = v2.y;
                        }
                    }
                }
                // Same test on rect 2's axes. If neither pass separates them, the rectangles
                // overlap.
                return v1_minx >= w2 || v1_maxx <= 0 || v1_miny >= h2 || v1_maxy <= 0 ? false : true;
            }
        }
    }

}
