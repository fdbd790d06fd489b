/*
 * Runs Settings over LWJGL preferences in a temp XML file. It checks that coins, the best stars
 * per level, the level lock and buffer counts survive a flush and a reopen. It also checks that
 * tryUseBuf spends exactly one and refuses at zero.
 */
package com.misalix.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

import org.junit.Test;

public class SettingsTest {

    static Settings open(File file) {
        return new Settings(new LwjglPreferences(new FileHandle(file)));
    }

    @Test
    public void progressSurvivesReopeningTheSavedPreferences() throws Exception {
        // The file is deleted at once, so the preferences start with nothing stored and only the
        // unique path is kept.
        File file = File.createTempFile("settings", ".xml");
        file.delete();
        Settings s = open(file);
        s.setCoin(300);
        s.addCoin(-100);
        s.updateLvStar(1, 2);
        s.updateLvStar(1, 1);   // a worse result keeps the best
        s.updateLvStar(2, 3);
        assertEquals(2, s.getLockedLv());   // only level 1 is open
        s.finish(1);
        s.finish(2);
        s.finish(1);            // replaying an old level keeps the lock where it is
        s.addBuf(3, 2);
        s.flush();

        // A second Settings on the same file sees only what flush wrote out.
        Settings again = open(file);
        // 300 set, then 100 taken off by a negative addCoin.
        assertEquals(200, again.getCoin());
        assertEquals(2, again.getLvStar(1));
        assertEquals(3, again.getLvStar(2));
        // The total is the sum of the best stars per level: 2 + 3.
        assertEquals(5, again.getTotalStar());
        // Finishing levels 1 and 2 moves the lock to 4, two past the highest level finished. The
        // later replay of level 1 did not lower it.
        assertEquals(4, again.getLockedLv());
        assertEquals(2, again.getBufNumber(3));
        file.delete();
    }

    @Test
    public void tryUseBufSpendsOneAndRefusesAtZero() throws Exception {
        File file = File.createTempFile("settings", ".xml");
        file.delete();
        Settings s = open(file);
        // A fresh save holds no buffer 0, so the first try fails and the count does not go below
        // 0.
        assertFalse(s.tryUseBuf(0));
        s.addBuf(0, 1);
        assertTrue(s.tryUseBuf(0));
        assertFalse(s.tryUseBuf(0));
        assertEquals(0, s.getBufNumber(0));
    }
}
