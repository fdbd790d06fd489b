/*
 * Runs one kung-fu battle level as a scene2d Group. setup reads the level config and the enemy
 * order CSV, builds the enemy emitter and the player, and puts the player in polyGroup. Each
 * frame, act spawns enemies and checks the player's attacks, thrown and dropped weapons, rushers
 * and floaters against one another, then tests for a win. Enemies and weapons are kept in parallel
 * Arrays and removed by index, so most loops run backward. Control messages arrive through
 * receiveMessage once on_enter has subscribed during the first act. Many checks take the player's
 * x as the fixed value 400.
 */
package com.misalix.stickboy.newworld.kongfu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.Slot;
import com.misalix.common.actor.ScalableAnchorActor;
import com.misalix.components.ComponentActor;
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
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.ComboCounter;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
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

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.hub.Hub;

public class PlaygroundKongfu extends Group implements Hub.Listener<MessageChannels.Message> {
    /**
     * Hurt-type codes passed to on_enemy_hurt and on_player_hurt; on_player_hurt switches on the
     * raw values 1 to 5, so these numbers must stay in step with that switch.
     */
    static final int E_HURT_LIGHT = 1;
    static final int E_HURT_HEAVY = 2;
    static final int E_HURT_WEAPON = 3;
    static final int E_HURT_THROW_WEAPON = 4;
    static final int E_HURT_J = 5;
    static final int E_HURT_RUSH = 6;

    /**
     * Values for state; act stops all gameplay checks as soon as state is anything other than
     * GAME_STATE_RUNNING.
     */
    static final int GAME_STATE_RUNNING = 1;
    static final int GAME_STATE_WIN = 2;
    static final int GAME_STATE_LOSE = 3;

    public static final int MAX_ENEMIES_ = 8;

    List<EnemyOrderItem> orderItems;
    EnemyEmitterK enemy_emitter;
    /**
     * Every live enemy, floaters included; on_enemy_hurt takes an index into this array and
     * removes the entry on death, which is why callers walk it from the end.
     */
    Array<EnemyBehavior> enemies = new Array<EnemyBehavior>();
    /**
     * Floater enemies, which are also kept in enemies; an entry leaves this list when a jump
     * attack kills it, or when check_attack_jjz finds its actor null.
     */
    Array<EnemyBehavior> enemies_jjz = new Array<EnemyBehavior>(2);
    /**
     * Enemy-thrown weapons still in flight; check_throw_player_weapons moves one to
     * player_throw_weapons once it has passed the player.
     */
    Array<ComponentActor> enemy_throw_weapons = new Array<ComponentActor>();
    /**
     * Weapons lying on the field that check_and_equip can pick up; cleanDropWeapons recycles those
     * that fall to y <= 120.
     */
    Array<ComponentActor> dropped_weapons = new Array<ComponentActor>();
    /**
     * Weapons moving toward enemies; check_weapon_to_enemies tests them against enemy weapons and
     * then against non-floater enemies.
     */
    Array<ComponentActor> player_throw_weapons = new Array<ComponentActor>(2);

    /**
     * Scratch rectangles shared by several checks (box1 by check_attack_player, is_J_hit_enemy,
     * check_attack_rusher_ and check_throw_player_weapons; box2 by the jump attack and
     * is_hit_skeleton), so each result must be used before the next call overwrites it.
     */
    Rectangle box1 = new Rectangle(), box2 = new Rectangle();
    final PolyGroup polyGroup = new PolyGroup();
    PlayerBehavior playerBehavior;
    Collector collector = new Collector();
    /**
     * Starts false so that the first act reaches super.act and runs the on_enter action; on_enter
     * then sets it to true until message 9 or a type-1 revive clears it.
     */
    boolean paused;

    /**
     * Pool that randomSkin picks from uniformly.
     */
    static final String[] skins = new String[]{
            "bang", "fuzi", "guan", "kandao", "sdao",
    };

    StarEvaluateData starEvaluateData;
    ComboCounter comboCounter;    // 连击记录

    int state = GAME_STATE_RUNNING;
    /**
     * Decremented when a rusher or a floater dies in on_enemy_hurt.
     */
    int number_rusher = 0;
    int number_jz = 0;

    CSV_center csv;
    GlvObj lvObj;
    int glv;

    /**
     * Counts spawned and killed enemies; its kill count feeds the lose screen and the endless-mode
     * score.
     */
    EnemyStatistics es;

    /**
     * Set by revive type 0 and cleared by revive type 1; while true, addEnemy spawns nothing.
     */
    boolean pauseAddEnemy = false;

    /**
     * Construction only queues on_enter; setup must still be called to load the level.
     */
    PlaygroundKongfu() {
        init();
    }

    public PlayerBehavior getPlayerBehavior() {
        return playerBehavior;
    }

    /**
     * The one-shot Action returns true, so it runs once on the first act and is then removed. By
     * then the group is on a stage, which is why the subscription is deferred to that point.
     */
    void init() {
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                on_enter();
                return true;
            }
        });
    }

    /**
     * Subscribes to channels 150 (status query), 51 (revive), 5 (items), 132 and 133 (ice and
     * stimulant end), 8 (pause) and 9 (resume); receiveMessage handles the same seven.
     */
    void on_enter() {
        StickScreen screen = StickScreen.tryGet();
        if ( screen != null ) screen.getHub().subscribe(this,
                150,
                51,
                5,
                132,
                133,
                8, // 设置暂停
                9); //  设置继续

        // Leaves the level frozen until a resume message arrives.
        paused = true;
    }

    /**
     * The order of steps matters: lvObj must exist before its llv selects the order CSV,
     * orderItems must be loaded before initPlayer reads row 0, and the emitter must be set up
     * before initEnemy asks it for a total. Returns this so the call can be chained.
     */
    PlaygroundKongfu setup(int glv) {
        this.glv = glv;

        csv = PlatformDC.get().csv();
        lvObj = csv.getGlvObj(glv);

        int llv = lvObj.getLlv();
        orderItems = Helper.loadCSV(EnemyOrderItem.class, "cs/lvK" + llv + ".csv");
        enemy_emitter = new EnemyEmitterK();
        enemy_emitter.setup(glv, orderItems);

        // The combo time window comes from the level's "comboT" value and falls back to 5.
        comboCounter = new ComboCounter(lvObj.getInt("comboT", 5));

        polyGroup.setBatch(PlatformDC.get().getPolygonSpriteBatch());
        // polyGroup draws through the polygon sprite batch and holds the player, enemies and hit
        // effects. Weapons and bomb effects are added directly to this group.
        addActor(polyGroup);

        initPlayer();
        initEnemy();

        return this;
    }

    void initEnemy() {
        // Endless levels have no known enemy total, so the statistics object is built without one.
        if ( Levels.isEndlessLv(glv) ) {
            es = new EnemyStatistics();
        } else {
            es = new EnemyStatistics(enemy_emitter.getTotalEnemyNumber());
        }
    }

    void initPlayer() {
        // The first order row doubles as the player's data source; an empty CSV makes List.get(0)
        // throw.
        DataSource ds = orderItems.get(0).toDataSource();
        playerBehavior = new PlayerBehavior(ds);
        playerBehavior.setup(glv);

        ComponentActor player = playerBehavior.getActor();
        // Fixed spawn point. The hit tests below use 400 as the player's x, and cleanDropWeapons
        // uses 120 as the ground line.
        player.setPosition(400, 120);
        polyGroup.addActor(player);
    }

    @Override
    public void act(float delta) {
        if (paused) return;

        // super.act still runs after a win or a loss, so the delayed show_win and show_lose
        // actions can fire.
        super.act(delta);
        if (state != GAME_STATE_RUNNING) return;

        Health playerHealth = playerBehavior.health;
        // Once the player is dead, only weapon cleanup goes on each frame.
        if ( playerHealth.isAlive()) {
            addEnemy(delta);
            check_weapon_to_enemies();
            checkWeaponHit();
            // The post-increment test passes when cc is already 3, so the three heavier checks run
            // once every fourth frame: cc goes 0, 1, 2, 3, then resets to 0.
            if ( cc++ > 2 ) {
                cc = 0;

                check_attack_rusher();
                check_throw_player_weapons();
                check_attack_jjz();
            }
            checkSuccess();
            comboCounter.update(delta, starEvaluateData);
        }
        // Both cleanups also run while the player is dead, so flying and fallen weapons are still
        // recycled.
        clearOutWeapon();
        cleanDropWeapons();
    }

    Array<EnemyBehavior> getEnemies() {
        return enemies;
    }

    /**
     * Math.random() is below 1, so the index is 0 to 9 and each of the ten characters is equally
     * likely.
     */
    char generateEndlessEnemy() {
        return "aABrjsSTgG".charAt((int) (Math.random() * 10));
    }

    /**
     * Frame counter that throttles the checks in act.
     */
    int cc;

    void addEnemy(float delta) {
        if ( pauseAddEnemy ) return;
        // Hard cap of 16 live enemies; the emitter is not even asked for a new one while the cap
        // is reached.
        if ( enemies.size >= 16 ) return;

        ComponentActor eca = enemy_emitter.tryAddEnemy(delta);
        if ( eca != null ) {
            EnemyBehavior enemy = eca.getComponentByType(EnemyBehavior.class);
            addEnemy(enemy);

            // Reports the live count after the new enemy is added.
            es.onAddEnemy(getEnemies().size);
        }
    }

    static String randomSkin() {
        // MathUtils.random(int, int) includes both ends, so every skin can be chosen.
        return skins[MathUtils.random(0, skins.length - 1)];
    }

    /**
     * Registers a spawned enemy; floaters also go into enemies_jjz. toFront then moves the player
     * to the top of its own parent, polyGroup, so it draws over enemies.
     */
    void addEnemy(EnemyBehavior enemy) {
        enemies.add(enemy);
        if ( enemy.isFloater() ) enemies_jjz.add(enemy);
        polyGroup.addActor(enemy.getActor());
        Actor playerActor = playerBehavior.getActor();
        if ( playerActor != null ) playerActor.toFront();
    }

    /**
     * The add methods for dropped, enemy and player weapons put the weapon directly in this group,
     * not in polyGroup, and then raise the player within polyGroup.
     */
    void addWeaponDropped(ComponentActor w) {
        dropped_weapons.add(w);
        addActor(w);
        Actor playerActor = playerBehavior.getActor();
        if ( playerActor != null ) playerActor.toFront();
    }

    void addEnemyWeapon(ComponentActor w) {
        enemy_throw_weapons.add(w);
        addActor(w);
        Actor playerActor = playerBehavior.getActor();
        if ( playerActor != null ) playerActor.toFront();
    }

    void addPlayerWeapon(ComponentActor w) {
        player_throw_weapons.add(w);
        addActor(w);
        Actor playerActor = playerBehavior.getActor();
        if ( playerActor != null ) playerActor.toFront();
    }

    /**
     * Tint colours that checkWeaponHit cycles through on each contact.
     */
    final Color colors[] = {
            Color.RED, Color.GREEN, Color.BLUE, Color.PINK, Color.DARK_GRAY
    };
    int color_i;

    /**
     * Enemy weapons in flight are checked against the player's body shape. Entries without a
     * WeaponBehavior are destroyed and recycled. A contact only changes the player's tint; the
     * damage from thrown weapons is applied in check_throw_player_weapons.
     */
    void checkWeaponHit() {
        PlayerBody body = playerBehavior.body;
        body.prepareCheck();
        Array<ComponentActor> throw_weapons = this.enemy_throw_weapons;
        ComponentActor player = playerBehavior.getActor();
        for(int i = throw_weapons.size;i > 0;) {
            ComponentActor wa = throw_weapons.get(--i);
            WeaponBehavior weapon = wa.getComponentByType(WeaponBehavior.class);
            if ( weapon == null ) {
                wa.destroy();
                wa.remove();
                throw_weapons.removeIndex(i);
                Objects.putCA(wa);
                continue;
            }

            HitBoxComponent hb = (HitBoxComponent) wa.getComponent(Subsystem.HIT);
            float dx = wa.getX() - player.getX();
            // Coarse x-only cull before the shape test. For example, a hit width of 40 and a 20×60
            // weapon box give 40 + 40 = 80, so weapons more than 80 away on x are skipped.
            float dwidth = playerBehavior.getHitWidth() + (hb.width + hb.height)/2;
            if ( Math.abs(dx) > dwidth ) continue;

            // Places the weapon's hit box in world space from the actor position plus the
            // component offsets; body.check also receives the weapon rotation.
            rectangle.set(wa.getX() + hb.offX, wa.getY() + hb.offY, hb.width, hb.height);

            // 优化
            if ( body.check(rectangle, wa.getRotation()) != null ) {
                // Wraps the index back to 0 after the last of the five colours.
                if ( ++color_i >= colors.length ) color_i = 0;
                player.setColor(colors[color_i]);
            }
        }
    }

    /**
     * Applies a hit to enemies[i] and returns true if it died. On death the entry is removed from
     * enemies, so callers walking backward remain valid, but floaters stay in enemies_jjz unless
     * the caller removes them. The hit effect is placed 70 up and 15 toward screen centre: an
     * enemy at x=300 gets its effect at 315.
     */
    boolean on_enemy_hurt(int i, int hurtPower, int hurtType) {
        EnemyBehavior enemy = enemies.get(i);
        ComponentActor eca = enemy.getActor();
        float px = eca.getX(), py = eca.getY();
        py += 70;
        px += px < 400 ? 15 : -15;
        Actor hit_fx = EffectUtils.play("Ekongfu", "animation");
        hit_fx.setPosition(px, py);
        getStage().addActor(hit_fx);

        SkeletonComponent enemySkeleton = CharacterBehavior.getSkeletonComponent(eca);

        boolean dead;
        // The result of addHP is treated as "died". Killing resets the time scale so a frozen
        // enemy can play its death, hands the actor to collector, and drops any carried weapon.
        if ( dead = enemy.health.addHP(-hurtPower) ) {
            eca.setTimeScale(1);
            collector.collect(eca, enemy);

            enemies.removeIndex(i);
            try_throw_weapon(enemy);

            es.onKilledEnemy();
            es.onEnemyOut(enemies.size);

            // Only light hits pass true to on_die.
            enemy.on_die(hurtType == E_HURT_LIGHT ? true : false);

            if ( enemy.isFloater() ) {
                number_jz--;

                Array<ComponentActor> helpers = enemy.help_actors;
                if ( helpers != null ) {
                    for(ComponentActor a : helpers) a.setTimeScale(1);
                }
            } else if ( enemy.isRusher() ) {
                number_rusher--;
            }

        } else {
            // A non-lethal E_HURT_J hit pushes the knockback here; on_enemy_hurt_effect has no
            // case for 5 and adds nothing more.
            if ( hurtType == E_HURT_J ) {
                enemy.pushBC(enemy.make_drawback());
            }

            on_enemy_hurt_effect(enemy, hurtType);
        }

        // Runs for both outcomes, putting the slots back to their setup pose after the hit.
        enemySkeleton.getSkeleton().setSlotsToSetupPose();
        return dead;
    }

    /**
     * Light and rush hits only play hitLight. Heavy and weapon hits build a knockback behaviour,
     * which is pushed only when the enemy has no IcePart, so frozen enemies are not knocked back.
     */
    void on_enemy_hurt_effect(EnemyBehavior enemy, int hurtType) {
        BehaviorComponent bc = null;
        ComponentActor eca = enemy.getActor();
        switch (hurtType){
            case E_HURT_LIGHT:
                enemy.hitLight();
                break;
            case E_HURT_HEAVY:
                bc = enemy.make_drawback();
                break;
            case E_HURT_WEAPON:
            case E_HURT_THROW_WEAPON:
                bc = enemy.make_drawback_weapon();
                break;
            case E_HURT_RUSH:
                enemy.hitLight(); break;
        }

        if ( bc != null ) {
            if ( eca.getComponentByType(BufList.IcePart.class) == null ) {
                enemy.pushBC(bc);
            }
        }
    }

    /**
     * 投掷武器是否击中敌人
     */
    boolean is_weapon_hit_enemy(EnemyBehavior enemy, ComponentActor w) {
        // Tests x only. An enemy with hit width 60 is struck by a weapon within 30 units of its x,
        // whatever the height.
        ComponentActor enemyActor = enemy.getActor();
        float dx = enemyActor.getX() - w.getX();
        if ( Math.abs(dx) < enemy.getHitWidth()/2 ) return true;

        return false;
    }

    /**
     * Scratch rectangle used by checkWeaponHit.
     */
    Rectangle rectangle = new Rectangle();
    /**
     * Each player weapon first tries to cancel an enemy weapon, then to strike a non-floater
     * enemy; it hits at most one target. A weapon that hits leaves the list, spawns an effect
     * flipped when x < 400, and fades without its behaviour.
     */
    void check_weapon_to_enemies() {
        Array<ComponentActor> weapons = this.player_throw_weapons;
        if ( weapons.size == 0 ) return;

        Array<ComponentActor> enemyWeapons = this.enemy_throw_weapons;
        Array<EnemyBehavior> enemies = this.enemies;

        int wpower = playerBehavior.getWeaponPower();

        for (int i = weapons.size - 1;i >= 0; i--) {
            ComponentActor wa = weapons.get(i);
            float wx = wa.getX(), wy = wa.getY();

            String effect = null;
            boolean hit = false;

            // 敌人武器 碰撞
            for (int j = enemyWeapons.size - 1;j >= 0; j--) {
                ComponentActor ewa = enemyWeapons.get(j);

                // 最简单
                float dx = ewa.getX() - wx;
                // Two weapons collide when their x values are less than 8 apart; y is not
                // compared.
                if ( Math.abs(dx) < 8 ) {
                    hit = true;
                    effect = "Ebeiji2";
                    enemyWeapons.removeIndex(j);
                    WeaponBehavior wb = ewa.getComponentByType(WeaponBehavior.class);
                    wb.fade();

                    // Dropping the behaviour component leaves only the fade running on that actor.
                    ewa.removeComponent(wb);
                    S.play(26);
                    break;
                }

            }

            // 敌人碰撞-没碰上武器
            if ( !hit ) {
                for (int j = enemies.size - 1;j >= 0; j--) {
                    EnemyBehavior enemy = enemies.get(j);
                    if ( enemy.isFloater() ) continue;

                    ComponentActor eca = enemy.getActor();
                    // Read before on_enemy_hurt, which may remove the enemy from the list.
                    boolean rushRusher = enemy.isRushRusher();

                    if ( is_weapon_hit_enemy(enemy, wa) ) {
                        hit = true;
                        comboCounter.add(starEvaluateData);
                        if ( rushRusher ) {
                            effect = "Ebeiji2";
                            S.play(26);
                        } else {
                            // Moves the effect 35 further toward the enemy's side of the screen,
                            // left for x < 400 and right otherwise.
                            float dx = eca.getX() < 400 ? -35:35;
                            wx += dx;
                            effect = "Ebeiji3";
                        }
                        // Rushers take E_HURT_RUSH, which only plays hitLight; other enemies take
                        // the thrown-weapon knockback.
                        on_enemy_hurt(j, wpower, enemy.isRusher() ? E_HURT_RUSH : E_HURT_THROW_WEAPON);
                        break;
                    }
                }
            }


            // remove it
            if ( hit ) {
                // The fade and behaviour removal below act on wa, which is still held locally
                // after leaving the list.
                weapons.removeIndex(i);

                boolean flipX = wx < 400;
                ComponentActor ae = EffectUtils.play(effect, "animation");
                ae.setPosition(wx, wy);
                SkeletonComponent se = (SkeletonComponent) ae.getComponent(Subsystem.RENDER);
                Skeleton s = se.getSkeleton();
                s.setFlipX(flipX);
                polyGroup.addActor(ae);

                WeaponBehavior wb = wa.getComponentByType(WeaponBehavior.class);
                wb.fade();
                wa.removeComponent(wb);
            }

        }
    }

    /**
     * The jump attack only strikes floaters. Each floater's hit box is rotated with its actor and
     * tested against arect, and floaters killed here are also dropped from enemies_jjz.
     */
    void on_player_attack_enemy_jump(Rectangle arect) {
        Array<EnemyBehavior> enemies = this.enemies;

        int power = playerBehavior.getJumpAttackPower();
        for(int i = enemies.size; i > 0; ) {
            EnemyBehavior enemy = enemies.get(--i);

            if ( !enemy.isFloater() ) continue;

            // 不查
            ComponentActor actor = enemy.getActor();
            // A floater whose base is at or above the top of the attack box cannot be reached.
            if ( actor.getY() >= arect.y + arect.height ) continue;

            {
                Rectangle ertect = box2.setSize(enemy.getHitWidth(), enemy.getHitHeight());
                float hitX = enemy.getHitX(), hitY = enemy.getHitY();
                ertect.setPosition(actor.getX() + hitX,
                        actor.getY() + hitY);
                if ( com.misalix.common.Utils.isIntersect(arect, 0,0,0, ertect,
                        -hitX/ertect.width, -hitY/ertect.height, actor.getRotation()) ) {
                    if ( on_enemy_hurt(i, power, E_HURT_J) ) {
                        enemies_jjz.removeValue(enemy, true );
                    }

                    comboCounter.add(starEvaluateData);
                }
            }

        }
    }

    /**
     * Ground attack against non-floater enemies that are not mid-rush. An enemy is hit when it
     * lies on the side the skeleton faces, within (player hit width + enemy hit width)/2 + 70. For
     * example, widths of 40 and 60 give 120, so with flipX an enemy at 300 and the player at 400
     * (dx = 100) is hit.
     */
    void on_player_attack_enemies(SkeletonComponent se, boolean heavyOrLight) {
        Skeleton s = se.getSkeleton();

        PlayerBehavior player = playerBehavior;
        Array<EnemyBehavior> enemies = this.enemies;

        float dx;

        boolean flipX = s.getFlipX();
        int power = heavyOrLight ? player.getHeavyPower():player.getLightPower();

        {
            float playerX = player.getActor().getX();

            for(int i = enemies.size; i > 0; ) {
                EnemyBehavior enemy = enemies.get(--i);

                if ( enemy.isFloater() ) continue;
                if ( enemy.isRushRusher() ) continue; // 唱冲的攻击不受打击

                ComponentActor eca = enemy.getActor();
                // Enemies whose actor is gone are pruned here.
                if ( eca == null ) { enemies.removeIndex(i); continue; }

                dx = playerX - eca.getX();

                float aw = (player.getHitWidth() + enemy.getHitWidth())/2;
                aw += 70;
                boolean hit;
                if ( flipX ) {
                    hit = dx > 0 && dx < aw;
                } else {
                    hit = dx < 0 && dx > -aw;
                }

                if ( hit ) {
                    int hurtType = E_HURT_LIGHT;
                    // Rushers always take E_HURT_RUSH, even from a heavy attack.
                    if ( enemy.isRusher() ) {
                        hurtType = E_HURT_RUSH;
                    } else {
                        if (heavyOrLight) hurtType = E_HURT_HEAVY;
                    }

                    on_enemy_hurt(i, power, hurtType);
                    S.play(19);

                    comboCounter.add(starEvaluateData);
                } else {
                    // The miss sound plays once for every enemy out of range, not once per swing.
                    S.play(29);
                }
            }
        }
    }

    /**
     * Uses 400 as the player's x and 60 as the weapon width; the reach is (hit width + 60)/2 + 65
     * on the facing side.
     */
    boolean is_hit_throw_weapons(ComponentActor throwWeapon, boolean flipX) {
        float playerX = 400;
        float aw;
        float dx = playerX - throwWeapon.getX();
        aw = (playerBehavior.getHitWidth() + 60)/2;
        aw += 65; // range

        return flipX ? (dx > 0 && dx < aw) : (dx < 0 && dx > -aw);
    }

    /**
     * Turns a flying enemy weapon into a dropped pickup. It stays a child of this group and only
     * changes which list holds it.
     */
    void throw_weapon_to_drop__internal(ComponentActor throwWeapon) {
        WeaponBehavior wb = throwWeapon.getComponentByType(WeaponBehavior.class);
        wb.setType(3);
        wb.make_drop2();

        dropped_weapons.add(throwWeapon);
    }

    /**
     * Same facing-side reach as is_hit_throw_weapons, but with the enemy's own hit width.
     */
    boolean is_hit_enemy(EnemyBehavior enemy, boolean flipX) {
        float dx = 400 - enemy.getActor().getX();
        float aw = (playerBehavior.getHitWidth() + enemy.getHitWidth())/2;
        aw += 65; // range

        return flipX ? ( dx > 0 && dx < aw ) : ( dx < 0 && dx > -aw);
    }

    /**
     * @return 是否击中
     */
    boolean on_player_attack_enemies_weapon(SkeletonComponent se) {
        Skeleton s = se.getSkeleton();

        PlayerBehavior player = playerBehavior;
        Array<EnemyBehavior> enemies = this.enemies;

        int power = player.getWeaponPower();

        boolean hit = false;
        boolean flipX = s.getFlipX();


        {
            Array<ComponentActor> throwWeapons = this.enemy_throw_weapons;
            for(int i = throwWeapons.size; i > 0; ) {
                ComponentActor throwWeapon = throwWeapons.get(--i);
                if ( !is_hit_throw_weapons(throwWeapon, flipX)) continue;

                throwWeapons.removeIndex(i);
                throw_weapon_to_drop__internal(throwWeapon);

                hit = true;
            }
        }

        {
            for(int i = enemies.size; i > 0; ) {
                EnemyBehavior enemy = enemies.get(--i);
                if ( enemy.isRushRusher() ) continue;
                boolean hitEnemy = is_hit_enemy(enemy, flipX);

                if ( hitEnemy) {
                    on_enemy_hurt(i, power, E_HURT_WEAPON);

                    hit = true;
                    comboCounter.add(starEvaluateData);
                }

            }

        }

        return hit;
    }

    /**
     * Called on death. It places the skeleton at the actor so the weapon slot's world position is
     * current, builds a dropped weapon from that slot, and restores the default skin so the corpse
     * no longer shows it. If there is no weapon, the skin is left unchanged.
     */
    void try_throw_weapon(EnemyBehavior enemy) {
        ComponentActor eca = enemy.getActor();
        SkeletonComponent es = CharacterBehavior.getSkeletonComponent(eca);
        Skeleton s = es.getSkeleton();
        s.setPosition(eca.getX(), eca.getY());

        Slot slot = enemy.try_get_weapon_slot(s);
        WeaponBehavior wb = Utils.createWeapon(slot, eca.getScaleX());

        if ( wb == null ) return;

        wb.setType(3);
        wb.make_drop2();

        addWeaponDropped(wb.getActor());

        Skin skin = s.getData().getDefaultSkin();
        s.setSkin(skin);
        s.setSlotsToSetupPose();
    }

    /**
     * Auto-pickup. It does nothing while the weapon slot holds an attachment or a non-default skin
     * is on. Otherwise it equips the first matching dropped weapon, from the end of the list,
     * lying up to 70 ahead of the player and between y and y + hit height + 10. For example, y=120
     * with a hit height of 100 gives 120 to 230. At most one weapon is taken per call.
     */
    void check_and_equip() {
        Array<ComponentActor> dws = this.dropped_weapons;

        ComponentActor player = playerBehavior.getActor();
        if ( player == null ) return;

        SkeletonComponent se = CharacterBehavior.getSkeletonComponent(player);
        Skeleton s = se.getSkeleton();

        Slot wslot = playerBehavior.try_get_weapon_slot();
        if ( wslot != null && wslot.getAttachment() != null ) return;

        Skin skin = s.getSkin();
        if ( skin != null && skin != s.getData().getDefaultSkin() ) return;

        boolean flipX = s.getFlipX();
        float px = player.getX();
        float py = player.getY();
        float aw = 70, ah = playerBehavior.getHitHeight();
        ah += py + 10;

        for(int i = dws.size; i > 0;) {
            ComponentActor dw = dws.get(--i);
            float dx = dw.getX() - px;
            float dy = dw.getY();
            if ( dy < py ) continue;
            if ( dy > ah ) continue;

            if (flipX ) {
                // When facing left the weapon must satisfy -70 <= dx < 0; when facing right, 0 <
                // dx <= 70.
                if ( dx >= 0 || dx < -aw ) continue;
            } else {
                if (dx <= 0 || dx > aw) continue;
            }

            WeaponBehavior wb = dw.getComponentByType(WeaponBehavior.class);
            playerBehavior.action_take_weapon(s, wb.getName());

            dws.removeIndex(i);
            dw.destroy();
            dw.remove();

            Objects.putCA(dw);

            return;
        }
    }

    // 如果飞出去了 去掉
    void clearOutWeapon() {
        Array<ComponentActor> ews = enemy_throw_weapons;
        for(int i = ews.size; i > 0; ) {
            ComponentActor ew = ews.get(--i);

            // 飞行足够的距离
            if ( Math.abs(ew.getX() - 400) > 480) {
                enemy_throw_weapons.removeIndex(i);
                ew.destroy();
                ew.remove();

                Objects.putCA(ew);
            }
        }
    }

    // 太低了 捡不到了 去掉
    void cleanDropWeapons() {
        Array<ComponentActor> dws = this.dropped_weapons;
        for(int i = dws.size; i > 0; ) {
            ComponentActor w = dws.get(--i);
            float wy = w.getY();
            if ( wy > 120 ) continue;

            float wx = w.getX();
            dws.removeIndex(i);
            w.destroy();
            w.remove();
            Objects.putCA(w);

            Actor ae = EffectUtils.play("Ebeiji2", "animation");
            ae.setPosition(wx, wy);
            polyGroup.addActor(ae);
        }
    }

    /**
     * Damages the player and returns true if the player was already dead or dies now. After the
     * change it sends the HP fraction on hub channel 2, so 30 of 100 HP sends 0.3.
     */
    boolean on_player_hurt(SkeletonComponent en, float atkX, int power, int hurtType) {
        PlayerBehavior player = playerBehavior;
        Health health = player.health;

        if ( !health.isAlive() ) return true;

        float hitboxTop;

        ComponentActor player_actor = player.getActor();
        player.getCharacterData();

        float px = player_actor.getX(), py = player_actor.getY();
        hitboxTop = py + player.getHitHeight();
        hitboxTop -= 20;
        // True when the attacker's x is left of the player; the effect offsets and flips below use
        // it.
        boolean enemyOnRight = atkX < px;


        int oldHP = player.health.getHp();
        boolean playerDead = player.health.addHP(-power);

        StickScreen screen = StickScreen.tryGet();
        if ( screen != null ) {
            MessageChannels.Message msg = screen.getShareMessage();
            msg.f = (float) health.getHp()/health.getMax();
            screen.getHub().sendMessage(msg, 2);
        }

        if ( playerDead ) {
            comboCounter.flush(starEvaluateData);
            S.play(9);

            // On death the combo is flushed, the damage is recorded, the killing skeleton is
            // flipped, and the lose flow starts.
            starEvaluateData.updateValue(1, power);
            en.getSkeleton().setFlipX(enemyOnRight);
            playerBehavior.on_die(en);
            on_failed();

            return true;
        }
        // Sound, combo flush and damage record only happen when HP actually dropped.
        if ( health.getHp() < oldHP) {
            S.play(21);
            comboCounter.flush(starEvaluateData);
            starEvaluateData.updateValue(1, power);
        }

        // 受击的动画
        String hitfx = null;
        float ax = px;
        boolean normalRusher;
        switch (hurtType){
            case 1:
            case 2:
            case 3:
                hitfx = "Ekongfu";
                // The effect sits 40 toward the attacker when HP did not change and 20 when it
                // did; with the player at 400 and an attacker on the left, that gives 360 or 380.
                normalRusher = oldHP == health.getHp();
                if ( normalRusher ) {
                    ax = px + (enemyOnRight ? -40:40);
                } else {
                    ax = px + (enemyOnRight ? -20: 20);
                }
                break;
            case 4: // 投掷武器命中
                hitfx = "Ebeiji3";
                normalRusher = oldHP == health.getHp();
                if ( normalRusher ) {
                    ax = px + (enemyOnRight ? -40:40);
                } else {
                    ax = px + (enemyOnRight ? -20: 20);
                }
                break;
            // Floater hits keep the effect at the player's x and raise it back to the hitbox top.
            case 5:
                hitboxTop += 20;
                hitfx = "Ebeiji3";
                break;
        }

        if ( hitfx != null ) {
            float ay = hitboxTop;
            ComponentActor ae = EffectUtils.play(hitfx, "animation");
            ae.setPosition(ax, ay);
            SkeletonComponent se = (SkeletonComponent) ae.getComponent(Subsystem.RENDER);
            Skeleton s = se.getSkeleton();
            s.setFlipX(enemyOnRight);
            polyGroup.addActor(ae);
        }

        return false;
    }

    /**
     * Melee check against the player. Within enemy.data.radius of x=400, it builds a box 60 high
     * and radius wide from the enemy's x toward the side it faces, then runs the player hit test.
     */
    void check_attack_player(EnemyBehavior enemy, int power, int hurtType) {
        ComponentActor enemy_actor = enemy.getActor();
        if ( enemy_actor == null ) return;

        float ex = enemy_actor.getX();
        float gap = ex - 400;
        if ( Math.abs(gap) > enemy.data.radius ) return;

        enemy.getCharacterData();

        PlayerBehavior player = playerBehavior;
        if ( player == null || ! player.health.isAlive() ) return;

        SkeletonComponent player_skeleton = CharacterBehavior.getSkeletonComponent(player.getActor());
        SkeletonComponent enemy_skeleton = CharacterBehavior.getSkeletonComponent(enemy_actor);
        // An unflipped enemy skeleton is taken to face right, so the box extends right from ex;
        // when flipped it is shifted left by its width.
        boolean playerOnRight = !enemy_skeleton.getSkeleton().getFlipX();

        // 1. 检查受击者位置
        Rectangle erect = this.box1;
        erect.y = enemy_actor.getY();
        erect.height = 60;
        erect.x = ex;
        erect.width = enemy.data.radius;

        if ( !playerOnRight ) {
            erect.x -= erect.width;
        }

        if ( is_hit_player(erect, player_skeleton) ) {
            on_player_hurt(player_skeleton, ex, power, hurtType);
        }

    }

    /**
     * Only rushers are tested here, by index, so the backward loop keeps indices valid.
     */
    void check_attack_rusher() {
        Array<EnemyBehavior> enemies = this.enemies;

        for (int i = enemies.size; i > 0;) {
            EnemyBehavior enemy = enemies.get(--i);
            if ( enemy.isRusher() ) check_attack_rusher_(i);
        }

    }

    /**
     * Only floaters below y=400 and with x between 240 and 560 are tested. The loop stops after
     * the first one whose strike kills the player.
     */
    void check_attack_jjz() {
        Array<EnemyBehavior> jjzs = this.enemies_jjz;
        for(int i = jjzs.size;i > 0;) {
            EnemyBehavior jjz = jjzs.get(--i);
            ComponentActor a = jjz.getActor();
            if ( a == null ) { jjzs.removeIndex(i); continue; }

            float a_x = a.getX(), a_y = a.getY();
            if (a_y >= 400) continue;
            if ( a_x < 240 || a_x > 560 ) continue;

            if ( check_attack_jjz_(jjz, a) ) break;
        }
    }

    /**
     * The enemy must be on the side the floater's PartJ faces, within 200 of x=400, and its hit
     * box must overlap the part's box.
     */
    boolean is_J_hit_enemy(EnemyBehavior.PartJ part, EnemyBehavior enemy, ComponentActor enemyActor) {

        float a_x = enemyActor.getX();
        if ( part.getJz().flipX ) {
            if ( a_x < 200 || a_x >= 400 ) return false;
        } else {
            if ( a_x <= 400 || a_x > 600 ) return false;
        }

        Rectangle overlap = box1.setSize(enemy.getHitWidth(), enemy.getHitHeight());

        overlap.setPosition(enemyActor.getX() + enemy.getHitX(),
                enemyActor.getY()+ enemy.getHitY());
        Rectangle jjzRect = part.getBox(part.getActor());

        if ( com.misalix.common.Utils.isIntersect(overlap, 0, 0,0,
                jjzRect) ) return true;
        return false;
    }

    /**
     * The "Jou" part first strikes the player, gated by try_attack(2000L), and returns true only
     * if that kills the player. The same part then strikes every plain ground enemy it overlaps
     * with power 0, which still applies the E_HURT_J knockback.
     */
    boolean check_attack_jjz_(EnemyBehavior jjz, ComponentActor jjzActor) {
        EnemyBehavior.PartJ part_j = (EnemyBehavior.PartJ) jjzActor.getPartComponentByTag("Jou");
        if ( part_j == null ) return false;

        Rectangle jjzRect = part_j.getBox(jjzActor);

        SkeletonComponent player_skeleton = CharacterBehavior.getSkeletonComponent(playerBehavior.getActor());

        if ( is_hit_player(jjzRect,0.5f, 0.5f, jjzActor.getRotation(), player_skeleton) ) {
            if ( jjz.try_attack(2000L) ) {
                int power = jjz.getNormalPower();
                if ( on_player_hurt(player_skeleton, jjzActor.getX(), power, 5) ) {
                    return true;
                }
            }
        }

        // 攻击敌人
        for(int i = enemies.size; i > 0;) {
            EnemyBehavior enemy = enemies.get(--i);
            if ( enemy.isFloater() ) continue;
            if ( enemy.isRusher() ) continue;

            if ( !is_J_hit_enemy(part_j, enemy, enemy.getActor()) ) continue;

            on_enemy_hurt(i, 0, E_HURT_J);
        }

        return false;
    }

    /**
     * Axis-aligned form: the box is anchored at its corner with no rotation.
     */
    boolean is_hit_player(Rectangle rect, SkeletonComponent enemy_skeleton) {
        return is_hit_player(rect, 0, 0, 0, enemy_skeleton);
    }

    /**
     * Broad phase: x overlap between rect and the player's hitbox placed at 400 + offX. Only then
     * does the skeleton test run, with box2 as its scratch space.
     */
    boolean is_hit_player0(Rectangle rect, float relativeX, float relativeY, float degree,
                SkeletonComponent enemy_skeleton) {
        ComponentActor ppa = playerBehavior.getActor();
        if ( ppa == null ) return false;

        HitBoxComponent hit = (HitBoxComponent) ppa.getComponent(Subsystem.HIT);
        PlayerBehavior player = playerBehavior;

        boolean normalHit = false;

        float hx = hit.offX + 400;
        if ( rect.x < hx + hit.width && hx < rect.x + rect.width) {
            normalHit = true;
        }
        if ( !normalHit ) return false;

        return player.is_hit_skeleton(rect, relativeX, relativeY, degree, box2, enemy_skeleton);
    }

    /**
     * With a Shield buf the skeleton test is replaced by a circle. The circle is centred 50 above
     * the player's origin, and its radius is half the effect's scaled width, so a width of 200 at
     * scale 0.5 gives 50. The point tested is rect's anchor at relativeX/relativeY.
     */
    boolean is_hit_player(Rectangle rect, float relativeX, float relativeY, float degree,
                          SkeletonComponent enemy_skeleton) {
        ComponentActor ppa = playerBehavior.getActor();
        BufList bl = ppa.getComponentByType(BufList.class);
        if ( bl == null ) {
            return is_hit_player0(rect, relativeX, relativeY, degree, enemy_skeleton);
        } else {
            Buf.Shield shield = bl.getBufByType(Buf.Shield.class);
            if ( shield == null ) {
                return is_hit_player0(rect, relativeX, relativeY, degree, enemy_skeleton);
            } else {
                ScalableAnchorActor saa = shield.getEffect();
                float sr = saa.getWidth() * saa.getScaleX() / 2;
                float x = rect.x + rect.width * relativeX,
                        y = rect.y + rect.height * relativeY;
                x -= ppa.getX();
                y -= ppa.getY() + 50;
                return (x*x + y*y) <= sr*sr;
            }
        }

    }

    /**
     * A rusher's body box is its hitbox offset from the actor. Contact deals normal power as type
     * 1 when try_attack(1500L) allows it.
     */
    void check_attack_rusher_(int i) {
        EnemyBehavior enemy = enemies.get(i);
        ComponentActor enemy_actor = enemy.getActor();
        HitBoxComponent hitBox = (HitBoxComponent) enemy_actor.getComponent(Subsystem.HIT);
        SkeletonComponent player_skeleton = CharacterBehavior.getSkeletonComponent(playerBehavior.getActor());

        Rectangle erect = this.box1;
        erect.x = enemy_actor.getX() + hitBox.offX;
        erect.y = enemy_actor.getY() + hitBox.offY;
        erect.width = hitBox.width;
        erect.height = hitBox.height;

        float px = enemy_actor.getX();

        boolean hit = is_hit_player(erect, player_skeleton);
        if ( ! hit ) return;
        if ( hit && enemy.try_attack(1500L) ) {
            on_player_hurt(player_skeleton, px, enemy.getNormalPower(), 1);
        }

    }

    /**
     * True once the box lies wholly past px in the weapon's direction of travel: to the left of px
     * when speedX < 0, to the right otherwise.
     */
    boolean is_weapon_over_player(WeaponBehavior weapon, Rectangle box, float px) {
        return weapon.getSpeedX() < 0 ? (box.x + box.width < px) : (box.x > px);
    }

    /**
     * Tests each enemy weapon in flight against the player, box anchored at its centre with the
     * weapon's rotation. A hit deals type-4 damage and recycles the weapon. A weapon that has
     * passed the player becomes a player weapon of type 1 and can then strike enemies.
     */
    void check_throw_player_weapons() {
        PlayerBehavior player = playerBehavior;
        if ( player == null || !player.health.isAlive() ) return;

        ComponentActor player_actor = player.getActor();
        SkeletonComponent se = CharacterBehavior.getSkeletonComponent(player_actor);
        Array<ComponentActor> ews = enemy_throw_weapons;
        float px = player_actor.getX();
        for(int i = ews.size; i > 0;) {
            ComponentActor ewa = ews.get(--i);
            WeaponBehavior w = ewa.getComponentByType(WeaponBehavior.class);

            Rectangle eBox = w.toRectangle(this.box1);// 转化

            if ( is_hit_player(eBox, 0.5f, 0.5f, ewa.getRotation(), se) ) {
                on_player_hurt(se, ewa.getX(), w.power, 4);
                ews.removeIndex(i);
                ewa.destroy();
                ewa.remove();

                Objects.putCA(ewa);
            } else {
                if ( is_weapon_over_player(w, eBox, px)) {
                    ews.removeIndex(i);

                    w.setType(1);
                    player_throw_weapons.add(ewa);
                }
            }


        }

    }

    /**
     * Listens on the stage root, so any key released while the level is up is routed to debug_key.
     */
    void add_debug_key_() {
        getStage().getRoot().addListener(new InputListener(){
            @Override
            public boolean keyDown(InputEvent event, int keycode) {
                return super.keyDown(event, keycode);
            }

            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                return debug_key(keycode);
            }
        });
    }

    /**
     * Deferred through an Action because getStage() is only set once the group is on a stage.
     */
    void add_debug_key() {
        addAction(new Action() {
            @Override
            public boolean act(float delta) {
                add_debug_key_();
                return true;
            }
        });
    }

    /**
     * A and D flip the player, S plays "down", and H and W play "hit" and "jump" before queueing a
     * looping "idle". Returns true for every key, so each keyUp is consumed.
     */
    boolean debug_key(int keycode) {
        SkeletonComponent es = CharacterBehavior.getSkeletonComponent(playerBehavior.getActor());
        Skeleton s = es.getSkeleton();
        AnimationState as = es.getAnimationState();
        SpineData sd = playerBehavior.getSpineData();
        switch (keycode) {
            case Input.Keys.A:
            case Input.Keys.D:
                s.setFlipX(keycode == Input.Keys.A);
                break;

            case Input.Keys.S:
                as.setAnimation(0, sd.s("down"), false);
                break;
            case Input.Keys.H:
                as.setAnimation(0, sd.s("hit"), false);
                as.addAnimation(0, sd.s("idle"), true, 0);
                break;
            case Input.Keys.W:
                as.setAnimation(0, sd.s("jump"), false);
                as.addAnimation(0, sd.s("idle"), true, 0);
                break;
        }
        return true;
    }

    void checkSuccess() {
        if ( state != GAME_STATE_RUNNING ) return;

        // The level is won when the emitter has nothing left to send and no enemy is alive.
        if ( !enemy_emitter.hasEnemy() && enemies.size <= 0 ) {
            // 全部杀完
            state = GAME_STATE_WIN;
            starEvaluateData.updateValue(4, null);
            show_win(0.8f);
        }
    }

    /**
     * Stars come from starEvaluateData alone.
     */
    int calculateStars(Health health) {
        return starEvaluateData.calculateStars();
    }

    /**
     * The bundle is filled when the win happens, so it reflects HP and stars at that moment; the
     * result UI is only added after the delay.
     */
    void show_win(float delay ) {
        {
            final Bundle bundle = PlatformDC.get().getBundle();
            int starN = calculateStars(playerBehavior.health);
            bundle.put("starN", starN);

            bundle.putObject("starEvaluator", starEvaluateData);

            info(bundle);

            addAction(Actions.delay(delay, new Action() {
                @Override
                public boolean act(float delta) {
                    show_win_(bundle);
                    return true;
                }
            } ));
        }

    }

    void show_win_(Bundle bundle) {

        StickScreen screen = StickScreen.tryGet();
        GameOverUI gameOverUI = new GameOverUI(glv);
        screen.getUi_stage().addActor(gameOverUI.setup(bundle, true) );
    }

    void on_failed() {
        // The state changes at once, so act stops gameplay while the delayed lose screen waits.
        state = GAME_STATE_LOSE;
        show_lose(1.2f);
    }

    /**
     * 延迟显示
     */
    void show_lose(float delay) {
        addAction(Actions.delay(delay, new Action() {
            @Override
            public boolean act(float delta) {
                show_lose_();
                return true;
            }
        }));
    }

    /**
     * The fail screen receives the level and the number of enemies killed.
     */
    void show_lose_() {
        CommonScreen.showFailed(glv, es.getKilled());
    }

    /**
     * Type 0 holds spawning while a revive is pending. Type 1 restores health, adds a shield,
     * resets the skeleton, resumes play and flushes the combo. Other types do nothing.
     */
    void onRevive(int type) {
        switch (type){
            case 0:
                pauseAddEnemy = true;
                break;
            case 1:
                ComponentActor playerActor = getPlayerBehavior().getActor();

                Revive.reviveHealth(playerBehavior.health);
                // 无敌时间
                Revive.addShield(playerActor);
                Revive.resetSkeleton(playerActor);
                state = GAME_STATE_RUNNING;
                paused = false;
                pauseAddEnemy = false;

                S.play(32);

                starEvaluateData.updateValue(6, null);
                comboCounter.flush(starEvaluateData);
                break;
        }
    }


    /**
     * Heals through a BufHP buf by a level-dependent percentage, then publishes the new HP.
     */
    void on_buf_hp(BufList bl, MessageChannels.Message msg) {
        int hpPercent;

        hpPercent = Const.getHealPercent(glv);

        bl.addBuf(new Buf.BufHP(hpPercent));

        Helper.trySendHpUpdate(playerBehavior.health);
    }

    void on_buf_bomb(MessageChannels.Message msg) {
        on_buf_bomb();
    }

    /**
     * Bomb effects are added to this group, not polyGroup.
     */
    Actor playBomb(float x, float y) {
        Actor bombEffect = EffectUtils.play("BufBomb", "animation");
        bombEffect.setPosition(x, y);
        addActor(bombEffect);
        return bombEffect;
    }

    /**
     * Plays the bomb animation at (400, 0) and registers a hook at 0.5 on its "animation", so the
     * damage in on_buf_bomb lands with that point of the animation rather than at once.
     */
    void start_buf_bomb() {
        SpineData sdb = PlatformDC.get().csv().getSpineData("BufBomb");

        ComponentActor birthEffect = EffectUtils.play(sdb, "animation");
        birthEffect.setPosition(400, 0);
        addActor(birthEffect);
        SkeletonComponent be_se = (SkeletonComponent) birthEffect.getComponent(Subsystem.RENDER);
        be_se.getAnimationState().getHook().register(new MyUevent(sdb.s("animation"), 0.5f, null) {
            @Override
            public boolean invoke(int action, Object obj) {
                on_buf_bomb();
                return true;
            }
        });
    }

    /**
     * Every enemy weapon in flight explodes and fades out over 0.15 before being recycled. Every
     * enemy with x from 0 to 800 takes level-dependent bomb damage, floaters as E_HURT_J and the
     * rest as E_HURT_LIGHT.
     */
    void on_buf_bomb() {
        int power = Const.getBombPower(glv);

        // 消除敌人武器
        Array<ComponentActor> ews = enemy_throw_weapons;
        for (int i = ews.size - 1;i >= 0;i--) {
            final ComponentActor w = ews.get(i);

            // 武器爆炸
            float x = w.getX();
            float y = w.getY();
            playBomb(x, y);
            w.addAction(Actions.sequence(Actions.alpha(0, 0.15f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    w.destroy();
                    w.remove();
                    Objects.putCA(w);
                }
            })));
        }
        // Cleared right away so fading weapons take no further part in collisions.
        ews.clear();

        Array<EnemyBehavior> enemies = this.enemies;
        for (int i = enemies.size - 1; i >= 0; i--) {
            EnemyBehavior enemy = enemies.get(i);
            ComponentActor enemyActor = enemy.getActor();
            if ( enemyActor == null ) { enemies.removeIndex(i); continue; }

            float x = enemyActor.getX();
            if ( x < 0 || x > 800) continue;

            playBomb(x, enemyActor.getY());
            if ( enemy.isFloater() ) {
                on_enemy_hurt(i, power, E_HURT_J);
            } else {
                on_enemy_hurt(i, power, E_HURT_LIGHT);
            }
        }
    }

    /**
     * Shield whose position follows the player's body bone. localToWorld of the bone origin plus
     * the actor position gives the bone in stage space, and the shield sits 60 below that.
     * Duration comes from getPersistentTime(3, glv).
     */
    void on_buf_shield(BufList bl, MessageChannels.Message msg) {
        Buf.ShieldOld shieldee = new Buf.ShieldOld();
        shieldee.setPos(new Buf.PosIntf() {
            float x, y;
            Bone bone = playerBehavior.bone_body;
            Vector2 v = playerBehavior.v;
            Actor actor = playerBehavior.getActor();
            @Override
            public float getX() { return x; }

            @Override
            public float getY() { return y; }

            @Override
            public void beginGetPos() {
                bone.localToWorld(v.set(0, 0)).add(actor.getX(), actor.getY());
                x = v.x;
                y = v.y - 60;
            }

            @Override
            public void endGetPos() {

            }
        });

        bl.addBuf(new Buf.Shield(Const.getPersistentTime(3, glv), shieldee));
    }

    /**
     * Freezes every living enemy, and every floater's helper actors, by setting their time scale
     * to 0. The ice visuals follow 0.1 later. Dead enemies are skipped and enemies whose actor is
     * gone are pruned.
     */
    void on_buf_ice(BufList bl) {
        bl.addBuf(new Buf.Ice(Const.getPersistentTime(1, glv)));

        {
            Array<EnemyBehavior> enemies = this.enemies;
            for (int i = enemies.size - 1;i >= 0; i--) {
                EnemyBehavior enemy = enemies.get(i);
                if ( !enemy.health.isAlive() ) continue;

                ComponentActor enemyActor = enemy.getActor();
                if ( enemyActor == null ) { enemies.removeIndex(i); continue; }

                if ( enemy.isFloater() ) {
                    Array<ComponentActor> helpers = enemy.help_actors;
                    if ( helpers != null ) {
                        for(ComponentActor a : helpers) a.setTimeScale(0);
                    }
                }

                enemyActor.setTimeScale(0);
            }

            BufList.start_buf_ice();
            // 延迟显示冰冻效果
            addAction(Actions.delay(0.1f, new Action() {
                @Override
                public boolean act(float delta) {
                    show_buf_ice_();
                    return true;
                }
            }));
        }
    }


    /**
     * Adds an ice effect for each enemy to the screen; nothing is shown if there is no
     * StickScreen.
     */
    void show_buf_ice_() {
        Array<EnemyBehavior> enemies = this.enemies;

        StickScreen screen = StickScreen.tryGet();
        if ( screen == null ) return;

        for (int i = enemies.size - 1;i >= 0; i--) {
            EnemyBehavior enemy = enemies.get(i);
            ComponentActor enemyActor = enemy.getActor();
            if ( enemyActor == null ) { enemies.removeIndex(i); continue; }

            Actor e = BufList.start_buf_ice(enemyActor);
            screen.addIceEffect(e);
        }
    }

    /**
     * Triggered by message 132. It restores floater helpers to normal speed, ends ice on each
     * enemy actor and then globally, and clears the screen's ice effects.
     */
    void on_buf_ice_end() {
        Array<EnemyBehavior> enemies = this.enemies;

        for (int i = enemies.size - 1;i >= 0; i--) {
            EnemyBehavior enemy = enemies.get(i);
            ComponentActor enemyActor = enemy.getActor();
            if ( enemyActor == null ) { enemies.removeIndex(i); continue; }

            if ( enemy.isFloater() ) {
                Array<ComponentActor> helpers = enemy.help_actors;
                if ( helpers != null ) {
                    for(ComponentActor a : helpers) a.setTimeScale(1);
                }
            }

            BufList.end_buf_ice(enemyActor);
        }
        BufList.end_buf_ice();

        StickScreen screen = StickScreen.tryGet();
        if ( screen != null ) {
            screen.clearIceEffect();
        }
    }

    /**
     * Like the shield, the stimulant effect follows the body bone 60 down. The player's time scale
     * and power are raised until message 133 calls on_buf_stimulant_end.
     */
    void on_buf_stimulant(BufList bl) {
        Buf.StimulantOld old = new Buf.StimulantOld();
        old.setPos(new Buf.PosIntf() {
            float x, y;
            Bone bone = playerBehavior.bone_body;
            Vector2 v = playerBehavior.v;
            Actor actor = playerBehavior.getActor();
            @Override
            public float getX() { return x; }

            @Override
            public float getY() { return y; }

            @Override
            public void beginGetPos() {
                bone.localToWorld(v.set(0, 0)).add(actor.getX(), actor.getY());
                x = v.x;
                y = v.y - 60;
            }

            @Override
            public void endGetPos() {

            }
        });

        bl.addBuf(new Buf.Stimulant(Const.getPersistentTime(4, glv), old));

        playerBehavior.getActor().setTimeScale(Const.getStimulantSpeed(glv));

        playerBehavior.addPowerByStimulant();
    }

    /**
     * Restores normal speed and recomputes the powers from the character data, undoing
     * addPowerByStimulant.
     */
    void on_buf_stimulant_end() {
        playerBehavior.getActor().setTimeScale(1);
        playerBehavior.resetPowers(playerBehavior.getCharacterData());
    }

    /**
     * msg.i selects the item. A BufList is added to the player the first time an item is used.
     * Unknown ids return before anything is recorded.
     */
    void invoke_buf(MessageChannels.Message msg) {
        ComponentActor playerActor = playerBehavior.getActor();
        BufList bl = playerActor.getComponentByType(BufList.class);
        if ( bl == null ) {
            bl = new BufList();
            playerActor.addComponent(bl);
        }

        switch (msg.i)  {
            case 0: // 炸弹
                start_buf_bomb();
                break;
            case 1: // 冰冻
                on_buf_ice(bl);
                break;
            case 2: // 血包
                on_buf_hp(bl, msg);
                break;
            case 3: // 被击中无效
                on_buf_shield(bl, msg);
                break;
            case 4: // 攻击力加成+攻速加成
                on_buf_stimulant(bl);

                break;
            default:
                return;
        }

        // Records which item was used, for the star evaluation.
        starEvaluateData.updateValue(5, msg.i);
    }

    /**
     * Fills a bundle, or a fresh one from the platform, with endless-mode kill count or with
     * current HP (clamped at 0), max HP and the HP icon. It is shared by the status query and the
     * win screen.
     */
    Bundle info(Bundle bundle) {
        if ( bundle == null ) bundle = PlatformDC.get().getBundle();

        if ( Levels.isEndlessLv(glv) ) {
            bundle.put("eScore", "" + es.getKilled());
        } else {
            Health health = playerBehavior.health;
            bundle.put("current", Math.max(0, health.getHp()));
            bundle.put("max", health.getMax());
            bundle.put("icon", "iHP");
        }

        return bundle;
    }

    void pause_message(MessageChannels.Message msg) {
        Object o = msg.object;
        // Fills the reply in place: a null object gets a new bundle and an existing Bundle is
        // extended. Any other object type is left as is.
        if ( o == null || o instanceof Bundle ) msg.object = info((Bundle)o);
    }

    @Override
    public boolean receiveMessage(int type, MessageChannels.Message msg) {
        // Returns false for channels it does not handle.
        switch (type){
            case 8: // 暂停
                paused = true;
                break;

            case 9: // 继续
                paused = false;
                break;

            case 150: // 获取状态
                pause_message(msg);
                break;
            case 5: // 道具
                invoke_buf(msg);
                break;

            case 132:
                on_buf_ice_end();
                break;
            case 133:
                on_buf_stimulant_end();
                break;

            case 51:
                onRevive(msg.i);
                break;
            default:
                return false;
        }

        return true;
    }
}
