/*
 * Parses enemy order rows from CSV into EnemyOrderItem through ObjectCSVParser, mapping columns
 * after the header and showing what empty cells become.
 */
package com.smilerlee.util.lcsv;

import static org.junit.Assert.assertEquals;

import com.misalix.stickboy.newworld.EnemyOrderItem;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;

public class EnemyOrderCSVTest {

    @Test
    public void enemyOrderRows() throws Exception {
        List<EnemyOrderItem> rows = new ObjectCSVParser<EnemyOrderItem>(EnemyOrderItem.class).parse(
                new StringReader("id,x,y,time,char,bundle\n1,800,120,1500,a,-1\n2,820,,3000,b,\n"));
        assertEquals(2, rows.size());
        EnemyOrderItem a = rows.get(0);
        assertEquals(800, a.getBornX());
        assertEquals(120, a.getBornY());
        // The born time is a long.
        assertEquals(1500L, a.getBornTime());
        assertEquals("a", a.getCharacterName());
        assertEquals(-1, a.getBundleIndex());
        // empty cells stay 0: an order row without a bundle must say -1
        EnemyOrderItem b = rows.get(1);
        assertEquals(0, b.getBornY());
        assertEquals(0, b.getBundleIndex());
        // The character name is still read even though the cells before it are empty.
        assertEquals("b", b.getCharacterName());
    }
}
