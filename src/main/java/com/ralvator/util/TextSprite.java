package com.ralvator.util;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * Shows a whole number with the tiles of a 10-tile font region, tile i being the digit i. The box
 * holds a fixed number of digit sprites. A shorter number is centred in the box or kept
 * left-aligned, and the unused digits are hidden; a longer one shows its last digits.
 */
public class TextSprite {
	private final TiledSprite[] digitSprites;
	private final float width;
	private final boolean centered;
	private final Scene scene;
	private float x;
	private float y;
	private int number;

	public TextSprite(int digits, float width, float height, boolean centered,
			ITiledTextureRegion fontRegion, Scene scene, BaseGameActivity activity) {
		this.width = width;
		this.centered = centered;
		this.scene = scene;
		digitSprites = new TiledSprite[digits];
		for (int i = 0; i < digits; i++) {
			digitSprites[i] = new TiledSprite(0, 0, width / digits, height, fontRegion,
					activity.getVertexBufferObjectManager());
		}
		setNumber(0);
	}

	public void attach(int layer) {
		attach(scene.getChildByIndex(layer));
	}

	public void attach(IEntity parent) {
		for (TiledSprite digit : digitSprites) {
			parent.attachChild(digit);
		}
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		layout();
	}

	public void setNumber(int number) {
		this.number = number;
		layout();
	}

	public int getNumber() {
		return number;
	}

	private void layout() {
		String text = String.valueOf(number);
		if (text.length() > digitSprites.length) {
			text = text.substring(text.length() - digitSprites.length);
		}
		float digitWidth = width / digitSprites.length;
		float left = centered ? x + (width - text.length() * digitWidth) / 2 : x;
		for (int i = 0; i < digitSprites.length; i++) {
			TiledSprite digit = digitSprites[i];
			digit.setVisible(i < text.length());
			if (i < text.length()) {
				digit.setCurrentTileIndex(text.charAt(i) - '0');
				digit.setPosition(left + i * digitWidth, y);
			}
		}
	}
}
