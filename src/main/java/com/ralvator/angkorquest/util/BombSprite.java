/*
 * Animated sprite that carries an integer type and an in-use flag for callers to set and read; its
 * own methods never read either value. One constructor sizes the sprite from the texture region,
 * the other takes an explicit width and height.
 */
package com.ralvator.angkorquest.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BombSprite extends AnimatedSprite {

	private int type;
	/**
	 * Starts false and changes only through setInUse.
	 */
	private boolean inUse;
	
	public BombSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}
	
	public BombSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTexture, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTexture, pVertexBufferObjectManager);
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public int getType() {
		return this.type;
	}
	
	public void setInUse(boolean inUse) {
		this.inUse = inUse;
	}
	
	public boolean isInUse() {
		return this.inUse;
	}
}
