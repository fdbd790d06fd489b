/*
 * Builds StarEvaluateData from condition strings and feeds values to it through updateValue and
 * ComboCounter. It checks how many stars calculateStars counts as conditions are met and broken.
 * It also checks that blank conditions add nothing and that an unknown one is rejected.
 */
package com.misalix.stickboy.newworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StarEvaluateDataTest {

    static StarEvaluateData level(String... conditions) {
        StarEvaluateData d = new StarEvaluateData();
        // Each string is parsed by build and added in order, so evaluator i is the i-th condition.
        for (String c : conditions) d.addStarEvaluator(StarEvaluateData.build(c));
        return d;
    }

    @Test
    public void eachConditionMetIsAStar() {
        StarEvaluateData d = level("win", "hurt=10", "combo=3");
        ComboCounter combo = new ComboCounter(1);
        assertEquals(1, d.calculateStars());        // not hurt yet

        d.updateValue(1, 6);
        combo.add(d);
        combo.add(d);
        combo.flush(d);
        combo.add(d);
        assertEquals(1, d.calculateStars());        // best combo is 2
        // The flush ended the earlier run of two. These adds make a run of three after the single
        // add, which meets combo=3.
        combo.add(d);
        combo.add(d);
        d.updateValue(4, null);
        assertEquals(3, d.calculateStars());

        // 6 + 5 passes the hurt=10 limit, so that star is lost while the other two stay.
        d.updateValue(1, 5);                        // 11 HP lost in all
        assertEquals(2, d.calculateStars());
        // Indexes follow the order of the strings passed to level: 1 is hurt=10 and 2 is combo=3.
        assertFalse(d.getEvaluatorAt(1).isComplete(d));
        assertTrue(d.getEvaluatorAt(2).isComplete(d));
    }

    @Test
    public void limitsOnTimeItemsRevivesAndKills() {
        StarEvaluateData d = level("time=30", "item=0", "kills=3");
        d.updateValue(8, 2);
        d.updateValue(2, 29.5f);
        assertEquals(2, d.calculateStars());
        d.updateValue(2, 1f);
        d.updateValue(5, 2);
        d.updateValue(8, 0);
        assertEquals(0, d.calculateStars());
        d.updateValue(8, 3);
        assertEquals(1, d.calculateStars());

        StarEvaluateData r = level("revive=0");
        r.updateValue(6, null);
        assertEquals(0, r.calculateStars());
    }

    @Test
    public void endlessLevelsHaveNoConditions() {
        // Null, empty and blank conditions add no evaluator, so the count stays at 0.
        assertEquals(0, level(null, "", "  ").getEvaluatorNumber());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownConditionIsRejected() {
        // A condition name that build does not know throws instead of returning null.
        StarEvaluateData.build("score=100");
    }
}
