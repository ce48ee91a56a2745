/* Stand-in for the AndEngine engine: a sound effect that counts its plays but makes no noise. */
package org.andengine.audio.sound;

public class Sound {
	private int mPlayCount;

	public void play() { mPlayCount++; }
	public int getPlayCount() { return mPlayCount; }
}
