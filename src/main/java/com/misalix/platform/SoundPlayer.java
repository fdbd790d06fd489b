package com.misalix.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.IntMap;

/**
 * Sound effects (sound/&lt;id&gt;.wav) and background music (music/&lt;id&gt;.wav) by id. Effects
 * play only while the sound switch is on, music only while the music switch is on.
 */
public class SoundPlayer {
    final Settings settings;
    final IntMap<Sound> sounds = new IntMap<Sound>();
    /** tag -> {sound id, instance id} of a sound started with a tag */
    final IntMap<long[]> tagged = new IntMap<long[]>();
    /** Tags handed out by playLoopSound; negative so they never meet the callers' own tags. */
    int nextTag = -1;

    Music music;
    int bgm = -1;

    public SoundPlayer(Settings settings) {
        this.settings = settings;
    }

    Sound sound(int id) {
        Sound s = sounds.get(id);
        if (s == null) {
            s = Gdx.audio.newSound(Gdx.files.internal("sound/" + id + ".wav"));
            sounds.put(id, s);
        }
        return s;
    }

    public void play(int id) {
        if (settings.isSoundOn()) sound(id).play();
    }

    /** Plays id under tag, so stopByTag(tag) stops just this instance. */
    public void play(int id, int tag, boolean loops) {
        if (!settings.isSoundOn()) return;
        Sound s = sound(id);
        long instance = loops ? s.loop() : s.play();
        tagged.put(tag, new long[]{id, instance});
    }

    /** Starts id looping; returns the tag to stop it with. */
    public int playLoopSound(int id) {
        int tag = nextTag--;
        play(id, tag, true);
        return tag;
    }

    /** Stops every playing instance of id. */
    public void stopSound(int id) {
        Sound s = sounds.get(id);
        if (s != null) s.stop();
    }

    public void stopByTag(int tag) {
        long[] t = tagged.remove(tag);
        if (t != null) sounds.get((int) t[0]).stop(t[1]);
    }

    /** Switches the background music to id (looping); kept as the current one while music is off. */
    public void playBGM(int id) {
        if (id != bgm) {
            stopMusic();
            bgm = id;
        }
        if (!settings.isMusicOn()) return;
        if (music == null) {
            music = Gdx.audio.newMusic(Gdx.files.internal("music/" + id + ".wav"));
            music.setLooping(true);
        }
        if (!music.isPlaying()) music.play();
    }

    public void pauseBGM() {
        if (music != null) music.pause();
    }

    public void resumeBGM() {
        if (bgm >= 0) playBGM(bgm);
    }

    public void stopMusic() {
        if (music != null) {
            music.stop();
            music.dispose();
            music = null;
        }
        bgm = -1;
    }

    /** Applies the music switch: on resumes the current music, off pauses it. */
    public void toggleMusic(boolean on) {
        if (on) resumeBGM();
        else pauseBGM();
    }
}
