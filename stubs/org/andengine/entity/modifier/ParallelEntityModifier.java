/* Stand-in for the AndEngine engine: runs modifiers side by side until the longest ends. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public class ParallelEntityModifier extends EntityModifier {
	private final IEntityModifier[] mModifiers;

	/**
	 * An empty array is accepted here: the duration is zero and the first update calls onFinished.
	 * AndEngine's parallel modifier throws IllegalArgumentException for an empty list.
	 */
	public ParallelEntityModifier(IEntityModifier... pModifiers) {
		super(longestDuration(pModifiers), null, null);
		mModifiers = pModifiers;
	}

	private static float longestDuration(IEntityModifier[] pModifiers) {
		float max = 0;
		for (IEntityModifier modifier : pModifiers) {
			max = Math.max(max, modifier.getDuration());
		}
		return max;
	}

	@Override
	public float onUpdate(float pSecondsElapsed, IEntity pItem) {
		if (isFinished()) {
			return 0;
		}
		onStarted(pItem);
		float used = 0;
		boolean allFinished = true;
		for (IEntityModifier modifier : mModifiers) {
			used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
			allFinished &= modifier.isFinished();
		}
		if (allFinished) {
			onFinished(pItem);
		}
		return used;
	}

	@Override
	protected void onSetValues(IEntity pItem, float pPercentage) {
	}

	@Override
	public ParallelEntityModifier deepCopy() {
		final IEntityModifier[] copies = new IEntityModifier[mModifiers.length];
		for (int i = 0; i < copies.length; i++) {
			copies[i] = mModifiers[i].deepCopy();
		}
		return new ParallelEntityModifier(copies);
	}
}
