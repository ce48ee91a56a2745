/* Stand-in for the AndEngine engine: random numbers. */
package org.andengine.util.math;

import java.util.Random;

public final class MathUtils {
	/** Shared generator; tests may reseed it. */
	public static final Random RANDOM = new Random();

	private MathUtils() {
	}

	/** Both ends included. */
	public static int random(int pMin, int pMax) {
		return pMin + RANDOM.nextInt(pMax - pMin + 1);
	}
}
