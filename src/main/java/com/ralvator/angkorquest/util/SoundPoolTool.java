/*
 * Loads two raw sound resources into a SoundPool when constructed and plays one of them by code,
 * SELECT or ANIN.
 */
package com.ralvator.angkorquest.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ralvator.angkorquest.R;

public class SoundPoolTool {
	public static int SELECT = 1;
	public static int ANIN = 2;
	private SoundPool soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 5);
	private int select;
	private int anin;
	
	public SoundPoolTool(Context context) {
		select = soundPool.load(context, R.raw.button, 0);
		anin = soundPool.load(context, R.raw.anin, 0);
	}
	
	/**
	 * Full volume on both channels, no loop, normal rate; codes other than SELECT and ANIN are
	 * ignored.
	 */
	public void play(int i) {
		if(i == SELECT) {
			soundPool.play(select, 1f, 1f, 0, 0, 1f);
		} else if(i == ANIN) {
			soundPool.play(anin, 1f, 1f, 0, 0, 1f);
		}
	}
}
