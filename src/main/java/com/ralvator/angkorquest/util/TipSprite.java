/*
 * Animated sprite with no behaviour of its own, passing position, tiled texture region and vertex
 * buffer manager straight to AnimatedSprite.
 */
package com.ralvator.angkorquest.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TipSprite extends AnimatedSprite {

	public TipSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}
}
