/*
 * Holds game-wide constants: floor heights per level kind, shared colors, buff panel layout, buff
 * ids, and per-buff or per-level-type tuning tables. Buff ids are contiguous from BUF_ID_0, so the
 * id-to-index helpers turn an id into a position in the per-buff tables. The stimulant tables are
 * instead indexed by the level type that Levels.type returns for a global level number.
 */
package com.misalix.stickboy.newworld;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import java.util.TimeZone;

public class Const {
    public final static int TOWER_FLOOR = 100;
    public final static int KONGFU_FLOOR = 120;
    public final static int AIR_FLOOR = 110;
    public final static int ROBOT_FLOOR = 120;

    //----------------------------
    public final static Vector2 v0 = new Vector2();

    public static final Color mask_color = new Color(0.1f, 0.1f, 0.1f, 0.65f);
    public static final Color coin_color = new Color(1.0f, 0.99215686f, 0.8117647f, 1f);
    public static final Color color0     = new Color(0.6627451f, 0.41568628f, 0.17254902f, 1f);

    public static final int SUBMARINE_WATER_Y = 360;

    //--------------------------设置项---------------------------
    public static final String ENDLESS_SCORE = "eScore";
    public static final int ENDLESS_LOCK_STARS = 50;

    //---------------------------buffs----------------------------
    public static final short BUF_DX = 80;
    public static final short BUF_Y = 40;
    public static final short LINE_0_X0 = 50;
    public static final short LINE_0_Y = 440;
    public static final short LINE_0_X1 = 750;
    public static final short BTN_X_X = 646;
    public static final short BTN_X_Y = 405;

    private static final String[] BUF_NAME = {
            "Bomb",
            "Ice",
            "Heal",
            "Shield",
            "Stimulant",
            "Portal",
    };
    
    /**
     * Ids run from 0 to 5 with no gaps, so BUF_NUM = 5 - 0 + 1 = 6. That matches the six entries
     * of BUF_NAME and of each per-buff table, so adding a buff means extending every one of them
     * in the same order.
     */
    public static final int
            BUF_ID_0        = 0
            ,BUF_ID_BOMB    = BUF_ID_0 + 0
            ,BUF_ID_ICE     = BUF_ID_0 + 1
            ,BUF_ID_HEAL    = BUF_ID_0 + 2
            ,BUF_ID_SHIELD  = BUF_ID_0 + 3
            ,BUF_ID_STIMULANT = BUF_ID_0 + 4
            ,BUF_ID_PORTAL  = BUF_ID_0 + 5
            ,BUF_ID_end     = BUF_ID_PORTAL
            ,BUF_NUM        = (BUF_ID_end - BUF_ID_0 + 1)
            ;

    /**
     * Out-of-range ids give null rather than throwing: id 2 returns "Heal" and id 6 returns null.
     */
    public static String buf_id_to_name(int id){
        if(id>=BUF_ID_0 && id<=BUF_ID_end){
            return BUF_NAME[id-BUF_ID_0];
        }
        return null;
    }

    // 本机的时区，以毫秒为单位
    void f() {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getRawOffset();
    }

    /**
     * Per-buff tables follow BUF_NAME order. Heal cools down for 90 in normal levels but 30 in
     * endless ones, and persistentTime is 0 for Bomb, Heal and Portal.
     */
    private static final float[] coolingTime_endless = {2,12,30,10,8,3};
    private static final float[] coolingTime = {15,30,90,35,35,15};
    private static final float[] persistentTime = {0,8,0,8,5,0};
    /**
     * These two tables have one entry per level type, TOWER 0 to BOX 5. getStimulantSpeed and
     * getStimulantPowerK read them by level type, not by buff index.
     */
    private static final float[] STIMULANT_SPEED = {1.5f,1,1.5f,1.2f,1.2f,1.2f};
    private static final float[] STIMULANT_POWER = {2,2,2,2,2,2};

    public static float getPersistentTime(int bid, int glv){
        return persistentTime[buf_id_to_index(bid)];
    }

    public static int buf_id_to_index(int bid){
        if(bid >= BUF_ID_0 && bid <= BUF_ID_end)
            return bid - BUF_ID_0;
        return -1;
    }

    /**
     * The value depends on the kind of the level: a TOWER level gives 12 and a BOX level 1, while
     * a type outside the six gives 0.
     */
    public static int getBombPower(int glv){
        int type = Levels.type(glv);
        switch (type){
            case Levels.BOX: return 1;
            case Levels.TOWER: return 12;
            case Levels.AIR: return 3;
            case Levels.SUBMARINE: return 3;
            case Levels.KONGFU: return 3;
            case Levels.ROBOT: return 4;
            default: return 0;
        }
    }

    public static int getHealPercent(int glv) {
        return 30;
    }


    public static float getStimulantSpeed(int glv) {
        int type = Levels.type(glv);
        return STIMULANT_SPEED[type];
    }

    public static float getStimulantPowerK(int glv) {
        int type = Levels.type(glv);
        return STIMULANT_POWER[type];
    }

    public static int getStimulantPowerB(int glv) {// 加点，赋加的值
        return 0;
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the
     * cooldowns for every later caller.
     */
    public static float[] getCoolingTime(int glv) {
        return Levels.isEndlessLv(glv) ? coolingTime_endless : coolingTime;
    }

    //----------------------------------------
    public final static int BULLET_TYPE_PLAYER    = 1;//角色发出的
    public final static int BULLET_TYPE_ENEMY     = 2;//敌人发出的
    //----------------------------------------
    public static final int TANK_DEGREE_START = 0;
    public static final int TANK_DEGREE_END = 40;
    //----------功夫---------
    public static final int KONGFU_PLAYER_ATTACK_RADIUS = 70;
    public static final int KONGFU_TIEGOU_ATTACK_INTERVAL = 2000;
    public static final int KONGFU_RUSHER_ATTACK_INTERVAL = 1500;
}
