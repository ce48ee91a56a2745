/* Stand-in for the AndEngine engine: a tiled sprite stepping through frames as time passes. */
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AnimatedSprite extends TiledSprite {
	public static final int LOOP_CONTINUOUS = -1;

	private boolean mAnimationRunning;
	private long[] mFrameDurations;
	private int[] mFrames;
	private int mFrameIndex;
	private long mFrameNanosElapsed;
	private int mInitialLoopCount, mRemainingLoopCount;
	private IAnimationListener mListener;

	public AnimatedSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	public AnimatedSprite(float pX, float pY, float pWidth, float pHeight, ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	/** Loops over all tiles, each shown for the given milliseconds. */
	public void animate(long pFrameDurationEach) {
		animate(pFrameDurationEach, true, null);
	}

	public void animate(long pFrameDurationEach, boolean pLoop, IAnimationListener pListener) {
		final int tileCount = getTiledTextureRegion().getTileCount();
		final long[] durations = new long[tileCount];
		final int[] frames = new int[tileCount];
		for (int i = 0; i < tileCount; i++) {
			durations[i] = pFrameDurationEach;
			frames[i] = i;
		}
		animate(durations, frames, pLoop ? LOOP_CONTINUOUS : 0, pListener);
	}

	/** Tiles pFirstTileIndex..pLastTileIndex inclusive, one duration each. */
	public void animate(long[] pFrameDurations, int pFirstTileIndex, int pLastTileIndex, boolean pLoop) {
		final int[] frames = new int[pLastTileIndex - pFirstTileIndex + 1];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = pFirstTileIndex + i;
		}
		animate(pFrameDurations, frames, pLoop ? LOOP_CONTINUOUS : 0, null);
	}

	/** A loop count of 0 plays the frames once; LOOP_CONTINUOUS (-1) loops forever. */
	public void animate(long[] pFrameDurations, int[] pFrames, int pLoopCount, IAnimationListener pListener) {
		if (pFrameDurations.length != pFrames.length || pFrames.length == 0) {
			throw new IllegalArgumentException("Need one duration per frame, and at least one frame.");
		}
		long total = 0;
		for (long duration : pFrameDurations) {
			total += duration;
		}
		if (total <= 0 && pLoopCount != 0) {
			throw new IllegalArgumentException("A repeating animation needs a positive duration.");
		}
		mFrameDurations = pFrameDurations.clone();
		mFrames = pFrames.clone();
		mFrameIndex = 0;
		mFrameNanosElapsed = 0;
		mInitialLoopCount = pLoopCount;
		mRemainingLoopCount = pLoopCount;
		mListener = pListener;
		mAnimationRunning = true;
		setCurrentTileIndex(mFrames[0]);
		if (mListener != null) {
			mListener.onAnimationStarted(this, mInitialLoopCount);
		}
	}

	public void stopAnimation() {
		mAnimationRunning = false;
	}

	public void stopAnimation(int pTileIndex) {
		mAnimationRunning = false;
		setCurrentTileIndex(pTileIndex);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		if (mAnimationRunning) {
			advanceAnimation(Math.round(pSecondsElapsed * 1e9));
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	private void advanceAnimation(long pNanos) {
		mFrameNanosElapsed += pNanos;
		final IAnimationListener listener = mListener;
		while (mAnimationRunning && mFrameNanosElapsed >= mFrameDurations[mFrameIndex] * 1000000L) {
			mFrameNanosElapsed -= mFrameDurations[mFrameIndex] * 1000000L;
			final int oldFrameIndex = mFrameIndex;
			if (mFrameIndex + 1 < mFrames.length) {
				mFrameIndex++;
			} else {
				if (mRemainingLoopCount == 0) {
					mAnimationRunning = false;
					if (listener != null) {
						listener.onAnimationFinished(this);
					}
					return;
				}
				if (mRemainingLoopCount > 0) {
					mRemainingLoopCount--;
				}
				mFrameIndex = 0;
				if (listener != null) {
					listener.onAnimationLoopFinished(this, mRemainingLoopCount, mInitialLoopCount);
				}
			}
			setCurrentTileIndex(mFrames[mFrameIndex]);
			if (listener != null && mListener == listener) {
				listener.onAnimationFrameChanged(this, oldFrameIndex, mFrameIndex);
			}
		}
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
