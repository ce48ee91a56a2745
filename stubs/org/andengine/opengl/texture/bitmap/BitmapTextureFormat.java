/* Stand-in for the AndEngine engine: pixel format of a bitmap atlas. */
package org.andengine.opengl.texture.bitmap;

public enum BitmapTextureFormat {
	RGBA_8888, RGB_565
}
