/* Stand-in for the AndEngine engine: an image split into columns x rows tiles. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TiledTextureRegion implements ITiledTextureRegion {
	private final BitmapTextureAtlas mTextureAtlas;
	private final float mTextureX, mTextureY, mTextureWidth, mTextureHeight;
	private final int mColumns, mRows;

	public TiledTextureRegion(BitmapTextureAtlas pTextureAtlas, float pTextureX, float pTextureY,
			float pTextureWidth, float pTextureHeight, int pColumns, int pRows) {
		mTextureAtlas = pTextureAtlas;
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mTextureWidth = pTextureWidth;
		mTextureHeight = pTextureHeight;
		mColumns = pColumns;
		mRows = pRows;
	}

	/**
	 * Each tile here gets an even share of the region by width and height, while AndEngine's tiled
	 * region reports the size of its current tile.
	 */
	@Override public float getWidth() { return mTextureWidth / mColumns; }
	@Override public float getHeight() { return mTextureHeight / mRows; }
	@Override public int getTileCount() { return mColumns * mRows; }
	@Override public BitmapTextureAtlas getTextureAtlas() { return mTextureAtlas; }

	@Override
	public TiledTextureRegion deepCopy() {
		return new TiledTextureRegion(mTextureAtlas, mTextureX, mTextureY, mTextureWidth, mTextureHeight,
				mColumns, mRows);
	}
}
