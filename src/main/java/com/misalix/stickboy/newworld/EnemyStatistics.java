/*
 * Tracks spawn and kill counts and keeps a display string in info, rewritten in place. In a
 * counted level it shows how many enemies remain; in an endless one it shows how many were killed.
 */
package com.misalix.stickboy.newworld;

public class EnemyStatistics {
    public static final int TYPE_ENEMY_LEFT = 1;
    public static final int TYPE_ENEMY_ENDLESS = 2;
    int added;
    int killed;
    public final StringBuilder info = new StringBuilder();
    int type = -1;
    long total_number;

    public EnemyStatistics() {
        type = TYPE_ENEMY_ENDLESS;
        info.append('0');
    }

    public EnemyStatistics(long number) {
        total_number = number;
        type = TYPE_ENEMY_LEFT;
        info.append(number);
    }

    public boolean isEndless(){
        return type == TYPE_ENEMY_ENDLESS;
    }

    public void onAddEnemy(int left) {
        if(type == TYPE_ENEMY_LEFT){
            ++added;
            info.setLength(0);
            // Remaining is the part of the total not yet added plus left: total 20, added 5 and
            // left 3 shows 18.
            info.append(total_number - added + left);
        }
    }

    public void onEnemyOut(int left) {
        if(type == TYPE_ENEMY_LEFT){
            info.setLength(0);
            info.append(total_number - added + left);
        }
    }

    /**
     * Returns the remaining count without the left term; in endless mode it returns 0 and changes
     * nothing.
     */
    public long onAddEnemy() {
        if(type == TYPE_ENEMY_LEFT){
            ++ added;
            info.setLength(0);
            info.append(total_number - added);
            return total_number - added;
        }
        return 0;
    }

    public int getAdded(){
        return added;
    }
    public long getTotalNumber(){
        return total_number;
    }
    public int getKilled(){
        return killed;
    }

    /**
     * Kills are always counted, but the text only follows them in endless mode.
     */
    public void onKilledEnemy(){
        ++killed;
        if(type == TYPE_ENEMY_ENDLESS){
            info.setLength(0);
            info.append(killed);
        }
    }
}
