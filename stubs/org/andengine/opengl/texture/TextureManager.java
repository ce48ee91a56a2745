/* Stand-in for the AndEngine engine: nothing is uploaded, so this holds nothing. */
package org.andengine.opengl.texture;

public class TextureManager {
}
