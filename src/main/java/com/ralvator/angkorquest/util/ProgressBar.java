/*
 * Sprite that shows progress by cutting its own width and its texture width to a share of the
 * width it had when built.
 */
package com.ralvator.angkorquest.util;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ProgressBar extends Sprite {
	/**
	 * Runs after the superclass constructor, so it holds the full scaled width at creation.
	 */
	private float width = getWidthScaled();
	private int totalMax = 1;

	public ProgressBar(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager vertexBufferObjectManager)
	{
	    super(pX, pY, pTextureRegion, vertexBufferObjectManager);
	}
	
	private void setBarWidth(float pWidth) {
		// Narrowing the texture region along with the sprite crops the image rather than squeezing
		// it, and the vertex buffer is refreshed so the new texture coordinates are drawn.
		final TextureRegion tr = (TextureRegion) this.getTextureRegion();
		tr.setTextureWidth(pWidth);
		this.setWidth(pWidth);
		this.getVertexBufferObject().onUpdateTextureCoordinates(this);
	}
	
	public void setTotalMax(int max) {
		this.totalMax = max;
	}
	
	public void setProgress(float curPro) {
		if(curPro > totalMax) {
			curPro = totalMax;
		}
		// With totalMax 100 and a 200-pixel bar, progress 25 gives 50 pixels; values above
		// totalMax are capped at full width.
		setBarWidth(width * curPro / totalMax);
	}
}
