/* Stand-in for the AndEngine engine: runs modifiers one after another; leftover time carries on. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class SequenceEntityModifier extends EntityModifier {
	private final IEntityModifier[] mModifiers;
	private int mCurrent;

	public SequenceEntityModifier(IEntityModifier... pModifiers) {
		this(null, pModifiers);
	}

	/**
	 * This stub accepts an empty list, which gives a duration of zero and calls onFinished on the
	 * first update. AndEngine's sequence modifier throws IllegalArgumentException when the list is
	 * empty.
	 */
	public SequenceEntityModifier(IEntityModifierListener pListener, IEntityModifier... pModifiers) {
		super(totalDuration(pModifiers), pListener, null);
		mModifiers = pModifiers;
	}

	private static float totalDuration(IEntityModifier[] pModifiers) {
		float sum = 0;
		for (IEntityModifier modifier : pModifiers) {
			sum += modifier.getDuration();
		}
		return sum;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (isFinished()) {
			return 0;
		}
		onStarted(pItem);
		float remaining = pSecondsElapsed;
		while (mCurrent < mModifiers.length) {
			final IEntityModifier modifier = mModifiers[mCurrent];
			remaining -= modifier.onUpdate(remaining, pItem);
			if (!modifier.isFinished()) {
				break;
			}
			mCurrent++;
		}
		if (mCurrent == mModifiers.length) {
			onFinished(pItem);
		}
		return pSecondsElapsed - Math.max(0, remaining);
	}

	@Override
	protected void onSetValues(IEntity pItem, float pPercentage) {
	}

	@Override
	public SequenceEntityModifier deepCopy() {
		final IEntityModifier[] copies = new IEntityModifier[mModifiers.length];
		for (int i = 0; i < copies.length; i++) {
			copies[i] = mModifiers[i].deepCopy();
		}
		return new SequenceEntityModifier(mListener, copies);
	}
}
