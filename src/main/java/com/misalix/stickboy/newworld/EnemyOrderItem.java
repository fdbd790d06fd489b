/*
 * One row of a spawn table, read by column letter: where and when an enemy is born, which
 * character it is, and an optional bundle index. toDataSource resolves these through the CSV data
 * into a DataSource.
 */
package com.misalix.stickboy.newworld;

import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.data.CSV_center;
import com.smilerlee.util.lcsv.Column;

public class EnemyOrderItem{
    @Column(name = "B")
    int bornX;
    @Column(name = "C")
    int bornY;
    @Column(name = "D")
    int time;   // in millis
    @Column(name = "E")
    String charKey;
    @Column(name = "F")
    int bundleIndex; // < 0 : empty, otherwise: index of data

    public DataSource toDataSource() {
        CSV_center csv = PlatformDC.get().csv();
        CharacterData charData = csv.getCharData(charKey);
        int i = this.bundleIndex;
        // A negative index yields BundleData.EMPTY instead of a lookup.
        BundleData bundleData = (i < 0 ? BundleData.EMPTY : csv.getBundleData(i));
        return new DataSource(charData, bundleData);
    }

    public int getBornX() {
        return bornX;
    }

    public int getBornY() {
        return bornY;
    }

    public float getBornX(DataSource data) {
        float rtn = getBornX();
        // Integer.MIN_VALUE marks an absent key. Otherwise the result lies in [x - off2, x +
        // off2): with off2 20 and a random 0.25, the result is x + 10 - 20 = x - 10.
        int off2 = data.getInt("bornX2", Integer.MIN_VALUE);
        if(off2 == Integer.MIN_VALUE)   return rtn;
        return (float) (rtn + Math.random() * (off2 << 1) - off2);
    }

    public float getBornY(DataSource data) {
        float rtn = getBornY();
        int off2 = data.getInt("bornY2", Integer.MIN_VALUE);
        if(off2 == Integer.MIN_VALUE)   return rtn;
        return (float) (rtn + Math.random() * (off2 << 1) - off2);
    }

    public long getBornTime() {
        return time;
    }

    public String getCharacterName() {
        return charKey;
    }

    public int getBundleIndex() {
        return bundleIndex;
    }
}
