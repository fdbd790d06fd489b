/*
 * Runs one submarine level: setup loads the level row and its enemy order list, builds the player
 * and enemy emitter, and leaves the playground paused until a resume message arrives on the hub.
 * Each unpaused frame, act advances the timer (except in endless levels), spawns enemies, resolves
 * bullet collisions, clears actors that left the screen, and feeds the star evaluator. A killed
 * enemy starts a chain: its death animation hooks call emit_Bomb, which blows up nearby enemies,
 * whose own hooks recurse, while a shared BombSourceChain sums positions and score. Scoring, the
 * timer, player death and hub messages all end in the one-shot game_over flag, which selects the
 * success or failure screen and can be cleared by a revive.
 */
package com.misalix.stickboy.newworld.submarine;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.misalix.common.Utils;
import com.misalix.components.ComponentActor;
import com.misalix.components.HitBoxComponent;
import com.misalix.components.HitComponent;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.Buf;
import com.misalix.stickboy.newworld.BufList;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CommonScreen;
import com.misalix.stickboy.newworld.Const;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EnemyOrderItem;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.MessageChannels;
import com.misalix.stickboy.newworld.PlayGround;
import com.misalix.stickboy.newworld.PolyGroup;
import com.misalix.stickboy.newworld.Revive;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;
import com.misalix.stickboy.newworld.StickScreen;
import com.misalix.stickboy.newworld.Timer;
import com.misalix.stickboy.newworld.ui.Bundle;
import com.misalix.stickboy.newworld.ui.GameOverUI;

import java.util.List;

import net.misalix.hub.Hub;

public class PlaygroundSubmarine extends PlayGround implements Hub.Listener<MessageChannels.Message> {
    private static final int BONUS = 2;
    private static final int NORMAL = 1;
    /**
     * While true, act returns at once, so nothing moves, spawns or collides; hub messages and the
     * player's first action set and clear it.
     */
    boolean paused;
    int glv;
    GlvObj lvObj;
    /**
     * Built in setup from the level's order list; asked each frame for at most one new enemy.
     */
    EnemyEmitterS enemy_emitter;
    int current_score;
    PlayerBehavior playerBehavior;
    /**
     * Set once by win, timeout or failure so those paths run only once; only a revive clears it
     * again.
     */
    boolean game_over;
    StarEvaluateData starEvaluateData;
    Timer timer;
    /**
     * Counts enemies that died or left the screen; checkSuccess reads its count.
     */
    Collector collector = new Collector();
    /**
     * Set while the ice buff is active and cleared by the ice-end message, so no enemies spawn
     * while others are frozen.
     */
    boolean pauseAddE;

    /**
     * Holds the player, enemies and skeleton-rendered bullets, drawn with the platform's polygon
     * sprite batch that setup assigns.
     */
    final PolyGroup polyGroup = new PolyGroup();

    public PlaygroundSubmarine(OrthographicCamera camera) {
        super(camera);
    }

    List<EnemyOrderItem> orderItems;

    final StringBuilder score_text = new StringBuilder();
    /**
     * One message object is reused for every score update sent on channel 4, so receivers must
     * copy the value if they keep it.
     */
    final MessageChannels.Message message = new MessageChannels.Message();

    /**
     * Target score from the level row, read each time; with no "target" column it is 1, so the
     * first kill wins a timed level.
     */
    int targetScore() {
        return lvObj.getInt("target", 1);
    }

    /**
     * The level's "time" column is in milliseconds and the Timer takes seconds, so 90000 gives a
     * 90 second countdown and a missing value gives 1 second.
     */
    void initTimer() {
        Timer timer = new Timer(lvObj.getInt("time", 1000) / 1000.0f) {
            @Override
            public void timeout() {
                on_timeout();
            }
        };
        timer.setPaused(false);
        this.timer = timer;
    }

    @Override
    public void act(float delta) {
        // Returning before super.act also freezes every child actor and its actions, not just game
        // logic.
        if (paused) return;
        super.act(delta);
        getDynamicSystem().update(delta);
        // Once the game is over, only actors and the dynamic system keep running, so pending
        // explosions and UI delays still play out.
        if (!game_over) {
            // Endless levels have no time limit, so their timer is never advanced and can never
            // call on_timeout.
            if (!Levels.isEndlessLv(glv)) {
                timer.update(delta);
            }
            addEnemy(delta);
            checkCollision();
            cleanup_out();
            checkSuccess();
            // Feeds elapsed time to evaluator slot 2 every live frame.
            starEvaluateData.updateValue(2, delta);
        }
    }

    public PlayerBehavior getPlayerBehavior() {
        return playerBehavior;
    }

    @Override
    public Array<ComponentActor> getEnemies() {
        return super.getEnemies();
    }

    /**
     * Needs lvObj and orderItems already loaded, which is why setup calls it last.
     */
    private void init() {
        initTimer();

        EnemyOrderItem eeItem = orderItems.get(0);
        // The player's data comes from the first row of the order list, so an empty order file
        // fails here.
        playerBehavior = new PlayerBehavior(eeItem.toDataSource()).setup(glv);

        ComponentActor playerActor = playerBehavior.getActor();
        setPlayer(playerActor);
        polyGroup.addActor(playerActor);   // add to stage
        // This action runs once, on the first frame the player acts: it subscribes to the hub
        // channels handled in receiveMessage and pauses the level, so play starts only after a
        // channel 9 message.
        playerActor.addAction(new Action() {
            @Override
            public boolean act(float delta) {
                StickScreen screen = StickScreen.tryGet();
                if (screen != null) {
                    screen.getHub().subscribe(PlaygroundSubmarine.this, 150, 51, 5, 132, 8, 9);
                }
                paused = true;
                return true;
            }
        });
        // Fixed start position; the ice-free strip in on_buf_bomb and getPortalX both assume the
        // player works around the middle of an 800 wide screen.
        playerActor.setPosition(500, 360);
        playerActor.addComponent(new Effect.Bubble());
    }

    /**
     * Adds a scrolling wave strip from the submarine atlas along the water line at y 355.
     */
    void addWave() {
        TextureAtlas atlas = Utils.load_get("submarine.atlas");
        TextureAtlas.AtlasRegion wave0 = atlas.findRegion("wave0");
        Wave wave = new Wave(wave0);
        addActor(wave);
        wave.setPosition(0, 355);
        wave.speed = 30;
    }

    /**
     * Must be called once right after construction; it returns this so creation and setup can be
     * chained.
     */
    public PlaygroundSubmarine setup(int glv) {
        this.glv = glv;
        lvObj = PlatformDC.get().csv().getGlvObj(glv);
        polyGroup.setBatch(PlatformDC.get().getPolygonSpriteBatch());
        addActor(polyGroup);

        int llv = lvObj.getLlv();
        // The enemy order file is chosen by the level's llv value, so level rows that share an llv
        // share one spawn list.
        String order_csv = "cs/lvS" + llv + ".csv";
        orderItems = Helper.loadCSV(EnemyOrderItem.class, order_csv);
        enemy_emitter = new EnemyEmitterS();
        enemy_emitter.setup(glv, orderItems);

        Effect.addWaterweed(polyGroup);

        init();
        return this;
    }

    /**
     * Enemies go both into the enemy list used for collisions and into polyGroup for drawing.
     */
    @Override
    public void addEnemy(ComponentActor e) {
        getEnemies().add(e);
        polyGroup.addActor(e);
    }

    /**
     * Skipped while pauseAddE is set, so the emitter gets no time then.
     */
    void addEnemy(float dt) {
        if (pauseAddE) return;
        ComponentActor e = enemy_emitter.tryAddEnemy(dt);
        if (e != null) {
            addEnemy(e);
        }
    }

    @Override
    public void addBullet(ComponentActor e) {
        super.addBullet(e);

        Object renderC = e.getComponent(Subsystem.RENDER);
        if (renderC instanceof SkeletonComponent) {
            polyGroup.addActor(e);
        } else {
            addActor(e);
        }
    }

    /**
     * Counts the letters a to d in the text and ignores everything else, so "a1b2x" gives 2.
     */
    int getEnemyNumber(CharSequence text) {
        int n = 0;
        for (int i = 0, len = text.length(); i < len; i++) {
            char ch = text.charAt(i);
            if (ch >= 'a' && ch <= 'd') {
                n++;
            }
        }
        return n;
    }

    /**
     * Axis-aligned box test with strict comparisons, so boxes that only share an edge do not hit:
     * a bullet box from x 0 to 10 and a player box starting at x 10 miss.
     */
    boolean is_hit_player(BulletBox rect_b) {
        ComponentActor player = getPlayer();
        ComponentActor actor_a = rect_b.getActor();
        // With no player nothing can be hit; this check comes before the hit box cast.
        if (player == null) return false;

        HitBoxComponent hbC = (HitBoxComponent) player.getComponent(Subsystem.HIT);
        float xa = actor_a.getX() + rect_b.getOffX(), ya = actor_a.getY() + rect_b.getOffY();
        float xb = player.getX() + hbC.offX, yb = player.getY() + hbC.offY;

        // Overlap on both axes: each box starts before the other ends.
        if (xa < xb + hbC.width && xb < xa + rect_b.getWidth()
            && ya < yb + hbC.height && yb < ya + rect_b.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * @param rect_b player bullet
     * @param eb     enemy behavior
     * @return true if hit
     */
    boolean is_hit_enemy(BulletBox rect_b, EnemyBehavior eb) {
        // Same strict overlap test as is_hit_player, but the enemy box comes from the behavior's
        // hit offsets and size.
        ComponentActor actor_a = rect_b.getActor();
        if (actor_a == null || eb == null) return false;

        ComponentActor enemy = eb.getActor();
        eb.getCharacterData();
        float xa = enemy.getX() + eb.getHitX(), ya = enemy.getY() + eb.getHitY();
        float xb = actor_a.getX() + rect_b.getOffX(), yb = actor_a.getY() + rect_b.getOffY();

        if (xa < xb + rect_b.getWidth() && xb < xa + eb.getHitWidth()
            && ya < yb + rect_b.getHeight() && yb < ya + eb.getHitHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Enemy bullets count as gone once their y, less width plus height as a margin, reaches 480;
     * e.g. a 10 by 20 box at y 510 gives 480 and is removed. A missing hit component counts as
     * out.
     */
    boolean bullet_out_screen(ComponentActor e) {
        BulletBox rect = (BulletBox) e.getComponent(Subsystem.HIT);
        if (rect == null) return true;

        float offset = (rect.getWidth() + rect.getHeight());
        return e.getY() - offset >= 480;
    }

    /**
     * Enemies leave sideways: a flipped skeleton is out once x drops below -120, any other once x
     * reaches 920, 120 past the 800 wide screen. Without a skeleton component an enemy is never
     * treated as out.
     */
    boolean enemy_out_screen(ComponentActor e) {
        final float out_offset = 120f;

        SkeletonComponent renderC = (SkeletonComponent) e.getComponent(Subsystem.RENDER);
        if (renderC == null) return false;

        Skeleton skeleton = renderC.getSkeleton();
        float x = e.getX();
        float distance;
        if (skeleton.getFlipX()) {
            distance = x + out_offset - 0;
            return distance < 0;
        } else {
            distance = x - out_offset - 800;
            return distance >= 0;
        }
    }

    /**
     * Returns false when either box or its actor is missing, so half-set-up bullets never collide.
     */
    boolean is_bullet_collide(BulletBox rect_a, BulletBox rect_b) {
        if (rect_a == null || rect_b == null) return false;
        ComponentActor enemy_a = rect_a.getActor();
        ComponentActor enemy_b = rect_b.getActor();
        if (enemy_a == null || enemy_b == null) return false;

        float xa = enemy_a.getX() + rect_a.getOffX(), ya = enemy_a.getY() + rect_a.getOffY();
        float xb = enemy_b.getX() + rect_b.getOffX(), yb = enemy_b.getY() + rect_b.getOffY();

        if (xa < xb + rect_b.getWidth() && xb < xa + rect_a.getWidth()
            && ya < yb + rect_b.getHeight() && yb < ya + rect_a.getHeight()) {
            return true;
        }
        return false;
    }

    void sendMessage(int msg, MessageChannels.Message message) {
        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            screen.getHub().sendMessage(message, msg);
        }
    }

    /**
     * Enemies that escape still go to the collector, with the same call used for kills.
     */
    void collect_out_enemy(ComponentActor e) {
        EnemyBehavior eb = e.getComponentByType(EnemyBehavior.class);
        collector.collect(e, eb);
    }

    /**
     * Both loops walk backwards so removeIndex does not shift entries that are still to be
     * visited.
     */
    void cleanup_out() {
        Array<ComponentActor> enemies = getEnemies();
        Array enemyBullets = getEnemyBullets();

        for (int i = enemyBullets.size - 1; i >= 0; i--) {
            ComponentActor e = (ComponentActor) enemyBullets.get(i);
            if (bullet_out_screen(e)) {
                e.destroy();
                enemyBullets.removeIndex(i);
                e.remove();
            }
        }

        for (int i = enemies.size - 1; i >= 0; i--) {
            ComponentActor enemy = enemies.get(i);
            if (enemy_out_screen(enemy)) {
                // Collect before destroy, while the enemy's components are still in place.
                collect_out_enemy(enemy);
                enemies.removeIndex(i);
                enemy.destroy();
                enemy.remove();
            }
        }
    }

    /**
     * Frame counter and the last collector count seen by checkSuccess.
     */
    int sic = 0, last_count = 0;

    /**
     * sic tests its old value, so the first sync comes on the twelfth call and later ones every
     * tenth call, each copying collector.count into last_count.
     */
    void checkSuccess() {
        if (game_over) return;
        if (sic++ > 10) {
            sic -= 10;

            if (last_count != collector.count) {
                last_count = collector.count;
            }
        }
    }

    /**
     * Endless levels take damage from health; timed levels lose time instead.
     */
    void on_player_hurt(int hit, ComponentActor e) {
        if (Levels.isEndlessLv(glv)) {
            on_player_hurt0(hit, e);
        } else {
            on_player_hurt_time(hit, e);
        }
    }

    /**
     * The hit strength is not used here; unless the shield absorbs the hit, the timer is advanced
     * 15 seconds, the same unit act passes as frame time.
     */
    void on_player_hurt_time(int hit, ComponentActor e) {
        Health health = playerBehavior.health;
        if (!health.testShield()) {
            timer.update(+15);
        }
        play_bomb_victim(e, playerBehavior.getActor());
        S.play(2);
        S.play(60);
    }

    /**
     * Returns early for a dead player so a second hit during the death animation does nothing.
     */
    void on_player_hurt0(int hit, ComponentActor e) {
        Health health = playerBehavior.health;
        if (!health.isAlive()) return;

        PlayerBehavior player = playerBehavior;
        play_bomb_victim(e, playerBehavior.getActor());

        // addHP returns true when this hit kills; only then does the death sequence start.
        boolean kill = health.addHP(-hit);
        if (!kill) return;
        S.play(36);

        StickScreen screen = StickScreen.tryGet();
        // The screen is used without a null check here, unlike most other calls to tryGet.
        screen.switch_buf(false);
        ComponentActor actor = playerBehavior.getActor();
        actor.addAction(Actions.alpha(0, 0.15f));
        SpineData spineData = player.getSpineData();
        AnimationState animationState = CharacterBehavior.getSkeletonComponent(actor).getAnimationState();
        animationState.setAnimation(0, spineData.s("die"), false);
        // dead_listener is kept in a field so onRevive can remove it and the finished die
        // animation no longer ends the level.
        animationState.addListener(dead_listener);
    }

    void checkCollision() {
        Array<ComponentActor> enemies = getEnemies();
        Array enemyBullets = getEnemyBullets();
        Array playerBullets = getPlayerBullets();
        if (getPlayer() == null) return;

        // Backward loop, because a player bullet can be removed from the list within its own
        // iteration.
        for (int i = playerBullets.size - 1; i >= 0; i--) {
            ComponentActor e = (ComponentActor) playerBullets.get(i);
            BulletBox rectB = e.getComponentByType(BulletBox.class);
            // Player bullets fall downward and are recycled once half their height is below y 0.
            if (e.getY() + (rectB.getHeight() / 2) < 0) {
                playerBullets.removeIndex(i);
                e.destroy();
                e.remove();
                Objects.putCA(e);
                continue;
            }
            boolean collide = false;

            // Sums positions of the player bullet and every enemy bullet it meets so the explosion
            // lands at their average.
            float totalX = e.getX();
            float totalY = e.getY();
            int c = 1;

            for (int j = enemyBullets.size - 1; j >= 0; j--) {
                ComponentActor e2 = (ComponentActor) enemyBullets.get(j);
                BulletBox rectB2 = e2.getComponentByType(BulletBox.class);
                // All enemy bullets touching this player bullet are destroyed, not only the first.
                if (is_bullet_collide(rectB2, rectB)) {
                    totalX += e2.getX();
                    totalY += e2.getY();
                    c++;

                    collide = true;
                    enemyBullets.removeIndex(j);
                    e2.destroy();
                    e2.remove();
                    Objects.putCA(e2);
                }
            }
            if (collide) {
                playerBullets.removeIndex(i);
                e.destroy();
                e.remove();

                // play effect
                Actor bomb = EffectUtils.play("eSubQiantingbaozha", "animation");
                // c counts the player bullet plus each enemy bullet hit: bullets at (100,200),
                // (110,210) and (120,190) give c 3 and an explosion at (110,185).
                bomb.setPosition(totalX / c, totalY / c - 15);
                addActor(bomb);
                // Uses the removed bullet only as a position and hit box source for the chain
                // search.
                start_emit_bullet_bomb(e);
            } else {
                // Reached only if no enemy bullet was hit, so one player bullet is spent on
                // bullets or on an enemy, never both.
                float cx = e.getX(), cy = e.getY();
                // playerBullet hit check enemies
                for (int j = enemies.size - 1; j >= 0; j--) {
                    final ComponentActor enemy = enemies.get(j);
                    EnemyBehavior eb = enemy.getComponentByType(EnemyBehavior.class);

                    // Stops at the first enemy hit; any others nearby are reached through the
                    // explosion chain instead.
                    if (is_hit_enemy(rectB, eb)) {
                        collide = true;
                        // Forcing HP below zero marks the enemy dead without going through addHP.
                        eb.health.setHP_unsafe(-1);
                        // emit bomb
                        start_emit_enemy_bomb(enemy);
                        break;
                    }
                }
                if (collide) {
                    playerBullets.removeIndex(i);
                    e.destroy();
                    e.remove();
                    Actor bomb = EffectUtils.play("eSubQiantingbaozha", "animation");
                    bomb.setPosition(cx / 1, cy / 1 - 15);
                    addActor(bomb);
                }
            }
        }
        // A second pass over enemy bullets, so bullets removed in the first pass are no longer in
        // the list.
        for (int i = enemyBullets.size - 1; i >= 0; i--) {
            final ComponentActor e = (ComponentActor) enemyBullets.get(i);
            final BulletBox rect = e.getComponentByType(BulletBox.class);

            if (bullet_out_screen(e)) {
                enemyBullets.removeIndex(i);
                e.destroy();
                e.remove();
                Objects.putCA(e);
            } else if (is_hit_player(rect)) {
                on_player_hurt(rect.getPower(), e);
                enemyBullets.removeIndex(i);
                e.destroy();
                e.remove();
                Objects.putCA(e);
            }
        }
    }

    void play_die(ComponentActor enemy) {
        ComponentActor player = getPlayer();
        player.addAction(Actions.alpha(0, 0.05f));
        play_bomb_victim(enemy, player);
    }

    /**
     * Tracks one explosion chain: x and y are sums of member positions, n the member count,
     * totalScore the kill scores and wait the pending chain steps.
     */
    static class BombSourceChain {
        int lastScore, totalScore, factor = 1;
        float x, y;
        int n, wait;

        BombSourceChain(float cx, float cy) {
            x = cx;
            y = cy;
            n = 1;
            wait = 0;
        }

        /**
         * startEmpty gives n 0 so the first explosion is not counted as a member.
         */
        BombSourceChain(ComponentActor e, boolean startEmpty) {
            x = e.getX();
            y = e.getY();
            n = 1;
            if (startEmpty) n--;
            wait = 0;
        }

        int addScore(int p) {
            totalScore += p;
            return getScore();
        }

        void add(float x, float y) {
            this.x += x;
            this.y += y;
            n++;
        }

        /**
         * The chain bonus alone, the part of getScore above the summed kills.
         */
        int getChainBonusScore() {
            return getScore() - totalScore;
        }

        /**
         * One member adds no bonus; otherwise each member after the first adds factor, so n 3,
         * factor 5 and totalScore 30 give 40, a bonus of 10.
         */
        int getScore() {
            return n < 2 ? totalScore : ((n - 1) * factor + totalScore);
        }

        /**
         * Average member position; with n at 0 this divides by zero.
         */
        float centerX() {
            return x / n;
        }

        float centerY() {
            return y / n;
        }
    }

    void show_score_float_up(CharSequence text, float x, float y) {
        Actor effect = EffectUtils.float_up("font/font.fnt", text, 80, 0.4f);
        addActor(effect);
        effect.setPosition(x, y);
    }

    /**
     * Only horizontal distance counts: with hit_width 80 at scale 0.5, dw is 20, so a bomb range
     * of 60 hurts the player when the enemy is under 80 away.
     */
    void handle_bomb_to_player(ComponentActor enemy, int hit, float bomb_range) {
        if (game_over) return;
        PlayerBehavior player = playerBehavior;
        Health health = playerBehavior.health;
        if (!health.isAlive()) return;

        ComponentActor e = player.getActor();
        float dx = enemy.getX() - e.getX();
        float dw = player.getCharacterData().hit_width * e.getScaleX() / 2;
        boolean test = Math.abs(dx) < bomb_range + dw;
        if (test) {
            on_player_hurt(hit, enemy);
        }
    }

    /**
     * Compares squared distance from the source's hit box centre to the other enemy's position
     * with 60 squared, avoiding a square root: centre (100,100) and enemy (130,140) give 2500,
     * under 3600, so it bombs. Sources with any other hit component never bomb.
     */
    boolean should_bomb(ComponentActor enemy, ComponentActor other_enemy) {
        final float bomb_range = 60; // 2 * r = 120
        final float _bomb_range_sq = bomb_range * bomb_range;

        HitComponent collC = (HitComponent) enemy.getComponent(Subsystem.HIT);
        if (collC instanceof BulletBox) {
            BulletBox rect = (BulletBox) collC;
            float ce_x = enemy.getX() + rect.getOffX() + rect.getWidth() / 2;
            float ce_y = enemy.getY() + rect.getOffY() + rect.getHeight() / 2;

            float e_x = ce_x - other_enemy.getX();
            float e_y = ce_y - other_enemy.getY();
            float dds = e_x * e_x + e_y * e_y;
            return dds < _bomb_range_sq;
        } else if (collC instanceof HitBoxComponent) {
            HitBoxComponent hbC = (HitBoxComponent) collC;
            float ce_x = enemy.getX() + hbC.offX + hbC.width / 2;
            float ce_y = enemy.getY() + hbC.offY + hbC.height / 2;

            float e_x = ce_x - other_enemy.getX();
            float e_y = ce_y - other_enemy.getY();
            float dds = e_x * e_x + e_y * e_y;
            return dds < _bomb_range_sq;
        }
        return false;
    }

    /**
     * Enemies whose "bonus" column is non-zero play sound 16, the rest sound 2.
     */
    public void play_enemy_sound(EnemyBehavior eb) {
        if (eb == null) return;
        if (eb.dataSource.getInt("bonus", 0) != 0) {
            S.play(16);
        } else {
            S.play(2);
        }
    }

    /**
     * Starts a chain from a bullet that met enemy bullets; n is set to 0 so the bullet itself is
     * not a member and adds no bonus.
     */
    public void start_emit_bullet_bomb(ComponentActor bullet) {
        BombSourceChain chain = new BombSourceChain(bullet.getX(), bullet.getY());
        chain.n = 0;
        chain.factor = lvObj.getInt("chainFactor", 1);

        // Runs at once, unlike enemy chains that wait for a death animation.
        emit_Bomb(chain, bullet);
        S.play(2);

    }

    /**
     * Kills one enemy: coins, death animation, its own score, and at 0.7 seconds into the death
     * animation the chain search around it.
     */
    public void start_emit_enemy_bomb(final ComponentActor bomb_source_enemy) {
        final ComponentActor enemy = bomb_source_enemy;
        // Resets time scale so an enemy frozen by the ice buff still plays its death.
        enemy.setTimeScale(1);
        // Removed first so it cannot be hit again and is not a candidate in its own chain search.
        getEnemies().removeValue(enemy, true);
        final EnemyBehavior eb = enemy.getComponentByType(EnemyBehavior.class);
        if (eb == null) return;
        // coin
        int coin = eb.dataSource.getInt("coinValue", 0);
        if (coin > 0) {
            StickScreen screen = StickScreen.tryGet();
            if (screen != null) {
                float y = enemy.getY();
                screen.collect_coin_animation(enemy.getX(), y, coin);
                StickScreen.add_send_CoinUpdate(coin);
            }
        }
        SkeletonComponent renderC = (SkeletonComponent) enemy.getComponent(Subsystem.RENDER);
        // Without a skeleton or a die animation it returns before scoring, so no score or chain
        // comes from it.
        if (renderC == null) return;
        AnimationState animationState = renderC.getAnimationState();
        String die = eb.getSpineData().s("die");
        SkeletonData skeletonData = animationState.getData().getSkeletonData();
        Animation anim = skeletonData.findAnimation(die);
        if (anim == null) return;
        animationState.setAnimation(0, anim, false);
        collector.collect(enemy, eb);
        // add score
        final BombSourceChain bomb_chain = new BombSourceChain(enemy.getX(), enemy.getY());
        bomb_chain.factor = lvObj.getInt("chainFactor", 1);
        // The enemy's score is counted toward the chain and the level at once; the chain search
        // waits for the hook.
        bomb_chain.lastScore = eb.getScore();
        bomb_chain.addScore(bomb_chain.lastScore);
        add_score(eb.getScore());

        // The hook fires when the die animation reaches 0.7 seconds and sets off emit_Bomb from
        // this enemy.
        animationState.getHook().register(new MyUevent(die, 0.7f, null) {
            @Override
            public boolean invoke(int trackIndex, Object ud) {
                final int score = bomb_chain.lastScore;
                final float cx = bomb_chain.centerX();
                final float cy = bomb_chain.centerY();
                emit_Bomb(bomb_chain, bomb_source_enemy);
                show_score_float_up("+" + score, cx, cy);
                return true;
            }
        });
        // Destruction is queued as an action so the actor is not torn down inside the animation
        // callback.
        animationState.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(int trackIndex, int count) {
                bomb_source_enemy.addAction(new Action() {
                    @Override
                    public boolean act(float delta) {
                        ComponentActor _e = bomb_source_enemy;
                        _e.destroy();
                        _e.remove();
                        return true;
                    }
                });
            }
        });
        play_enemy_sound(eb);
    }

    /**
     * Plays a large explosion at the target's hit box centre and 2 to 4 smaller ones placed at
     * random angles, 1/4 to 2/3 of the box width away, each added 0.02 seconds after the last.
     * Targets without a HitBoxComponent get nothing.
     */
    void play_bomb_victim(ComponentActor source, ComponentActor target) {
        final float x = target.getX(), y = target.getY();
        HitBoxComponent hbC = target.getComponentByType(HitBoxComponent.class);
        if (hbC == null) return;
        float cy = y + hbC.height / 2;
        Actor actor = EffectUtils.play("eSubQiantingbaozha", "animation");
        actor.setPosition(x, cy - 15);
        actor.setScale(MathUtils.random(1, 2.5f));
        addActor(actor);
        int n = MathUtils.random(2, 4);
        for (int i = 0; i < n; i++) {
            float r = MathUtils.random(hbC.width / 4, hbC.width * 2 / 3);
            float a = MathUtils.random(0, 360);
            float px = x + MathUtils.cosDeg(a) * r;
            float py = cy + MathUtils.sinDeg(a) * r - 15;
            final Actor bomb = EffectUtils.play("eSubQiantingbaozha", "animation");
            bomb.setPosition(px, py);
            bomb.setScale(MathUtils.random(.8f, 1.2f));
            addAction(Actions.delay(0.02f * i, new Action() {
                @Override
                public boolean act(float delta) {
                    addActor(bomb);
                    return true;
                }
            }));
        }
    }

    void play_bomb_chain_effect(BombSourceChain chain) {
        if (chain.n < 2) return;
        final float x = chain.centerX(), y = chain.centerY();
        int n = chain.n;
    }

    /**
     * Finds every enemy near the source, kills each and schedules its own emit_Bomb at 0.31
     * seconds into its die animation, so chains spread step by step.
     */
    public void emit_Bomb(BombSourceChain bomb_chain, ComponentActor bomb_source_enemy) {
        final Array<ComponentActor> enemies = getEnemies();
        int bomb_N = 0;
        for (int i = enemies.size - 1; i >= 0; i--) {
            final ComponentActor enemy = enemies.get(i);
            boolean should_bomb = should_bomb(bomb_source_enemy, enemy);
            if (should_bomb) {
                bomb_N++;
                // Removing the victim at once keeps later searches, including the recursive ones,
                // from hitting it twice.
                enemies.removeIndex(i);
                // play effect
                play_bomb_victim(bomb_source_enemy, enemy);

                enemy.setTimeScale(1);
                EnemyBehavior eb = enemy.getComponentByType(EnemyBehavior.class);
                // Marks the victim dead without addHP; scoring waits for the hook.
                eb.health.setHP_unsafe(-1);
                play_enemy_sound(eb);

                // coin
                int coin = eb.dataSource.getInt("coinValue", 0);
                if (coin > 0) {
                    StickScreen screen = StickScreen.tryGet();
                    if (screen != null) {
                        float y = enemy.getY() + eb.getHitHeight();
                        screen.collect_coin_animation(enemy.getX(), y, coin);
                        StickScreen.add_send_CoinUpdate(coin);
                    }
                }
                SkeletonComponent renderC = (SkeletonComponent) enemy.getComponent(Subsystem.RENDER);
                AnimationState animationState = renderC.getAnimationState();
                String die = eb.getSpineData().s("die");
                float t = 0.31f;

                animationState.setAnimation(0, die, false);
                animationState.getHook().register(new MyUevent(die, t, bomb_chain) {
                    @Override
                    public boolean invoke(int trackIndex, Object ud) {
                        // Each victim joins the chain, scores and searches for its own victims
                        // when its hook fires.
                        collector.collect(enemy, eb);
                        bomb_chain.add(enemy.getX(), enemy.getY());
                        bomb_chain.addScore(eb.getScore());
                        add_score(eb.getScore());
                        emit_Bomb(bomb_chain, enemy);
                        show_score_float_up("+" + eb.getScore(), enemy.getX(), enemy.getY());
                        return true;
                    }
                });
                animationState.addListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(int trackIndex, int count) {
                        final ComponentActor _e = enemy;
                        _e.addAction(new Action() {
                            @Override
                            public boolean act(float delta) {
                                _e.destroy();
                                _e.remove();
                                Objects.putCA(_e);
                                return true;
                            }
                        });
                    }
                });
            }
        }
        // wait equals the chain steps still to run minus one: two victims make it 1, each of their
        // searches that finds nobody takes one off, and after the second it is -1, so the bonus is
        // paid once the whole chain has ended.
        bomb_chain.wait += (bomb_N - 1);
        if (bomb_chain.wait < 0) {
            add_score(bomb_chain.getChainBonusScore());
            play_bomb_chain_effect(bomb_chain);
            starEvaluateData.updateValue(8, bomb_chain.n);
        }
    }

    /**
     * Ignored after game over, so clean-up explosions after a win add no score; timed levels win
     * on the first score that reaches the target.
     */
    void add_score(int score) {
        if (game_over) return;
        current_score += score;
        message.i = current_score;
        sendMessage(4, message);
        if (!Levels.isEndlessLv(glv)) {
            if (current_score >= targetScore()) {
                on_win();
            }
        }
    }

    int calculate_star_N() {
        return starEvaluateData.calculateStars();
    }

    /**
     * Shared listener that ends the level once the player's die animation completes.
     */
    final AnimationState.AnimationStateListener dead_listener = new AnimationState.AnimationStateAdapter() {
        @Override
        public void complete(int trackIndex, int loopCount) {
            on_player_dead();
        }
    };

    /**
     * Clears the field at the end of a level: every enemy bullet and on-screen enemy explodes
     * after its own random delay.
     */
    void bombAllEnemies() {
        Array enemyBullets = getEnemyBullets();
        for (int i = enemyBullets.size - 1; i >= 0; i--) {
            final ComponentActor bullet = (ComponentActor) enemyBullets.get(i);
            addAction(Actions.delay(MathUtils.random(0.01f, 0.4f), new Action() {
                @Override
                public boolean act(float delta) {
                    playBomb(bullet.getX(), bullet.getY());
                    AlphaAction alpha = Actions.alpha(0, 0.15f);
                    RunnableAction run = Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            bullet.destroy();
                            bullet.remove();
                            Objects.putCA(bullet);
                        }
                    });
                    bullet.addAction(Actions.sequence(alpha, run));
                    return true;
                }
            }));
        }
        // The list is cleared at once, before the delayed explosions run, so collision code no
        // longer sees these bullets.
        enemyBullets.clear();

        Array<ComponentActor> enemies = getEnemies();
        for (int i = enemies.size - 1; i >= 0; i--) {
            final ComponentActor e = enemies.get(i);
            float ex = e.getX();
            final EnemyBehavior behavior = e.getComponentByType(EnemyBehavior.class);
            if (behavior == null) {
                enemies.removeIndex(i);
                e.destroy();
                e.remove();
            } else {
                // Enemies more than their hit width past either screen edge are left where they
                // are.
                float ew = behavior.getCharacterData().hit_width;
                if (ex < -ew || ex > 800 + ew) {
                    // out screen
                } else {
                    addAction(Actions.delay(MathUtils.random(0.01f, .5f), new Action() {
                        @Override
                        public boolean act(float delta) {
                            playBomb(e.getX(), e.getY());
                            // start_emit_enemy_bomb removes the enemy from the list when the delay
                            // ends; game_over is already set, so none of it scores.
                            start_emit_enemy_bomb(e);
                            return true;
                        }
                    }));
                }
            }
        }
    }

    /**
     * game_over is set before bombAllEnemies, so its explosions do not score or call on_win again.
     */
    private void on_win() {
        if (game_over) return;
        game_over = true;
        S.stop(37);
        bombAllEnemies();
        starEvaluateData.updateValue(4, null);

        StickScreen screen = StickScreen.tryGet();
        screen.switch_buf(false);
        addAction(Actions.delay(0.4f, new Action() {
            @Override
            public boolean act(float delta) {
                showSuccess();
                return true;
            }
        }));

    }

    /**
     * Called by the timer: unlike onFailed, the failure screen is shown without delay.
     */
    private void on_timeout() {
        if (game_over) return;
        game_over = true;
        S.stop(37);
        StickScreen screen = StickScreen.tryGet();
        screen.switch_buf(false);
        showFailed();
    }

    public void onFailed(float delay) {
        if (game_over) return;
        game_over = true;
        S.stop(37);
        StickScreen screen = StickScreen.tryGet();
        screen.switch_buf(false);
        addAction(Actions.delay(delay, new Action() {
            @Override
            public boolean act(float delta) {
                showFailed();
                return true;
            }
        }));
    }

    void showSuccess() {
        // Star count and evaluator go into the bundle together with the time or score info used by
        // the game-over UI.
        int n = calculate_star_N();
        StickScreen screen = StickScreen.tryGet();
        if (screen == null) return;
        GameOverUI gainUI = new GameOverUI(glv);
        Bundle bundle = PlatformDC.get().getBundle();
        bundle.put("starN", n);
        bundle.putObject("starEvaluator", starEvaluateData);
        info(bundle);
        gainUI.setup(bundle, true);
        screen.getUi_stage().addActor(gainUI);
    }

    void showFailed(){
        CommonScreen.showFailed(glv, current_score);
    }

    /**
     * Returns if a revive has restored health before the die animation finished.
     */
    void on_player_dead() {
        PlayerBehavior player = playerBehavior;
        Health health = player.health;
        if (health.isAlive()) return;
        StickScreen.tryGet().switch_buf(false);
        onFailed(0.5f);
    }

    /**
     * Endless levels report the score as a string; timed ones report remaining and total seconds,
     * truncated, so a 90 second timer half gone gives current 45 and max 90. A null bundle is
     * replaced by the platform one.
     */
    Bundle info(Bundle bundle) {
        if (bundle == null) {
            bundle = PlatformDC.get().getBundle();
        }
        if (Levels.isEndlessLv(glv)) {
            bundle.put("eScore", current_score + "");
        } else {
            float totalTime = timer.getDuration();
            int max = (int) totalTime;
            int rest = (int) (timer.getLeftPercent() * totalTime);
            bundle.put("icon", "iTimer");
            bundle.put("current", rest);
            bundle.put("max", max);
        }
        return bundle;
    }

    /**
     * The pause message's object is filled with level info only when it is empty or already a
     * bundle; other objects are left unchanged.
     */
    void pause_message(MessageChannels.Message message) {
        Object object = message.object;
        if (object == null || object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            message.object = info(bundle);
        }
    }

    @Override
    public boolean receiveMessage(int msg, MessageChannels.Message message) {
        switch (msg) {
            case 5:
                invoke_buf(message);
                break;
            case 150:
                pause_message(message);
                break;
            case 8:
                paused = true;
                S.stop(37);
                break;
            // Ice has ended: enemies are unfrozen and spawning resumes.
            case 132:
                on_buf_ice_end();
                pauseAddE = false;
                break;
            case 51:
                onRevive(message.i);
                break;
            case 9:
                paused = false;
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Buff ids from the message: 0 bomb, 1 ice, 2 heal, 3 shield, 5 portal. Unknown ids return
     * before the star evaluator is told.
     */
    void invoke_buf(MessageChannels.Message message) {
        ComponentActor player = getPlayer();
        BufList bufList = player.getComponentByType(BufList.class);
        // The player gets a BufList on first use.
        if (bufList == null) {
            bufList = new BufList();
            player.addComponent(bufList);
        }
        Health health = playerBehavior.health;
        final int bufEnum = message.i;
        switch (bufEnum) {
            case 0:
                start_buf_bomb(); // 炸弹
                break;
            case 1:
                on_buf_ice(bufList); // 时停
                // Spawning stops until the ice-end message clears this flag.
                pauseAddE = true;
                break;
            case 2:
                bufList.addBuf(new Buf.BufHP(Const.getHealPercent(glv)));
                break;
            case 3:
                on_buf_shield(bufList);
                break;
            case 5:
                on_buf_portal(bufList);
                break;
            default:
                return;
        }
        starEvaluateData.updateValue(5, message.i);
    }

    Actor playBomb(float x, float y) {
        Actor actor = EffectUtils.play("eSubQiantingbaozha", "animation");
        actor.setPosition(x, y);
        addActor(actor);
        return actor;
    }

    /**
     * Plays the bomb buff animation at the bottom centre; its hook at 0.5 seconds does the damage.
     */
    void start_buf_bomb() {
        SpineData spineData = PlatformDC.get().csv().getSpineData("BufBomb");
        ComponentActor e = EffectUtils.play(spineData, "animation");
        e.setPosition(400, 0);
        addActor(e);
        SkeletonComponent renderC = (SkeletonComponent) e.getComponent(Subsystem.RENDER);
        AnimationState as = renderC.getAnimationState();
        MyUevent ume = new MyUevent(spineData.s("animation"), 0.5f, null) {
            @Override
            public boolean invoke(int trackIndex, Object ud) {
                on_buf_bomb();
                return true;
            }
        };
        as.getHook().register(ume);
    }

    /**
     * Removes all enemy bullets and kills every enemy between x 0 and 800, then fills the screen
     * with decorative blasts.
     */
    void on_buf_bomb() {
        Array enemyBullets = getEnemyBullets();
        for (int i = enemyBullets.size - 1; i >= 0; i--) {
            final ComponentActor bullet = (ComponentActor) enemyBullets.get(i);
            playBomb(bullet.getX(), bullet.getY());
            bullet.addAction(Actions.sequence(
                Actions.alpha(0, 0.15f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        bullet.destroy();
                        bullet.remove();
                    }
                })
            ));
        }
        enemyBullets.clear();

        Array<ComponentActor> enemies = getEnemies();
        int c = 0;
        // Enemies are gathered first and killed after the scan, since start_emit_enemy_bomb
        // removes each from the list being walked.
        final Array<ComponentActor> bombed = new Array<>();
        for (int i = enemies.size - 1; i >= 0; i--) {
            ComponentActor enemy = enemies.get(i);
            float ex = enemy.getX();
            if (ex < 0 || ex > 800) continue;

            EnemyBehavior behavior = enemy.getComponentByType(EnemyBehavior.class);
            if (behavior == null) {
                enemies.removeIndex(i);
                enemy.destroy();
                enemy.remove();
                continue;
            }
            playBomb(ex, enemy.getY());
            bombed.add(enemy);
            c++;
        }
        for (int i = 0; i < bombed.size; i++) {
            ComponentActor enemy = bombed.get(i);
            start_emit_enemy_bomb(enemy);
        }
        // Slot 8 gets the number of enemies this bomb killed.
        starEvaluateData.updateValue(8, c);

        final int dx = 60;
        // Grid of blasts every 60 units across and 90 up from y 80, skipping x 420 near the
        // player: 13 columns by 5 rows give 65 blasts over 2 seconds.
        for (int x = 0; x <= 800; x += dx) {
            if (x > 370 && x < 430) continue; // player place
            final float sx = x;
            for (int y = 80; y < 480; y += 90) {
                final float sy = y;
                addAction(Actions.delay(MathUtils.random(0, 2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        float py = sy + MathUtils.random(-10f, 10f);
                        final Actor bomb = playBomb(sx, py);
                        bomb.setScale(MathUtils.random(.5f, 2f));
                    }
                })));
            }
        }
    }

    /**
     * Shield lasts the persistent time for buff type 3 at this level.
     */
    void on_buf_shield(BufList bufList) {
        bufList.addBuf(new Buf.Shield(Const.getPersistentTime(3, glv)));
    }

    /**
     * Choice 1 revives: health, shield, a reset skeleton without the death listener, a full timer
     * and unpaused play. Choice 0 stays paused; other values do nothing.
     */
    void onRevive(int choice) {
        switch (choice) {
            case 1:
                ComponentActor pa = playerBehavior.getActor();
                Revive.reviveHealth(playerBehavior.health);
                Revive.addShield(pa);
                Revive.resetSkeleton(pa).getAnimationState().removeListener(dead_listener);
                // The death faded the player out: show it again.
                pa.getColor().a = 1;
                timer.reset();
                game_over = false;
                paused = false;
                S.play(32);
                starEvaluateData.updateValue(6, null);
                break;
            case 0:
                paused = true;
                break;
        }
    }

    /**
     * Teleports the player to the mirrored side with a 1.5 second shield: the player hides at
     * once, the exit portal appears after 0.25 seconds and the player reappears there 0.15 seconds
     * later.
     */
    void on_buf_portal(BufList bufList) {
        bufList.addBuf(new Buf.Shield(1.5f));
        final ComponentActor player = getPlayer();
        float px = player.getX(), py = player.getY();
        Actor portalA = EffectUtils.play("BufPortal", "animation");
        portalA.setPosition(px, py);
        addActor(portalA);

        player.setVisible(false);

        final float pxx, pyy;
        pxx = getPortalX(px);
        pyy = py;
        final Actor portalB = EffectUtils.play("BufPortal", "animation");
        portalB.setPosition(pxx, pyy);

        DelayAction delay1 = Actions.delay(0.25f);
        Action addAction = new Action() {
            @Override
            public boolean act(float delta) {
                addActor(portalB);
                return true;
            }
        };
        DelayAction delay2 = Actions.delay(0.15f);
        Action resume = new Action() {
            @Override
            public boolean act(float delta) {
                player.setPosition(pxx, pyy);
                player.setVisible(true);
                return true;
            }
        };
        addAction(Actions.sequence(
            delay1,
            addAction,
            delay2,
            resume
        ));
    }

    /**
     * Freezes every living enemy by setting its time scale to 0, starts the ice state in BufList,
     * and adds the ice visuals 0.1 seconds later.
     */
    void on_buf_ice(BufList bufList) {
        bufList.addBuf(new Buf.Ice(Const.getPersistentTime(1, glv)));

        Array<ComponentActor> enemies = getEnemies();
        for (int i = enemies.size - 1; i >= 0; i--) {
            ComponentActor e = enemies.get(i);
            // Enemies without an "hp" part, or already dead, keep moving so their death animations
            // finish.
            Health hp = (Health) e.getPartComponentByTag("hp");
            if (hp != null && hp.isAlive()) {
                e.setTimeScale(0);
            }
        }

        BufList.start_buf_ice();

        addAction(Actions.delay(0.1f, new Action() {
            @Override
            public boolean act(float delta) {
                show_buf_ice_();
                return true;
            }
        }));
    }

    /**
     * Adds one ice effect per enemy still listed when the delay ends.
     */
    void show_buf_ice_() {
        Array<ComponentActor> enemies = getEnemies();
        StickScreen screen = StickScreen.tryGet();
        if (screen == null) return;
        for (int i = enemies.size - 1; i >= 0; i--) {
            ComponentActor e = enemies.get(i);
            screen.addIceEffect(BufList.start_buf_ice(e));
        }
    }

    /**
     * Undoes the ice buff for every listed enemy, ends the global ice state and clears the
     * screen's ice effects.
     */
    void on_buf_ice_end() {
        Array<ComponentActor> enemies = getEnemies();
        for (int i = enemies.size - 1; i >= 0; i--) {
            ComponentActor e = enemies.get(i);
            BufList.end_buf_ice(e);
        }
        BufList.end_buf_ice();

        StickScreen screen = StickScreen.tryGet();
        if (screen != null) {
            screen.clearIceEffect();
        }
    }

    /**
     * Moves 400 toward the other half of the screen: 150 becomes 550 and 600 becomes 200.
     */
    float getPortalX(float px) {
        if (px < 400) {
            return px + 400;
        } else {
            return px - 400;
        }
    }
}
