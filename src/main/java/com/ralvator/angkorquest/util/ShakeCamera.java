package com.ralvator.angkorquest.util;

import org.andengine.engine.camera.Camera;

/**
 * The game's camera. While a shake runs, each update moves the centre by a random offset of up to
 * the intensity in pixels; when it ends the camera is back where it was.
 */
public class ShakeCamera extends Camera {
	private float duration;
	private float intensity;
	private float elapsed;
	private float centerX;
	private float centerY;
	private boolean shaking;

	public ShakeCamera(float pX, float pY, float pWidth, float pHeight) {
		super(pX, pY, pWidth, pHeight);
	}

	public void shake(float duration, float intensity) {
		if (!shaking) {
			centerX = getCenterX();
			centerY = getCenterY();
		}
		this.duration = duration;
		this.intensity = intensity;
		this.elapsed = 0;
		this.shaking = true;
	}

	private float randomOffset() {
		return (float) (Math.random() * 2 - 1) * intensity;
	}

	@Override
	public void onUpdate(float pSecondsElapsed) {
		super.onUpdate(pSecondsElapsed);
		if (shaking) {
			elapsed += pSecondsElapsed;
			if (elapsed < duration) {
				setCenter(centerX + randomOffset(), centerY + randomOffset());
			} else {
				shaking = false;
				setCenter(centerX, centerY);
			}
		}
	}
}
