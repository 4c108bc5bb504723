/*
 * Keeps one MediaPlayer for music and one SoundPool for short effects. The music id and loop flag
 * are remembered even while music is disabled, so enabling it later starts the remembered track,
 * and disabling it stops and releases the player. Effects load on first use: the first playEffect
 * for an id finds raw "sound<id>", starts an asynchronous load and returns, the load listener
 * plays it once ready, and later calls play the cached sample. release frees both players.
 */
package com.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * The hall's sounds: one MediaPlayer for the music (R.raw.hall, R.raw.game) and a SoundPool for the
 * effect ids the tables send (256-290 actions, 0-255 and +768 tile voices), found as R.raw "sound<id>".
 */
public final class SoundManager {
	/**
	 * The application context keeps the manager from holding on to an activity.
	 */
	private final Context context;
	private final AudioManager audioManager;
	private MediaPlayer musicPlayer;
	private int musicId;
	private boolean musicLoop;
	private boolean musicEnabled;
	private boolean effectEnabled;
	private SoundPool soundPool;
	/**
	 * Maps effect id to SoundPool sample id; an entry is stored as soon as its load starts, before
	 * it completes.
	 */
	private final HashMap<Short, Integer> effects = new HashMap<Short, Integer>();

	private SoundManager(Context context) {
		this.context = context.getApplicationContext();
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		// At most four effects sound at once.
		soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				// Status 0 means the load succeeded; playing here makes the first request for an
				// id audible. effectEnabled is checked again at completion time.
				if (status == 0 && effectEnabled) {
					pool.play(sampleId, 1f, 1f, 1, 0, 1f);
				}
			}
		});
	}

	public static SoundManager create(Context context) {
		return new SoundManager(context);
	}

	public void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
		if (enabled) {
			// musicId 0 means no track has been chosen yet.
			if (musicId != 0) {
				playMusic(musicId, musicLoop);
			}
		} else {
			stopPlayer();
		}
	}

	public void setEffectEnabled(boolean enabled) {
		effectEnabled = enabled;
	}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}

	/** Remembers the music; plays it while music is enabled. */
	public void playMusic(int rawId, boolean loop) {
		musicId = rawId;
		musicLoop = loop;
		// The old player is stopped before the flag check, so choosing a track while music is
		// disabled still silences the previous one.
		stopPlayer();
		if (!musicEnabled) {
			return;
		}
		// create returns null for a resource it cannot play; the id stays remembered anyway.
		musicPlayer = MediaPlayer.create(context, rawId);
		if (musicPlayer != null) {
			musicPlayer.setLooping(loop);
			musicPlayer.start();
		}
	}

	/** The music that plays (or would play with music enabled). */
	public int getMusic() {
		return musicId;
	}

	public void playEffect(short id) {
		if (!effectEnabled || soundPool == null) {
			return;
		}
		Integer sound = effects.get(id);
		if (sound == null) {
			// Id 260 looks up raw "sound260"; 0 means no such resource.
			int resId = context.getResources().getIdentifier("sound" + id, "raw", context.getPackageName());
			if (resId == 0) {
				Logger.log("SoundManager: no sound for id " + id);
				return;
			}
			sound = soundPool.load(context, resId, 1);
			effects.put(id, sound);
			// This call does not play; the load listener does.
			return;
		}
		soundPool.play(sound, 1f, 1f, 1, 0, 1f);
	}

	public void pauseMusic() {
		if (musicPlayer != null && musicPlayer.isPlaying()) {
			musicPlayer.pause();
		}
	}

	public void resumeMusic() {
		// Restarts only an existing player, that is, one paused rather than stopped and released.
		if (musicPlayer != null && musicEnabled) {
			musicPlayer.start();
		}
	}

	public void stopMusic() {
		stopPlayer();
	}

	private void stopPlayer() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	public void release() {
		stopPlayer();
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/** The music stream volume, 0..100 (the settings SeekBar's range). */
	public int getVolume() {
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Integer percent: a stream at 7 of 15 gives 700 / 15 = 46.
		return max == 0 ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / max;
	}

	public void setVolume(int percent) {
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Truncates with no clamping: 50 percent of a maximum of 15 gives index 7.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percent * max / 100, 0);
	}
}
