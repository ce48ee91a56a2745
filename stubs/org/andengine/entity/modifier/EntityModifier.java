/* Stand-in for the AndEngine engine: base of the timed entity modifiers. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

public abstract class EntityModifier implements IEntityModifier {
	protected final float mDuration;
	protected final IEntityModifierListener mListener;
	protected final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;
	private boolean mStarted, mFinished;
	private boolean mAutoUnregisterWhenFinished = true;

	protected EntityModifier(float pDuration, IEntityModifierListener pListener, IEaseFunction pEaseFunction) {
		mDuration = pDuration;
		mListener = pListener;
		mEaseFunction = pEaseFunction != null ? pEaseFunction : EaseLinear.getInstance();
	}

	/** Sets the item to the state at the given progress (1 means exactly the end values). */
	protected abstract void onSetValues(IEntity pItem, float pPercentage);

	protected static float lerp(float pFrom, float pTo, float pPercentage) {
		return pPercentage >= 1 ? pTo : pFrom + (pTo - pFrom) * pPercentage;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		onStarted(pItem);
		final float used;
		if (pSecondsElapsed >= mDuration - mSecondsElapsed) {
			used = Math.max(0, mDuration - mSecondsElapsed);
			mSecondsElapsed = mDuration;
			onSetValues(pItem, 1);
			onFinished(pItem);
		} else {
			used = pSecondsElapsed;
			mSecondsElapsed += used;
			onSetValues(pItem, mEaseFunction.getPercentage(mSecondsElapsed, mDuration));
		}
		return used;
	}

	protected void onStarted(IEntity pItem) {
		if (!mStarted) {
			mStarted = true;
			if (mListener != null) {
				mListener.onModifierStarted(this, pItem);
			}
		}
	}

	protected void onFinished(IEntity pItem) {
		mFinished = true;
		if (mListener != null) {
			mListener.onModifierFinished(this, pItem);
		}
	}

	@Override public boolean isFinished() { return mFinished; }
	@Override public float getDuration() { return mDuration; }
	@Override public boolean isAutoUnregisterWhenFinished() { return mAutoUnregisterWhenFinished; }

	@Override
	public void setAutoUnregisterWhenFinished(boolean pAutoUnregisterWhenFinished) {
		mAutoUnregisterWhenFinished = pAutoUnregisterWhenFinished;
	}
}
