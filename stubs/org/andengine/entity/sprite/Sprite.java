/* Stand-in for the AndEngine engine: an entity showing a texture region; draws nothing. */
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Entity {
	private static final VertexBufferObject VERTEX_BUFFER_OBJECT = new VertexBufferObject();

	private final ITextureRegion mTextureRegion;

	/** Sized like the region (one tile for a tiled region). */
	public Sprite(float pX, float pY, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight(), pTextureRegion,
				pVertexBufferObjectManager);
	}

	public Sprite(float pX, float pY, float pWidth, float pHeight, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight);
		mTextureRegion = pTextureRegion;
	}

	public ITextureRegion getTextureRegion() {
		return mTextureRegion;
	}

	public VertexBufferObject getVertexBufferObject() {
		return VERTEX_BUFFER_OBJECT;
	}

	/** Nothing is drawn, so texture coordinate updates do nothing. */
	public static class VertexBufferObject {
		public void onUpdateTextureCoordinates(Sprite pSprite) {
		}
	}
}
