/* Stand-in for the AndEngine engine: owner of the sound objects; holds nothing. */
package org.andengine.audio.sound;

public class SoundManager {
}
