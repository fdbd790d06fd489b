/*
 * Drives one tower-defence enemy: a Spine-animated ComponentActor with Health, plus a behaviour
 * tree built for its kind (tank, bomber, assault, giant, two aircraft and two parachute variants),
 * which update ticks each frame. Each tree puts a death check as the first child ahead of the
 * movement and attack branches. Ground kinds walk toward x = 400, and CloseTower decides when they
 * are within attack range. Attacks either hurt the player through the PlaygroundTower or spawn
 * bullet actors whose start point comes from the emit slot or the actor and whose motion comes
 * from a DynamicComponent. Expected order is the constructor, setup, one build method, and a tree
 * given to setRoot; hits arrive through on_hit2, and death runs on_die_start and then
 * on_die_cleanup.
 */
package com.misalix.stickboy.newworld.tower;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.MyUevent;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.misalix.components.ComponentActor;
import com.misalix.components.DynamicComponent;
import com.misalix.components.EventHandler;
import com.misalix.components.SkeletonComponent;
import com.misalix.components.Subsystem;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.Helper;
import com.misalix.stickboy.SkeletonActor;
import com.misalix.stickboy.data.Objects;
import com.misalix.stickboy.newworld.BulletBox;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterBehavior;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.DataSource;
import com.misalix.stickboy.newworld.EffectUtils;
import com.misalix.stickboy.newworld.EmitterSimulator2;
import com.misalix.stickboy.newworld.Health;
import com.misalix.stickboy.newworld.MoveBehavior;
import com.misalix.stickboy.newworld.S;
import com.misalix.stickboy.newworld.SpineCharacter;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.airplane.ParachuteComponent;

import net.misalix.behavior.tree.core.BehaviorComponent;
import net.misalix.behavior.tree.core.BehaviorComponentAdapter;
import net.misalix.behavior.tree.core.Cancelable;
import net.misalix.behavior.tree.core.ReturnCode;
import net.misalix.behavior.tree.core.composites.MonitorSelector;
import net.misalix.behavior.tree.core.composites.ParallelSelector1;
import net.misalix.behavior.tree.core.composites.SequenceRepeat;
import net.misalix.behavior.tree.core.decorators.Repeat;
import net.misalix.behavior.tree.core.decorators.Timer;

/**
 * 塔防里面的敌人行为组件
 */
public class EnemyBehavior extends CharacterBehavior
{
    /**
     * Type ids. Each build method stores the matching literal in enemy_type_id, and the hit and
     * die sound choices switch on it.
     */
    public static final int ENEMY_TYPE__ASSAULT = 1;
    public static final int ENEMY_TYPE__PARACHUTE = 2;
    public static final int ENEMY_TYPE__TANK = 3;
    public static final int ENEMY_TYPE__GIANT = 4;
    public static final int ENEMY_TYPE__AIRCRAFT = 5;
    public static final int ENEMY_TYPE__BOMBER = 6;

    /**
     * Stays 0 until a build method runs; with 0, neither play_hit_sound nor play_die_sound plays
     * anything.
     */
    int enemy_type_id;
    /**
     * Taken from Objects.getComponent in setup. Every death branch polls isAlive on it, so setup
     * must run before the tree is ticked.
     */
    Health health;
    /**
     * The tree ticked by update; while null, update does nothing. on_hit2 cancels it when it is
     * Cancelable and a draw-back applies.
     */
    BehaviorComponent root;
    /**
     * Optional; resolved in setup from the "emitSlot" property. prepare_shoot builds no bullet
     * while it is null.
     */
    Slot emitSlot; // 用于射击
    /**
     * Sound tag for the tank engine loop. It is taken from the shared soundTag counter each time
     * the move animation starts, so the start, loop and end callbacks all address the same
     * channel.
     */
    int soundChannelTag;
    
    /**
     * Source of every tuning value read below; each lookup passes a default that is used when the
     * key is absent.
     */
    DataSource dataSource;

    boolean draw_back;

    public EnemyBehavior(DataSource dataSource)
    {
        // The super constructor gets its character data from this same source, so init_character
        // and the getters read consistent data.
        super(dataSource.getCharacterData());
        this.dataSource = dataSource;
        init();
    }

    private void init()
    {  
        ComponentActor actor = init_character();
        // Touch is disabled so the enemy takes no input events; hits reach it through on_hit2
        // instead.
        actor.setTouchable(Touchable.disabled);
    }

    /**
     * Prepares the per-instance state any tree needs: scales, a Health filled from "hp", the
     * optional emit slot, the death event handler and the animation-event sound listener. The flag
     * argument is not read. Returns this so that a build call can follow.
     */
    public EnemyBehavior setup(int flag)
    {
        PlatformDC.get().csv();
        ComponentActor actor = getActor();
        getCharacterData();

        Helper.setCharacterScales(this, dataSource);

        // The component is re-initialised here, so a reused Health starts at this enemy's full HP.
        health = Objects.getComponent(Health.class);
        health.init(getHP());
        actor.addComponent(health);

        SkeletonComponent skc = getSkeletonComponent(actor);
        Skeleton skeleton = skc.getSkeleton();

        // A slot that is named but missing from the skeleton counts as a data error and throws,
        // rather than leaving emitSlot null and turning off shooting.
        String s = dataSource.getString("emitSlot", null);
        if(s != null){
            emitSlot = skeleton.findSlot(s);
            if(emitSlot == null){
                throw new RuntimeException("emit slot not found="+s);
            }
        }

        // Listens for component 3 events, the same component id that buildSimulate sends.
        registerDie();

        AnimationState as = skc.getAnimationState();
        // Every enemy gets its own AnimationListener, which turns named Spine events into sounds.
        as.addListener(new AnimationListener());

        return this;
    }
    
    /**
     * Defaults used by the lookups below: hp 1, power 1, coinValue 0, moveSpeed 10, attackInterval
     * 1000 (divided by 1000 where used, so 1000 gives 1.0), attackR 0, bulletSpeed 220, emit
     * offsets 0.
     */
    private int getIntProp(String name, int defaultvalue){
        return dataSource.getInt(name, defaultvalue);
    }

    private int getHP()
    {
        return dataSource.getInt("hp", 1);
    }

    private int getPower()
    {
        return dataSource.getInt("power", 1);
    }
    
    public int coinValue(){
        return dataSource.getInt("coinValue", 0);
    }
    
    private int moveSpeed(){
        return getIntProp("moveSpeed", 10);
    }
    
    private int attack_interval(){
        return getIntProp("attackInterval", 1000);
    }
    
    /**
     * With the default of 0, CloseTower succeeds only when the actor's x is exactly 400.
     */
    private int attack_radius(){
        return getIntProp("attackR", 0);
    }
    
    private int bullet_speed(){
        return getIntProp("bulletSpeed", 220);
    }
    
    private int emitOffx(){
        return getIntProp("emitOffx", 0);
    }
    private int emitOffy(){
        return getIntProp("emitOffy", 0);
    }

    EnemyBehavior setDrawBack(boolean flag)
    {
        this.draw_back = flag;
        return this;
    }

    PlaygroundTower getPg()
    {
        // Requires the enemy actor to sit in a group that is itself a child of the
        // PlaygroundTower, because the grandparent is cast directly.
        return (PlaygroundTower) getActor().getParent().getParent();
    }

    public Health getHealth()
    {
        return health;
    }

    @Override
    public void update(float dt)
    {
        if(root != null){
            root.behave(dt);
        }
    }

    public void setRoot(BehaviorComponent root)
    {
        // Replaces the ticked tree without touching the previous one.
        this.root = root;
    }

    void on_hit2(ComponentActor bullet)
    {
        // Hit reaction: resets slots and plays the optional "hited" animation, spawns blood,
        // spawns the configured hurt effect at the bullet and, when a draw-back applies, cancels
        // the whole tree. In the shown adapters, cancel resets the one-shot counters, so steps
        // such as CloseTower's onFirstClose run again afterwards.
        ComponentActor actor = getActor();
        if(actor == null)
            return;

        SkeletonComponent skc = getSkeletonComponent(actor);
        Skeleton skeleton = skc.getSkeleton();
        AnimationState as = skc.getAnimationState();
        SpineData spd = getSpineData();

        // setSlotsToSetupPose clears attachment changes left by the previous animation before the
        // non-looping hit animation takes track 0.
        if(spd.s("hited") != null){
            skeleton.setSlotsToSetupPose();
            as.setAnimation(0, spd.s("hited"), false);
        }

        // 出血动画
        show_blood(actor, skc);

        // hurt animation
        play_hurt_animation(bullet);

        // The enemy actor itself is passed in; draw_back moves it and reports whether the tree
        // must be cancelled.
        if(draw_back(actor)){
            // 中断行为
            BehaviorComponent bc = root;
            if(bc instanceof Cancelable){
                ((Cancelable) bc).cancel();
            }
        }

    }

    void play_hit_sound()
    {
        // Picks a sound by enemy kind: assault, parachute and giant share one id, aircraft and
        // tank share another, and bomber has a third. An unset id plays nothing.
        switch(enemy_type_id){
        case ENEMY_TYPE__ASSAULT:
        case ENEMY_TYPE__PARACHUTE:
        case ENEMY_TYPE__GIANT:
            S.play(17);
            break;

        case ENEMY_TYPE__AIRCRAFT:
        case ENEMY_TYPE__TANK:
            S.play(18);  // 铿锵铿锵
            break;

        case ENEMY_TYPE__BOMBER:
            S.play(2);
        }
    }

    boolean play_hurt_animation(ComponentActor bullet)
    {
        // Spawns nothing and returns false when there is no bullet or when either hurtAnimation or
        // hurtName is missing from the data.
        if(bullet == null)
            return false;

        String a = dataSource.getString("hurtAnimation", null);
        if(a == null)
            return false;
        String n  = dataSource.getString("hurtName", null);
        if(n == null)
            return false;

        float bx = bullet.getX();
        float by = bullet.getY();
        float r = getActor().getRotation();

        float dx = 20; // 离开的距离
        // The offset follows the enemy's rotation, not the bullet's. With rotation 0, a bullet at
        // (300, 200) puts the effect at (320, 200); with rotation 90 it goes to (300, 220). The
        // effect itself takes the bullet's rotation.
        bx += MathUtils.cosDeg(r)*dx;
        by += MathUtils.sinDeg(r)*dx;
        Actor eff = EffectUtils.play(a, n);
        eff.setPosition(bx, by);
        eff.setRotation(bullet.getRotation());
        // Added to the playground, not to the enemy's group.
        EnemyBehavior.this.getPg().addActor(eff);

        return true;
    }

    boolean draw_back(ComponentActor bullet)
    {
        // drawBack 0, the default, means no push and no cancel. Otherwise the actor is pushed away
        // from x = 400. With drawBack 15, x 500 becomes 515 and x 300 becomes 285; exactly 400
        // counts as the left side and becomes 385.
        int dx = dataSource.getInt("drawBack", 0);
        if(dx == 0)
            return false;

        ComponentActor actor = bullet;
        float ax = actor.getX();
        float ats = actor.getTimeScale();
        // Actors slowed to a time scale of 0.5 or less are not moved, yet the method still returns
        // true, so the tree is cancelled anyway.
        if(ats > 0.5f){
            if(ax > 400+0){
                ax += dx;
            }else{
                ax -= dx;
            }
            actor.setX(ax);
        }

        // 返回是否中断
        return true;
    }

    boolean show_blood(ComponentActor actor, SkeletonComponent col)
    {
        // bloodShow 0 turns the effect off; any other value, or a missing key, shows it.
        if(dataSource.getInt("bloodShow", 1) == 0)
            return false;
        int offx = dataSource.getInt("bloodOx", 0), offy = dataSource.getInt("bloodOy", 0);
        Skeleton skeleton = col.getSkeleton();
        // When the enemy is flipped, the horizontal offset is mirrored, so bloodOx 12 becomes -12.
        // The blood skeleton is given the opposite flip of the enemy.
        boolean flip = skeleton.getFlipX();
        if(flip){
            offx = -offx;
        }

        // Percent value: bloodScale 150 gives 1.5, and the default 100 gives 1.
        float bs = dataSource.getInt("bloodScale", 100)/100.0f;

        SpineData dd = PlatformDC.get().csv().getSpineData("Ejianxue");
        SkeletonData ssd = SpineCharacter.getSkeletonDataBySpineData(dd);
        final int drawOffx = offx;
        // The subclass re-places itself from the enemy's current position on every draw, so the
        // blood follows a moving enemy. drawOffx carries the possibly mirrored offset into the
        // anonymous class.
        final SkeletonActor sa = new SkeletonActor(ssd){
            @Override
            public void draw( SpriteBatch batch, float parentAlpha )
            {
                setPosition(actor.getX()+drawOffx, actor.getY()+offy);
                super.draw(batch, parentAlpha);
            }
        };
        sa.setScale(bs);
        // The position is also set here so the effect is in place before its first draw.
        sa.setPosition(actor.getX()+offx, actor.getY()+offy);

        sa.getSkeleton().setFlipX(!flip);
        actor.getParent().addActor(sa);

        AnimationState as = sa.getAnimationState();
        as.setAnimation(0, dd.s("animation"), false);
        // One-shot effect: the blood actor removes itself when its animation completes.
        as.addListener(new AnimationState.AnimationStateAdapter(){

            @Override
            public void complete( int trackIndex, int loopCount )
            {
                sa.remove();
            }
        });

        return true;
    }

    void on_die_start(String anim)
    {
        // anim is a key into the spine data, such as die or die1 to die4, resolved through s.
        ComponentActor actor = getActor();
        if(actor == null)
            return;
        // Resets a slowed actor so that the death animation, and the cleanup that waits on its
        // completion, run at normal pace.
        actor.setTimeScale(1.0f); // 还原

        SkeletonComponent skc = getSkeletonComponent(actor);
        AnimationState as = skc.getAnimationState();
        SpineData spd = getSpineData();

        Skeleton skeleton = skc.getSkeleton();
        skeleton.setSlotsToSetupPose();
        as.setAnimation(0, spd.s(anim), false);
        // The listener is added to this animation state and hands the next completion it sees to
        // on_die_cleanup.
        as.addListener(new AnimationState.AnimationStateAdapter(){

            @Override
            public void complete( int trackIndex, int loopCount )
            {
                on_die_cleanup();
            }
        });

        // play sound
        play_die_sound();
    }

    void play_die_sound()
    {
        // Only tank and aircraft have a death sound; every other kind dies silently.
        if(enemy_type_id == ENEMY_TYPE__TANK){
            S.play(51);
        }else if(enemy_type_id == ENEMY_TYPE__AIRCRAFT){
            S.play(13);
        }
    }

    void on_die_cleanup()
    {
        // Destroy, remove and Objects.putCA run inside an action on the actor, so the teardown
        // happens during the actor's own act and not inside the animation callback that requested
        // it.
        final ComponentActor actor = getActor();
        actor.addAction(Actions.run(new Runnable() {

            @Override
            public void run()
            {
                actor.destroy();
                actor.remove();
                Objects.putCA(actor);
            }
        }));
    }

    public void registerDie()
    {
        // Claims actor events of component 3 with tag 1 or 2 and passes them to handleEvent.
        // Everything else returns false, so other handlers can take it. Priority is 0.
        getActor().registerEventHandler(new EventHandler() {

            @Override
            public boolean invoke( short component, int tag, Object data )
            {
                if(component != 3)
                    return false;
                if(tag == 1 || tag == 2)
                {
                    handleEvent(tag, data);
                    return true;
                }else{
                    return false;
                }
            }

            @Override
            public int priority()
            {
                return 0;
            }
        });
    }
    /**********************常用支持代码*********************************/

    static SkeletonComponent tosc(ComponentActor actor)
    {
        // Requires the render component to be a SkeletonComponent, because of the direct cast.
        return (SkeletonComponent) actor.getComponent(Subsystem.RENDER);
    }

    static AnimationState toAs(SkeletonComponent skc)
    {
        return skc.getAnimationState();
    }

    static AnimationState toAs(EnemyBehavior b)
    {
        SkeletonComponent comp = tosc(b.getActor());
        return toAs(comp);
    }

    static BehaviorComponent buildSimulate(final EnemyBehavior eb,
        float interval, final int message, boolean birth)
    {
        // The leaf waits on its own emitter and returns Running. When the emitter takes a shot, it
        // sends actor event (3, message), which is the component registerDie listens for, and then
        // returns Success. birth chooses the starting elapsed time, 0 or 1.
        final EmitterSimulator2 sm2 = new EmitterSimulator2(interval);
        sm2.setEnabled(true);
        sm2.setElapsed(birth?0:1);
        return new BehaviorComponent() {

            @Override
            public ReturnCode behave( float dt )
            {
                sm2.update(dt);
                if(!sm2.take())
                    return ReturnCode.Running;
                // send event
                ComponentActor actor = eb.getActor();
                actor.event((short) 3, message, null);
                return ReturnCode.Success;
            }
        };
    }

    // helper
    BehaviorComponent buildDie()
    {
        // Death guard used by tank, bomber, assault, giant and both aircraft trees. It returns
        // Failure while alive, so the other branches can run. Once dead, it starts the "die"
        // animation a single time (cc) and keeps returning Success.
        return new BehaviorComponent() {
            int cc = 0;

            @Override
            public ReturnCode behave(float dt)
            {
                if (health.isAlive())
                    return ReturnCode.Failure;

                if (cc == 0) {
                    on_die_start("die");
                    cc++;
                }
                return ReturnCode.Success;
            }
        };
    }

    /**********************构建塔防兵行为树*********************************/

    public BehaviorComponent buildTank(final EnemyBehavior eb)
    {
        enemy_type_id = 3;

        // Tank tree order: death guard, then a win-idle branch that succeeds only once isEnemyWin
        // is true, then move-then-shoot. Movement is paired with CloseTower, and the endless shoot
        // loop follows it in sequence.
        ComponentActor actor = eb.getActor();
        Skeleton skeleton = eb.getSkeleton(actor);
        final AnimationState as = toAs(eb);
        final SpineData sd = getSpineData();
        final String name_move = sd.s("move");

        // 死亡
        BehaviorComponent dieBreaker = buildDie();

        // 接近塔
        CloseTower close = new CloseTower(eb, 400, attack_radius()){
            @Override
            protected void onFirstClose()
            {
                as.setAnimation(0, sd.s("idle"), true);
            }
        };

        // 移动
        int vx = moveSpeed();
        // A tank spawned right of the tower walks left with a mirrored skeleton; at or left of 400
        // it walks right, unflipped.
        if (actor.getX() > 400) {
            vx = -vx;
            skeleton.setFlipX(true);
        }
        MoveBehavior mb = new MoveBehavior(actor).setVelocity(vx, 0);

        // 定时开火
        float interval = attack_interval()/1000.0f;
        EmitterSimulator2 sm2 = new EmitterSimulator2(interval);
        sm2.setEnabled(true);
        // Elapsed time is preset to the full interval, not 0.
        sm2.setElapsed(interval);
        // Emit only switches animations; the shell is spawned by the shoot hook registered below.
        // The idle queued with delay 0 takes over when shoot ends.
        Emit shoot_emit = new Emit(sm2){

            @Override
            public void invoke()
            {
                as.setAnimation(0, sd.s("shoot"), false);
                as.addAnimation(0, sd.s("idle"), true, 0);
            }
            
        };

        // ------------ 构建行为树 ---------------------//

        MonitorSelector movecond = new MonitorSelector(close, mb);

        // 炮击
        Repeat shoot_loop = new Repeat(shoot_emit, -1);

        // 先移动，再开火
        SequenceRepeat move_and_shoot = new SequenceRepeat(movecond, shoot_loop);

        // 胜利状态
        BehaviorComponentAdapter win_idle = new BehaviorComponentAdapter() {

            // Sets idle once per activation; cancel resets cc, so a later activation sets idle
            // again.
            int cc = 0;

            @Override
            public ReturnCode behave( float dt )
            {
                if(getPg().isEnemyWin() == false){
                    return ReturnCode.Failure;
                }
                if(cc == 0){
                    cc++;
                    as.setAnimation(0, sd.s("idle"), true);
                }
                return ReturnCode.Success;
            }

            @Override
            public void cancel()
            {
                cc = 0;
            }
        };

        // 移动时 等待死亡
        MonitorSelector bt = new MonitorSelector(dieBreaker, win_idle, move_and_shoot);

        // Starting on move also triggers the start callback below, which begins the engine sound.
        as.setAnimation(0, sd.s("move"), true);

        // 动画事件
        as.getHook().register(new MyUevent(sd.s("shoot"), 0.5f, null) {

            @Override
            public boolean invoke( int trackIndex, Object payload )
            {
                // The shell comes from the shoot animation's hook, not from the Emit tick.
                // shoot_tank reads emitSlot directly, so the tank's data must name an emit slot.
                EnemyBehavior.this.shoot_tank();
                return false;
            }
        });

        // 动画监听器
        as.addListener(new AnimationState.AnimationStateAdapter() {

            @Override
            public void start( int trackIndex )
            {
                // Each callback reads the track's current entry and compares its animation name
                // with the move key.
                AnimationState.TrackEntry te = as.getCurrent(trackIndex);
                String anim = te.getAnimation().getName();
                if (anim.equals(name_move)) {
                    // A new tag on every move start, taken from a static counter that all enemies
                    // share, so tanks never share a channel and stopping one engine leaves the
                    // others playing.
                    soundChannelTag = soundTag++;
                    S.play(53, soundChannelTag, false);
                }
            }

            @Override
            public void complete( int trackIndex, int loopCount )
            {
                // 循环动画结束时重新播放引擎声
                AnimationState.TrackEntry te = as.getCurrent(trackIndex);
                String anim = te.getAnimation().getName();
                // Only a looping move entry replays the sound after each completed loop, which
                // keeps the engine audible while the tank drives.
                if (anim.equals(name_move) && te.getLoop()) {
                    S.play(53, soundChannelTag, false); // 循环
                }
            }

            @Override
            public void end( int trackIndex )
            {
                AnimationState.TrackEntry te = as.getCurrent(trackIndex);
                String anim = te.getAnimation().getName();
                if(anim.equals(name_move)){
                    // Stops only this tank's tagged sound when move ends, for example when shoot
                    // replaces it on track 0.
                    S.stopByTag(soundChannelTag);
                }
            }
        });

        return bt;
    }

    /**
     * The bomber walks toward the tower like the assault kinds, but its attack is a single
     * self-destruct. It drops its own HP by the full maximum, hurts the player by its power, plays
     * a sound, and takes itself out of the playground.
     */
    BehaviorComponent buildBomber(final EnemyBehavior eb)
    {
        enemy_type_id = 6;
        ComponentActor actor = eb.getActor();
        final Skeleton skeleton = eb.getSkeleton(actor);
        final AnimationState as = toAs(eb);
        final SpineData sd = getSpineData();

        // 死亡
        BehaviorComponent die = buildDie();

        // 靠近
        CloseTower close = new CloseTower(eb, 400, attack_radius()){
            @Override
            protected void onFirstClose()
            {
                super.onFirstClose();
            }
        };

        // 移动
        int vx = moveSpeed();
        if (actor.getX() > 400) {
            vx = -vx;
            skeleton.setFlipX(true);
        }
        final ComponentActor fact = actor;
        MoveBehavior move = new MoveBehavior(actor).setVelocity(vx, 0);

        // 自爆
        BehaviorComponent attack = new BehaviorComponent() {
            @Override
            public ReturnCode behave( float dt )
            {
                // Subtracting the maximum HP is what flips isAlive for the die guard in this same
                // tree.
                as.setAnimation(0, sd.s("attack"), false);
                // 自爆
                health.addHP(-health.getMax());
                EnemyBehavior.this.invoke_bomb();

                // 音乐
                S.play(2);

                // Cleanup order is collect, then remove from the enemy container, then recount, so
                // updateEnemyNumber runs with the bomber already removed.
                PlaygroundTower pg = getPg();
                // 回收
                pg.collector.collect(pg, fact);
                pg.removeEnemyFromContainer(fact);
                pg.updateEnemyNumber();

                return ReturnCode.Success;
            }
        };

        // 靠近和移动
        MonitorSelector close_then_move = new MonitorSelector(close, move);

        // 移动到附近开始攻击
        SequenceRepeat close_then_attack = new SequenceRepeat(close_then_move, attack);

        // 死亡中断
        MonitorSelector bt = new MonitorSelector(die, close_then_attack);

        // init
        as.setAnimation(0, sd.s("move"), true);

        return bt;
    }

    void invoke_bomb()
    {
        // Same damage path as attack_callback: the enemy's power goes to on_player_hurt.
        getPg().on_player_hurt(getPower());
    }

    BehaviorComponent buildGiant(final EnemyBehavior eb)
    {
        // The giant reuses the assault tree; only the type id and the hook value (0.3 here, 0.6
        // for assault) differ. The hook is registered before buildAssault_ sets the first
        // animation.
        enemy_type_id = 4;
        AnimationState as = toAs(eb);
        SpineData sd = getSpineData();
        as.getHook().register(new MyUevent(sd.s("attack"), 0.3f, null){

            @Override
            public boolean invoke( int trackIndex, Object payload )
            {
                // 攻击
                attack_callback();
                // Damage is applied from the attack animation's hook, not from the Emit tick that
                // starts the animation.
                return false;
            }
        });

        return buildAssault_(eb);
    }

    BehaviorComponent buildAssault(final EnemyBehavior eb)
    {
        enemy_type_id = 1;
        AnimationState as = toAs(eb);
        SpineData sd = getSpineData();
        as.getHook().register(new MyUevent(sd.s("attack"), 0.6f, null){

            @Override
            public boolean invoke( int trackIndex, Object payload )
            {
                // 攻击
                attack_callback();
                return false;
            }
        });

        return buildAssault_(eb);
    }

    // 攻击塔的人
    BehaviorComponent buildAssault_(final EnemyBehavior eb)
    {
        // Assault tree order: death guard, then a repeating sequence of moving paired with
        // CloseTower, followed by an endless attack loop. Each Emit shot plays attack and queues
        // idle after it.
        ComponentActor actor = eb.getActor();
        final Skeleton skeleton = eb.getSkeleton(actor);
        final AnimationState as = toAs(eb);
        final SpineData sd = getSpineData();

        BehaviorComponent die = buildDie();

        // The tower is fixed at x = 400 with range attackR, which matches the facing test below.
        CloseTower close_tower = new CloseTower(eb, 400, attack_radius());

        int vx = moveSpeed();
        if (actor.getX() > 400) {
            vx = -vx;
            skeleton.setFlipX(true);
        }

        MoveBehavior move = new MoveBehavior(actor).setVelocity(vx, 0);
        // 接近塔之前移动
        MonitorSelector move_and_shoot = new MonitorSelector(close_tower, move);

        float interval = attack_interval() / 1000.0f;
        EmitterSimulator2 sm2 = new EmitterSimulator2(interval);
        sm2.setEnabled(true);
        sm2.setElapsed(interval);

        Emit attack_emit = new Emit(sm2) {

            @Override
            public void invoke()
            {
                as.setAnimation(0, sd.s("attack"), false);
                as.addAnimation(0, sd.s("idle"), true, 0);
            }
        };

        Repeat attack_loop = new Repeat(attack_emit, -1);

        SequenceRepeat sr = new SequenceRepeat(move_and_shoot, attack_loop);

        // 分离死亡监听器
        MonitorSelector bt = new MonitorSelector(die, sr);

        as.setAnimation(0, sd.s("move"), true);

        return bt;
    }

    static BehaviorComponent buildFlipX(final Skeleton skeleton, final boolean flip, final ReturnCode rc)
    {
        // A leaf that sets the flip and returns the fixed code. It is the first step of each
        // aircraft leg, so the sprite faces the direction it travels.
        return new BehaviorComponent() {

            @Override
            public ReturnCode behave( float dt )
            {
                skeleton.setFlipX(flip);
                return rc;
            }
        };
    }

    boolean shouldDropMissile(EnemyBehavior eb)
    {
        // A missing actor gives false. Otherwise the result is true only when x is strictly
        // between 330 and 470, and then only with a 10% chance per call, so a pass over the tower
        // drops missiles on random ticks.
        ComponentActor actor = eb.getActor();
        if(actor == null)
            return false;

        return (Math.abs(actor.getX()-400) < 70) && MathUtils.randomBoolean(0.1f);
    }

    BehaviorComponent buildAircraft(final EnemyBehavior eb, final BirthInfo bi)
    {
        // The aircraft flies back and forth. Each leg flips the sprite, moves, and fires
        // aircraft_fire whenever shouldDropMissile allows. Each leg is wrapped in a Timer set to
        // the attack interval, and bi decides the spawn point and which leg comes first.
        enemy_type_id = 5;
        ComponentActor actor = eb.getActor();
        final Skeleton skeleton = eb.getSkeleton(actor);
        final AnimationState as = toAs(eb);
        final SpineData sd = getSpineData();

        int vx = moveSpeed();
        float interval = attack_interval()/1000.0f;
        
        // 死亡, 中断
        BehaviorComponent die =buildDie();

        // 攻击
        BehaviorComponent attack_right = new BehaviorComponent() {
            @Override
            public ReturnCode behave( float dt )
            {
                if(shouldDropMissile(eb) == false)
                    return ReturnCode.Failure;
                aircraft_fire();
                return ReturnCode.Success;
            }
        };

        // 向右移动
        MoveBehavior right_move = new MoveBehavior(actor).setVelocity(vx, 0);
        // attack_right is one instance used in both legs; it keeps no state of its own.
        MonitorSelector a1 = new MonitorSelector(attack_right, right_move);
        SequenceRepeat r1 = new SequenceRepeat(buildFlipX(skeleton, false, ReturnCode.Success), a1, right_move);
        Timer t1 = new Timer(r1, interval); // 然后转身

        // 向左移动
        MoveBehavior left_move = new MoveBehavior(actor).setVelocity(-vx, 0);
        MonitorSelector a2 = new MonitorSelector(attack_right, left_move);
        SequenceRepeat r2 = new SequenceRepeat(buildFlipX(skeleton, true, ReturnCode.Success), a2, left_move);
        Timer t2 = new Timer(r2, interval);// 然后转身

        SequenceRepeat sr;
        if(bi.left){
            sr = new SequenceRepeat(t1, t2);
        }else{
            sr = new SequenceRepeat(t2, t1);
        }

        // The BirthInfo spawn point overrides wherever the actor was placed before.
        actor.setPosition(bi.x0, bi.y0);
        as.setAnimation(0, sd.s("move"), true);

        // 如果可能死亡
        MonitorSelector bt = new MonitorSelector(die, sr);

        return bt;
    }

    BehaviorComponent toggleFlipX(final Skeleton skeleton, final ReturnCode rc)
    {
        return new BehaviorComponent() {

            @Override
            public ReturnCode behave( float dt )
            {
                skeleton.setFlipX(!skeleton.getFlipX());
                return rc;
            }
        };
    }
    
    BehaviorComponent aircraft_poll_fire(final EnemyBehavior eb, final Skeleton skeleton)
    {
        // Polled on every tick. Within 240 of x = 400 (160 to 640 inclusive), each tick has a 10%
        // chance to fire aircraft_fire2 and return Success; anywhere else it returns Failure.
        final ComponentActor actor = eb.getActor();
        return new BehaviorComponent() {

            @Override
            public ReturnCode behave( float dt )
            {
                // 当在塔上方时 才有可能产生 导弹
                if(Math.abs(actor.getX()-400) <= 240 && MathUtils.randomBoolean(0.1f)){
                    aircraft_fire2(skeleton);
                    return ReturnCode.Success;
                }
                return ReturnCode.Failure;
            }
        };
    }

    // 定点攻击
    BehaviorComponent buildAircraft2(final EnemyBehavior eb)
    {
        // Aircraft2 patrols between two edge limits, turns at each end, and polls aircraft_fire2
        // while over the tower area. Missile direction follows the current flip.
        enemy_type_id = 5;
        final ComponentActor actor = eb.getActor();
        SkeletonComponent comp = getSkeletonComponent(actor);
        final Skeleton skeleton = comp.getSkeleton();
        final AnimationState as = comp.getAnimationState();
        final SpineData sd = getSpineData();

        int vx = moveSpeed();

        // 死亡
        BehaviorComponent die = buildDie();

        // 攻击
        final BehaviorComponent poll_fire =aircraft_poll_fire(eb, skeleton);

        // 左右移动
        MoveBehavior right_move = new MoveBehavior(actor).setVelocity(vx, 0);
        MoveBehavior left_move = new MoveBehavior(actor).setVelocity(-vx, 0);
        
        // The limits keep half of the scaled hit width inside the 0 to 800 span. For example,
        // hit_width 100 at scale 0.8 gives Lx 40 and Rx 760.
        final float Lx = eb.getCharacterData().hit_width * actor.getScaleX() / 2;
        final float Rx = 800 - Lx;
        // 边界
        final BehaviorComponent left_edge = new BehaviorComponent() {

            @Override
            public ReturnCode behave( float dt )
            {
                // Reaching the left limit turns the sprite to face right before reporting Success;
                // right_edge below mirrors this for the right limit.
                boolean reach_edge =  actor.getX() <= Lx;
                if(reach_edge){
                    skeleton.setFlipX(false); // right 
                }
                return reach_edge ? ReturnCode.Success : ReturnCode.Failure;
            }
        };
        final BehaviorComponent right_edge = new BehaviorComponent() {

            @Override
            public ReturnCode behave( float dt )
            {
                boolean reach_edge =  actor.getX() >= Rx;
                if(reach_edge){
                    skeleton.setFlipX(true); // left
                }
                return reach_edge ? ReturnCode.Success : ReturnCode.Failure;
            }
        };

        // 向左移动 超过宽度就结束
        SequenceRepeat move_to_left = new SequenceRepeat(new MonitorSelector(poll_fire, left_move), left_move);
        // Each direction runs poll_fire with the move as fallback, then the plain move. The same
        // poll_fire instance serves both directions.
        SequenceRepeat move_to_right = new SequenceRepeat(new MonitorSelector(poll_fire, right_move), right_move);

        SequenceRepeat sr; // 出生方向
        // Spawned right of centre, the first leg heads left to Lx and the second heads right to
        // Rx. The leaf after each leg cancels that leg's monitor before the other leg runs. At or
        // left of 400, the order is reversed.
        if(actor.getX() > 400){
            // 向左
            skeleton.setFlipX(true);
            MonitorSelector m1 = new MonitorSelector(left_edge, move_to_left);
            MonitorSelector m2 = new MonitorSelector(right_edge, move_to_right);
            sr = new SequenceRepeat(m1, new BehaviorComponent() {

                @Override
                public ReturnCode behave( float dt )
                {
                    m1.cancel();
                    return ReturnCode.Success;
                }
            }, m2, new BehaviorComponent() {

                @Override
                public ReturnCode behave( float dt )
                {
                    m2.cancel(); // 否则 right edge 就立即完成
                    
                    return ReturnCode.Success;
                }
            });
        }else{
            skeleton.setFlipX(false);
            MonitorSelector m1 = new MonitorSelector(left_edge, move_to_left);
            MonitorSelector m2 = new MonitorSelector(right_edge, move_to_right);
            sr = new SequenceRepeat(m2, new BehaviorComponent() {

                @Override
                public ReturnCode behave( float dt )
                {
                    m2.cancel();
                    return ReturnCode.Success;
                }
            }, m1, new BehaviorComponent() {
                @Override
                public ReturnCode behave( float dt )
                {
                    m1.cancel();
                    return ReturnCode.Success;
                }
            });
        }

        // 如果可能死亡
        MonitorSelector bt = new MonitorSelector(die, sr);

        as.setAnimation(0, sd.s("move"), true);

        // 播放音乐
        as.getHook().register(new MyUevent(sd.s("move"), 0, null) {

            @Override
            public boolean invoke( int trackIndex, Object payload )
            {
                // The sound is tied to the move animation through its hook at 0, not to a separate
                // sound loop.
                S.play(14);
                return false;
            }
        });

        // This is the animation state's own time scale, separate from the actor time scale that
        // on_die_start resets.
        as.setTimeScale(1.0397052f); // 速度快一点点
        
        return bt;
    }

    boolean test_shield()
    {
        // Shield check for parachute enemies. It only applies to an actor named "para" that
        // carries a "parachute" part which still has a shield. The shield is destroyed and the
        // animation switches to the unshielded fall2 or move2; true reports that a shield was used
        // up.
        final ComponentActor actor = getActor();
        String pn = actor.getName();
        if(pn == null || !pn.equals("para"))
            return false;

        ParachuteComponent pc = (ParachuteComponent) actor.getPartComponentByTag("parachute");
        if(pc == null)
            return false;

        if(!pc.has_shield())
            return false;

        pc.destroy_shield();

        SpineData sd = getSpineData();
        SkeletonComponent skcomp = getSkeletonComponent(actor);
        AnimationState as = skcomp.getAnimationState();
        Skeleton skeleton = skcomp.getSkeleton();
        if(pc.is_flying()){
            as.setAnimation(0, sd.s("fall2"), true);
        }else{
            as.setAnimation(0, sd.s("move2"), true);
        }
        // Slots are reset to the setup pose after the switch to the unshielded animation.
        skeleton.setSlotsToSetupPose();

        return true;
    }

    BehaviorComponent buildParachute2(final BirthInfo bi)
    {
        // Parachute variant with a shield. It adds a ParachuteComponent tagged "parachute", the
        // tag test_shield looks up, then falls while shooting and afterwards shoots from the
        // ground. The "1" animation keys are used while a shield exists and the "2" keys after it
        // is gone.
        final ComponentActor actor = getActor();
        SkeletonComponent skc = getSkeletonComponent(actor);
        final AnimationState as = skc.getAnimationState();
        final Skeleton skeleton = skc.getSkeleton();
        final SpineData sd = getSpineData();

        // 伞包组件
        final ParachuteComponent pc = new ParachuteComponent();
        pc.setTag("parachute");
        actor.addComponent(pc);

        actor.setPosition(bi.x0, bi.y0);

        final String fall1 = sd.s("fall1"), fall2 = sd.s("fall2");
        final String idle1 = sd.s("idle1"), idle2 = sd.s("idle2");
        final String shoot_air1 = sd.s("shootair1"), shoot_air2 = sd.s("shootair2");
        final String shoot_gr1 = sd.s("shootground1"), shoot_gr2 = sd.s("shootground2");

        // 死亡
        BehaviorComponent die = new BehaviorComponent() {
            int cc = 0;

            @Override
            public ReturnCode behave(float dt)
            {
                if (health.isAlive())
                    return ReturnCode.Failure;

                if (cc == 0) {
                    String anim;
                    // Four death keys: shielded and flying die1, shielded on the ground die3,
                    // unshielded and flying die2, unshielded on the ground die4.
                    if(pc.has_shield()){
                        anim = pc.is_flying() ? "die1": "die3";
                    }else{
                        anim = pc.is_flying() ? "die2": "die4";
                    }
                    on_die_start(anim);
                    cc++;
                }
                return ReturnCode.Success;
            }
        };

        // 落地
        BehaviorComponent min_land = new BehaviorComponent() {
            int cc = 0;

            @Override
            public ReturnCode behave(float dt)
            {
                // y = 100 is the landing line. At or below it, the fall branch ends and the idle
                // matching the shield state is set once.
                if(actor.getY() > 100){
                    return ReturnCode.Failure;
                }
                if(cc == 0){
                    cc++;
                    String anim = pc.has_shield() ? idle1 : idle2;
                    as.setAnimation(0, anim, true);
                }
                return ReturnCode.Success;
            }
        };

        // 面向炮塔
        if(actor.getX() > 400){
            // A spawn right of the tower faces left. Falling speed is moveSpeed straight down,
            // with no horizontal motion.
            skeleton.setFlipX(true);
        }
        
        // 下落
        MoveBehavior move = new MoveBehavior(actor).setVelocity(0, -moveSpeed());
        float interval = attack_interval()/1000.0f;

        /*** 空中射击 */
        EmitterSimulator2 sm2 = new EmitterSimulator2(interval).setEnabled(true);
        // Unlike the tank and assault emitters, these keep their default elapsed time. Air and
        // ground shooting each have their own emitter.
        Emit shoot_air = new Emit(sm2) {
            @Override
            public void invoke()
            {
                // The shield state is read at every shot, so losing the shield mid-fall switches
                // to the unshielded shoot and fall animations from the next shot on.
                String shoot = pc.has_shield() ? shoot_air1:shoot_air2;
                String fall = pc.has_shield() ? fall1 : fall2;
                as.setAnimation(0, shoot , false);
                as.addAnimation(0, fall, true, 0);
            }
        };
        
        /**** 地面射击 ***/
        EmitterSimulator2 sm3 = new EmitterSimulator2(interval).setEnabled(true);
        Emit shoot_ground = new Emit(sm3) {
            @Override
            public void invoke()
            {
                String shoot = pc.has_shield() ? shoot_gr1 : shoot_gr2;
                String idle = pc.has_shield() ? idle1 : idle2;
                as.setAnimation(0, shoot, false);
                as.addAnimation(0, idle, true, 0);
            }
            
        };

        //  游戏结束动画
        BehaviorComponent win_idle = new BehaviorComponent() {
            int cc = 0;

            @Override
            public ReturnCode behave(float dt)
            {
                if (getPg().isEnemyWin() == false)
                    return ReturnCode.Failure;
                // play win 
                if(cc == 0){
                    cc++;
                    do_parachute_win_idle();
                }
                return ReturnCode.Success; // always success
            }
        };

        // 下落+空中攻击
        MonitorSelector sr = new MonitorSelector(min_land, new ParallelSelector1(move, shoot_air));

        // ----- 地面攻击（放弃移动，防止射偏） -------------//
        SequenceRepeat seq = new SequenceRepeat(sr, new Repeat(new MonitorSelector(win_idle, shoot_ground), -1));

        // -------- 分离死亡监听器 ----------------//
        MonitorSelector bt = new MonitorSelector(die, seq);

        // Starts on the shielded fall animation.
        as.setAnimation(0, fall1, true);

        // ---------- 动画事件 -------------//
        // shoot_air -> fire
        as.getHook().register(new MyUevent(shoot_air1, 0.5f, null) {

            @Override
            public boolean invoke( int trackIndex, Object payload )
            {
                // All four shoot animations call shoot_parachute from their hooks, so air and
                // ground shots use the same aimed bullet.
                EnemyBehavior.this.shoot_parachute();
                return false;
            }

        });
        as.getHook().register(new MyUevent(shoot_air2, 0.5f, null) {

            @Override
            public boolean invoke( int trackIndex, Object payload )
            {
                EnemyBehavior.this.shoot_parachute();
                return false;
            }

        });
        // shoot_ground -> fire
        as.getHook().register(new MyUevent(shoot_gr1, 0.5f, null) {

            @Override
            public boolean invoke( int trackIndex, Object payload )
            {
                EnemyBehavior.this.shoot_parachute();
                return false;
            }

        });
        as.getHook().register(new MyUevent(shoot_gr2, 0.5f, null) {

            @Override
            public boolean invoke( int trackIndex, Object payload )
            {
                EnemyBehavior.this.shoot_parachute();
                return false;
            }

        });

        return bt;
    }
    
    BehaviorComponent buildParachute(final EnemyBehavior eb)
    {
        // Shieldless parachute. It dies with die1 above the landing line and die2 at or below it.
        // It falls while shoot1 fires, then on the ground repeats shoot2, with the win-idle check
        // placed ahead of it.
        enemy_type_id = 2;
        ComponentActor actor = eb.getActor();
        final AnimationState as = toAs(eb);
        final Skeleton skeleton = eb.getSkeleton(actor);
        final SpineData sd = eb.getSpineData();

        // 死亡
        BehaviorComponent die = new BehaviorComponent() {
            int cc = 0;

            @Override
            public ReturnCode behave(float dt)
            {
                if (health.isAlive())
                    return ReturnCode.Failure;

                if (cc == 0) {
                    String anim = actor.getY()>100 ? "die1" : "die2";
                    on_die_start(anim);
                    cc++;
                }
                return ReturnCode.Success;
            }
        };

        // 到达地面
        BehaviorComponent min_land = new BehaviorComponent() {
            int cc = 0;

            @Override
            public ReturnCode behave(float dt)
            {
                if(actor.getY() > 100){
                    return ReturnCode.Failure;
                }
                if(cc == 0){
                    cc++;
                    as.setAnimation(0, sd.s("idle2"), true);
                }
                return ReturnCode.Success;
            }
        };

        if (actor.getX() > 400) {
            skeleton.setFlipX(true);
        }

        // 下落
        MoveBehavior move = new MoveBehavior(actor).setVelocity(0, -moveSpeed());

        // 空中发射
        float interval = attack_interval() / 1000.0f;
        EmitterSimulator2 sm2 = new EmitterSimulator2(interval).setEnabled(true);
        Emit shoot_emit1 = new Emit(sm2) {

            @Override
            public void invoke()
            {
                as.setAnimation(0, sd.s("shoot1"), false);
                as.addAnimation(0, sd.s("idle1"), true, 0);
            }

        };

        // 地面射击
        EmitterSimulator2 sm3 = new EmitterSimulator2(interval).setEnabled(true);
        Emit shoot_emit2 = new Emit(sm3) {

            @Override
            public void invoke()
            {
                as.setAnimation(0, sd.s("shoot2"), false);
                as.addAnimation(0, sd.s("idle2"), true, 0);
            }

        };

        // win idle
        BehaviorComponent win_idle = new BehaviorComponent() {
            int cc = 0;

            @Override
            public ReturnCode behave( float dt )
            {
                if(!getPg().isEnemyWin()){
                    return ReturnCode.Failure;
                }
                if(cc == 0){
                    cc++;
                    do_parachute_win_idle();
                }
                return ReturnCode.Success;
            }
        };

        // 下落 + 空中发射
        MonitorSelector sr = new MonitorSelector(min_land, new ParallelSelector1(move, shoot_emit1));

        // 地面发射
        SequenceRepeat seq = new SequenceRepeat(sr, new Repeat(new MonitorSelector(win_idle, shoot_emit2), -1));

        // 分离死亡监听器
        MonitorSelector bt = new MonitorSelector(die, seq);

        // Starts on idle1, not on a fall key.
        as.setAnimation(0, sd.s("idle1"), true);

        // ---------- 动画事件 --------//
        // shoot1 -> fire
        as.getHook().register(new MyUevent(sd.s("shoot1"), 0.5f, null) {

            @Override
            public boolean invoke( int trackIndex, Object payload )
            {
                EnemyBehavior.this.shoot_parachute();
                return false;
            }
        });
        // shoot2 -> fire
        as.getHook().register(new MyUevent(sd.s("shoot2"), 0.5f, null) {

            @Override
            public boolean invoke( int trackIndex, Object payload )
            {
                EnemyBehavior.this.shoot_parachute();
                return false;
            }
        });

        return bt;
    }

    /**
     * One counter for all enemies, never reset; each tank move start takes the next value.
     */
    static int soundTag = 1;
    
    /**
     * Only the three named events sawTower, chopTower and tankShoot produce sounds; any other
     * Spine event is ignored.
     */
    static class AnimationListener extends AnimationState.AnimationStateAdapter
    {
        @Override
        public void event( int trackIndex, Event event )
        {
            String n = event.getData().getName();
            if (n.equals("sawTower")) {
                S.play(58);
            } else if (n.equals("chopTower")) {
                S.play(57);
            } else if (n.equals("tankShoot")) {
                S.play(52); // 开炮
            }
        }
    }

    /**********************定义一些通用的有潜力的行为****************************/

    /**
     * 定时发射
     * 可对发射进行扩展
     * invoke 
     *
     */
    static class Emit implements BehaviorComponent
    {
        EmitterSimulator2 simulator2;
        /**
         * failed is returned while the emitter has no shot ready and is Running by default; ok is
         * returned after invoke. Both can be changed through the setters.
         */
        ReturnCode failed = ReturnCode.Running;
        ReturnCode ok = ReturnCode.Success;

        public Emit(EmitterSimulator2 sm2){
            this.simulator2 = sm2;
        }

        public ReturnCode getFailed()
        {
            return failed;
        }

        public void setFailed( ReturnCode failed )
        {
            this.failed = failed;
        }

        public ReturnCode getOk()
        {
            return ok;
        }

        public void setOk( ReturnCode ok )
        {
            this.ok = ok;
        }

        @Override
        public ReturnCode behave( float dt )
        {
            // update advances the emitter's time before take is asked whether a shot is ready;
            // invoke runs only when take returns true.
            simulator2.update(dt);
            if(!simulator2.take())
                return failed;
            invoke();
            return ok;
        }

        /**
         * Empty by default; subclasses override it to switch animations.
         */
        public void invoke()
        {

        }
    }

    /**********************给一个定义发射的接口***********************/

    void aircraft_fire()
    {
        // The missile leaves from the aircraft's own position, not from an emit slot. It gets a
        // BulletBox of type 2 with this enemy's power and is thrown left and down with gravity
        // -300. With bulletSpeed 220, vx is -220 and vy is -55 by integer division; 221 also gives
        // -55.
        final ComponentActor actor = getActor();
        final CharacterData cd = getCharacterData();
        ComponentActor bullet = Objects.getCA();
        // The config key is read from CharacterData here, while prepare_shoot reads it from
        // dataSource.
        BulletConfig conf = PlatformDC.get().csv().getBulletConfig(cd.getString("config", null));
        buildBullet(bullet, conf);
        bullet.setPosition(actor.getX(), actor.getY());

        BulletBox bb = Objects.getComponent(BulletBox.class);
        bb.set(conf);
        bb.setType(2);
        bb.setPower(getPower());
        bullet.addComponent(bb);

        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        dc.vx = -bullet_speed();
        dc.vy = -bullet_speed() / 4;
        dc.ax = 0;
        dc.ay = -300;
        bullet.addComponent(dc);

        // The scale percent is applied again through Helper together with the box, after
        // buildBullet has already set the actor scale from the same key.
        float scale = dataSource.getInt("scale", 100)/100.0f;
        Helper.setBulletScale(bullet, bb, scale);

        getPg().addBullet(bullet);
        
        // play
        S.play(13);
    }

    ComponentActor buildBullet(ComponentActor bullet, BulletConfig conf)
    {
        // Fills the given actor, or one from Objects.getCA when null, with the visual from the
        // bullet config. That is either an image or a Spine skeleton whose root bone follows the
        // actor's rotation on each update and whose flip copies the shooter's. Either way, the
        // actor scale comes from the "scale" percent.
        if(bullet == null){
            bullet = Objects.getCA();
        }
        BulletConfig.BulletType type = conf.getResource_type();
        if(type == BulletConfig.BulletType.Image){
            bullet.addComponent(conf.buildImage(conf.getResourceName()));
        }else if(type == BulletConfig.BulletType.Spine){
            String bulletname = conf.getResourceName();
            final SkeletonComponent skc = conf.buildSkeleton(bulletname);
            bullet.addComponent(skc);
            
            final ComponentActor actor = bullet;
            skc.setHook(new SkeletonComponent.Hook() {

                @Override
                public void update( Skeleton skeleton )
                {
                    float r = actor.getRotation();
                    skeleton.getRootBone().setRotation(r);
                }
            });
            Skeleton me_skeleton = getSkeletonComponent(getActor()).getSkeleton();
            SkeletonComponent bullet_skc = skc;
            bullet_skc.getSkeleton().setFlipX(me_skeleton.getFlipX());
            // auto start
            String[] ss = bulletname.split(":");
            // A Spine resource name needs the form "spineName:animationKey"; a name without ':'
            // has no ss[1].
            SpineData sd = PlatformDC.get().csv().getSpineData(ss[0]);
            AnimationState bullet_as = bullet_skc.getAnimationState();
            bullet_as.setAnimation(0, sd.s(ss[1]), true);
        }

        float scale = dataSource.getInt("scale", 100)/100.0f;
        bullet.setScale(scale);
        return bullet;
    }

    ComponentActor prepare_shoot()
    {
        // Builds a bullet at the emit slot's world position and leaves its motion to the caller.
        // Returns null without an emit slot, or when the slot has no attachment.
        if(emitSlot == null)
            return null;
        
        final ComponentActor actor = getActor();
        Slot slot = emitSlot;

        Skeleton skin = slot.getSkeleton();
        Bone bone = slot.getBone();

        // Copies the actor scale onto the root bone and recomputes world transforms, so the bone
        // position matches the scaled skeleton at this moment.
        skin.getRootBone().setScale(actor.getScaleX(), actor.getScaleY());
        skin.updateWorldTransform();

        // The slot must hold a RegionAttachment, because of the direct cast.
        RegionAttachment region_attach = (RegionAttachment) slot.getAttachment();
        if(region_attach == null){
            return null;
        }

        float cx = emitOffx(), cy = emitOffy();
        // Example: offset (10, 0), attachment scale 2 and rotation 90 degrees gives (0, 20) before
        // localToWorld. v is the shared static dxy, so its values are copied into x and y before
        // anything else can reuse it.
        Vector2 v = dxy.set(cx, cy).scl(region_attach.getScaleX(), region_attach.getScaleY()).rotate(region_attach.getRotation());

        bone.localToWorld(v);
        v.add(actor.getX(), actor.getY());
        
        float x = v.x, y = v.y;

        BulletConfig config = PlatformDC.get().csv().getBulletConfig(dataSource.getString("config", null));

        ComponentActor bullet = buildBullet(null, config);
        bullet.setPosition(x, y);

        BulletBox box = Objects.getComponent(BulletBox.class);
        box.set(config);
        box.setType(2);
        box.setPower(getPower());
        bullet.addComponent(box);

        return bullet;
    }

    /**
     * Scratch vector shared by every instance; its value only holds within a single prepare_shoot
     * call.
     */
    private static final Vector2 dxy = new Vector2();
    
    ComponentActor shoot_parachute()
    {
        // Parachute shot: a slot-based bullet aimed by parachute_dynamic, whose gravity of -200 is
        // replaced with a weak -10.
        ComponentActor bullet = prepare_shoot();
        if(bullet == null)
            return null;
        DynamicComponent dc = parachute_dynamic(bullet_speed(), bullet.getX(), bullet.getY());
        dc.ay = -10;
        bullet.addComponent(dc);

        getPg().addBullet(bullet);
        
        // play
        S.play(31);
        return bullet;
    }

    ComponentActor shoot_tank()
    {
        // The launch angle is the slot bone's world rotation plus the attachment rotation,
        // mirrored when flipped. The slot is read before prepare_shoot's null check.
        Slot slot = emitSlot;
        Skeleton skin = slot.getSkeleton();

        ComponentActor bullet = prepare_shoot();
        if(bullet == null)
            return null;

        float rt = slot.getBone().getWorldRotation()+((RegionAttachment)slot.getAttachment()).getRotation();
        boolean fx = skin.getFlipX();
        // Mirroring example: with rt 30, an unflipped shell launches at 30 degrees and a flipped
        // one at 150. At speed 220 the flipped shell gets vx about -190.5 and vy 110.
        float pitch = fx ? (180 - rt) : rt;
        DynamicComponent dc = tank_dynamic(bullet_speed(), pitch, bullet.getX(), bullet.getY());
        // tank_dynamic's random range of -600 to -400 becomes -480 to -320 here.
        dc.ay *= 0.8f; // 重力减为 0.8 倍
        bullet.addComponent(dc);

        getPg().addBullet(bullet);
        
        // play
        S.play(52);
        return bullet;
    }

    void aircraft_fire2(final Skeleton skeleton)
    {
        // Level-flight missile from the aircraft's position. It is fired along the facing (flipped
        // means left), with no initial vertical speed, gravity -300 and time scale 1.
        final ComponentActor actor = getActor();
        final CharacterData cd = getCharacterData();
        ComponentActor bullet = Objects.getCA();

        BulletConfig conf = PlatformDC.get().csv().getBulletConfig(cd.getString("config", null));
        buildBullet(bullet, conf);
        bullet.setPosition(actor.getX(), actor.getY());

        BulletBox bb = Objects.getComponent(BulletBox.class);
        bb.set(conf);
        bb.setType(2);
        bb.setPower(getPower());
        bullet.addComponent(bb);

        float scale = dataSource.getInt("scale", 100)/100.0f;
        Helper.setBulletScale(bullet, bb, scale);

        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        int vx = bullet_speed();
        dc.vx = skeleton.getFlipX() ? -vx : vx;
        dc.vy = 0;
        dc.ax = 0;
        dc.ay = -300;
        dc.time_scale = 1;
        bullet.addComponent(dc);

        getPg().addBullet(bullet);

        // play
        S.play(13);
    }

    DynamicComponent tank_dynamic( float vx0, float pitch, float x, float y )
    {
        // Splits the speed along the pitch in degrees. Gravity is drawn between -600 and -400 for
        // each shell, so shells from the same tank land at different distances.
        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        dc.ax = 0;
        dc.ay = MathUtils.random(-600, -400);
        dc.vx = MathUtils.cosDeg(pitch)*vx0;
        dc.vy = MathUtils.sinDeg(pitch)*vx0;

        return dc;
    }

    // 重力加速度
    DynamicComponent parachute_dynamic( float vx0, float x, float y )
    {
        // Aims at the player, or at the fixed point (400, 250) when there is none. atan2 gives
        // radians, so the radian MathUtils.cos and sin are used here. Example with no player, from
        // (600, 450): dx and dy are both -200, pitch is -3π/4, and at speed 220 vx and vy are each
        // about -155.6.
        DynamicComponent dc = Objects.getComponent(DynamicComponent.class);
        dc.ax = 0;
        dc.ay = -200;

        final ComponentActor player = getPg().player;
        // 当前位置
        float dx, dy, pitch;
        if(player == null){
            dx = 400 - x;
            dy = 250 - y; // 固定
        }else{
            dx = player.getX() - x;
            // The aim point is 40 to 80 below the player's y.
            dy = player.getY() - MathUtils.random(40, 80) - y; // 随机偏移，防止同时攻击一个点
        }
        pitch = (float) Math.atan2(dy, dx);
        dc.vx = MathUtils.cos(pitch)*vx0;
        dc.vy = MathUtils.sin(pitch)*vx0;

        return dc;
    }

    void handleEvent(int tag, Object data)
    {
    }

    BehaviorComponent do_parachute_win_idle()
    {
        // Puts the parachute enemy into looping idle2 for the enemy-win state and returns null.
        SpineData sd = getSpineData();
        toAs(this).setAnimation(0, sd.s("idle2"), true);
        return null;
    }

    void attack_callback()
    {
        // Melee damage from the assault and giant attack hooks: the enemy's power goes to
        // on_player_hurt.
        getPg().on_player_hurt(getPower());
    }

    public static class BirthInfo
    {
        /**
         * Spawn data for the aircraft and parachute trees. x0 and y0 give the start point; left
         * set to true runs the aircraft's rightward leg t1 first.
         */
        boolean left; // 向左转
        float x0, y0;

        BirthInfo dir(boolean left){
            this.left=left;
            return this;
        }
        
        BirthInfo pos(float x, float y){
            this.x0 = x;
            this.y0 = y;
            return this;
        }
    }

    // 是否接近 指定位置
    static class CloseTower extends BehaviorComponentAdapter
    {
        /**
         * Range test around a fixed x. Success when |actor x - x| <= radius: with x 400 and radius
         * 150, an actor at 520 succeeds and one at 600 fails. onFirstClose runs only on the first
         * success after construction or a cancel.
         */
        EnemyBehavior behavior;
        int x;
        int radius;
        int cc = 0;

        public CloseTower( EnemyBehavior eb, int tower_x, int radius )
        {
            this.behavior = eb;
            this.x = tower_x;
            this.radius = radius;
        }

        @Override
        public ReturnCode behave( float dt )
        {
            ComponentActor actor = behavior.getActor();
            // Only horizontal distance counts; y is ignored.
            if(Math.abs(actor.getX()-x) > radius)
                return ReturnCode.Failure;

            if(cc == 0){
                cc++;
                onFirstClose();
            }

            return ReturnCode.Success;
        }

        @Override
        public void cancel()
        {
            // The reset lets a cancelled tree run onFirstClose again, for example the tank
            // switching back to idle after a draw-back.
            cc = 0;
        }

        protected void onFirstClose()
        {

        }
    }

    
}
