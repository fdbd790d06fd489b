/*
 * Loads the game's CSV tables through the platform's CSV_center. It checks the size of the level
 * table and how a global level number maps to a type and an offset. It checks that every star
 * condition of every normal level parses, and it looks up one character, its skeleton and one
 * bullet.
 */
package com.misalix.stickboy.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.misalix.GdxTest;
import com.misalix.platform.PlatformDC;
import com.misalix.stickboy.newworld.BulletConfig;
import com.misalix.stickboy.newworld.CharacterData;
import com.misalix.stickboy.newworld.Levels;
import com.misalix.stickboy.newworld.SpineData;
import com.misalix.stickboy.newworld.StarEvaluateData;

import org.junit.Test;

public class CSV_centerTest {

    @Test
    public void findsLevelsCharactersAndSkeletons() {
        GdxTest.start();
        CSV_center csv = PlatformDC.get().csv();

        // The level table holds every normal level plus one endless entry per level type.
        assertEquals(Levels.level_count() + Levels.TYPE_NUMBER, csv.getGlvLen());
        assertEquals(Levels.SUBMARINE, Levels.type(4));
        assertEquals(1, Levels.offset(4));
        assertEquals(120, csv.getGlvObj(4).getInt("target", 0));
        for (int type = 0; type < Levels.TYPE_NUMBER; type++) {
            // Endless levels follow the normal ones, one per type in type order, so type t sits at
            // level_count() + 1 + t.
            assertEquals(Levels.level_count() + 1 + type, Levels.getEndlessGLV(type));
        }
        for (int glv = 1; glv <= Levels.level_count(); glv++) {
            GlvObj lv = csv.getGlvObj(glv);
            for (int i = 0; i < lv.getStarNumber(); i++) {
                // build must return non-null for each condition of each normal level, so a bad
                // condition in a table fails here and names its level.
                assertNotNull("glv " + glv, StarEvaluateData.build(lv.getStarAt(i)));
            }
        }

        CharacterData tower = csv.getCharData("towerTower");
        SpineData sd = csv.getSpineData(tower.spineKey());
        // The character's spineKey leads to the skeleton entry that names its atlas.
        assertEquals("ca.atlas", sd.spineAtlas());

        BulletConfig bullet = csv.getBulletConfig("bullet0");
        assertEquals(BulletConfig.BulletType.Image, bullet.getResource_type());
    }
}
