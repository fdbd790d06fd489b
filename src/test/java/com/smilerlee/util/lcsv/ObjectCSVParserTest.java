/*
 * Tests ObjectCSVParser on level rows (GlvObj) and bundle rows (BundleData): quoted cells, CRLF
 * and LF line ends, a blank line, short rows, empty cells, and errors that name the line and
 * column. parse feeds UTF-8 bytes to the stream overload, while the bundle test uses the Reader
 * overload.
 */
package com.smilerlee.util.lcsv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.misalix.stickboy.data.GlvObj;
import com.misalix.stickboy.newworld.BundleData;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.List;

import org.junit.Test;

public class ObjectCSVParserTest {

    static <T> List<T> parse(Class<T> c, String csv) throws Exception {
        return new ObjectCSVParser<T>(c).parse(new ByteArrayInputStream(csv.getBytes("UTF-8")));
    }

    @Test
    public void glvRowsByColumnLetterAfterTheHeader() throws Exception {
        List<GlvObj> rows = parse(GlvObj.class,
                "glv,type,llv,items,star1,star2,star3,ints,strings\r\n"
                        + "1,AIR,3,AB,\"score>10,time<5\",\"say \"\"hi\"\"\",,time=60:target=5,env=sea\r\n"
                        + "2,KONGFU,,,,,,,\r\n"
                        + "\r\n"
                        + "3,BOX,7\n");
        // The blank line gives no row, so three rows remain.
        assertEquals(3, rows.size());

        GlvObj a = rows.get(0);
        assertEquals(GlvObj.LevelTypeName.AIR, a.getType());
        assertEquals(3, a.getLlv());
        assertEquals("AB", a.getItems());
        // A comma inside quotes stays part of the cell.
        assertEquals("score>10,time<5", a.getStarAt(0));
        // Doubled quotes inside a quoted cell become a single quote.
        assertEquals("say \"hi\"", a.getStarAt(1));
        assertNull(a.getStarAt(2));
        // The ints cell "time=60:target=5" splits on colons into key=value pairs.
        assertEquals(60, a.getInt("time", 0));
        assertEquals("sea", a.getString("env", null));

        // empty cells and a short row leave the fields unset, so the getters give their defaults
        GlvObj b = rows.get(1);
        assertEquals(GlvObj.LevelTypeName.KONGFU, b.getType());
        assertEquals(0, b.getLlv());
        assertEquals(45, b.getInt("time", 45));
        assertEquals("land", b.getString("env", "land"));
        // The short row sets only its first three columns.
        assertEquals(7, rows.get(2).getLlv());
        assertNull(rows.get(2).getItems());
    }

    @Test
    public void bundleRowsKeepTheirOrder() throws Exception {
        List<BundleData> rows = new ObjectCSVParser<BundleData>(BundleData.class).parse(
                new StringReader("i,s,n\n0,bullet=b1,hp=5:power=2\n1,,hp=9\n"));
        assertEquals(2, rows.size());
        assertEquals("b1", rows.get(0).getString("bullet", null));
        assertEquals(2, rows.get(0).getInt("power", 0));
        assertEquals(9, rows.get(1).getInt("hp", 0));
        assertEquals("x", rows.get(1).getString("bullet", "x"));
    }

    @Test
    public void malformedCellFailsNamingLineAndColumn() throws Exception {
        assertFails("h\n1,AIR,3\n2,AIR,three\n", "line 3, column 3");
        assertFails("h\n1,PLANE,3\n", "line 2, column 2");
    }

    static void assertFails(String csv, String where) throws Exception {
        try {
            parse(GlvObj.class, csv);
            // fail throws an AssertionError, which the catch below lets through, so a successful
            // parse fails the test.
            fail("parsed " + csv);
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(where));
        }
    }
}
