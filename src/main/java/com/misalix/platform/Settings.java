package com.misalix.platform;

import com.badlogic.gdx.Preferences;

/**
 * The player's saved state, kept in libGDX Preferences. Setters only change the preferences;
 * callers flush, except for the one-time flags (testAndSet*, try*, setOpened, setRate,
 * setGuideShopping, adFree, triggerEndless), which flush themselves.
 */
public class Settings {
    /** Coins a new player starts with, enough for one item in the shop guide. */
    static final long START_COIN = 1000;

    final Preferences prefs;

    public Settings(Preferences prefs) {
        this.prefs = prefs;
    }

    public Preferences getPreferences() {
        return prefs;
    }

    public void flush() {
        prefs.flush();
    }

    // ---- coins and items
    public long getCoin() {
        return prefs.getLong("coin", START_COIN);
    }

    public void setCoin(long coin) {
        prefs.putLong("coin", coin);
    }

    public long addCoin(long n) {
        long coin = getCoin() + n;
        setCoin(coin);
        return coin;
    }

    public int getBufNumber(int id) {
        return prefs.getInteger("buf" + id, 0);
    }

    /** Returns the new count. */
    public int addBuf(int id, int n) {
        int count = getBufNumber(id) + n;
        prefs.putInteger("buf" + id, count);
        return count;
    }

    /** Spends one use of the item; false, and nothing spent, when none is left. */
    public boolean tryUseBuf(int id) {
        if (getBufNumber(id) <= 0) return false;
        addBuf(id, -1);
        return true;
    }

    // ---- levels
    /** The first level still locked: the levels below it are open, so a new player has 2. */
    public int getLockedLv() {
        return prefs.getInteger("lockedLv", 2);
    }

    /** Winning a level opens the next one. */
    public void finish(int glv) {
        if (glv + 2 > getLockedLv()) prefs.putInteger("lockedLv", glv + 2);
    }

    public int getLvStar(int glv) {
        return prefs.getInteger("star" + glv, 0);
    }

    /** Keeps the best result; the total grows by what the level gained. */
    public void updateLvStar(int glv, int stars) {
        int old = getLvStar(glv);
        if (stars <= old) return;
        prefs.putInteger("star" + glv, stars);
        prefs.putInteger("totalStar", getTotalStar() + stars - old);
    }

    public int getTotalStar() {
        return prefs.getInteger("totalStar", 0);
    }

    public long getHighScore(int type) {
        return prefs.getLong("high" + type, 0);
    }

    /** Stores score if it beats the best of this endless type; returns the best. */
    public long pushHighScore(int type, long score) {
        long best = getHighScore(type);
        if (score <= best) return best;
        prefs.putLong("high" + type, score);
        prefs.flush();
        return score;
    }

    /** True only the first time for a key; the flag is then set and flushed. */
    boolean testAndSet(String key) {
        if (prefs.getBoolean(key, false)) return false;
        prefs.putBoolean(key, true);
        prefs.flush();
        return true;
    }

    public boolean testAndSetFirstPlay(int glv) {
        return testAndSet("played" + glv);
    }

    public boolean testAndSetFirstWon(int glv) {
        return testAndSet("won" + glv);
    }

    public boolean tryShowTutorial(int type) {
        return testAndSet("tutorial" + type);
    }

    public boolean isCoinBoxOpen(int glv) {
        return prefs.getBoolean("box" + glv, false);
    }

    public void setOpened(int glv) {
        testAndSet("box" + glv);
    }

    /** True when more endless modes are open than were last announced. */
    public boolean triggerEndless(int unlocked) {
        if (unlocked <= prefs.getInteger("endless", 0)) return false;
        prefs.putInteger("endless", unlocked);
        prefs.flush();
        return true;
    }

    /** True while the first-play flow has not been done; set marks it done. */
    public boolean tryFirstOpen(boolean set) {
        boolean first = !prefs.getBoolean("opened", false);
        if (first && set) testAndSet("opened");
        return first;
    }

    // ---- switches and flags
    public boolean isSoundOn() {
        return prefs.getBoolean("sound", true);
    }

    public void setSound(boolean on) {
        prefs.putBoolean("sound", on);
    }

    public boolean isMusicOn() {
        return prefs.getBoolean("music", true);
    }

    public void setMusic(boolean on) {
        prefs.putBoolean("music", on);
    }

    public boolean isNotificationOn() {
        return prefs.getBoolean("notification", true);
    }

    public void setNotification(boolean on) {
        prefs.putBoolean("notification", on);
    }

    public boolean hasRate() {
        return prefs.getBoolean("rate", false);
    }

    public void setRate() {
        testAndSet("rate");
    }

    public boolean hasGuideShopping() {
        return prefs.getBoolean("guideShopping", false);
    }

    /** Returns true when this call set the flag (and flushed). */
    public boolean setGuideShopping() {
        return testAndSet("guideShopping");
    }

    public boolean isAdFree() {
        return prefs.getBoolean("adFree", false);
    }

    public void adFree() {
        testAndSet("adFree");
    }
}
