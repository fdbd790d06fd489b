/*
 * Replays a list of enemy spawn orders against accumulated game time, handing back at most one
 * order per update once its born time is reached. When loop is set, the list repeats forever.
 */
package com.misalix.stickboy.newworld;

public class EnemyEmitter2 {
    SimpleList<EnemyOrderItem> list;
    boolean loop;
    int index;
    float elapsed;
    /**
     * This is an absolute due time compared with elapsed. Born times are in milliseconds, so each
     * step adds the gap divided by 1000.
     */
    float next;      // in seconds
    long t0;
    public EnemyEmitter2(SimpleList<EnemyOrderItem> items, boolean loop){
        this.list = items;
        this.loop = loop;
        this.index = 0;
        this.elapsed = 0;
        if(list.size() > 0)
            next = 1f * list.get(0).getBornTime() / 1000;
        t0 = System.currentTimeMillis();
    }

    // 整个序列的时长（秒）
    private float getPeriod() {
        int size = list.size();
        return list.get(size-1).getBornTime() / 1000f;
    }

    public boolean hasEnemy(){
        return loop || index < list.size();
    }

    public EnemyOrderItem update(float dt){
        this.elapsed += dt;
        if(elapsed < next)  return null;
        int size = list.size();
        if(index >= size){
            return null;
        }
        EnemyOrderItem eo = list.get(index);
        ++index;
        if(index >= size){
            if(loop){
                index = 0;
                // On wrap-around the first item's born time is reused as the gap: born times 1000
                // and 3000 fire at 1 s, 3 s, then 4 s.
                next += 1f * list.get(0).getBornTime() / 1000;
            }
        }else{
            next += 1f * (list.get(index).getBornTime() - list.get(index - 1 ).getBornTime()) / 1000;
        }
        return eo;
    }
}
