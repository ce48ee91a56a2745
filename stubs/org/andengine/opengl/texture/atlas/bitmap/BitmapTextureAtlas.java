/* Stand-in for the AndEngine engine: an atlas remembering the asset names put into it. */
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.bitmap.BitmapTextureFormat;

public class BitmapTextureAtlas {
	private final int mWidth, mHeight;
	private final BitmapTextureFormat mBitmapTextureFormat;
	private final List<String> mSourceNames = new ArrayList<>();

	public BitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight,
			TextureOptions pTextureOptions) {
		this(pTextureManager, pWidth, pHeight, BitmapTextureFormat.RGBA_8888, pTextureOptions);
	}

	public BitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight,
			BitmapTextureFormat pBitmapTextureFormat, TextureOptions pTextureOptions) {
		mWidth = pWidth;
		mHeight = pHeight;
		mBitmapTextureFormat = pBitmapTextureFormat;
	}

	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }

	/** Asset names (as given to the region factory, without the base path), in the order added. */
	public List<String> getSourceNames() {
		return mSourceNames;
	}

	void addTextureAtlasSource(String pAssetName) {
		mSourceNames.add(pAssetName);
	}

	public void clearTextureAtlasSources() {
		mSourceNames.clear();
	}

	public void load() {
	}
}
