/*
 * Maps global level numbers to their kind and local offset through the CSV level table, creates
 * and starts the screen for a level, and works out which endless levels the player's stars unlock.
 * Levels above level_count are endless. check and replace build and apply a one-to-one character
 * substitution.
 */
package com.misalix.stickboy.newworld;

import com.misalix.common.BaseGame;
import com.misalix.common.Utils;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.stickboy.data.CSV_center;
import com.misalix.stickboy.newworld.airplane.ScreenAir;
import com.misalix.stickboy.newworld.boxing.FooScreen;
import com.misalix.stickboy.newworld.kongfu.ScreenKongFu;
import com.misalix.stickboy.newworld.robot.ScreenRobot;
import com.misalix.stickboy.newworld.submarine.ScreenSubmarine;
import com.misalix.stickboy.newworld.tower.ScreenTower;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Levels {

    /**
     * Level kinds; the values 0 to 5 are also indexes into the per-type tables in Const.
     */
    public static final byte TOWER = 0;
    public static final byte AIR = 1;
    public static final byte KONGFU = 2;
    public static final byte SUBMARINE = 3;
    public static final byte ROBOT = 4;
    public static final byte BOX = 5;
    public static final byte TYPE_NUMBER = 6;

    public static String levelTypeToName(int levelType) {
        switch (levelType){
            case TOWER: return "T";
            case AIR: return "A";
            case KONGFU: return "K";
            case SUBMARINE: return "S";
            case ROBOT: return "R";
            case BOX: return "B";
            default: throw new IllegalArgumentException("illegal level type");
        }
    }

    private Levels(){}

    public static int type(int glv){
        // type and offset both look up the level row in the CSV data on each call.
        return PlatformDC.get().csv().getGlvObj(glv).getType().getType();
    }

    public static int offset(int glv){
        return PlatformDC.get().csv().getGlvObj(glv).getLlv();
    }

    public static int level_count(){
        return 90;
    }

    /**
     * Unknown types throw rather than returning null.
     */
    public static CommonScreen make2(int glv){
        BaseGame game = Utils.getBaseGame();
        switch (type(glv)){
            case TOWER:     return new ScreenTower(game);
            case AIR:       return new ScreenAir(game);
            case KONGFU:    return new ScreenKongFu(game);
            case SUBMARINE:    return new ScreenSubmarine(game);
            case ROBOT:    return new ScreenRobot(game);
            case BOX:      return new FooScreen(game);
            default: throw new IllegalArgumentException("glv = " + glv);
        }
    }

    public static boolean isEndlessLv(int currentLv){
        // With 90 regular levels, level 91 and above are endless.
        return currentLv > level_count();
    }

    /**
     * Global levels are numbered from 1, so index i maps to level i + 1. The scan starts at 91 and
     * returns the first endless level of the requested kind, or -1.
     */
    public static int getEndlessGLV(int type) {
        if(type<TOWER || type>= TYPE_NUMBER)    return -1;
        CSV_center csv = PlatformDC.get().csv();
        int len = csv.getGlvLen();
        for(int i=level_count();i<len; ++i){
            int gtype = csv.getGlvObj(i+1).getType().getType();
            if(gtype == type)
                return i + 1;
        }
        return -1;
    }

    public static final int[] endless_star = {
            5, // Endless 1
            10, // Endless 2
            15,
            25,
            35,
            50,
    };

    public static int calcUnlockedEndless(Settings setting) {
        if(setting == null)
            setting = PlatformDC.get().getSettings();
        int totalStar = setting.getTotalStar();
        int i = -1;
        // Counts the thresholds reached, relying on their ascending order: 20 stars passes 5, 10
        // and 15, so i ends at 2 and 3 endless levels are unlocked. Fewer than 5 stars gives 0.
        for(int idx=0; idx<endless_star.length; ++idx){
            if(totalStar>= endless_star[idx])
                i = idx;
        }
        return ++i;
    }

    public static boolean triggerEndless() {
        Settings settings = PlatformDC.get().getSettings();
        int unlocked = calcUnlockedEndless(settings);
        return settings.triggerEndless(unlocked);
    }

    // from 中不能有重复字符，且 from 与 to 必须是同一字符集合
    public static Map<Character,Character> check(CharSequence from, CharSequence to){
        int length = from.length();
        int len2 = to.length();
        if(length != len2)
            throw new IllegalArgumentException("length of the two set are not equal");
        Character[] temp = new Character[length];
        for(int i=0; i<length; ++i){
            temp[i] = from.charAt(i);
        }
        // Sorting both sets puts duplicates next to each other and lets the two sets be compared
        // position by position. "abc" to "cab" passes and maps a to c, b to a and c to b.
        Arrays.sort(temp);
        for(int i=1;i<length; ++i){
            if(temp[i-1].equals(temp[i]))
                throw new IllegalArgumentException("two same char in from : " + temp[i]);
        }
        Character[] temp2 = new Character[length];
        for(int i=0; i<length; ++i){
            temp2[i] = to.charAt(i);
        }
        Arrays.sort(temp2);

        for(int i=0; i<length; ++i){
            if (!temp[i].equals(temp2[i]))
                throw new IllegalArgumentException("from set char=["+temp[i]+"] is not appeared in to set");
        }
        //-------------从字符到字符的映射--------------------
        Map<Character,Character> map = new HashMap<Character, Character>();
        for (int i=0;i<length; ++i){
            map.put(from.charAt(i),to.charAt(i));
        }
        return map;
    }

    /**
     * to 与 from长度必须相同
     */
    public static String replace(CharSequence from, CharSequence to, CharSequence s){
        Map<Character,Character> map = check(from, to);
        int length = s.length();
        char[] chars = new char[length];
        for(int i=0; i< length; ++i){
            char c0 = s.charAt(i);
            // Every character of s must appear in from, since the map only has entries for those
            // characters.
            chars[i] = map.get(c0).charValue();
        }
        return new String(chars);
    }

    public static void startLevel(int updateGLV) {
        CommonScreen cs = Levels.make2(updateGLV);
        // The screen is set up for the level before it is shown.
        cs.setup(updateGLV);
        Utils.getBaseGame().setScreen(cs);
        S.play(10);

        FlurryMessage message = FlurryMessage.level("level_start", updateGLV);
        PlatformUtils.flurry(message);
        Settings settings = PlatformDC.get().getSettings();
        if(settings.testAndSetFirstPlay(updateGLV)){
            // The same message object is sent again under a second key when testAndSetFirstPlay
            // reports that this is the level's first play.
            message.key = "level_first_play";
            PlatformUtils.flurry(message);
        }
    }
}
