/*
 * Animated sprite used as a touch button: onAreaTouched runs buttonAction when a finger goes down,
 * and buttonAction is empty here, so a touch has no effect unless it is overridden.
 */
package com.ralvator.angkorquest.util;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends AnimatedSprite {
	
	public ButtonSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}
	
	public void buttonAction() {   
    	
    }

    @Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {

			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN)
			{
				buttonAction();
			}

		// Returns true for every action, including move and up, so each touch is reported as
		// handled.
		return true;
	}
}
