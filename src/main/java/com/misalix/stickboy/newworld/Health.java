/*
 * Hit-points component registered under its tag. addHP is the entry point: it ignores dead actors
 * and clamps healing at max. Damage goes through the actor's buffs, where a Shield blocks it and a
 * Defence scales it down. It then raises an event on the actor and returns true only when the
 * damage kills.
 */
package com.misalix.stickboy.newworld;

import com.misalix.components.ComponentActor;
import com.misalix.components.PartComponent;

public class Health extends PartComponent{
    int hp;
    int max = 1;

    public Health(){
        super();
        setTag(TAG);
    }
    public Health init(int max){
        this.max = max;
        this.hp = max;
        return this;
    }
    public Health init(int hp, int max){
        this.hp = hp;
        this.max = max;
        return this;
    }

    public Health(int hp, int max){
        this.hp = hp;
        this.max = max;
        setTag(TAG);
    }

    public Health(int hpMax){
        this(hpMax, hpMax);
    }

    public boolean isAlive(){return hp > 0;}
    public int getHp(){return hp;}
    public int getMax(){return max;}
    /**
     * max defaults to 1, so an uninitialised component gives 0 here rather than dividing by zero.
     */
    public float getPercent(){return hp * 1f / max;}

    public boolean addHP(int deltaHp){
        if(!isAlive())      return false;
        if(deltaHp > 0){
            return add(deltaHp);
        }
        if(deltaHp < 0){
            return dec(deltaHp);
        }
        return false;
    }

    /**
     * Sets hp directly, skipping clamping, buffs and events.
     */
    public void setHP_unsafe(int newHP){
        this.hp = newHP;
    }

    private boolean add(int deltaHp){
        hp = Math.min(max, hp + deltaHp);
        // Always reports false, so healing never counts as a kill.
        getActor().event((short) 3, 11, null);
        return false;
    }

    public boolean testShield(){
        ComponentActor actor = getActor();
        if(actor == null) return false;
        BufList bufList = actor.getComponentByType(BufList.class);
        if(bufList == null)     return false;
        Buf.Shield shield = (Buf.Shield)bufList.getBufByType(Buf.Shield.class);
        return shield!=null ;
    }

    private boolean dec(int deltaHp){
        //dilute
        ComponentActor actor = getActor();
        BufList bufList = actor.getComponentByType(BufList.class);
        if(bufList != null){
            //shield
            Buf.Shield shield = (Buf.Shield)bufList.getBufByType(Buf.Shield.class);
            if(shield != null){
                return false;
            }
            Buf.Defence defence = (Buf.Defence)bufList.getBufByType(Buf.Defence.class);
            if(defence != null){
                int percent = defence.getValueAt(0);
                // Integer division truncates toward zero: a deltaHp of -10 at 30 percent becomes
                // -10 - (-3) = -7. At 100 percent it becomes 0 and the hit is dropped.
                deltaHp -= ( deltaHp * percent / 100);
            }
            if(deltaHp >= 0)   return false;
        }
        //-------------------
        hp += deltaHp;
        if (isAlive()){
            actor.event((short) 3, 2, null);
            return false;
        }else{
            actor.event((short) 3, 1, null);
            return true;
        }
    }

    @Override
    public void reset() {
        super.reset();
        hp = 0;
        max = 1;
    }

    public static final String TAG = "hp";
}
