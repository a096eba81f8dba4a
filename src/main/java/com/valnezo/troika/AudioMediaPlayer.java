package com.valnezo.troika;

import android.app.Activity;
import android.media.MediaPlayer;

import java.util.ArrayList;

/**
 * Keeps the app's MediaPlayers, so that MainActivity can pause the playing ones with the activity
 * and start them again when it resumes.
 */
public class AudioMediaPlayer {

	public static ArrayList<MediaPlayer> mMediaPlayers = new ArrayList<MediaPlayer>();
	static ArrayList<MediaPlayer> mPausedMediaPlayers = new ArrayList<MediaPlayer>();

	/**
	 * Called from MainActivity.onCreate; the players need nothing from the activity.
	 */
	public static void init(Activity aContext)
	{
	}

	public static void pauseAllAudioMedia()
	{
		for (MediaPlayer player : mMediaPlayers)
		{
			if (player.isPlaying())
			{
				player.pause();
				mPausedMediaPlayers.add(player);
			}
		}
	}

	public static void resumeAllPausesAudioMedia()
	{
		for (MediaPlayer player : mPausedMediaPlayers)
		{
			player.start();
		}
		mPausedMediaPlayers.clear();
	}
}
