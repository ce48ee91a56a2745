/* Stand-in for the AndEngine engine: a node of the scene tree. */
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.ITouchArea;

public interface IEntity extends ITouchArea {
	void onUpdate(float pSecondsElapsed);

	float getX();
	float getY();
	void setPosition(float pX, float pY);
	float getWidth();
	float getHeight();
	void setWidth(float pWidth);
	void setHeight(float pHeight);
	float getWidthScaled();
	float getHeightScaled();
	float getScaleX();
	float getScaleY();
	void setScale(float pScale);
	boolean isVisible();
	void setVisible(boolean pVisible);
	float getAlpha();
	void setAlpha(float pAlpha);
	void setColor(float pRed, float pGreen, float pBlue);
	float getRed();
	float getGreen();
	float getBlue();
	void setBlendFunction(int pSourceFactor, int pDestinationFactor);

	IEntity getParent();
	void setParent(IEntity pParent);
	void attachChild(IEntity pChild);
	boolean detachChild(IEntity pChild);
	boolean detachSelf();
	int getChildCount();
	IEntity getChildByIndex(int pIndex);
	float[] convertLocalToSceneCoordinates(float pX, float pY);

	void registerUpdateHandler(IUpdateHandler pUpdateHandler);
	boolean unregisterUpdateHandler(IUpdateHandler pUpdateHandler);
	void registerEntityModifier(IEntityModifier pEntityModifier);
	boolean unregisterEntityModifier(IEntityModifier pEntityModifier);
	void clearEntityModifiers();
}
