package com.ralvator.angkorquest.util;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A jewel on the board. Its type is the pool index: 0 to 5 the normal colours, JEWEL_H (6) a row
 * bomb, JEWEL_V (7) a column bomb, JEWEL_RAY (8) a ray. Besides the type and in-use flag of a
 * pooled sprite, it keeps its board cell and whether it is still falling.
 */
public class JewelSprite extends BombSprite {
	public static final int JEWEL_NORMAL = 0;
	public static final int JEWEL_MOVING = 1;

	private int jewelState = JEWEL_NORMAL;
	private int row;
	private int column;

	public JewelSprite(float pX, float pY, float pWidth, float pHeight, TiledTextureRegion pTexture, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTexture, pVertexBufferObjectManager);
	}

	public void setJewelState(int jewelState) {
		this.jewelState = jewelState;
	}

	public int getJewelState() {
		return this.jewelState;
	}

	public void setRowColumn(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return this.row;
	}

	public int getColumn() {
		return this.column;
	}
}
