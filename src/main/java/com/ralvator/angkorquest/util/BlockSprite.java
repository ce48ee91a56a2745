/*
 * Animated block whose type, from 1 to 4, selects a band of a tiled texture: type 4 shows frame 0,
 * type 3 frame 9, type 2 frame 18, any other value frame 27. setType jumps straight to a band's
 * first frame, while changeType lowers the type by one and plays the frames between bands once.
 */
package com.ralvator.angkorquest.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BlockSprite extends AnimatedSprite {
	private int type;
	/**
	 * Ten durations of 60 match the ten frames in each animate range, such as 18 to 27 inclusive.
	 */
	private long[] durations = new long[10];
	public BlockSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTexture, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTexture, pVertexBufferObjectManager);
		for(int i = 0; i < durations.length; i++)
		{
			durations[i] = 60;
		}
	}
	
	/**
	 * For example, type 3 plays frames 9 to 18 and ends as type 2; type 1 or any unknown value
	 * only shows frame 27 and keeps its type.
	 */
	public void changeType() {
		if(type == 2) {
			type = 1;
			animate2to1();
		} else if(type == 3) {
			type = 2;
			animate3to2();
		} else if(type == 4) {
			type = 3;
			animate4to3();
		} else {
			this.setCurrentTileIndex(27);
		}
	}
	
	private void animate2to1() {
		this.stopAnimation(18);
		this.animate(durations, 18, 27, false);
	}
	
	private void animate3to2() {
		this.stopAnimation(9);
		this.animate(durations, 9, 18, false);
	}
	
	private void animate4to3() {
		this.animate(durations, 0, 9, false);
	}
	
	public void setType(int type) {
		this.type = type;
		if(type == 4) {
			this.setCurrentTileIndex(0);
		} else if(type == 3) {
			this.setCurrentTileIndex(9);
		} else if(type == 2) {
			this.setCurrentTileIndex(18);
		} else {
			this.setCurrentTileIndex(27);
		}
	}
	
	public int getType() {
		return this.type;
	}
	
}
