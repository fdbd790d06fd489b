/*
 * Runs one tower-defence level: a fixed tower and a shooting player stand in the middle of an
 * 800x480 area while an emitter spawns enemies whose bullets fly at the tower. setup builds the
 * emitter, the statistics, the player and the tower, then subscribes to the screen's message hub
 * on the first act. Each unpaused frame, act moves bullets through the shared DynamicSystem, runs
 * checkCollision over the enemy and bullet arrays, and while the state is Running it spawns
 * enemies, checks for victory and updates the combo counter. Hub messages start and end buffs,
 * revive the player and fill the pause bundle. Game over ends in either a delayed failure screen
 * or the star checkout.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.DynamicSystem;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EnemyHp;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.EnemyStatistics;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;

import java.util.List;

import net.misalix.hub.Hub;

/**
 * Scene2d group that owns every enemy, bullet and effect of the level and receives hub messages
 * through receiveMessage; setup must be called once before it is added to a stage.
 */
public class PlaygroundTower extends Group implements Hub.Listener<MessageChannels.Message> {
    /**
     * Height at or below which any bullet counts as hitting the ground, triggering a crash and a
     * dust effect.
     */
    public static final int FLOOR_Y = 105;
    private static final float playerY = 228;

    PlaygroundTower() {}

    public PlaygroundTower setup(int levelIndex) {
        // Level settings come from the CSV row for this level index; comboT defaults to 5 when the
        // row lacks it.
        this.levelIndex = levelIndex;
        csv = PlatformDC.get().csv();
        GlvObj glvObj = csv.getGlvObj(levelIndex);
        this.comboCounter = new ComboCounter(glvObj.getInt("comboT", 5));

        int level = glvObj.getLlv();
        // The enemy order table is chosen by the level's getLlv value, so several level indexes
        // can share one spawn table; its first row also seeds the player's data in initPlayer.
        orderItems = Helper.loadCSV(EnemyOrderItem.class, "cs/lvT" + level + ".csv");
        enemy_emitter = new EnemyEmitterT();
        enemy_emitter.setup(levelIndex, orderItems);
        dynamicSystem = new DynamicSystem();
        // The enemy layer is added first, so enemies are drawn beneath the tower, the player and
        // the bullets added later.
        enemy_layer.setBatch(PlatformDC.get().getPolygonSpriteBatch());
        addActor(enemy_layer);

        // init0 reads the emitter's enemy total, so the emitter must be set up before it.
        init0();
        initPlayer();

        setSize(800, 480);

        // The action returns true, so registerEvent runs once, on the first frame this group acts,
        // when a StickScreen is expected to exist.
        this.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                registerEvent();
                return true;
            }
        });
        return this;
    }

    private void registerEvent() {
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) {
            Hub hub = ss.getHub();
            // pause info, revive, use buf, buf ends, pause, resume
            hub.subscribe(this, 150, 51, 5, 132, 133, 8, 9);
        }
        // After subscribing, the level stays frozen until the resume message on channel 9 clears
        // the flag.
        paused = true;
    }

    void init0() {
        // Endless levels have no fixed enemy total, so the statistics are built without one.
        if (Levels.isEndlessLv(levelIndex)) {
            this.enemyStatistics = new EnemyStatistics();
        } else {
            this.enemyStatistics = new EnemyStatistics(enemy_emitter.getTotalEnemyNumber());
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Returns the value the flag had before the call, in both branches; for example,
     * setPaused(true) while running returns false.
     */
    public boolean setPaused(boolean paused) {
        if (this.paused == paused) return paused;
        this.paused = paused;
        return !paused;
    }

    public void togglePaused() {
        this.paused = !paused;
    }

    /**
     * win by kill all enemy
     */
    public boolean isPlayerWin() {
        return state == State.Win;
    }

    public boolean isEnemyWin() {
        return state == State.Lose;
    }

    public PlayerBehavior getPlayer() {
        return playerBehavior;
    }

    /**
     * Enemies are kept both in the array used for collisions and in the polygon layer used for
     * drawing; the two must be changed together.
     */
    void addEnemy(ComponentActor e) {
        enemies.add(e);
        enemy_layer.addActor(e);
    }

    void removeEnemy(ComponentActor e) {
        enemies.removeValue(e, true);
        e.remove();
    }

    /**
     * Drops the enemy from collision checks only, leaving the actor on its layer.
     */
    public void removeEnemyFromContainer(ComponentActor e) {
        enemies.removeValue(e, true);
    }


    public void updateEnemyNumber() {
        enemyStatistics.onEnemyOut(enemies.size);
    }

    /**
     * BulletBox type 1 marks a player bullet and type 2 an enemy bullet; any other type throws, so
     * the type must be set before the bullet is added.
     */
    public void addBullet(ComponentActor bullet) {
        BulletBox box = bullet.getComponentByType(BulletBox.class);
        switch (box.getType()) {
            case 1:
                pBullets.add(bullet);
                break;
            case 2:
                eBullets.add(bullet);
                break;
            default: throw new RuntimeException("bullet type not set");
        }
        DynamicComponent dc = bullet.getComponentByType(DynamicComponent.class);
        // Registering the DynamicComponent is what makes the bullet move each frame in act.
        if (dc != null) dynamicSystem.addComponent(dc);
        addActor(bullet);
    }

    void removeBullet(ComponentActor bullet) {
        boolean remove = false;
        BulletBox box = bullet.getComponentByType(BulletBox.class);
        switch (box.getType()) {
            case 1:
                remove = pBullets.removeValue(bullet, true);
                break;
            case 2:
                remove = eBullets.removeValue(bullet, true);
                break;
            // A bullet of unknown type is left untouched, including on the stage.
            default: return;
        }
        // The moving component is unregistered only when the bullet was actually found in its
        // list.
        if (remove) {
            DynamicComponent dc = bullet.getComponentByType(DynamicComponent.class);
            if (dc != null) dynamicSystem.removeComponent(dc);
        }
        bullet.remove();
    }

    ///tower
    void initPlayer() {
        // The player's data source comes from the first enemy order row, so the order list must
        // not be empty.
        DataSource ds  = orderItems.get(0).toDataSource();
        playerBehavior = new PlayerBehavior(ds);
        playerBehavior.setup(levelIndex);
        player = playerBehavior.getActor();
        player.setPosition(400, playerY);

        tower = new ComponentActor();
        CharacterData cd = csv.getCharData("towerTower");
        SpineData sd = csv.getSpineData(cd.spineKey());
        SkeletonData skeletonData = PlatformDC.get().getSkeletonData(sd, false);
        SkeletonComponent skeletonComponent = new SkeletonComponent();
        skeletonComponent.setup(skeletonData);
        skeletonComponent.setPolygonSpriteBatch(PlatformDC.get().getPolygonSpriteBatch());
        tower.addComponent(skeletonComponent);

        towerBehavior = new CharacterBehavior(cd);
        tower.addComponent(towerBehavior);
        HitBoxComponent hbc = new HitBoxComponent();
        tower.addComponent(hbc);

        // The scale column is a percentage, defaulting to 100; for example, 80 gives a factor of
        // 0.8.
        float alpha = cd.getInt("scale", 100) / 100f;
        Helper.setSpineActorScale(tower, cd, alpha);

        tower.setPosition(400, 100);

        addActor(tower);

        this.addActor(player);
    }

    private void invoke_buf(MessageChannels.Message message) {
        // The buff list is created on first use and stays attached to the player for later buffs.
        BufList bufList = player.getComponentByType(BufList.class);
        if (bufList == null) {
            bufList = new BufList();
            player.addComponent(bufList);
        }

        // message.i picks the buff: 0 bomb, 1 ice, 2 heal, 3 shield, 4 stimulant; any other value
        // returns before the star data is updated.
        switch (message.i) {
            case 3:
                on_buf_shield(bufList); break;
            case 2:
                on_buf_hp(bufList); break;
            case 0:
                start_buf_bomb(); break;
            case 1:
                on_buf_ice(bufList);
                // Ice also stops spawning; channel 132 clears the flag again when the buff ends.
                pauseAddE = true;
                break;
            case 4:
                on_buf_stimulant(bufList); break;
            default: return;
        }

        starEvaluateData.updateValue(5, message.i);
    }

    // --- bomb
    Actor playBomb(float tx, float ty) {
        Actor bombActor = EffectUtils.play("Edirenbaozha", "animation");
        bombActor.setPosition(tx, ty);
        this.addActor(bombActor);
        return bombActor;
    }

    // --- hp
    void on_buf_hp(BufList bufList) {
        bufList.addBuf(new Buf.BufHP(Const.getHealPercent(levelIndex)));
        Helper.trySendHpUpdate(playerBehavior.health);
    }
    // --- bomb
    void start_buf_bomb() {
        SpineData bombBufData = PlatformDC.get().csv().getSpineData("BufBomb");
        // The bomb animation plays at the horizontal centre of the area, at ground level.
        ComponentActor bombBufActor = EffectUtils.play(bombBufData, "animation");

        bombBufActor.setPosition(400, 0);
        addActor(bombBufActor);
        SkeletonComponent skeletonC = (SkeletonComponent) bombBufActor.getComponent(Subsystem.RENDER);
        AnimationState state = skeletonC.getAnimationState();
        // The hook is tied to the animation named in the spine data, and its callback does the
        // actual damage through on_buf_bomb.
        state.getHook().register(new MyUevent(bombBufData.s("animation"),
                0.5f, null) {
            @Override
            public boolean invoke(int index, Object context) {
                on_buf_bomb();
                return true;
            }
        });
    }
    // 点炸弹时调用, 0.5秒后杀死敌人和子弹.
    void on_buf_bomb() {
        // Every enemy hit by the bomb takes this fixed level-dependent damage.
        int power = Const.getBombPower(levelIndex);

        Array<ComponentActor> eBullets = this.eBullets;
        // Each enemy bullet fades out over 0.15 seconds before it is destroyed; clearing the list
        // right after stops those fading bullets from still hitting the tower.
        for (int i = eBullets.size - 1; i >= 0; --i) {
            final ComponentActor bullet = eBullets.get(i);
            playBomb(bullet.getX(), bullet.getY());
            bullet.addAction(Actions.sequence(
                    Actions.alpha(0, 0.15f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            bullet.destroy();
                            bullet.remove();
                        }
                    })));
        }
        eBullets.clear();

        Array<ComponentActor> enemies = this.enemies;
        // The loop walks backward because on_enemy_hurt removes index i when an enemy dies, which
        // would otherwise skip the next enemy.
        for (int i = enemies.size - 1; i >= 0; --i) {
            final ComponentActor enemy = enemies.get(i);

            float x = enemy.getX();
            // Enemies outside the visible 0 to 800 range are spared.
            if (x < 0 || x > 800) continue;

            EnemyBehavior enemyBehavior = enemy.getComponentByType(EnemyBehavior.class);
            // Actors without an EnemyBehavior cannot take damage, so they are simply discarded.
            if (enemyBehavior == null) {
                enemies.removeIndex(i);
                enemy.destroy();
                enemy.remove();
                continue;
            }
            playBomb(x, enemy.getY());
            // A null bullet tells on_enemy_hurt that this kill does not add to the combo.
            on_enemy_hurt(enemyBehavior, null, i, power);
        }
    }

    // --- ice
    // 要做两件事, 动画和逻辑数据.
    void on_buf_ice(BufList bufList) {
        // The Ice buff length uses persistent-time key 1, the same number as the ice message
        // value.
        bufList.addBuf(new Buf.Ice(Const.getPersistentTime(1, levelIndex)));
        Array<ComponentActor> enemies = this.enemies;
        for (int i = enemies.size - 1; i >= 0; --i) {
            ComponentActor enemy = enemies.get(i);
            Health health = (Health)enemy.getPartComponentByTag("hp");
            // A time scale of zero freezes the enemy's actions and animation until on_enemy_hurt
            // or the ice end resets it.
            if (health != null && health.isAlive()) {  // 冰冻效果只附加到活着的敌人身上
                enemy.setTimeScale(0);
            }
        }
        BufList.start_buf_ice();
        // The per-enemy ice visuals are added 0.1 seconds later by show_buf_ice_, with the enemy
        // list as it is at that moment.
        addAction(Actions.delay(0.1f, new Action() {
            @Override
            public boolean act(float delta) {
                show_buf_ice_();
                return true;
            }
        }));
    }
    void show_buf_ice_() {
        Array<ComponentActor> enemies = this.enemies;
        StickScreen ss = StickScreen.tryGet();
        if (ss == null) return;
        // Walks backward so that dropping a null entry does not shift the entries still to be
        // visited.
        for (int i = enemies.size - 1; i >= 0; --i) {
            ComponentActor enemy = enemies.get(i);
            if (enemy == null) {
                enemies.removeIndex(i);
                continue;
            }
            ss.addIceEffect(BufList.start_buf_ice(enemy));
        }
    }

    /**
     * Runs when channel 132 reports the ice buff over; it undoes the per-enemy ice state, then the
     * global one, then the screen's ice effects.
     */
    void on_buf_ice_end() {
        Array<ComponentActor> enemies = this.enemies;
        for (int i = enemies.size - 1; i >= 0; --i) {
            ComponentActor enemy = enemies.get(i);
            BufList.end_buf_ice(enemy);
        }
        BufList.end_buf_ice();
        StickScreen ss = StickScreen.tryGet();
        if (ss != null) ss.clearIceEffect();
    }
    // --- shield
    void on_buf_shield(BufList bufList) {
        bufList.addBuf(new Buf.Shield(Const.getPersistentTime(3, levelIndex)));
    }
    // --- Stimulant
    void on_buf_stimulant(BufList bufList) {
        // Persistent-time key 4 matches the stimulant message value.
        bufList.addBuf(new Buf.Stimulant(Const.getPersistentTime(
                4, levelIndex)));
        player.setTimeScale(Const.getStimulantSpeed(levelIndex));
        // The new power is old power times K plus B, truncated to an int; for example, 10 with K
        // 1.5 and B 2 gives 17. on_buf_stimulant_end restores it through resetPower.
        playerBehavior.data.power = (int) (playerBehavior.data.power * Const.getStimulantPowerK(levelIndex)
                + Const.getStimulantPowerB(levelIndex));
    }
    void on_buf_stimulant_end() {
        player.setTimeScale(1f);
        playerBehavior.resetPower();
    }

    /**
     * Type 1 is a full revive; type 0 freezes the level and stops spawning; any other type does
     * nothing.
     */
    void onRevive(int reviveType) {
        switch (reviveType) {
            case 1:
                ComponentActor player = this.player;
                player.clearActions();
                player.setY(playerY);
                Revive.reviveHealth(playerBehavior.health);
                Revive.addShield(player);
                Revive.resetSkeleton(player);

                // The death animation plays on the tower's skeleton, so reviving removes the
                // player's die listener from it and resets it to its setup pose.
                SkeletonComponent skeletonComponent = tower.getComponentByType(SkeletonComponent.class);
                skeletonComponent.getAnimationState().removeListener(playerBehavior.die_listener);
                skeletonComponent.getAnimationState().clearTracks();
                skeletonComponent.getSkeleton().setToSetupPose();

                StickScreen ss = StickScreen.tryGet();
                if (ss != null) {
                    MessageChannels.Message message = ss.getShareMessage();
                    // Other listeners on channel 2 learn the revive type through the shared
                    // message's float field.
                    message.f = (float) reviveType;
                    ss.getHub().sendMessage(message, 2);
                }
                this.state = State.Running;
                this.paused = false;
                this.pauseAddE = false;
                S.play(32);
                starEvaluateData.updateValue(6, null);
                // Flushing ends any combo that was running before the revive.
                comboCounter.flush(starEvaluateData);
                break;
            case 0: {
                paused = true;
                this.pauseAddE = true;
                break;
            }
        }
    }

    void updateAddEnemy(float delta) {
        // Spawning stops while a buff or a pending revive has set pauseAddE, once 20 enemies are
        // alive, or once the level is no longer Running.
        if (pauseAddE) return;

        if (enemies.size >= 20) return;  // all are in screen;
        if (state != State.Running) return;

        ComponentActor enemyActor = enemy_emitter.tryAddEnemy(delta);  // --- add enemy
        if (enemyActor != null) {
            addEnemy(enemyActor);
            // Statistics are told the live count after each spawn.
            enemyStatistics.onAddEnemy(enemies.size);
        }
    }

    @Override
    public void act(float delta) {
        // While paused, nothing in this group advances, including its actions, children and the
        // delayed checkout or failure.
        if (paused) return;
        super.act(delta);
        dynamicSystem.update(delta);
        // Collisions keep running after a win or loss, so bullets already in flight still crash;
        // only spawning, the win check and the combo stop.
        checkCollision();
        if (state != State.Running) return;

        updateAddEnemy(delta);

        checkSuccess();

        comboCounter.update(delta, starEvaluateData);

    }

    /**
     * The state stays Running during the delay, so spawning and collisions go on until showFailed
     * switches it to Lose.
     */
    private void onFailed(float delay) {
        StickScreen sc = StickScreen.tryGet();
        sc.switch_buf(false);
        addAction(Actions.delay(delay, new Action() {
            @Override
            public boolean act(float delta) {
                showFailed();
                return true;
            }
        }));
    }
    private void showFailed() {
        // The guard makes repeated failures show the failure screen only once.
        if (state == State.Lose) return;
        state = State.Lose;
        CommonScreen.showFailed(levelIndex, enemyStatistics.getKilled());
    }

    int calculateStars(Health health) {
        return starEvaluateData.calculateStars();
    }

    //== game over event, win
    void checkSuccess() {
        // Victory needs a Running state, an emitter with nothing left to spawn and no enemy alive,
        // so endless levels win only if their emitter runs out.
        if (state == State.Running && !enemy_emitter.hasEnemy() && enemies.size <= 0) {
            state = State.Win;
            // Disabling touch stops further input on the playground during the one-second wait
            // before the checkout.
            setTouchable(Touchable.disabled);

            StickScreen.tryGet().switch_buf(false);
            addAction(Actions.delay(1f, new Action() {
                @Override
                public boolean act(float delta) {
                    addCheckoutOrRateMe();
                    return true;
                }
            }));
        }
    }

    void addCheckoutOrRateMe() {
        addCheckout();
    }
    void addCheckout() {
        StickScreen sc = StickScreen.tryGet();
        if (sc == null) return;
        // If a Game-Over actor is already on the UI stage, no second checkout is built.
        if (sc.getUi_stage().getRoot().findActor("Game-Over") != null) {
            return;
        }
        playerBehavior.cancelShoot();
        // Value 4 is recorded before the stars are counted so it is included in the result.
        starEvaluateData.updateValue(4, null);
        int starN = calculateStars(playerBehavior.health);
        GameOverUI gameOverUI = new GameOverUI(levelIndex);
        Bundle rData = PlatformDC.get().getBundle();
        rData.put("starN", starN);
        rData.putObject("starEvaluator", starEvaluateData);
        // info adds the player's HP or the endless kill score to the same bundle the game-over UI
        // receives.
        info(rData);
        sc.getUi_stage().addActor(gameOverUI.setup(rData, true));
    }

    enum State {
        Running, Paused, Win, Lose, ZOMBIE
    }

    // 检查碰撞

    boolean outView(ComponentActor a, BulletBox b) {
        // Returns true once the box lies fully outside 0 to 800 horizontally; for example, an
        // actor at x -30 with offset 0 and width 20 ends at -10 and is out. Null input counts as
        // in view.
        boolean out = false;
        if (a != null && b != null) {
            float x = a.getX() + b.getOffX();
            out = (x + b.getWidth() < 0 || x > 800);
        }
        return out;
    }
    /**
     * Scratch rectangle shared by both collision passes: it holds the tower's hitbox first, then
     * each enemy's hitbox in turn, so it is only valid right after set.
     */
    final Rectangle rect1 = new Rectangle();

    /**
     * Enemy bullets that reach the tower damage the player's Health, so the tower and the player
     * share one HP pool.
     */
    void on_player_hurt(int damage) {
        Health playerHealth = playerBehavior.health;
        if (!playerHealth.isAlive()) return;
        int oldHp = playerHealth.getHp();

        // addHP returns whether this change killed the player.
        boolean dead = playerHealth.addHP(-damage);

        if (dead) {
            onFailed(0.5f);
            S.play(9);
            starEvaluateData.updateValue(1, damage);
        } else {
            // Damage is recorded only when HP actually fell; the combo is still flushed for every
            // hit.
            if (playerHealth.getHp() < oldHp) {
                starEvaluateData.updateValue(1, damage);
            }
        }
        comboCounter.flush(starEvaluateData);
    }

    boolean isAlive() {
        return this.state == State.Running;
    }

    /**
     * Returns a fixed 10 regardless of level.
     */
    int getMaxEnemyNumberInScreen() {
        return 10;
    }

    void checkCollision() {
        // check if eBullet out of screen

        {  // for enemy bullet, hit player/del pBullet
            // The tower's hit area is its position plus the HitBoxComponent offsets, with the
            // component's width and height.
            HitBoxComponent hbc_ = tower.getComponentByType(HitBoxComponent.class);
            float x = tower.getX() + hbc_.offX;
            float y = tower.getY() + hbc_.offY;
            rect1.set(x, y, hbc_.width, hbc_.height);

            boolean shouldHit = false;
            float hitX=0, hitY=0;
            for (int i = eBullets.size-1; i >= 0; --i) {
                ComponentActor eBullet = eBullets.get(i);
                BulletBox box = eBullet.getComponentByType(BulletBox.class);
                // A bullet without a BulletBox cannot be tested, so it is just taken off the
                // stage.
                if (box == null) {
                    eBullets.removeIndex(i);
                    eBullet.remove();
                    continue;
                }
                if (outView(eBullet, box)) {
                    eBullets.removeIndex(i);
                    eBullet.destroy();
                    eBullet.remove();
                    // Off-screen bullets are destroyed, then handed back to the Objects pool for
                    // reuse.
                    Objects.putCA(eBullet);
                    continue;
                }

                // Hits count only while Running, so bullets pass through the tower after a win or
                // loss.
                if (isAlive() && box.isOverlap(rect1)) {
                    // --- hit
                    // play hurt
                    on_player_hurt(box.getPower());
                    eBullets.removeValue(eBullet, true);

                    box.start_crash();

                    shouldHit = true;

                    // Only the last hitting bullet's position is kept, so at most one hurt effect
                    // plays per frame.
                    hitX = eBullet.getX(); hitY = eBullet.getY();

                    continue;  // ignore player bullet check
                }

                boolean shouldDel = false;

                // del player bullet.
                for (int j = pBullets.size-1; j >= 0; --j) {
                    ComponentActor pBullet = pBullets.get(j);
                    BulletBox pBox = pBullet.getComponentByType(BulletBox.class);
                    if (box.isOverlap(pBox)) {
                        pBullets.removeValue(pBullet, true);
                        pBox.start_crash();
                        shouldDel = true;
                    }
                }
                // A bullet already removed and crashed above is removed again by value; that call
                // finds nothing and only the crash and the sound repeat.
                if (shouldDel || eBullet.getY() <= FLOOR_Y) {
                    // bullet crash by player bullet or at floor
                    eBullets.removeValue(eBullet, true);
                    box.start_crash();
                    S.play(2);
                }

                if (eBullet.getY() <= FLOOR_Y) {
                    // --- play ground dust effect
                    on_bullet_collide_ground(eBullet.getX(), eBullet.getY());
                }

            }

            if (shouldHit) {
                ComponentActor hitEffectActor = EffectUtils.play("EtowerHurt", "animation");
                hitEffectActor.setPosition(hitX, hitY);
                hitEffectActor.setScale(0.67f);
                SkeletonComponent sc = (SkeletonComponent) hitEffectActor.getComponent(Subsystem.RENDER);
                // The effect is mirrored when the hit lands right of the tower's centre at x 400.
                boolean fromRight = hitX > 400;
                sc.getSkeleton().setFlipX(fromRight);
                enemy_layer.addActor(hitEffectActor);
                comboCounter.flush(starEvaluateData);
                S.play(2);
            }
        }

        { // for enemy check my bullet
            for (int i = pBullets.size-1; i >= 0; --i) {
                ComponentActor pBullet = pBullets.get(i);
                BulletBox box = pBullet.getComponentByType(BulletBox.class);
                if (box == null) {
                    pBullets.removeIndex(i);
                    pBullet.remove();
                    continue;
                }
                if (outView(pBullet, box)) {
                    pBullets.removeIndex(i);
                    pBullet.destroy();
                    pBullet.remove();
                    Objects.putCA(pBullet);
                    continue;
                }

                boolean shouldDel = false;

                // The loop walks backward because on_enemy_hurt removes index j when an enemy
                // dies.
                for (int j = enemies.size-1; j >= 0; --j) {
                    ComponentActor enemy = enemies.get(j);
                    HitBoxComponent hbc = enemy.getComponentByType(HitBoxComponent.class);
                    if (hbc != null) {
                        float enemy_X_ = enemy.getX() + hbc.offX;
                        float enemy_Y_ = enemy.getY() + hbc.offY;
                        rect1.set(enemy_X_, enemy_Y_, hbc.width, hbc.height);
                        if (box.isOverlap(rect1)) {
                            // Touching any enemy consumes the bullet, even a dead one that takes
                            // no damage.
                            shouldDel = true;

                            EnemyBehavior eb = enemy.getComponentByType(EnemyBehavior.class);
                            if (!eb.getHealth().isAlive()) continue;

                            // No break follows, so one player bullet can damage every enemy it
                            // overlaps in this frame.
                            this.on_enemy_hurt(eb, pBullet, j, box.getPower());

                        }
                    }
                }

                if (shouldDel || pBullet.getY() <= FLOOR_Y) {
                    pBullets.removeIndex(i);
                    box.start_crash();
                }

                if (pBullet.getY() <= FLOOR_Y) {
                    on_bullet_collide_ground(pBullet.getX(), pBullet.getY());
                }
            }  // end for
        }
    }

    /**
     * atIndex must be the enemy's current position in the enemies array, because a kill removes by
     * index.
     */
    void on_enemy_hurt(EnemyBehavior enemyBehavior, ComponentActor pBullet, int atIndex, int power) {
        ComponentActor enemy = enemyBehavior.getActor();
        boolean deadBoolean = enemyBehavior.getHealth().addHP(-power);
        if (deadBoolean) {
            if (pBullet != null) {
                // Only kills by a bullet raise the combo; bomb kills pass a null bullet.
                comboCounter.add(starEvaluateData);
            }
            // Resetting the time scale lets a frozen enemy play its death animation.
            enemy.setTimeScale(1);
            enemies.removeIndex(atIndex);
            int coinValue = enemyBehavior.coinValue();
            collector.collect(this, enemy);
            enemyStatistics.onKilledEnemy();
            enemyStatistics.onEnemyOut(enemies.size);

            // --- coin show and get
            StickScreen.tryGet().collect_coin_animation(enemy.getX(),
                    enemy.getY()+enemyBehavior.getCharacterData().hit_height*enemy.getScaleY(),
                         coinValue);
            StickScreen.add_send_CoinUpdate(coinValue);

        } else {
            enemyBehavior.on_hit2(pBullet);
            EnemyHp.tryAddHpBar(enemy, enemyBehavior.health, enemyBehavior.dataSource);
        }
        // The hit sound plays whether or not the hit was fatal.
        enemyBehavior.play_hit_sound();
    }

    void on_bullet_collide_ground(float x, float y) {
        CSV_center csv = PlatformDC.get().csv();
        // The effect actor comes from the Objects pool, the same pool that off-screen bullets are
        // returned to.
        ComponentActor eff = Objects.getCA();

        // --- draw data
        SpineData sd = csv.getSpineData("EgroundDust");
        SkeletonComponent skeletonComponent = Helper.buildSkeletonComponent(sd);
        eff.addComponent(skeletonComponent);

        // The dust sits 8 units below the impact point at half scale and is mirrored on the right
        // half of the area.
        eff.setPosition(x, y-8);
        eff.setScale(0.5f);
        Skeleton sk = skeletonComponent.getSkeleton();
        sk.setFlipX(x >= 400);
        AnimationState as = skeletonComponent.getAnimationState();
        String aniname = sd.s("animation");
        Animation ani = sk.getData().findAnimation(aniname);
        float dur = ani.getDuration();
        as.setAnimation(0, ani, false);

        // The actor is removed 0.1 seconds after its one-shot animation ends.
        eff.addAction(Actions.delay(dur+0.1f, Actions.removeActor()));

        // Added to the stage rather than to this group, so the dust keeps playing and is removed
        // even while the level is paused.
        getStage().addActor(eff);

    }
    //== message
    Bundle info(Bundle rData) {
        // With a null bundle, a fresh one is taken from the platform; the filled bundle is
        // returned in both cases.
        if (rData == null) rData = PlatformDC.get().getBundle();
        if (Levels.isEndlessLv(levelIndex)) {
            rData.put("eScore", ""+enemyStatistics.getKilled());
        } else {
            Health health = playerBehavior.health;
            // The current HP is clamped at zero so an overkill never shows a negative value.
            rData.put("current", Math.max(0, health.getHp()));
            rData.put("max", health.getMax());
            rData.put("icon", "iHP");
        }
        return rData;
    }
    void pause_message(MessageChannels.Message message) {
        Object obj = message.object;
        // Only an empty slot or an existing Bundle is filled; any other attached object is left as
        // it is.
        if (obj == null || obj instanceof Bundle) {
            message.object = info((Bundle) obj);
        }
    }
    @Override
    public boolean receiveMessage(int channel, MessageChannels.Message message) {
        switch (channel) {
            case 5:
                invoke_buf(message);
                break;
            case 51:
                onRevive(message.i);
                break;
            case 150:
                pause_message(message);
                break;
            case 9:
                paused = false;
                break;
            case 8:
                paused = true;
                break;
            case 132:
                // ice buf ended
                on_buf_ice_end();
                pauseAddE = false;
                break;
            case 133:
                // stimulant buf ended
                on_buf_stimulant_end();
                break;
            // Channels not handled here return false; handled ones return true.
            default: return false;
        }

        return true;
    }

    //== coin and collector

    //== collector
    Collector collector = new Collector();
    CSV_center csv;

    //== components

    DynamicSystem dynamicSystem;

    ComboCounter comboCounter;

    EnemyEmitterT enemy_emitter;

    /**
     * Live enemies in spawn order; collision and buff loops index into this array and may remove
     * from it while iterating backward.
     */
    Array<ComponentActor> enemies = new Array<ComponentActor>();
    /**
     * Enemy bullets that can hit the tower or be cancelled by player bullets.
     */
    Array<ComponentActor> eBullets = new Array<ComponentActor>();
    /**
     * Player bullets that damage enemies and cancel enemy bullets.
     */
    Array<ComponentActor> pBullets = new Array<ComponentActor>();

    PolyGroup enemy_layer = new PolyGroup();

    PlayerBehavior playerBehavior;
    ComponentActor player;
    CharacterBehavior towerBehavior;
    ComponentActor tower;

    EnemyStatistics enemyStatistics;
    /**
     * Freezes the whole group in act, unlike pauseAddE, which only stops spawning.
     */
    boolean paused;
    boolean pauseAddE;
    /**
     * Starts as Running; checkSuccess moves it to Win, showFailed to Lose, and a type 1 revive
     * back to Running.
     */
    State state = State.Running;
    int levelIndex;
    List<EnemyOrderItem> orderItems;
    StarEvaluateData starEvaluateData;
}
