/*
 * Stateless helpers that share one Random. randomInt, toDigits, distance and velocity are plain
 * arithmetic, and indexOf is a linear search. velocity pairs with a per-frame step: adding {dx,
 * dy} to a point for t frames brings it to the target.
 */
package jjx.game.commn;

import java.util.Random;

/**
 * Small static helpers: random numbers, digits of a number and the geometry of a glide.
 */
public final class RandomUtil {
	private static final Random random = new Random();

	/** A random int from lo to hi, both included. */
	public static int randomInt(int lo, int hi) {
		// The +1 includes hi: lo 1 and hi 6 give nextInt(6), which is 0 to 5, shifted to 1 to 6.
		// When hi is below lo, the bound is not positive and nextInt throws
		// IllegalArgumentException.
		return lo + random.nextInt(hi - lo + 1);
	}

	/** The place of s in arr, or -1. */
	public static int indexOf(String[] arr, String s) {
		for (int i = 0; i < arr.length; i++) {
			// A null element throws NullPointerException; s may be null, which simply never
			// matches.
			if (arr[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}

	/** The decimal digits of the value's magnitude, most significant first: 305 gives {3, 0, 5}. */
	public static byte[] toDigits(int value) {
		// Widening to long before abs keeps Integer.MIN_VALUE positive; -305 gives {3, 0, 5}.
		String text = Long.toString(Math.abs((long) value));
		byte[] digits = new byte[text.length()];
		for (int i = 0; i < digits.length; i++) {
			digits[i] = (byte) (text.charAt(i) - '0');
		}
		return digits;
	}

	/** The distance from (x1, y1) to (x2, y2). */
	public static float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.hypot(x1 - x2, y1 - y2);
	}

	/**
	 * The step per frame {dx, dy} that takes a point from (x2, y2) to the target (x1, y1) in t
	 * frames.
	 */
	public static float[] velocity(float t, float x1, float y1, float x2, float y2) {
		// From (0, 0) to (10, 20) in 5 frames gives {2, 4}; t of 0 yields infinite or NaN steps.
		return new float[] {(x1 - x2) / t, (y1 - y2) / t};
	}
}
