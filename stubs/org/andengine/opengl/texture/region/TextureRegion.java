/* Stand-in for the AndEngine engine: a region the size of its image. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureRegion implements ITextureRegion {
	private final BitmapTextureAtlas mTextureAtlas;
	private final float mTextureX, mTextureY;
	private float mTextureWidth, mTextureHeight;

	public TextureRegion(BitmapTextureAtlas pTextureAtlas, float pTextureX, float pTextureY,
			float pTextureWidth, float pTextureHeight) {
		mTextureAtlas = pTextureAtlas;
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mTextureWidth = pTextureWidth;
		mTextureHeight = pTextureHeight;
	}

	@Override public float getWidth() { return mTextureWidth; }
	@Override public float getHeight() { return mTextureHeight; }
	@Override public BitmapTextureAtlas getTextureAtlas() { return mTextureAtlas; }

	/**
	 * Only the width changes, while AndEngine's version also recomputes the region's texture
	 * coordinates.
	 */
	public void setTextureWidth(float pTextureWidth) {
		mTextureWidth = pTextureWidth;
	}

	@Override
	public TextureRegion deepCopy() {
		return new TextureRegion(mTextureAtlas, mTextureX, mTextureY, mTextureWidth, mTextureHeight);
	}
}
