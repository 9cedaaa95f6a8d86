package com.sellero.ashtachamma;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the looping background music, one player for the whole app, and the sound of the shells.
 * Screens start the music in onResume when the "background" preference is on and stop it in
 * onPause.
 */
public class GameSoundManager {
	private static MediaPlayer backgroundPlayer = null;

	public static void startBackgroundSound(Context context) {
		if (backgroundPlayer != null && backgroundPlayer.isPlaying())
			return;
		stopBackgroundSound();
		backgroundPlayer = MediaPlayer.create(context.getApplicationContext(), R.raw.background_music);
		// create returns null when the sound cannot be played on this device.
		if (backgroundPlayer != null) {
			backgroundPlayer.setLooping(true);
			backgroundPlayer.start();
		}
	}

	/**
	 * Starts the music when the "background" preference is on, which is the default.
	 */
	public static void resumeBackgroundSound(Context context) {
		if (context.getSharedPreferences("sound", Context.MODE_PRIVATE).getBoolean("background", true))
			startBackgroundSound(context);
	}

	/**
	 * Stops and releases the music player, so the next start builds a new one.
	 */
	public static void stopBackgroundSound() {
		if (backgroundPlayer != null) {
			backgroundPlayer.stop();
			backgroundPlayer.release();
			backgroundPlayer = null;
		}
	}

	/**
	 * The throw of the shells, played only while the "effects" preference is on (the default).
	 */
	public static void playShellsSound(Context context) {
		if (!context.getSharedPreferences("sound", Context.MODE_PRIVATE).getBoolean("effects", true))
			return;
		MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), R.raw.shells);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}
}
