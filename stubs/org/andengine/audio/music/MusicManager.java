/* Stand-in for the AndEngine engine: owner of the music objects; holds nothing. */
package org.andengine.audio.music;

public class MusicManager {
}
