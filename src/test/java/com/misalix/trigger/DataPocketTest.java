/*
 * Tests DataPocket as a layer over a config bundle: reads fall back to the config, while writes
 * stay in the pocket.
 */
package com.misalix.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.NoSuchElementException;

import org.junit.Test;

public class DataPocketTest {

    @Test
    public void runtimeValuesShadowConfigWithoutChangingIt() {
        // The first argument holds the string entries and the second the int entries, as
        // colon-separated key=value pairs.
        MyBundleData config = new MyBundleData("name=tank", "hp=10:power=3");
        DataPocket pocket = new DataPocket(config);
        pocket.setInt("hp", 4).setString("name", "boss");

        assertEquals(4, pocket.getInt("hp"));
        assertEquals(3, pocket.getInt("power"));
        assertEquals("boss", pocket.getString("name"));
        assertEquals(10, config.getInt("hp"));
        // The two-argument getter returns the given default, null here, for a missing key.
        assertNull(pocket.getInt("speed", null));
        // Int keys from the pocket and the config are merged; the TreeSet sorts them so the check
        // does not depend on order.
        assertEquals("[hp, power]", new java.util.TreeSet<String>(pocket.getIntKeys()).toString());
    }

    @Test(expected = NoSuchElementException.class)
    public void strictGetterThrowsForMissingKey() {
        new DataPocket(new MapBundle()).getInt("speed");
    }
}
