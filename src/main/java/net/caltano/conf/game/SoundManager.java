package net.caltano.conf.game;

import android.content.Context;
import android.media.MediaPlayer;

import net.caltano.conf.user.UserContext;
import net.caltano.hlzzx.R;

/**
 * The game's music and sound effects. Music and effects can each be turned off (saved as
 * "enabled_bgm" and "enabled_sound"); the music plays only while the game is in front.
 */
public final class SoundManager {

    private static SoundManager instance;

    public final Context context;
    public MediaPlayer bgmPlayer;
    public MediaPlayer swapPlayer;
    public MediaPlayer failPlayer;
    public MediaPlayer clearPlayer;
    public MediaPlayer comboPlayer;
    public MediaPlayer[] popPlayers;
    public int popIndex;
    public boolean bgmEnabled;
    public boolean soundEnabled;
    /**
     * Whether the game is in front, so the music should play.
     */
    public boolean active;
    /**
     * Whether every player could be made.
     */
    public boolean prepared;

    private SoundManager(Context context) {
        this.context = context.getApplicationContext();
        UserContext prefs = UserContext.obtainInstance(context);
        bgmEnabled = prefs.getBoolean("enabled_bgm", true);
        soundEnabled = prefs.getBoolean("enabled_sound", true);
        bgmPlayer = MediaPlayer.create(this.context, R.raw.bgm);
        swapPlayer = MediaPlayer.create(this.context, R.raw.swap);
        failPlayer = MediaPlayer.create(this.context, R.raw.fail);
        clearPlayer = MediaPlayer.create(this.context, R.raw.clear);
        comboPlayer = MediaPlayer.create(this.context, R.raw.combo);
        popPlayers = new MediaPlayer[]{MediaPlayer.create(this.context, R.raw.pop),
                MediaPlayer.create(this.context, R.raw.pop), MediaPlayer.create(this.context, R.raw.pop)};
        prepared = bgmPlayer != null && swapPlayer != null && failPlayer != null && clearPlayer != null
                && comboPlayer != null && popPlayers[0] != null && popPlayers[1] != null && popPlayers[2] != null;
        if (bgmPlayer != null) {
            bgmPlayer.setLooping(true);
        }
    }

    public static SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    public void playBgm() {
        active = true;
        if (bgmEnabled && bgmPlayer != null && !bgmPlayer.isPlaying()) {
            bgmPlayer.start();
        }
    }

    public void pauseBgm() {
        active = false;
        if (bgmPlayer != null && bgmPlayer.isPlaying()) {
            bgmPlayer.pause();
        }
    }

    /**
     * Plays the effect from its start, when effects are on.
     */
    public void playEffect(MediaPlayer player) {
        if (soundEnabled && player != null) {
            player.seekTo(0);
            player.start();
        }
    }
}
